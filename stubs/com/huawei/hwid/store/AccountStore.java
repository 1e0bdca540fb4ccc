/* Stand-in for the account SDK's AccountStore: the accounts signed in during this process (kept in memory only). */
package com.huawei.hwid.store;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;
import java.util.List;

public final class AccountStore {
    private static AccountStore sInstance;

    private final List<HwAccount> mAccounts = new ArrayList<HwAccount>();

    private AccountStore() {
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountStore();
        }
        return sInstance;
    }

    /**
     * An account with the same name replaces the stored one.
     */
    public synchronized void saveAccount(HwAccount account) {
        for (int i = 0; i < mAccounts.size(); i++) {
            String name = mAccounts.get(i).getAccountName();
            if (name != null && name.equals(account.getAccountName())) {
                mAccounts.set(i, account);
                return;
            }
        }
        mAccounts.add(account);
    }

    public synchronized void clear() {
        mAccounts.clear();
    }
}
