/* Stand-in for the cloud sync SDK's ISyncServiceCallback (hand-written AIDL shape): the sync service's replies to the app. */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncServiceCallback extends IInterface {
    void handlerEventMsg(int what, int arg1, int arg2, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISyncServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback";

        static final int TRANSACTION_handlerEventMsg = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISyncServiceCallback) {
                return (ISyncServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_handlerEventMsg) {
                data.enforceInterface(DESCRIPTOR);
                int what = data.readInt();
                int arg1 = data.readInt();
                int arg2 = data.readInt();
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                handlerEventMsg(what, arg1, arg2, bundle);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handlerEventMsg(int what, int arg1, int arg2, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_handlerEventMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
