/*
 * Stand-in for the interface of the cloud app's sync logic service (hand-written AIDL shape), bound by
 * SyncServiceProtocol. Every call answers later through the given ISyncServiceCallback.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISyncService extends IInterface {
    void startSync(String syncType, String dataType, List<LocalId> localIds, int faultTolerant,
            ISyncServiceCallback callback) throws RemoteException;

    void getStructData(String syncType, String dataType, List<String> guids, ISyncServiceCallback callback)
            throws RemoteException;

    void saveSyncResult(String syncType, String dataType, List<SyncData> operates, List<String> deleteIds,
            boolean isUpload, ISyncServiceCallback callback) throws RemoteException;

    void updateCtag(String syncType, String dataType, ISyncServiceCallback callback) throws RemoteException;

    void uploadData(String syncType, String dataType, List<SyncData> addData, List<SyncData> modifyData,
            List<String> deleteIds, boolean haveFile, ISyncServiceCallback callback) throws RemoteException;

    void downUnstructFile(String syncType, String dataType, List<UnstructData> files, ISyncServiceCallback callback)
            throws RemoteException;

    void endSync(String syncType, List<String> dataTypes, List<String> results, ISyncServiceCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements ISyncService {
        private static final String DESCRIPTOR = "com.huawei.android.hicloud.sync.service.aidl.ISyncService";

        static final int TRANSACTION_startSync = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getStructData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_saveSyncResult = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateCtag = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_uploadData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_downUnstructFile = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_endSync = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISyncService) {
                return (ISyncService) local;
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
            if (code < TRANSACTION_startSync || code > TRANSACTION_endSync) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String syncType = data.readString();
            switch (code) {
                case TRANSACTION_startSync: {
                    String dataType = data.readString();
                    List<LocalId> ids = data.createTypedArrayList(LocalId.CREATOR);
                    int faultTolerant = data.readInt();
                    startSync(syncType, dataType, ids, faultTolerant, readCallback(data));
                    break;
                }
                case TRANSACTION_getStructData: {
                    String dataType = data.readString();
                    List<String> guids = data.createStringArrayList();
                    getStructData(syncType, dataType, guids, readCallback(data));
                    break;
                }
                case TRANSACTION_saveSyncResult: {
                    String dataType = data.readString();
                    List<SyncData> operates = data.createTypedArrayList(SyncData.CREATOR);
                    List<String> deleteIds = data.createStringArrayList();
                    boolean isUpload = data.readInt() != 0;
                    saveSyncResult(syncType, dataType, operates, deleteIds, isUpload, readCallback(data));
                    break;
                }
                case TRANSACTION_updateCtag: {
                    String dataType = data.readString();
                    updateCtag(syncType, dataType, readCallback(data));
                    break;
                }
                case TRANSACTION_uploadData: {
                    String dataType = data.readString();
                    List<SyncData> addData = data.createTypedArrayList(SyncData.CREATOR);
                    List<SyncData> modifyData = data.createTypedArrayList(SyncData.CREATOR);
                    List<String> deleteIds = data.createStringArrayList();
                    boolean haveFile = data.readInt() != 0;
                    uploadData(syncType, dataType, addData, modifyData, deleteIds, haveFile, readCallback(data));
                    break;
                }
                case TRANSACTION_downUnstructFile: {
                    String dataType = data.readString();
                    List<UnstructData> files = data.createTypedArrayList(UnstructData.CREATOR);
                    downUnstructFile(syncType, dataType, files, readCallback(data));
                    break;
                }
                default: {
                    List<String> dataTypes = data.createStringArrayList();
                    List<String> results = data.createStringArrayList();
                    endSync(syncType, dataTypes, results, readCallback(data));
                    break;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static ISyncServiceCallback readCallback(Parcel data) {
            return ISyncServiceCallback.Stub.asInterface(data.readStrongBinder());
        }

        private static class Proxy implements ISyncService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel begin(String syncType) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(syncType);
                return data;
            }

            private void call(int code, Parcel data, ISyncServiceCallback callback) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSync(String syncType, String dataType, List<LocalId> localIds, int faultTolerant,
                    ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                data.writeTypedList(localIds);
                data.writeInt(faultTolerant);
                call(TRANSACTION_startSync, data, callback);
            }

            @Override
            public void getStructData(String syncType, String dataType, List<String> guids,
                    ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                data.writeStringList(guids);
                call(TRANSACTION_getStructData, data, callback);
            }

            @Override
            public void saveSyncResult(String syncType, String dataType, List<SyncData> operates,
                    List<String> deleteIds, boolean isUpload, ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                data.writeTypedList(operates);
                data.writeStringList(deleteIds);
                data.writeInt(isUpload ? 1 : 0);
                call(TRANSACTION_saveSyncResult, data, callback);
            }

            @Override
            public void updateCtag(String syncType, String dataType, ISyncServiceCallback callback)
                    throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                call(TRANSACTION_updateCtag, data, callback);
            }

            @Override
            public void uploadData(String syncType, String dataType, List<SyncData> addData,
                    List<SyncData> modifyData, List<String> deleteIds, boolean haveFile,
                    ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                data.writeTypedList(addData);
                data.writeTypedList(modifyData);
                data.writeStringList(deleteIds);
                data.writeInt(haveFile ? 1 : 0);
                call(TRANSACTION_uploadData, data, callback);
            }

            @Override
            public void downUnstructFile(String syncType, String dataType, List<UnstructData> files,
                    ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeString(dataType);
                data.writeTypedList(files);
                call(TRANSACTION_downUnstructFile, data, callback);
            }

            @Override
            public void endSync(String syncType, List<String> dataTypes, List<String> results,
                    ISyncServiceCallback callback) throws RemoteException {
                Parcel data = begin(syncType);
                data.writeStringList(dataTypes);
                data.writeStringList(results);
                call(TRANSACTION_endSync, data, callback);
            }
        }
    }
}
