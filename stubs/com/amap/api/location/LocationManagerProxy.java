/* Stand-in for the AMap location SDK's LocationManagerProxy: hands every call on to the project's LocationController. */
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationManagerProxy {
    private static LocationManagerProxy sInstance;

    private final LocationController mController;

    private LocationManagerProxy(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mController = LocationController.getInstance(appContext,
                (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE));
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context);
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enable) {
        mController.updateGpsState(enable);
    }

    /** @param provider "lbs" (network plus GPS when enabled) or "gps" */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        mController.requestLocation(minTime, minDistance, listener, provider, false);
    }

    public void removeUpdates(AMapLocationListener listener) {
        if (listener != null) {
            mController.removeListener(listener);
        }
    }

    public void destroy() {
        synchronized (LocationManagerProxy.class) {
            LocationController.destroyInstance();
            sInstance = null;
        }
    }
}
