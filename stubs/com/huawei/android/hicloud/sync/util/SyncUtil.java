/* Stand-in for the cloud sync SDK's SyncUtil: small helpers used by CloudSync. */
package com.huawei.android.hicloud.sync.util;

import com.huawei.android.hicloud.sync.constant.SyncConstant;

import java.util.List;

public final class SyncUtil {
    private SyncUtil() {
    }

    /**
     * A batch size outside 1..BATCH_NUM falls back to BATCH_NUM.
     */
    public static int checkBatchNum(int batchNum) {
        if (batchNum <= 0 || batchNum > SyncConstant.Constant.BATCH_NUM) {
            return SyncConstant.Constant.BATCH_NUM;
        }
        return batchNum;
    }

    public static boolean intToBoolean(int value) {
        return value != 0;
    }

    public static boolean listIsEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
