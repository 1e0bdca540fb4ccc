/*
 * Stand-in for the launcher quick-action SDK's QuickActionService: a bound service the launcher asks for an
 * app's quick actions. The request carries the target ComponentName and an IQuickActionResult binder; the
 * answer is sent through IQuickActionResult.sendResult.
 */
package com.huawei.android.quickaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class QuickActionService extends Service {
    private static final String DESCRIPTOR = "com.huawei.android.quickaction.IQuickActionService";
    private static final int TRANSACTION_getQuickActions = IBinder.FIRST_CALL_TRANSACTION;

    private final Binder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_getQuickActions) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            ComponentName target = ComponentName.readFromParcel(data);
            IQuickActionResult result = IQuickActionResult.Stub.asInterface(data.readStrongBinder());
            List<QuickAction> actions = onGetQuickActions(target);
            if (result != null) {
                result.sendResult(actions);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public abstract List<QuickAction> onGetQuickActions(ComponentName targetActivityName);
}
