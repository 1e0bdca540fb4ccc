/*
 * Acts as a single shared entry point for cloud sync of notes, joining a notes data helper, a sync
 * callback built on it and a cloud sync SDK object under the "notepad" id. getInstance creates the
 * instance lazily under a lock, and destroyInstance clears it so the next call builds a new one.
 * syncData and startDownloadUnstrcutFile both store the service callback and request on the shared
 * callback object before calling the SDK, so results go to the callback set last. getFileList
 * picks attachments to download by checking whether each one already exists in the image
 * directory.
 */
package com.example.android.notepad.cloud;

import android.content.Context;

import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.android.hicloud.sync.logic.CloudSync;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudSyncManager {

    public static final String TAG = "CloudSyncManager";

    /**
     * Guards only endSync; the separate lock object guards creation and clearing of the singleton
     * field.
     */
    private static Object mSyncLock = new Object();

    private static final Object lock = new Object();

    private static CloudSyncManager mCloudSyncManager = null;

    private NotesDataHelper notesDataHelper = null;

    private NotepadCloudSyncCallback cloudSyncCallback = null;

    private CloudSync mInnerSync;

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static CloudSyncManager getInstance(Context context){
        synchronized(lock){
            if(mCloudSyncManager == null){
                mCloudSyncManager = new CloudSyncManager(context);
            }
            return mCloudSyncManager;
        }
    }

    /**
     * Only drops the static reference, so callers that still hold the old instance can keep using
     * it.
     */
    public static void destroyInstance(){
        synchronized(lock){
            mCloudSyncManager = null;
            Log.v(TAG, "destroy instance of mCloudSyncManager");
        }
    }

    /**
     * The order matters: the callback needs the helper, and the SDK object needs the callback.
     */
    private CloudSyncManager(Context context){
        notesDataHelper = new NotesDataHelper(context);
        cloudSyncCallback = new NotepadCloudSyncCallback(context,notesDataHelper);
        mInnerSync = new CloudSync(context,"notepad",cloudSyncCallback);
        Log.i(TAG, "new cloudSync object = "+mInnerSync);
    }

    /**
     * @brief: hasDirtyRecord
     * @return: boolean
     */
    public boolean hasDirtyRecord() {
        return notesDataHelper.hasDirtyRecord();
    }

    /**
     * If the provided uuid is null,it will return all the attachment files that are not present in the image directory.
     */
    public List<UnstructData> getFileList(Context context,String uuid) {
        List<UnstructData> betoDownloaded = new ArrayList<UnstructData>();
        File dir = NotesUtils.getImageFileDir(context);
        // A null uuid scans every note whose has_attachment column is non-zero; otherwise only the
        // matching note is checked, and an unknown uuid yields an empty list.
        if(uuid == null){
            String where = "has_attachment <> 0 ";
            ArrayList<Noteable> list = notesDataHelper.queryNotes(where, null, null);
            Iterator<Noteable> itor = list.iterator();
            while(itor.hasNext()){
                Noteable note = itor.next();
                initToDownloadFileList(betoDownloaded, dir, note);
            }
        }else{
            Noteable noteable = notesDataHelper.queryNoteByUuid(uuid);
            if(noteable != null){
                initToDownloadFileList(betoDownloaded,dir,noteable);
            }
        }

        return betoDownloaded;
    }

    private void initToDownloadFileList(List<UnstructData> toDownloadFiles,File dir,Noteable note){
        List<UnstructData> data = note.getFileList();
        if(data != null && data.size() > 0){
            Iterator<UnstructData> dataItor = data.iterator();
            while(dataItor.hasNext()){
                UnstructData tdata = dataItor.next();
                if(!new File(dir, tdata.getName()).exists()){
                    toDownloadFiles.add(tdata);
                }
            }
        }
    }

    /**
     * @param hiRequest
     * @param fileRecord
     * @param callback
     * @brief: startDownloadUnstrcutFile
     * @return: void
     */
    public void startDownloadUnstrcutFile(HwSyncRequest hiRequest, List<UnstructData> fileRecord,
                                          CloudSyncService.SyncServiceCallback callback){
        Log.d(TAG, "startDownloadUnstrcutFile now is in progress");
        // The callback and request must be set before the SDK call, because the SDK reports
        // progress and results through cloudSyncCallback.
        cloudSyncCallback.setCallback(callback);
        cloudSyncCallback.setSyncRequest(hiRequest);
        mInnerSync.downUnstructFile( "notepad", "note", fileRecord);
    }

    /**
     * @param hiRequest
     * @param callback
     * @brief: syncData
     * @return: void
     */
    public void syncData(HwSyncRequest hiRequest, CloudSyncService.SyncServiceCallback callback)
        throws Exception{
        Log.d(TAG, "syncData now is in progress");
        cloudSyncCallback.setCallback(callback);
        cloudSyncCallback.setSyncRequest(hiRequest);
        mInnerSync.syncData("notepad", hiRequest.getSyncDataType(),
                    hiRequest.getOrder(), 30);
    }
    /**
     *
     * @brief: switchState
     * @return: boolean
     * @throws: NotePadException
     */
    public boolean getSwitchState(){
        // Throws instead of returning false, so callers must handle NotePadException when the SDK
        // object is missing.
        if (mInnerSync == null) {
            Log.w(TAG, "switchState->CloudSync has not been initialized");
            throw new NotePadException("CloudSync obj has not been initialized");
        }
        return mInnerSync.switchState("notepad");
    }

    /**
     * @param successTags,partSuccessTags
     * @brief: endSync
     * @return: void
     */
    @SuppressWarnings("unused")
    public void endSync(Context context,List<String> successTags,List<String> partSuccessTags,
                        CloudSyncService.SyncServiceCallback callback){
        // Serialises endSync calls, so two sync endings cannot reach the SDK at the same time.
        synchronized(mSyncLock) {
            if (mInnerSync != null) {
                // An existing callback is kept; the one passed in is used only when no earlier
                // sync or download call set one.
                if(cloudSyncCallback.getCallback() == null){
                    Log.w(TAG, "endSync while cloudSyncCallback has none serviceCallback,give it a new one.");
                    cloudSyncCallback.setCallback(callback);
                }
                mInnerSync.endSync("notepad",successTags,partSuccessTags);
                Log.i(TAG, "tell sdk to end sync.");
            } else {
                Log.w(TAG, "endSync->CloudSync has not been initialized");
            }
        }
    }
}
