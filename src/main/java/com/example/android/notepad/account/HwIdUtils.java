/*
 * Keeps account-related network flags in a private shared-preferences file, and also keeps the
 * network-permission flag in a static field for quick reads. isAllowUseNetwork returns false until
 * loadAllowUseNetwork has read the stored value.
 */
package com.example.android.notepad.account;

import android.content.Context;
import android.content.SharedPreferences;

public class HwIdUtils {
    public static final String KEY_ALLOW_USE_NETWORK = "allow_use_network";
    public static final String KEY_NETWORK_USE_NOT_REMINDER = "network_use_not_reminded";
    private static final String ACCOUNT_SETTINGS_PREFERENCES_NAME = "account_settings_preferences";
    /**
     * A memory copy of the stored preference: loaded by loadAllowUseNetwork when the application
     * starts, then updated by setBoolean.
     */
    private static boolean allowUseNetwork = false;

    public static boolean isAllowUseNetwork() {
        return allowUseNetwork;
    }

    public static void loadAllowUseNetwork(Context context) {
        allowUseNetwork = getBoolean(context, KEY_ALLOW_USE_NETWORK, false);
    }

    private static SharedPreferences getAccountSettingsPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(ACCOUNT_SETTINGS_PREFERENCES_NAME, 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defaults) {
        SharedPreferences pref = getAccountSettingsPreferences(context);
        return pref.getBoolean(key, defaults);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = getAccountSettingsPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // apply writes in the background, so the memory copy is updated right away, even before
        // the write finishes.
        editor.apply();
        // Only the network-permission key has a memory copy; other keys are written to storage
        // only.
        if (KEY_ALLOW_USE_NETWORK.equals(key)) {
            allowUseNetwork = value;
        }
    }

    /**
     * True only when network use is allowed and the reminder is turned off; for example, allow
     * false with not-remind true gives false.
     */
    public static boolean noTipNetWork(Context context) {
        boolean allow = getBoolean(context, KEY_ALLOW_USE_NETWORK, false);
        boolean not_remnder = getBoolean(context, KEY_NETWORK_USE_NOT_REMINDER, false);
        return allow ? not_remnder : false;
    }
}
