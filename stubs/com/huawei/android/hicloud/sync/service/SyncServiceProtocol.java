/*
 * Stand-in for the cloud sync SDK's SyncServiceProtocol: binds the cloud app's sync logic service (action and
 * package from SyncConstant.Constant), queues calls until the binding is up, and sends them; the service answers
 * through the ISyncServiceCallback given with each call. When the service cannot be reached, the call is answered
 * with SDK_SERVICE_EXCEPTION (-8), on the looper of the thread that built this protocol (the one CloudSync uses).
 */
package com.huawei.android.hicloud.sync.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.android.hicloud.sync.constant.CallBackConstants;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.android.hicloud.sync.service.aidl.ISyncService;
import com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SyncServiceProtocol {
    private static final String TAG = "SyncServiceProtocol";

    private final Context mContext;
    private final String mSyncType;
    private final SyncProcessInterface mCallback;
    private final Handler mHandler;

    private final Object mLock = new Object();
    private final LinkedList<Operation> mPending = new LinkedList<Operation>();
    private ISyncService mService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.i(TAG, "onServiceConnected " + name);
            ISyncService service = ISyncService.Stub.asInterface(binder);
            if (service == null) {
                unbind();
                failPending();
                return;
            }
            synchronized (mLock) {
                mService = service;
            }
            runPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "onServiceDisconnected " + name);
            synchronized (mLock) {
                mService = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtil.w(TAG, "onBindingDied " + name);
            unbind();
            failPending();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            LogUtil.w(TAG, "onNullBinding " + name);
            unbind();
            failPending();
        }
    };

    public SyncServiceProtocol(Context context, String syncType, SyncProcessInterface callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSyncType = syncType;
        mCallback = callback;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * A queued call to the service; fail() answers it when it cannot be sent.
     */
    private abstract class Operation implements IServiceProtocol {
        final int what;
        final ISyncServiceCallback callback;

        Operation(int what, ISyncServiceCallback callback) {
            this.what = what;
            this.callback = callback;
        }

        ISyncService service() throws RemoteException {
            synchronized (mLock) {
                if (mService == null) {
                    throw new RemoteException("sync service not connected");
                }
                return mService;
            }
        }

        void fail() {
            Bundle data = new Bundle();
            data.putInt(CallBackConstants.Paramar.RESULT_CODE, SyncConstant.ResultCode.SDK_SERVICE_EXCEPTION);
            try {
                callback.handlerEventMsg(what, 0, 0, data);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "handlerEventMsg failed", e);
            }
        }
    }

    public void startSync(final String syncType, final String dataType, final List<LocalId> localIds,
            final int faultTolerant, final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.BEGIN_SYNC_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().startSync(syncType, dataType, localIds, faultTolerant, callback);
            }
        });
    }

    public void getStructData(final String syncType, final String dataType, final List<String> guids,
            final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.QUERY_CLOUDDATA_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().getStructData(syncType, dataType, guids, callback);
            }
        });
    }

    public void saveSyncResult(final String syncType, final String dataType, final List<SyncData> operates,
            final List<String> deleteIds, final boolean isUpload, final ISyncServiceCallback callback) {
        enqueue(new Operation(isUpload ? CallBackConstants.MsgCode.UPLOAD_SAVE_RESULT
                : CallBackConstants.MsgCode.DOWNLOAD_SAVE_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().saveSyncResult(syncType, dataType, operates, deleteIds, isUpload, callback);
            }
        });
    }

    public void updateCtag(final String syncType, final String dataType, final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.UPDATE_CTAG_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().updateCtag(syncType, dataType, callback);
            }
        });
    }

    public void uploadData(final String syncType, final String dataType, final List<SyncData> addData,
            final List<SyncData> modifyData, final List<String> deleteIds, final boolean haveFile,
            final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.UPLOAD_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().uploadData(syncType, dataType, addData, modifyData, deleteIds, haveFile, callback);
            }
        });
    }

    public void downUnstructFile(final String syncType, final String dataType, final List<UnstructData> files,
            final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.DOWNLOAD_UNSTRUCT_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().downUnstructFile(syncType, dataType, files, callback);
            }

            @Override
            void fail() {
                // reported like a closed switch, not as the end of a data sync that may be over already
                try {
                    mCallback.onUnstructDataDownloadEnd(dataType, null, files, false,
                            SyncConstant.ResultCode.SDK_SERVICE_EXCEPTION);
                } catch (Exception e) {
                    LogUtil.e(TAG, "onUnstructDataDownloadEnd failed", e);
                }
            }
        });
    }

    public void endSync(final String syncType, final List<String> dataTypes, final List<String> results,
            final ISyncServiceCallback callback) {
        enqueue(new Operation(CallBackConstants.MsgCode.SYNC_END_RESULT, callback) {
            @Override
            public void execute() throws RemoteException {
                service().endSync(syncType, dataTypes, results, callback);
            }

            @Override
            void fail() {
                // the service cannot be told, but the sync still ends on this side
                mCallback.onSyncEnd();
            }
        });
    }

    /**
     * Unbinds from the service; the next call binds again.
     */
    public void doUnbindService(ISyncServiceCallback callback) {
        LogUtil.i(TAG, "doUnbindService");
        unbind();
    }

    private void enqueue(Operation op) {
        boolean connected;
        boolean needBind;
        synchronized (mLock) {
            mPending.add(op);
            connected = mService != null;
            needBind = !connected && !mBound;
            if (needBind) {
                mBound = true;
            }
        }
        if (connected) {
            runPending();
        } else if (needBind) {
            bind();
        }
    }

    private void bind() {
        Intent intent = new Intent(SyncConstant.Constant.SYNC_SERVICE_NAME);
        intent.setPackage(SyncConstant.Constant.HIDISK_PACKAGE_NAME);
        boolean result;
        try {
            result = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtil.e(TAG, "bindService denied", e);
            result = false;
        }
        LogUtil.i(TAG, "bindService " + mSyncType + " result = " + result);
        if (!result) {
            unbind();
            failPending();
        }
    }

    private void unbind() {
        boolean wasBound;
        synchronized (mLock) {
            wasBound = mBound;
            mBound = false;
            mService = null;
        }
        if (wasBound) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                LogUtil.w(TAG, "unbindService: " + e.getMessage());
            }
        }
    }

    private void runPending() {
        while (true) {
            Operation op;
            synchronized (mLock) {
                if (mService == null || mPending.isEmpty()) {
                    return;
                }
                op = mPending.poll();
            }
            try {
                op.execute();
            } catch (RemoteException | RuntimeException e) {
                LogUtil.e(TAG, "call to sync service failed", e);
                postFail(op);
            }
        }
    }

    private void failPending() {
        List<Operation> ops;
        synchronized (mLock) {
            ops = new ArrayList<Operation>(mPending);
            mPending.clear();
        }
        for (Operation op : ops) {
            postFail(op);
        }
    }

    private void postFail(final Operation op) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                op.fail();
            }
        });
    }
}
