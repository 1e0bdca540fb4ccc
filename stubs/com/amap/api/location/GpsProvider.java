/* Stand-in for the AMap location SDK's GPS provider: reads android.location.LocationManager's GPS fixes and hands them to LocationController. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

class GpsProvider {
    private static final String TAG = "GpsProvider";
    static final int MSG_LOCATION = 100;

    private LocationManager mLocationManager;
    private final Handler mHandler;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                mHandler.obtainMessage(MSG_LOCATION, new AMapLocation(location)).sendToTarget();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GpsProvider(Context context, LocationManager locationManager, Handler handler,
            LocationController controller) {
        mLocationManager = locationManager != null ? locationManager
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mHandler = handler;
    }

    void requestUpdates(long minInterval, float minDistance) {
        if (mLocationManager == null) {
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minInterval,
                    minDistance, mListener, mHandler.getLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "gps updates unavailable: " + e.getMessage());
        }
    }

    void removeUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
    }

    void destroy() {
        removeUpdates();
        mLocationManager = null;
    }
}
