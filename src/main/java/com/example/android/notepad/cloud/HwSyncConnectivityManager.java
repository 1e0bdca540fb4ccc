package com.example.android.notepad.cloud;

import android.content.Context;

import com.example.android.notepad.reminder.RemindUtils;

/**
 * Tells the sync service whether a network is available.
 */
public class HwSyncConnectivityManager {
    private final Context mContext;

    public HwSyncConnectivityManager(Context context) {
        mContext = context;
    }

    /**
     * True only when RemindUtils reports a connected network.
     */
    public boolean hasConnectivity() {
        return RemindUtils.isNetworkConnected(mContext);
    }
}
