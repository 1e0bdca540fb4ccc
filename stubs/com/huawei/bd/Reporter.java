/* Stand-in for the vendor's usage-statistics reporter (telemetry, not rebuilt): events are only
 * written to the debug log, nothing is stored or sent. */
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

public final class Reporter {
    private static final String TAG = "Reporter";

    private Reporter() {
    }

    /** Counts an event. */
    public static boolean c(Context context, int eventId) {
        Log.d(TAG, "event " + eventId);
        return true;
    }

    /** Records an event with its details. */
    public static boolean e(Context context, int eventId, String content) {
        Log.d(TAG, "event " + eventId + " " + content);
        return true;
    }
}
