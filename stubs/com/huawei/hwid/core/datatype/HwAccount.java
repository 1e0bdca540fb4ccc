/* Stand-in for the account SDK's HwAccount: a signed-in account as the account service describes it in a Bundle. */
package com.huawei.hwid.core.datatype;

import android.os.Bundle;

public class HwAccount {
    public static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_TYPE = "deviceType";

    private String accountName;
    private String deviceId;
    private String deviceType;

    public HwAccount fromBundle(Bundle bundle) {
        if (bundle != null) {
            accountName = bundle.getString(KEY_ACCOUNT_NAME);
            deviceId = bundle.getString(KEY_DEVICE_ID);
            deviceType = bundle.getString(KEY_DEVICE_TYPE);
        }
        return this;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
