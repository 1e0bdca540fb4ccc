/* Stand-in for the account SDK's Logger: writes to android.util.Log. */
package com.huawei.hwid.core.util.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
