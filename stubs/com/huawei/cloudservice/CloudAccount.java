/*
 * Stand-in for the account SDK's CloudAccount. Sign-in is a service that is not rebuilt: the account app is
 * "installed" only when package com.huawei.hwid is, and the signed-in user is the device's account of type
 * com.huawei.hwid in android.accounts.AccountManager (its name, and its "headPictureURL" user data when set);
 * with no such account no one is signed in. Callbacks arrive on the main looper.
 */
package com.huawei.cloudservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid.api.common.AccountHelper;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.store.AccountStore;

public class CloudAccount {
    private static final String ACCOUNT_PKG = "com.huawei.hwid";
    private static final int ERROR_NOT_LOGIN = 31;
    private static final int ERROR_NOT_INSTALLED = 34;

    private final Bundle mAccountInfo;

    public CloudAccount(Bundle accountInfo) {
        mAccountInfo = accountInfo;
    }

    public Bundle getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * The profile of this account while it is still on the device.
     */
    public void getUserInfo(final Context context, String scope, final CloudRequestHandler handler) {
        final String name = mAccountInfo.getString(HwAccount.KEY_ACCOUNT_NAME);
        postToMain(new Runnable() {
            @Override
            public void run() {
                AccountManager manager = AccountManager.get(context);
                for (Account account : manager.getAccountsByType(AccountHelper.ACCOUNT_TYPE)) {
                    if (account.name.equals(name)) {
                        Bundle result = new Bundle();
                        result.putParcelable("userInfo",
                                new UserInfo(account.name, manager.getUserData(account, "headPictureURL")));
                        handler.onFinish(result);
                        return;
                    }
                }
                handler.onError(new ErrorStatus(ERROR_NOT_LOGIN, "Account hasnot login"));
            }
        });
    }

    public static void initial(Context context, Bundle options, final CloudRequestHandler handler) {
        final PackageInfo info = getAccountPackage(context);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    handler.onError(new ErrorStatus(ERROR_NOT_INSTALLED, "account app is not installed"));
                } else {
                    Bundle result = new Bundle();
                    result.putString("versionName", info.versionName);
                    handler.onFinish(result);
                }
            }
        });
    }

    public static boolean checkIsInstallHuaweiAccount(Context context) {
        return getAccountPackage(context) != null;
    }

    public static boolean hasLoginAccount(Context context) {
        return AccountHelper.getCloudAccounts(context).length > 0;
    }

    public static void getAccountsByType(final Context context, String packageName, Bundle options,
            final LoginHandler handler) {
        final boolean installed = checkIsInstallHuaweiAccount(context);
        postToMain(new Runnable() {
            @Override
            public void run() {
                CloudAccount[] accounts = AccountHelper.getCloudAccounts(context);
                if (!installed) {
                    handler.onError(new ErrorStatus(ERROR_NOT_INSTALLED, "account app is not installed"));
                } else if (accounts.length == 0) {
                    handler.onError(new ErrorStatus(ERROR_NOT_LOGIN, "Account hasnot login"));
                } else {
                    handler.onLogin(accounts, 0);
                }
            }
        });
    }

    public static void clearAccountData(Context context) {
        AccountStore.getInstance(context).clear();
    }

    private static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static PackageInfo getAccountPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ACCOUNT_PKG, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
