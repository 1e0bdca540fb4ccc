/*
 * Stand-in for the cloud app's sync switch provider (authority com.huawei.android.sync.syncProvider): answers
 * the switch state of each sync type from what was set on it; a type never set is off.
 */
package com.huawei.android.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SyncSwitchProvider extends ContentProvider {
    private static final String SWITCH_STATE = "switchState";

    private final Map<String, Boolean> mSwitches = new HashMap<String, Boolean>();

    public synchronized void setSwitch(String syncType, boolean on) {
        mSwitches.put(syncType, on);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!SWITCH_STATE.equals(uri.getLastPathSegment()) || selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {SWITCH_STATE});
        cursor.addRow(new Object[] {String.valueOf(Boolean.TRUE.equals(mSwitches.get(selectionArgs[0])))});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
