/*
 * Keeps one process-wide record of the signed-in cloud account: the account object, its login
 * name, nickname and head-picture URL, plus listeners to tell when these change. initialHwAccount
 * leads to loginHwAccount, whose result arrives in CloudHandler.onLogin; that stores the account
 * and requests user info, which RequestHandler.onFinish compares with the stored values. Checks,
 * picture fetches and listener notifications all go through mHandler as messages delayed by 300
 * ms, and each sender first drops pending messages of the same kind, so bursts of calls collapse
 * into one. A broadcast receiver clears the state when the account is removed and starts
 * checkLogin when the picture or nickname changes. The head picture lives in the application's
 * image cache, keyed by its URL, and dispose removes that entry along with the fields.
 */
package com.example.android.notepad.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.util.BitmapUtil;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * HwIdManager will interact with HwAccount and store user info.
 */
public class HwIdManager {
    private static final String TAG = "HwIdManager";

    /**
     * Single shared instance, created lazily by getInstance; it holds only the application
     * context.
     */
    private static HwIdManager instance = null;

    private Context mContext = null;

    /**
     * Receives the result of every loginHwAccount call; one handler object is reused for all of
     * them.
     */
    CloudHandler mLoginHandle = new CloudHandler();
    /**
     * Current account; null means nothing is logged in here, and isDisposed and checkLogin rely on
     * that to decide whether state must be cleared.
     */
    CloudAccount mAccount = null;

    /**
     * Account name taken from the account info bundle in onLogin.
     */
    private String mLoginUserName;

    /**
     * Nickname and head-picture URL from the latest user-info reply; the URL also serves as the
     * picture's key in the image cache.
     */
    private String mNickName;
    private String mHeadPictureURL;

    /**
     * Listeners called from MSG_ACCOUNT_CHANGED on the handler thread; addHwIdAccountListener
     * keeps out null and duplicates.
     */
    private ArrayList<HwIdAccountListener> mAccountListeners = new ArrayList<>();

    private static final int MSG_CHECK_HWID = 10001;
    private static final int MSG_FETCH_HEADPIC = 20001;
    private static final int MSG_ACCOUNT_CHANGED = 30001;
    /**
     * Delay in milliseconds applied to every message below.
     */
    private static final int MSG_DELAY_TIME = 300;

    private static final String ACTION_HWID_ACCOUNT_REMOVE = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    private static final String ACTION_HEAD_PIC_CHANGE = "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE";
    public static final String ACTION_SHOW_ACCOUNT_INFO = "com.huawei.hwid.ACTION_MAIN_SETTINGS";

    public static final String ACTION_SHOW_CLOUD_SWITCH = "com.huawei.hicloud.action.EXTERNAL_LOGIN";

    public static final String MODULE_KEY = "module";
    public static final String MODULE_DBANK = "notepad";

    public static final String ACCOUNT_PKG = "com.huawei.hwid";

    public static final int CHANNELNO = 64000000;

    private HwAccountReceiver mHwAccountReceiver = null;

    /**
     * Set when the handler re-logs in without a user request, so onLogin skips opening the sync
     * switch page once; onLogin clears it again.
     */
    private boolean mIsAutoLogin = false;

    private HwIdManager(Context context) {
        mContext = context;
    }

