/* Stand-in for the account SDK's DeviceInfoUtil: identifies this device by its Android id. */
package com.huawei.hwid.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceInfoUtil {
    private static final String TYPE_ANDROID_ID = "android_id";

    private DeviceInfoUtil() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The kind of id getDeviceId returned, or "" when there is none.
     */
    public static String getDeviceType(Context context, String deviceId) {
        return TextUtils.isEmpty(deviceId) ? "" : TYPE_ANDROID_ID;
    }
}
