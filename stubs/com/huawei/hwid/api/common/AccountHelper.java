/* Stand-in for the account SDK's AccountHelper: the device's accounts of the account app (android.accounts) as CloudAccount objects. */
package com.huawei.hwid.api.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.hwid.core.datatype.HwAccount;

public final class AccountHelper {
    public static final String ACCOUNT_TYPE = "com.huawei.hwid";

    private AccountHelper() {
    }

    public static CloudAccount[] getCloudAccounts(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        CloudAccount[] result = new CloudAccount[accounts.length];
        for (int i = 0; i < result.length; i++) {
            Bundle info = new Bundle();
            info.putString(HwAccount.KEY_ACCOUNT_NAME, accounts[i].name);
            result[i] = new CloudAccount(info);
        }
        return result;
    }

    /**
     * Index of the account with this name, or -1.
     */
    public static int indexOf(CloudAccount[] accounts, String accountName) {
        if (accounts == null || accountName == null) {
            return -1;
        }
        for (int i = 0; i < accounts.length; i++) {
            if (accountName.equals(accounts[i].getAccountInfo().getString(HwAccount.KEY_ACCOUNT_NAME))) {
                return i;
            }
        }
        return -1;
    }
}
