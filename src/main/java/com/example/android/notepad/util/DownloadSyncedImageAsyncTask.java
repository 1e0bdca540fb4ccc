/*
 * Finds image attachments that are listed on notes but missing from the local image directory, and
 * asks the cloud sync service to download them off the main thread. doInBackground builds the list
 * through getFileList. When no uuid was given, getFileList scans every note flagged as having
 * attachments; otherwise it checks only the note with that uuid. initToDownloadFileList adds each
 * attachment whose named file is not found in the image directory. The list is used only for its
 * size: any non-empty result starts CloudSyncService once, passing the uuid, which may be null.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadSyncedImageAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "ImageAsyncTask";

    private Context context;

    /**
     * Null means every note with attachments is checked instead of a single note.
     */
    private String noteUuid = null;

    private NotesDataHelper notesDataHelper = null;

    public DownloadSyncedImageAsyncTask(Context context,String noteUuid) {
        this.context = context;
        this.noteUuid = noteUuid;
        notesDataHelper = new NotesDataHelper(context);

    }

    @Override
    protected Void doInBackground(Void... params) {


        // Runs on the background thread because it queries the note store and touches the file
        // system.
        List<UnstructData> files = getFileList(context,noteUuid);

        if( files.size()==0) {
            Log.i(TAG, "no files need to download from cloud.");
        }else {
            // One service start covers all missing files, since the service gets the uuid and not
            // the list.
            startServiceToDownFile();
        }
        return null;
    }

    private void startServiceToDownFile(){

        Log.i(TAG, "startServiceToDownFile uuid = " + noteUuid);

        // The application context is used to build the intent, and the extras select the
        // unstructured-file download with no delay.
        Intent intent = new Intent(context.getApplicationContext(), CloudSyncService.class);
        intent.putExtra("EXTRA_DATA_TYPE", "down_unstruct_file");
        intent.putExtra("delaytime", 0);
        intent.putExtra("uuid", noteUuid);
        context.startService(intent);


    }

    public List<UnstructData> getFileList(Context context,String uuid) {

        List<UnstructData> result = new ArrayList<UnstructData>();

        File dir = NotesUtils.getImageFileDir(context);

        if(uuid==null){
            // Matches notes whose attachment flag is any non-zero value.
            String selection = "has_attachment <> 0 ";
            ArrayList<Noteable> noteList = notesDataHelper.queryNotes(selection, null,null);

            for (Iterator<Noteable> iterator = noteList.iterator(); iterator.hasNext();) {
                Noteable noteEntry = iterator.next();
                initToDownloadFileList(result, dir, noteEntry);
            }
        }else{
            Noteable noteEntry = notesDataHelper.queryNoteByUuid(uuid);
            // An unknown uuid leaves the result empty, so no download is started.
            if(noteEntry != null)
            {
                initToDownloadFileList(result, dir, noteEntry);
            }
        }
        return result;
    }

    private void initToDownloadFileList(List<UnstructData> result, File dir, Noteable noteEntry) {
        List<UnstructData> unstructArry = noteEntry.getFileList();
        if (unstructArry != null && unstructArry.size() > 0) {
            Iterator<UnstructData> unstructDataIterator = unstructArry.iterator();
            while (unstructDataIterator.hasNext()) {
                UnstructData unstructData = unstructDataIterator.next();
                // An attachment counts as present only if a file of the same name exists directly
                // in dir.
                File file = new File(dir, unstructData.getName());
                if (!file.exists()) {
                    result.add(unstructData);

                }
            }
        }
    }

}
