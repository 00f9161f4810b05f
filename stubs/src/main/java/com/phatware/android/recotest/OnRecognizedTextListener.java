package com.phatware.android.recotest;

/**
 * Stand-in for PhatWare WritePad's listener of recognised handwriting: told the text that the
 * InkView recognised.
 */
public interface OnRecognizedTextListener {

	void OnRecognized(String result);
}
