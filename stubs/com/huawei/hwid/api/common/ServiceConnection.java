/*
 * Stand-in for the account SDK's connection to the account service. That service is not rebuilt, so there is
 * never a connection: get() returns null.
 */
package com.huawei.hwid.api.common;

import android.content.Context;

import com.huawei.cloudservice.ICloudService;

public final class ServiceConnection {
    private ServiceConnection() {
    }

    public static ServiceConnection get(Context context) {
        return null;
    }

    public ICloudService getService() {
        return null;
    }
}
