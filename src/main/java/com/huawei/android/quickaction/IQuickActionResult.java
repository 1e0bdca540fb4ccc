/*
 * Defines a Binder interface with one call that carries a list of QuickAction objects across
 * processes. asInterface returns the local Stub when the binder is in the same process and
 * otherwise wraps it in Proxy. Proxy writes the interface token and the typed list into a Parcel
 * and sends transaction 1 one-way. Stub.onTransact checks the token, rebuilds the list with
 * QuickAction.CREATOR and calls sendResult. No reply is written, so the sender gets nothing back.
 */
package com.huawei.android.quickaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IQuickActionResult extends IInterface
{
    public abstract void sendResult(List<QuickAction> actions)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IQuickActionResult
    {
        private static final String DESCRIPTOR = "com.huawei.android.quickaction.IQuickActionResult";

        /**
         * Shared by Proxy.transact and the matching case in onTransact; both sides must use the
         * same number.
         */
        static final int TRANSACTION_sendResult = 1;

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object for in-process callers.
            attachInterface(this, "com.huawei.android.quickaction.IQuickActionResult");
        }

        public static IQuickActionResult asInterface(IBinder obj)
        {
            // A null binder gives null rather than a Proxy.
            if (obj == null) return null;
            IInterface localInterface = obj.queryLocalInterface("com.huawei.android.quickaction.IQuickActionResult");
            if ((localInterface != null) && ((localInterface instanceof IQuickActionResult)))
                return (IQuickActionResult)localInterface;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // This is IBinder.INTERFACE_TRANSACTION, the framework's descriptor query,
                // answered with the descriptor string.
                case 1598968902:
                    reply.writeString("com.huawei.android.quickaction.IQuickActionResult");
                    return true;
                // Code 1 leaves the switch and falls through to the unmarshalling below.
                case 1:
            }
            // Throws when the incoming token differs from this descriptor, before any list data is
            // read.
            data.enforceInterface("com.huawei.android.quickaction.IQuickActionResult");
            // A list that Proxy wrote as null comes back as null here, not as an empty list.
            sendResult(data.createTypedArrayList(QuickAction.CREATOR));

            return true;
        }

        private static class Proxy
                implements IQuickActionResult
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.huawei.android.quickaction.IQuickActionResult";
            }

            public void sendResult(List<QuickAction> schedule)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.huawei.android.quickaction.IQuickActionResult");
                    _data.writeTypedList(schedule);
                    // Flag 1 is FLAG_ONEWAY, so the call returns without waiting and the reply
                    // parcel is null.
                    this.mRemote.transact(1, _data, null, 1);
                } finally
                {
                    // Runs even when transact throws, so the obtained Parcel always goes back to
                    // the pool.
                    _data.recycle();
                }
            }
        }
    }
}
