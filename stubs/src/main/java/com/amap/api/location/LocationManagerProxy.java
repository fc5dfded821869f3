// Stand-in for AMap location 1.x LocationManagerProxy: hands requests on to Android's LocationManager
// ("lbs" → network provider, plus GPS once setGpsEnable(true); any other name is used as the provider name).
// Fixes arrive on the main Looper as AMapLocation with error code 0; minTime < 0 asks for one fix only.
// When no provider can be used (missing, or no permission) the listener gets one AMapLocation with error code 1.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Context appContext;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		appContext = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) instance = new LocationManagerProxy(context.getApplicationContext());
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final boolean once = minTime < 0;
		LocationListener relay = fix -> {
			if (once) removeUpdates(listener);
			listener.onLocationChanged(new AMapLocation(fix, new AMapLocException(0, "success")));
		};
		String[] providers = "lbs".equals(provider)
				? (gpsEnabled ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
						: new String[] { LocationManager.NETWORK_PROVIDER })
				: new String[] { provider };
		String problem = "no location service";
		boolean requested = false;
		for (String p : providers) {
			try {
				if (manager == null) break;
				manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, relay, Looper.getMainLooper());
				requested = true;
			} catch (SecurityException | IllegalArgumentException e) {
				problem = e.toString();
			}
		}
		if (requested) {
			relays.put(listener, relay);
			return;
		}
		final AMapLocation failed = new AMapLocation(new Location(provider), new AMapLocException(1, problem));
		new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(failed));
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) manager.removeUpdates(relay);
	}

	public void destroy() {
		for (LocationListener relay : relays.values()) manager.removeUpdates(relay);
		relays.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) instance = null;
		}
	}
}
