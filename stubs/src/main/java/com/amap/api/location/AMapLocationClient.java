package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap (Gaode) location SDK's AMapLocationClient (GPS, Wi-Fi and cell based
 * positioning). There is no positioning here: each startLocation reports once, on the main
 * thread, a failed fix (error code 13, no GPS, Wi-Fi or cell data), unless a test has set a
 * location with setTestLocation, which is then reported.
 */
public class AMapLocationClient {

	private static AMapLocation sTestLocation;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener mListener;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = sTestLocation;
			if (location == null) {
				location = new AMapLocation("lbs");
				location.setErrorCode(13);
			}
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	/**
	 * Test hook: the location every later startLocation reports; null reports a failed fix.
	 */
	public static void setTestLocation(AMapLocation location) {
		sTestLocation = location;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	/**
	 * One report per call; AMap's client with default options keeps reporting every two seconds
	 * until stopLocation.
	 */
	public void startLocation() {
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stopLocation() {
		mHandler.removeCallbacks(mReport);
	}
}
