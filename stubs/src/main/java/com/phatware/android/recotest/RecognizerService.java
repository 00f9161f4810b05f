package com.phatware.android.recotest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * Stand-in for PhatWare WritePad's RecognizerService (the bound service that runs the
 * handwriting recogniser). Screens bind to it and hand it the ink view's handler; there is no
 * engine, so it does no work: InkView reports the text written into it itself.
 */
public class RecognizerService extends Service {

	// Set by the bound screen; the real service posts its results here.
	public Handler mHandler;

	private final IBinder mBinder = new RecognizerBinder();

	public class RecognizerBinder extends Binder {
		public RecognizerService getService() {
			return RecognizerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
