/* Stand-in for the account SDK's ILoginCallback binder interface: the account service's answer to a login. */
package com.huawei.cloudservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILoginCallback extends IInterface {
    void onLoginResult(int retCode, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements ILoginCallback {
        private static final String DESCRIPTOR = "com.huawei.cloudservice.ILoginCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
