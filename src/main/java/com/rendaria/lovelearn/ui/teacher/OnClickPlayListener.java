/*
 * Callbacks for playing one item, by path or by RecordDialog with its views, or for playing all
 * items.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.view.View;

import com.rendaria.lovelearn.bean.RecordDialog;

public interface OnClickPlayListener {

    void OnPlay(int pos, String p, View... views);

    void OnPlayAll();

    void OnPlay(int pos, RecordDialog data, View... views);

}
