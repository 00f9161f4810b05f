/*
 * Wraps one AMapLocationClient per findUserLocation call, and startLocation starts it. The shared
 * listener stops the client at its first callback and reports to the stored LocationResult.
 */
package com.jsen.plugin.city.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * Finds the user's position (and city) once through the AMap location client. The answer
 * comes on the main thread: succeedLocation with the fix, or failLocation when the fix failed;
 * then finishLocation.
 */
public class UserLocationUtils {

	public interface LocationResult {
		void succeedLocation(AMapLocation location);

		void failLocation();

		void finishLocation();
	}

	private AMapLocationClient mClient;
	private LocationResult mResult;

	private final AMapLocationListener mListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// One fix is enough.
			mClient.stopLocation();
			if (mResult == null) {
				return;
			}
			// A null location or any error code other than LOCATION_SUCCESS counts as a failure;
			// finishLocation follows either way.
			if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				mResult.succeedLocation(location);
			} else {
				mResult.failLocation();
			}
			mResult.finishLocation();
		}
	};

	/**
	 * Sets where to look from and whom to tell; startLocation() does the looking.
	 */
	public void findUserLocation(Context context, LocationResult result) {
		mResult = result;
		// The application context is kept, so the client does not hold the caller's Activity.
		mClient = new AMapLocationClient(context.getApplicationContext());
		mClient.setLocationListener(mListener);
	}

	public void startLocation() {
		// Before findUserLocation there is no client, and this does nothing.
		if (mClient != null) {
			mClient.startLocation();
		}
	}
}
