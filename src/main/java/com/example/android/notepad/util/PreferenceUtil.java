package com.example.android.notepad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.android.notepad.reminder.Reminder;

/**
 * The small preference files the app keeps outside the notes database.
 */
public final class PreferenceUtil {
    private static final String PERMISSION_PREFERENCE = "permission_first_show";

    /**
     * One key per request code, e.g. "first_show_3" for code 3.
     */
    private static final String PERMISSION_KEY_PREFIX = "first_show_";

    private static final String LOCATION_INFO_PREFERENCE = "location_info";

    private PreferenceUtil() {
    }

    /**
     * True until updateFirstShowPermission has been called for this request code.
     */
    public static boolean isFirstShowPermission(Context context, int requestCode) {
        // Defaults to true, so a request code never recorded counts as a first show.
        return context.getSharedPreferences(PERMISSION_PREFERENCE, Context.MODE_PRIVATE)
                .getBoolean(PERMISSION_KEY_PREFIX + requestCode, true);
    }

    public static void updateFirstShowPermission(Context context, int requestCode) {
        // commit blocks until the file is written.
        context.getSharedPreferences(PERMISSION_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putBoolean(PERMISSION_KEY_PREFIX + requestCode, false).commit();
    }

    /**
     * Last known position and city of the location reminder screen.
     */
    public static SharedPreferences getLocationInfoPreference(Context context) {
        return context.getSharedPreferences(LOCATION_INFO_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Expired status of each reminder, keyed by its uuid.
     */
    public static SharedPreferences getReminderExpiredStatusPreference(Context context) {
        // The file name is the Reminder constant; changing that constant leaves stored statuses
        // behind in the old file.
        return context.getSharedPreferences(Reminder.TIME_REMINDER_STATUS_FATE_KEY, Context.MODE_PRIVATE);
    }
}
