/*
 * Callbacks: two read overloads, one adding bookurl, plus toast and page requests.
 */
package com.rendaria.lovelearn.ui.book;

public interface OnClickReadBookListener {

    public void OnClickRead(int pos, String gid, String title);
    
    public void OnClickRead(int pos, String gid, String title, String bookurl);

    public void OnClickWaveToast();
    
    public void OnClickReadPage(int rem_nu);
}
