// Stand-in for AMap location 1.x AMapLocation: an android.location.Location plus its AMapLocException (error code 0 = good fix).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException error;

	public AMapLocation(Location fix, AMapLocException error) {
		super(fix);
		this.error = error;
	}

	public AMapLocException getAMapException() {
		return error;
	}
}