    /**
     * Always keeps the application context; on later calls the context passed in is ignored.
     */
    public static HwIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new HwIdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * first built the manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_HWID:
                    // Login and network are checked again at handling time because either may have
                    // changed during the delay.
                    if (!hasLoginHwId() || !isNetworkAvailable()) {
                        Log.i(TAG, "MSG_CHECK_HWID-> no need to get account info");
                        return;
                    }
                    if (mAccount != null) {
                        try {
                            // The reply arrives in RequestHandler.onFinish, which updates the
                            // nickname and the picture URL.
                            mAccount.getUserInfo(mContext, "1000", new RequestHandler());
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage->check force branch", e);
                            // If the stored account cannot be used, local state is cleared and a
                            // fresh login is started; its result comes back to
                            // CloudHandler.onLogin.
                            dispose();
                            loginHwAccount();
                        }
                    } else {
                        Log.i(TAG, "mAccount is null, relogin");
                        // Marks this login as automatic so onLogin will not open the switch page.
                        mIsAutoLogin = true;
                        // should get account login
                        loginHwAccount();
                    }
                    mHandler.removeMessages(MSG_CHECK_HWID);
                    break;
                case MSG_FETCH_HEADPIC:
                    if (TextUtils.isEmpty(mHeadPictureURL)) {
                        Log.w(TAG, "MSG_FETCH_HEADPIC-> has no url");
                        return;
                    }
                    if (!hasLoginHwId() || !isNetworkAvailable()) {
                        Log.i(TAG, "MSG_FETCH_HEADPIC-> no need to fetch head pic");
                        return;
                    }
                    // The download runs on a new thread so the handler thread is not blocked by
                    // BitmapUtil.getUserPic.
                    new Thread() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(mHeadPictureURL)) {
                                Log.w(TAG, "FetchThread-> has no url");
                                return;
                            }
                            Log.i(TAG, "FetchThread-> begin load head pic");
                            Bitmap bitmap = BitmapUtil.getUserPic(mHeadPictureURL);
                            Log.i(TAG, "FetchThread-> end load head pic");
                            // Skips caching if the URL was cleared, for example by dispose, while
                            // the download ran.
                            if (TextUtils.isEmpty(mHeadPictureURL)) {
                                Log.w(TAG, "FetchThread-> url is null");
                                return;
                            }
                            if (bitmap != null) {
                                Log.i(TAG, "FetchThread-> refresh head pic");
                                HwNotePadApplication app = NotesUtils.getApplication(mContext);
                                // Stores the picture under its URL, where getHeadPicture reads it,
                                // then schedules a listener notification.
                                app.getImageCache().putBitmap(mHeadPictureURL, bitmap);
                                notifyAccountChanged();
                            }
                        }
                    }.start();
                    mHandler.removeMessages(MSG_FETCH_HEADPIC);
                    break;
                case MSG_ACCOUNT_CHANGED:
                    Log.d(TAG, "NotifyAccountChangeHandler->listeners count = " + mAccountListeners.size());
                    // Listeners are called in the order they were added.
                    for (HwIdAccountListener listener : mAccountListeners) {
                        if (listener != null) {
                            Log.d(TAG, "NotifyAccountChangeHandler:" + listener.toString());
                            listener.onAccountChanged();
                        }
                    }

                    break;
                default:
                    Log.w(TAG, "handleMessage-> unknown branch");
                    break;
            }
        }
    };

    /**
     * Starts the library with an empty bundle; success leads straight to loginHwAccount, while
     * failure is only logged and no login is tried.
     */
    public void initialHwAccount() {
        Bundle bundle = new Bundle();
        CloudAccount.initial(mContext, bundle, new CloudRequestHandler() {

            @Override
            public void onFinish(Bundle result) {
                String version = result.getString("versionName");
                Log.i(TAG, "CloudAccount initial success, version = " + version);
                loginHwAccount();
            }

            @Override
            public void onError(ErrorStatus error) {
                if (error.getErrorCode() == 34) {
                    Log.i(TAG, "huawei account apk not exists,and will download it.");
                }
                Log.i(TAG, "CloudAccount init failed:" + error);
            }
        });
    }

    /**
     * Registers at most once; a second call while registered does nothing. The receiver is
     * exported so broadcasts from the account app can reach it.
     */
    public void registerAccountReceiver() {
        if (mHwAccountReceiver == null) {
            Log.i(TAG, "registerAccountReceiver");
            mHwAccountReceiver = new HwAccountReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_HWID_ACCOUNT_REMOVE);
            filter.addAction(ACTION_HEAD_PIC_CHANGE);
            mContext.registerReceiver(mHwAccountReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Does nothing when not registered; clearing the field lets registerAccountReceiver register
     * again later.
     */
    public void unRegisterAccountReceiver() {
        if (mHwAccountReceiver != null) {
            Log.i(TAG, "unRegisterAccountReceiver");
            mContext.unregisterReceiver(mHwAccountReceiver);
            mHwAccountReceiver = null;
        }
    }

    /**
     * Forgets local account state only; checkLogin and the receiver call clearAccountData
     * separately. The cached picture is removed before the URL is cleared, because the URL is its
     * cache key.
     */
    public void dispose() {
        mAccount = null;
        mLoginUserName = null;
        mNickName = null;

        if (mHeadPictureURL != null) {
            HwNotePadApplication app = NotesUtils.getApplication(mContext);
            app.getImageCache().remove(mHeadPictureURL);
            mHeadPictureURL = null;
        }
    }

    /**
     * True only when there is both no account object and no login name; for example, mAccount null
     * with name "a" gives false.
     */
    public boolean isDisposed() {
        return mAccount == null ? TextUtils.isEmpty(mLoginUserName) : false;
    }

    /**
     * Returns false without asking the library when the account app is not installed; the time
     * taken is logged.
     */
    public boolean hasLoginHwId() {
        long start = System.currentTimeMillis();
        boolean hasLoginHwId = false;
        boolean isInstall = isInstallHuaweiAccount();
        if (isInstall) {
            hasLoginHwId = CloudAccount.hasLoginAccount(mContext);
        }
        Log.i(TAG, "hasLoginHwId:" + hasLoginHwId +
            " cost:" + (System.currentTimeMillis() - start));
        return hasLoginHwId;
    }

    public boolean isInstallHuaweiAccount() {
        return CloudAccount.checkIsInstallHuaweiAccount(mContext);
    }

    /**
     * Asks the library for accounts belonging to this package; the result arrives later in
     * mLoginHandle, so the logged cost covers only the request.
     */
    public void loginHwAccount() {
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 64000000);
        bundle.putInt("reqClientType", 7);
        bundle.putBoolean("check_sim_status", true);
        bundle.putInt("scope", 1);
        bundle.putBoolean("needAuth", false);
        long start = System.currentTimeMillis();
        CloudAccount.getAccountsByType(mContext, mContext.getPackageName(),
                bundle, mLoginHandle);
        Log.i(TAG, "getLoginInfo->cost:" + (System.currentTimeMillis() - start));
    }

    /**
     * Clears state when the login is gone, otherwise schedules MSG_CHECK_HWID to refresh user
     * info.
     */
    public void checkLogin() {
        Log.i(TAG, "checkLogin");
        if (!hasLoginHwId() || !isNetworkAvailable()) {
            // has no login account, need dispose
            if (!hasLoginHwId() && mAccount != null) {
                Log.i(TAG, "checkLogin->has no login account, need dispose");
                try {
                    CloudAccount.clearAccountData(mContext);
                } catch (Exception e) {
                    Log.w(TAG, "checkLogin->clearAccountData fail");
                }
                dispose();
                return;
            }
            Log.i(TAG, "checkLogin->do nothing");
            return;
        }
        // Replaces any pending check, so a burst of calls gives a single user-info request 300 ms
        // after the last one.
        mHandler.removeMessages(MSG_CHECK_HWID);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_HWID, MSG_DELAY_TIME);
    }

    /**
     * False when there is no connectivity service, no active network, or the active network
     * reports itself unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager == null) {
            return false;
        }
        NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Ignores null and listeners already present, so each listener is called once per change.
     */
    public void addHwIdAccountListener(HwIdAccountListener listener) {
        if (listener != null && !mAccountListeners.contains(listener)) {
            Log.i(TAG, "addHwIdAccountListener");
            mAccountListeners.add(listener);
        }
    }

    public void removeHwIdAccountListener(HwIdAccountListener listener) {
        if (listener != null) {
            Log.d(TAG, "removeHwIdAccountListener");
            mAccountListeners.remove(listener);
        }
    }

    /**
     * A pending notification is dropped and a new one queued, so several changes within 300 ms
     * notify listeners once.
     */
    public void notifyAccountChanged() {
        mHandler.removeMessages(MSG_ACCOUNT_CHANGED);
        mHandler.sendEmptyMessageDelayed(MSG_ACCOUNT_CHANGED, MSG_DELAY_TIME);
    }

    /**
     * Queues a fetch only when a URL is set; the handler checks login and network again before
     * downloading.
     */
    private void sendFetchHeadPicMsg() {
        if (mHeadPictureURL != null) {
            mHandler.removeMessages(MSG_FETCH_HEADPIC);
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_HEADPIC, MSG_DELAY_TIME);
        }
    }

    /**
     * Static nested class, so it holds no manager reference and looks up the singleton for each
     * broadcast.
     */
    private static class HwAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Log.i(TAG, "no context or intent");
                return;
            }
            String action = intent.getAction();
            HwIdManager manager = HwIdManager.getInstance(context.getApplicationContext());
            // All broadcasts are ignored while the account app is not installed.
            if (!manager.isInstallHuaweiAccount()) {
                Log.w(TAG, "has no hwID app!");
                return;
            }
            Log.i(TAG, "onReceive action:" + action);
            if (ACTION_HWID_ACCOUNT_REMOVE.equals(action)) {
                Log.i(TAG, "hwid account removed");
                boolean hasAccount = manager.hasLoginHwId();
                boolean isDisposed = manager.isDisposed();
                // Acts only when the login is really gone and local state still exists, so
                // repeated removal broadcasts clear and notify only once.
                if (!hasAccount && !isDisposed) {
                    Log.i(TAG, "hwid account removed success");
                    HwIdManager.getInstance(context).dispose();
                    // Library data is cleared after local state, then listeners get a delayed
                    // notification.
                    CloudAccount.clearAccountData(context);
                    HwIdManager.getInstance(context).notifyAccountChanged();
                }
            } else if (ACTION_HEAD_PIC_CHANGE.equals(action)) {
                Log.i(TAG, "hwid account info changed");

                boolean isChange = intent.getBooleanExtra("headPicChange", false);
                boolean isNickNameChange = intent.getBooleanExtra("nickNameChange", false);
                // only check when login
                if (manager.hasLoginHwId()) {
                    if (isChange || isNickNameChange) {
                        Log.i(TAG, "hwid account info need refresh");
                        manager.checkLogin();
                    }
                }
            }
        }
    }

    public String getLoginUserName() {
        return mLoginUserName;
    }

    public String getmNickName() {
        return mNickName;
    }

    /**
     * Returns null when there is no URL or the picture has not yet been fetched into the cache.
     */
    public Bitmap getHeadPicture() {
        if (mHeadPictureURL == null) {
            return null;
        }
        return NotesUtils.getApplication(mContext).getImageCache().getBitmap(mHeadPictureURL);
    }

    public interface HwIdAccountListener {
        void onAccountChanged();
    }

    /**
     * Handles getUserInfo replies requested both by the handler and by onLogin.
     */
    class RequestHandler implements CloudRequestHandler {
        /**
         * this method will be called when the request is successful over.
         *
         * @param result return result
         */
        @Override
        public void onFinish(Bundle result) {
            Log.i(TAG, "RequestHandler->onFinish");
            
            // A null reply drops all account state, like a logout; listeners are not notified
            // here.
            if (result == null) {
                Log.e(TAG, "RequestHandler->onFinish->bundle is null");
                dispose();
                return;
            }

            boolean isChanged = false;
            UserInfo usrInfo = result.getParcelable("userInfo");
            // Missing user info leaves every field unchanged.
            if (usrInfo == null) {
                return;
            }
            String nickName = usrInfo.getLoginUserName();
            if (!TextUtils.equals(mNickName, nickName)) {
                Log.i(TAG, "RequestHandler->onFinish->user name changed");
                mNickName = nickName;
                isChanged = true;
            }
            String headPictureURL = usrInfo.getHeadPictureURL();
            // On a new URL the old picture is evicted first, since it is keyed by the old URL.
            // Example: URL a to b removes a, stores b, queues a fetch and notifies now; the fetch
            // notifies again once b is cached. A null new URL queues no fetch.
            if (!TextUtils.equals(mHeadPictureURL, headPictureURL)) {
                Log.i(TAG, "RequestHandler->onFinish->head pic url changed");
                HwNotePadApplication app = NotesUtils.getApplication(mContext);
                if (mHeadPictureURL != null) {
                    app.getImageCache().remove(mHeadPictureURL);
                }
                mHeadPictureURL = headPictureURL;
                isChanged = true;
                sendFetchHeadPicMsg();
            }
            // notify account info change
            if (isChanged) {
                notifyAccountChanged();
            }
        }

        /**
         * this method will be called when there is any error .
         *
         * @param error return error status
         */
        @Override
        public void onError(ErrorStatus error) {
            Log.e(TAG, "get user info failed, errorStatus = " + error);
        }

    }

    class CloudHandler implements LoginHandler {

        public void onLogin(CloudAccount[] accounts, int defaultAccountIndex) {
            Log.i(TAG, "CloudHandler onLogin");
            try {
                if (accounts != null && accounts.length > 0) {
                    Log.i(TAG, "the accounts's length is : " + accounts.length + ", index = " + defaultAccountIndex);

                    // -1 marks that no default account was chosen, and then nothing is stored.
                    if (defaultAccountIndex != -1) {
                        mAccount = accounts[defaultAccountIndex];
                        Bundle bundle = mAccount.getAccountInfo();
                        mLoginUserName = bundle.getString("accountName");
                        // The login name comes from the account bundle; nickname and picture come
                        // from this user-info request.
                        mAccount.getUserInfo(mContext, "1000", new RequestHandler());
                        // A login the user started opens the sync switch page; an automatic one
                        // from MSG_CHECK_HWID only resets the flag.
                        if (mIsAutoLogin) {
                            mIsAutoLogin = false;
                            Log.i(TAG, "auto login, not open Switch page.");
                        } else {
                            openHiCloudSwitchPage();
                        }
                        NotePadReporter.reportLoginAccount(mContext);
                    } else {
                        Log.e(TAG, "wrong index");
                    }
                } else {
                    Log.e(TAG, "have no account, failed to login");
                }
            } catch (Exception e) {
                Log.e(TAG, "onLogin->", e);
            }
        }

        /**
         * Drops only the account object; name, nickname and picture remain until dispose.
         */
        public void onLogout(CloudAccount[] accounts, int defaultAccountIndex) {
            Log.i(TAG, "CloudHandler onLogout");
            mAccount = null;
        }

        /**
         * when login or logout is executed, onFinish will be called for callback.
         *
         * @param accounts the return results of login or logout.
         */
        @Override
        public void onFinish(CloudAccount[] accounts) {

        }

        /**
         * when login or logout is executed, onError will be called for error callback.
         *
         * @param errorStatus return error status.
         */
        @Override
        public void onError(ErrorStatus errorStatus) {
            Log.w(TAG, "onError :: errCode=" + errorStatus);
        }
    }

    /**
     * Opens the sync settings only if some activity handles the action; FLAG_ACTIVITY_NEW_TASK is
     * required because mContext is an application context, not an activity.
     */
    public void openHiCloudSwitchPage() {
        if (isIntentExisting(mContext, ACTION_SHOW_CLOUD_SWITCH)) {
            Log.i(TAG, "go to hicloud sync switch page");
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_CLOUD_SWITCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.huawei.hidisk");
            Bundle bundle = new Bundle();
            // Passes MODULE_KEY with the value MODULE_DBANK so the target page knows which module
            // is asking.
            bundle.putString(MODULE_KEY, MODULE_DBANK);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            Log.w(TAG, "illegal state, no acivitity on hicloud sync action.");
        }
    }

    /**
     * check intent is existing .
     *
     * @param context context used to query the package manager
     * @param action intent action to look up
     * @return true if at least one activity handles the action
     */
    public static boolean isIntentExisting(Context context, String action) {
        // The query intent carries no package, so a matching activity in any app makes this true.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }
}
