/* Stand-in for the account SDK's AccountHelper: the stored accounts as CloudAccount objects. */
package com.huawei.hwid.api.common;

import android.content.Context;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.store.AccountStore;

import java.util.List;

public final class AccountHelper {
    private AccountHelper() {
    }

    public static CloudAccount[] getCloudAccounts(Context context) {
        List<HwAccount> accounts = AccountStore.getInstance(context).getAccounts();
        CloudAccount[] result = new CloudAccount[accounts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new CloudAccount(accounts.get(i).toBundle());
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
