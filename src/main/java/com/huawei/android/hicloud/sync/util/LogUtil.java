/*
 * Sends sync log messages to android.util.Log under the tag "CloudSyncSdk." plus the caller's tag,
 * so a caller tag "Sync" is logged as "CloudSyncSdk.Sync". Each level method drops the call when
 * the tag is null, then asks isLoggable with its level before forwarding. Because isLoggable
 * returns true for every input, the null-tag check is the only filter in effect.
 */
package com.huawei.android.hicloud.sync.util;

import android.util.Log;

public class LogUtil
{
    /**
     * Level values match android.util.Log's, from VERBOSE 2 up to ASSERT 7.
     */
    public static final int ASSERT = 7;
    
    public static final int DEBUG = 3;
    
    public static final int ERROR = 6;
    
    public static final int INFO = 4;
    
    private static final String TAG = "CloudSyncSdk";
    
    public static final String TAG_PREFIX = "CloudSyncSdk";
    
    public static final int VERBOSE = 2;
    
    public static final int WARN = 5;
    
    /**
     * Level methods pass literal numbers here that equal the constants above, for example 4 from i
     * and 6 from e.
     */
    public static boolean isLoggable(String tag, int level)
    {
        return true;
    }
    
    public static void i(String tag, String msg)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 4))
                Log.i(TAG_PREFIX + "." + tag, msg);
    }
    
    public static void d(String tag, String msg)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 3))
                Log.d(TAG_PREFIX + "." + tag, msg);
    }
    
    /**
     * The Throwable overloads hand the exception to Log as well, so its stack trace is logged
     * after the message.
     */
    public static void d(String tag, String msg, Throwable tr)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 3))
                Log.d(TAG_PREFIX + "." + tag, msg, tr);
    }
    
    public static void v(String tag, String msg)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 2))
                Log.v(TAG_PREFIX + "." + tag, msg);
    }
    
    public static void w(String tag, String msg)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 5))
                Log.w(TAG_PREFIX + "." + tag, msg);
    }
    
    public static void w(String tag, String msg, Throwable tr)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 5))
                Log.w(TAG_PREFIX + "." + tag, msg, tr);
    }
    
    public static void e(String tag, String msg)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 6))
                Log.e(TAG_PREFIX + "." + tag, msg);
    }
    
    public static void e(String tag, String msg, Throwable tr)
    {
        if (tag != null)
            if (LogUtil.isLoggable(tag, 6))
                Log.e(TAG_PREFIX + "." + tag, msg, tr);
    }
}
