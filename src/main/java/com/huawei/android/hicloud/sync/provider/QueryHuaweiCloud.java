/*
 * Looks up the on/off state of one sync type through a content provider and returns true when any
 * returned row's switchState value contains "true". A missing cursor, no rows or any exception
 * gives false, and the cursor is always closed.
 */
package com.huawei.android.hicloud.sync.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.android.hicloud.sync.util.LogUtil;

/**
 * 查询华为云空间同步开关打开、关闭的状态
 *
 */

public class QueryHuaweiCloud {

    private static final String TAG = "QueryCloudProvider";
    private static final String AUTHORITY = "com.huawei.android.sync.syncProvider";
    public static final String SWITCHSTATE = "switchState";
    private static final Uri CONTENT_URI = Uri.parse("content://"

            + AUTHORITY + "/" + SWITCHSTATE);

    public static boolean querySwitchStatus(String syncType, Context context) {
        boolean result = false;
        LogUtil.i(TAG,"Begin querySwitchStatus , syncType = " + syncType);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The syncType is bound as the selection argument against the switchState column, and
            // the null projection asks for all columns.
            cursor = resolver.query(CONTENT_URI, null,
                    SWITCHSTATE + " = ?", new String[] {syncType}, null);
            while(cursor != null && cursor.moveToNext()){
                String queryResult = cursor.getString(cursor
                        .getColumnIndex(SWITCHSTATE));
                LogUtil.i(TAG,"query result = " + queryResult);
                // This is a substring check, so the first value containing "true" ends the loop. A
                // null value throws, which the catch turns into false.
                if(queryResult.contains("true")){
                    result = true;
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            // The method falls through to the final return false.
            LogUtil.e(TAG," is not support!" + e.toString());
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }
}
