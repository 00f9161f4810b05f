package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap (Gaode) location SDK's AMapLocation: a Location (latitude, longitude
 * from android.location.Location) with the city and the error code of the fix.
 */
public class AMapLocation extends Location {

	public static final int LOCATION_SUCCESS = 0;

	private String mCity;
	private int mErrorCode = LOCATION_SUCCESS;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}
}
