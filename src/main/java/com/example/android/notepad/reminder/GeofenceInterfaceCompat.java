package com.example.android.notepad.reminder;

import android.content.Context;
import android.location.GnssCapabilities;
import android.location.LocationManager;

/**
 * Tells whether the device can watch geofences in its location hardware, so place reminders do not
 * keep the main processor awake.
 */
public class GeofenceInterfaceCompat {
    private GeofenceInterfaceCompat() {
    }

    public static boolean isHardWareGeofenceSupport(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service or missing capabilities both count as no hardware geofencing.
        if (lm == null) {
            return false;
        }
        GnssCapabilities capabilities = lm.getGnssCapabilities();
        return capabilities != null && capabilities.hasGeofencing();
    }
}
