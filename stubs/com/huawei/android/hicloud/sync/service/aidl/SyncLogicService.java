/*
 * Stand-in for the cloud app's sync logic service (a cloud service, not rebuilt): a small working replacement
 * that keeps, per sync type and data type, the records by guid with versions, this device's local-id mapping
 * with the version it last saw, and the attachment files, and answers every call from them. Files move through
 * the app's SyncContentProvider as zip files, as the cloud app exchanges them.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SyncLogicService extends ISyncService.Stub {
    private static final String TAG = "SyncLogicService";
    private static final String FILES_AUTHORITY = "content://com.huawei.provider.NotePad.cloudSync/";
    private static final Uri UPLOAD_FILES_URI = Uri.parse(FILES_AUTHORITY + "get_upload_files");
    private static final Uri DOWNLOAD_FILE_URI = Uri.parse(FILES_AUTHORITY + "set_download_file");

    /** One cloud record. */
    public static class Record {
        public String data;
        public String unstructUuid;
        public List<UnstructData> files = new ArrayList<UnstructData>();
        public int version;
        public boolean deleted;
    }

    /** The records of one data type and this device's view of them. */
    private static class Store {
        final Map<String, Record> records = new LinkedHashMap<String, Record>();
        final Map<String, String> luidToGuid = new HashMap<String, String>();
        final Map<String, Integer> seenVersion = new HashMap<String, Integer>();
    }

    private final Context mContext;
    private final Map<String, Store> mStores = new HashMap<String, Store>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final Map<String, Integer> mFailCodes = new HashMap<String, Integer>();
    private final Map<String, String> mEndResults = new HashMap<String, String>();

    public SyncLogicService(Context context) {
        mContext = context;
    }

    /** Another device adds (guid null) or changes a record; returns its guid. */
    public synchronized String putRecord(String syncType, String dataType, String guid, String data,
            List<UnstructData> files) {
        Store store = store(syncType, dataType);
        String id = guid != null ? guid : UUID.randomUUID().toString();
        Record record = store.records.get(id);
        if (record == null) {
            record = new Record();
            store.records.put(id, record);
        }
        record.data = data;
        record.files = files != null ? new ArrayList<UnstructData>(files) : new ArrayList<UnstructData>();
        record.unstructUuid = UUID.randomUUID().toString();
        record.deleted = false;
        record.version++;
        return id;
    }

    /** Another device uploads an attachment file. */
    public synchronized void putFile(String name, byte[] content) {
        mFiles.put(name, content);
    }

    public synchronized byte[] getFile(String name) {
        return mFiles.get(name);
    }

    /** The live records by guid. */
    public synchronized Map<String, Record> getRecords(String syncType, String dataType) {
        Map<String, Record> live = new LinkedHashMap<String, Record>();
        for (Map.Entry<String, Record> entry : store(syncType, dataType).records.entrySet()) {
            if (!entry.getValue().deleted) {
                live.put(entry.getKey(), entry.getValue());
            }
        }
        return live;
    }

    /** The next call for this data type fails with this result code (10 no network, 13 server busy). */
    public synchronized void failNextCall(String dataType, int resultCode) {
        mFailCodes.put(dataType, resultCode);
    }

    /** The result ("0" or "-1") the app last reported for a data type when it ended a sync. */
    public synchronized String getEndResult(String dataType) {
        return mEndResults.get(dataType);
    }

    @Override
    public synchronized void startSync(String syncType, String dataType, List<LocalId> localIds, int faultTolerant,
            ISyncServiceCallback callback) throws RemoteException {
        if (failed(dataType, 10001, callback)) {
            return;
        }
        Store store = store(syncType, dataType);
        ArrayList<String> ladd = new ArrayList<String>();
        ArrayList<String> lmod = new ArrayList<String>();
        ArrayList<String> ldel = new ArrayList<String>();
        ArrayList<String> lconflict = new ArrayList<String>();
        ArrayList<String> cadd = new ArrayList<String>();
        ArrayList<String> cmod = new ArrayList<String>();
        ArrayList<String> cconflict = new ArrayList<String>();
        ArrayList<String> cdel = new ArrayList<String>();
        ArrayList<SyncData> operates = new ArrayList<SyncData>();
        List<String> listed = new ArrayList<String>();
        for (LocalId localId : localIds) {
            String luid = localId.getId();
            listed.add(luid);
            String guid = store.luidToGuid.get(luid);
            if (guid == null) {
                ladd.add(luid);
                continue;
            }
            Record record = store.records.get(guid);
            boolean dirty = localId.getDirty() == 1;
            if (record == null || record.deleted) {
                cdel.add(luid);
            } else if (record.version > seen(store, guid)) {
                if (dirty) {
                    lconflict.add(luid);
                    cconflict.add(guid);
                } else {
                    cmod.add(guid);
                }
                operates.add(operate(guid, luid));
            } else if (dirty) {
                lmod.add(luid);
            }
        }
        for (Map.Entry<String, String> entry : store.luidToGuid.entrySet()) {
            Record record = store.records.get(entry.getValue());
            if (!listed.contains(entry.getKey()) && record != null && !record.deleted) {
                ldel.add(entry.getKey());
            }
        }
        for (Map.Entry<String, Record> entry : store.records.entrySet()) {
            if (!entry.getValue().deleted && !store.luidToGuid.containsValue(entry.getKey())) {
                cadd.add(entry.getKey());
                operates.add(operate(entry.getKey(), null));
            }
        }
        Bundle data = new Bundle();
        data.putStringArrayList("ladd", ladd);
        data.putStringArrayList("lmod", lmod);
        data.putStringArrayList("ldel", ldel);
        data.putStringArrayList("Lconflict", lconflict);
        data.putStringArrayList("cadd", cadd);
        data.putStringArrayList("cmod", cmod);
        data.putStringArrayList("cconflict", cconflict);
        data.putStringArrayList("cdel", cdel);
        data.putParcelableArrayList("coperatemap", operates);
        reply(callback, 10001, data);
    }

    @Override
    public synchronized void getStructData(String syncType, String dataType, List<String> guids,
            ISyncServiceCallback callback) throws RemoteException {
        if (failed(dataType, 10002, callback)) {
            return;
        }
        Store store = store(syncType, dataType);
        ArrayList<SyncData> cdata = new ArrayList<SyncData>();
        for (String guid : guids) {
            Record record = store.records.get(guid);
            if (record == null) {
                continue;
            }
            SyncData syncData = operate(guid, luidOf(store, guid));
            syncData.setData(record.data);
            syncData.setUnstruct_uuid(record.unstructUuid);
            syncData.setFileList(new ArrayList<UnstructData>(record.files));
            cdata.add(syncData);
        }
        Bundle data = new Bundle();
        data.putParcelableArrayList("cdata", cdata);
        reply(callback, 10002, data);
    }

    @Override
    public synchronized void saveSyncResult(String syncType, String dataType, List<SyncData> operates,
            List<String> deleteIds, boolean isUpload, ISyncServiceCallback callback) throws RemoteException {
        int what = isUpload ? 10003 : 10004;
        if (failed(dataType, what, callback)) {
            return;
        }
        Store store = store(syncType, dataType);
        List<UnstructData> downFiles = new ArrayList<UnstructData>();
        if (operates != null) {
            for (SyncData operate : operates) {
                Record record = store.records.get(operate.getGuid());
                if (operate.getLuid() == null || record == null) {
                    continue;
                }
                store.luidToGuid.put(operate.getLuid(), operate.getGuid());
                store.seenVersion.put(operate.getGuid(), record.version);
                if (operate.getDownFileList() != null) {
                    downFiles.addAll(operate.getDownFileList());
                }
            }
        }
        if (deleteIds != null) {
            // the app names deleted records by local id, deleted tags also by guid
            for (String id : deleteIds) {
                if (store.luidToGuid.remove(id) == null) {
                    store.luidToGuid.remove(luidOf(store, id));
                }
            }
        }
        Bundle data = new Bundle();
        if (!isUpload) {
            putDownloads(data, downFiles);
        }
        reply(callback, what, data);
    }

    @Override
    public synchronized void updateCtag(String syncType, String dataType, ISyncServiceCallback callback)
            throws RemoteException {
        if (failed(dataType, 10008, callback)) {
            return;
        }
        Store store = store(syncType, dataType);
        for (String guid : store.luidToGuid.values()) {
            Record record = store.records.get(guid);
            if (record != null) {
                store.seenVersion.put(guid, record.version);
            }
        }
        reply(callback, 10008, new Bundle());
    }

    @Override
    public synchronized void uploadData(String syncType, String dataType, List<SyncData> addData,
            List<SyncData> modifyData, List<String> deleteIds, boolean haveFile, ISyncServiceCallback callback)
            throws RemoteException {
        if (failed(dataType, 10007, callback)) {
            return;
        }
        Store store = store(syncType, dataType);
        if (haveFile) {
            readUploadedFiles();
        }
        ArrayList<SyncData> cadd = new ArrayList<SyncData>();
        ArrayList<SyncData> cmod = new ArrayList<SyncData>();
        ArrayList<String> cdel = new ArrayList<String>();
        for (SyncData syncData : addData) {
            cadd.add(store(store, UUID.randomUUID().toString(), syncData, haveFile));
        }
        for (SyncData syncData : modifyData) {
            String guid = syncData.getGuid() != null ? syncData.getGuid() : store.luidToGuid.get(syncData.getLuid());
            cmod.add(store(store, guid != null ? guid : UUID.randomUUID().toString(), syncData, haveFile));
        }
        for (String luid : deleteIds) {
            String guid = store.luidToGuid.remove(luid);
            Record record = guid != null ? store.records.get(guid) : null;
            if (record != null) {
                record.deleted = true;
                record.version++;
                store.seenVersion.put(guid, record.version);
            }
            cdel.add(luid);
        }
        Bundle data = new Bundle();
        data.putParcelableArrayList("cadd", cadd);
        data.putParcelableArrayList("cmod", cmod);
        data.putStringArrayList("cdel", cdel);
        reply(callback, 10007, data);
    }

    @Override
    public synchronized void downUnstructFile(String syncType, String dataType, List<UnstructData> files,
            ISyncServiceCallback callback) throws RemoteException {
        if (failed(dataType, 10005, callback)) {
            return;
        }
        Bundle data = new Bundle();
        putDownloads(data, files);
        reply(callback, 10005, data);
    }

    @Override
    public synchronized void endSync(String syncType, List<String> dataTypes, List<String> results,
            ISyncServiceCallback callback) throws RemoteException {
        for (int i = 0; i < dataTypes.size() && i < results.size(); i++) {
            mEndResults.put(dataTypes.get(i), results.get(i));
        }
        reply(callback, 10009, new Bundle());
    }

    private SyncData store(Store store, String guid, SyncData syncData, boolean haveFile) {
        Record record = store.records.get(guid);
        if (record == null) {
            record = new Record();
            store.records.put(guid, record);
        }
        record.data = syncData.getData();
        record.deleted = false;
        record.version++;
        if (haveFile || record.unstructUuid == null) {
            record.unstructUuid = haveFile ? UUID.randomUUID().toString() : syncData.getUnstruct_uuid();
        }
        if (syncData.getFileList() != null) {
            record.files = new ArrayList<UnstructData>(syncData.getFileList());
        }
        store.luidToGuid.put(syncData.getLuid(), guid);
        SyncData result = operate(guid, syncData.getLuid());
        result.setData(record.data);
        result.setUnstruct_uuid(record.unstructUuid);
        return result;
    }

    /** Reads the zip of the app's upload folder into the file store. */
    private void readUploadedFiles() {
        try (InputStream in = mContext.getContentResolver().openInputStream(UPLOAD_FILES_URI)) {
            if (in == null) {
                return;
            }
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = zip.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                mFiles.put(new java.io.File(entry.getName()).getName(), bytes.toByteArray());
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no upload files: " + e);
        }
    }

    /** Hands the stored files asked for to the app as one zip; the rest are reported as failed. */
    private void putDownloads(Bundle data, List<UnstructData> files) {
        ArrayList<UnstructData> success = new ArrayList<UnstructData>();
        ArrayList<UnstructData> failed = new ArrayList<UnstructData>();
        if (files != null) {
            for (UnstructData file : files) {
                (mFiles.containsKey(file.getName()) ? success : failed).add(file);
            }
        }
        if (!success.isEmpty()) {
            try (OutputStream out = mContext.getContentResolver().openOutputStream(DOWNLOAD_FILE_URI, "w")) {
                ZipOutputStream zip = new ZipOutputStream(out);
                for (UnstructData file : success) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(mFiles.get(file.getName()));
                    zip.closeEntry();
                }
                zip.finish();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "download files failed: " + e);
                failed.addAll(success);
                success.clear();
            }
            if (!success.isEmpty()) {
                mContext.getContentResolver().update(DOWNLOAD_FILE_URI, new ContentValues(), null, null);
            }
        }
        data.putParcelableArrayList("unstructresult", success);
        data.putParcelableArrayList("unstructfailresult", failed);
    }

    private boolean failed(String dataType, int what, ISyncServiceCallback callback) throws RemoteException {
        Integer code = mFailCodes.remove(dataType);
        if (code == null) {
            return false;
        }
        Bundle data = new Bundle();
        data.putInt("resultCode", code);
        callback.handlerEventMsg(what, 0, 0, data);
        return true;
    }

    private void reply(ISyncServiceCallback callback, int what, Bundle data) throws RemoteException {
        data.putInt("resultCode", 0);
        callback.handlerEventMsg(what, 0, 0, data);
    }

    private Store store(String syncType, String dataType) {
        String key = syncType + "/" + dataType;
        Store store = mStores.get(key);
        if (store == null) {
            store = new Store();
            mStores.put(key, store);
        }
        return store;
    }

    private static int seen(Store store, String guid) {
        Integer version = store.seenVersion.get(guid);
        return version != null ? version : 0;
    }

    private static String luidOf(Store store, String guid) {
        for (Map.Entry<String, String> entry : store.luidToGuid.entrySet()) {
            if (entry.getValue().equals(guid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static SyncData operate(String guid, String luid) {
        SyncData syncData = new SyncData();
        syncData.setGuid(guid);
        syncData.setLuid(luid);
        return syncData;
    }
}
