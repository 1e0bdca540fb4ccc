/* Stand-in for the AMap location SDK's location cache: keeps the last fix in SharedPreferences. */
package com.amap.api.location.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;

public class LocationCache {
    private static final String PREFS = "amap_location_cache";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_TIME = "time";
    private static final String KEY_CITY = "city";
    private static final String KEY_ADCODE = "adcode";

    private LocationCache() {
    }

    /** Returns the saved fix, or null when none was saved. */
    public static AMapLocation load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_LAT)) {
            return null;
        }
        AMapLocation location = new AMapLocation(sp.getString(KEY_PROVIDER, "lbs"));
        location.setLatitude(Double.longBitsToDouble(sp.getLong(KEY_LAT, 0)));
        location.setLongitude(Double.longBitsToDouble(sp.getLong(KEY_LNG, 0)));
        location.setAccuracy(sp.getFloat(KEY_ACCURACY, 0f));
        location.setTime(sp.getLong(KEY_TIME, 0));
        location.setCity(sp.getString(KEY_CITY, null));
        location.setAdCode(sp.getString(KEY_ADCODE, null));
        return location;
    }

    public static void save(Context context, AMapLocation location) {
        if (location == null || location.getAMapException().getErrorCode() != 0) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PROVIDER, location.getProvider())
                .putLong(KEY_LAT, Double.doubleToLongBits(location.getLatitude()))
                .putLong(KEY_LNG, Double.doubleToLongBits(location.getLongitude()))
                .putFloat(KEY_ACCURACY, location.getAccuracy())
                .putLong(KEY_TIME, location.getTime())
                .putString(KEY_CITY, location.getCity())
                .putString(KEY_ADCODE, location.getAdCode())
                .apply();
    }
}
