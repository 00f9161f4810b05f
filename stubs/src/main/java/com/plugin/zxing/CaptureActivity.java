package com.plugin.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the zxing-based barcode scanner screen (camera preview and decoder).
 * There is no camera here: the screen returns at once. When it was started with the extra
 * "CAPTURE_CODE" (the code "in front of the camera"), it answers RESULT_OK with that code in
 * the same extra; otherwise the scan is cancelled.
 */
public class CaptureActivity extends Activity {

	private static final String CAPTURE_CODE = "CAPTURE_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra(CAPTURE_CODE);
		if (code != null) {
			Intent data = new Intent();
			data.putExtra(CAPTURE_CODE, code);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
