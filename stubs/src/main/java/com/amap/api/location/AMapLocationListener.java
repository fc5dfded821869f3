// Stand-in for AMap location 1.x AMapLocationListener: LocationManagerProxy delivers fixes to onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
