/* Stand-in for the account SDK's AccountRecorder: notes a sign-in in the log. */
package com.huawei.hwid.api.common;

import android.content.Context;

import com.huawei.hwid.core.util.log.Logger;

public final class AccountRecorder {
    private AccountRecorder() {
    }

    public static void recordLogin(Context context, String accountName) {
        Logger.info("AccountRecorder", "login recorded, name length = " + (accountName == null ? 0 : accountName.length()));
    }
}
