/*
 * Lets the cloud sync client exchange note attachments as zip files and delete local notes and
 * tags by id. A sync pass starts with query on the is_need_sync URI, which returns every local
 * record. openFile either bundles the upload directory's JPG files into a read-only zip, or hands
 * out a writable file for the client to fill. update then unpacks that file into the download
 * directory. call with the stop-sync method deletes the listed notes or tags and reports the
 * requested and deleted counts in a Bundle.
 */
package com.example.android.notepad.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ZipUtils;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content provider used by cloud sync to exchange attachments and delete local records.
 */
public class SyncContentProvider extends ContentProvider {
    private static final String TAG = "SyncContentProvider";

    private static final String GET_UPLOAD_FILES = "get_upload_files";

    private static final String SET_DOWNLOAD_FILE = "set_download_file";

    private static final String NEED_SYNC = "is_need_sync";

    public static final String UPLOAD_ATTACHMENTS_ZIP_NAME = "sync_upload.zip";

    public static final String DOWNLOAD_ATTACHMENT_ZIP_NAME = "sync_download.zip";

    /**
     * Bundle key for the number of rows actually deleted, written by deleteLocalIds.
     */
    private static final String SUCCESS_COUNT = "delete_sucess_count";

    /**
     * Bundle key for the number of ids requested for deletion, counting only the "note" and
     * "notetag" types.
     */
    private static final String TOTAL_COUNT = "delete_total_count";

    /**
     * Method name that call answers; any other name makes call return null.
     */
    private static final String STOPSYNC = "notepad_cloud_STOPSYNC";

    public static final String SYNC_AUTHORITY = "com.huawei.provider.NotePad.cloudSync";

    private static final String SCHEME = "content://";

    /**
     * Each URI is the scheme, authority and one path segment, which MATCHER maps to the codes
     * below.
     */
    public static final Uri IS_NEED_SYNC_URI = Uri.parse(SCHEME + SYNC_AUTHORITY + "/" + NEED_SYNC);

    public static final Uri GET_UPLOAD_FILES_URI = Uri.parse(SCHEME + SYNC_AUTHORITY
        + "/" + GET_UPLOAD_FILES);

    public static final Uri SET_DOWNLOAD_FILE_URI = Uri.parse(SCHEME + SYNC_AUTHORITY
        + "/" + SET_DOWNLOAD_FILE);

    private static final int GET_UPLOAD_FILES_CODE = 1;

    private static final int SET_DOWNLOAD_CODE = 2;

    private static final int NEED_SYNC_CODE = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(SYNC_AUTHORITY, NEED_SYNC, NEED_SYNC_CODE);
        MATCHER.addURI(SYNC_AUTHORITY, GET_UPLOAD_FILES, GET_UPLOAD_FILES_CODE);
        MATCHER.addURI(SYNC_AUTHORITY, SET_DOWNLOAD_FILE, SET_DOWNLOAD_CODE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        // Only the need-sync URI yields a cursor; any other URI returns null.
        if (NEED_SYNC_CODE == MATCHER.match(uri)) {
            cursor = new NotesDataHelper(getContext()).queryAllRecords();
        }
        // The result count is read here purely for logging.
        Log.v(TAG, "query ,return " + (cursor == null ? "null cursor" : cursor.getCount() + " results"));
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays -1 for an unmatched URI, a missing zip or an IOException; becomes 0 only after a
        // successful unzip.
        int result = -1;
        int matchCode = MATCHER.match(uri);
        if (SET_DOWNLOAD_CODE == matchCode) {
            try {
                // This is the same cache file that openFile hands out for writing under the
                // set_download_file URI, so the client writes it there before calling update.
                File file = new File(getContext().getCacheDir(), UPLOAD_ATTACHMENTS_ZIP_NAME);
                if (file.exists()) {
                    HwNotePadApplication app = NotesUtils.getApplication(getContext());
                    // The download directory is emptied first, so files from an earlier sync do
                    // not mix with the newly unpacked ones.
                    app.clearSyncDownloadDir();
                    ZipUtils.unZipFile(getContext(), file, app.getSyncDownloadDir()
                        .getAbsolutePath());
                    result = 0;
                    // The zip is deleted only after a successful unzip; if deletion fails, this is
                    // only logged and the result stays 0.
                    if (!file.delete()) {
                        Log.d(TAG, "delete unstructure data zip file from sync sdk failed");
                    }
                    Log.v(TAG, "unstruct data files download to private dir  successful");
                } else {
                    Log.w(TAG, "sync_upload.zip not exist while update downloaded unstructdata files.");
                }
            } catch (java.io.IOException e) {
                Log.i(TAG, "Uptate unstructdata files occurs IoException " + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * static class for JPGFileFilter .
     */
    static class JPGFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // use suffix ".jpg" to distinguish the file type
            return pathname != null ? pathname.getName().endsWith(".jpg") : false;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        /*
         * Choose the zip file based on the URI and open it.
         */
        ParcelFileDescriptor pfd = null;

        switch (MATCHER.match(uri)) {
            case GET_UPLOAD_FILES_CODE:
                HwNotePadApplication app = NotesUtils.getApplication(getContext());
                File tmpDirectory = app.getSyncUploadDir();
                File[] files = tmpDirectory.listFiles(new JPGFileFilter());
                // With no JPG files (or an unreadable directory) the caller gets null and no zip
                // is created.
                if (files == null || files.length == 0) {
                    return null;
                }
                // zip file to [DATA_DIR]/cache.
                File zipFile = new File(getContext().getCacheDir(), DOWNLOAD_ATTACHMENT_ZIP_NAME);
                try {
                    ZipUtils.zipFiles(Arrays.asList(files), zipFile);
                } catch (java.io.IOException ex) {
                    Log.e(TAG, "IoException occurs when zip files " + ex.getCause());
                    return null;
                }
                pfd = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
                // The file is removed right after opening, while the returned descriptor can still
                // read the unlinked data on Android's filesystem.
                boolean isdelete = zipFile.delete();
                Log.d(TAG, "delete result = " + isdelete);
                break;
            case SET_DOWNLOAD_CODE:
                File path = new File(getContext().getCacheDir(), UPLOAD_ATTACHMENTS_ZIP_NAME);
                // getFileMode never adds MODE_CREATE, so the empty file is created here for
                // opening to succeed; if creation fails, open throws FileNotFoundException.
                if (!path.exists()) {
                    try {
                        boolean result = path.createNewFile();
                        Log.d(TAG, "createNewFile result = " + result);
                    } catch (java.io.IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                pfd = ParcelFileDescriptor.open(path, getFileMode(mode));
                break;
            default:
                break;
        }
        // Log the pfd and mode opened for the URI
        Log.v(TAG, "pfd = " + pfd + " for openFile uri = " + uri + ", mode = " + mode);
        return pfd;
    }

    /**
     * Builds ParcelFileDescriptor flags from the letters in the mode string, so mode must be
     * non-null. For example, "rw" gives MODE_WRITE_ONLY | MODE_READ_ONLY, which has the same bits
     * as MODE_READ_WRITE. "w" gives write-only, and a string with none of r, w or + gives 0.
     */
    private int getFileMode(String mode) {
        int imode = 0;
        if (mode.contains("w")) {
            imode |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            imode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            imode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return imode;
    }

    @Override
    public Bundle call(String method, String arg, final Bundle extras) {
        // The superclass result is ignored; the answer comes from the branch below.
        super.call(method, arg, extras);

        Log.d(TAG, "call method name = " + method);

        if (STOPSYNC.equals(method)) {
            // The delete list arrives as a serialized map keyed by data type ("note" or
            // "notetag"), with each value a list of record ids.
            Serializable mapSerial = extras.getSerializable("deleteData");
            Map<String, List<String>> map = null;

            if (mapSerial != null) {
                try {
                    // A value of some other type throws ClassCastException here; the map then
                    // stays null, and deleteLocalIds returns an empty Bundle.
                    SerializableMap<String, List<String>> cMap = (SerializableMap)mapSerial;
                    map = cMap.getMap();
                    Log.i(TAG, "tobe deleted items size:" + (map != null ? map.size() : 0));
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    map = null;
                }

            }
            // delete local ids
            return deleteLocalIds(map);
        }
        return null;
    }

    /**
     * delete local records by uuids.
     *
     * @param deleteIds The data to delete.
     * @return the result to be delivered to cloud sdk.
     */
    private Bundle deleteLocalIds(Map<String, List<String>> deleteIds) {
        Bundle bundle = new Bundle();
        // On a null or empty map the Bundle has neither count key, so the caller cannot read
        // counts for that case.
        if (deleteIds == null) {
            Log.i(TAG, "no local records need to delete. map is null.");
            return bundle;
        }
        if (deleteIds.size() == 0) {
            Log.i(TAG, "no local records need to delete. map size is empty.");
            return bundle;
        }
        Set<Map.Entry<String, List<String>>> ids = deleteIds.entrySet();
        int totalCount = 0;
        int successCount = 0;
        // One helper is shared by all entries. Counts add up across types. For example,
        // {"note":[a,b,c], "notetag":[x]} where two notes and one tag are deleted gives total 4
        // and success 3.
        NotesDataHelper dataHelper = new NotesDataHelper(getContext());
        for (Iterator<Map.Entry<String, List<String>>> entryIterator = ids.iterator();
             entryIterator.hasNext();) {
            Map.Entry<String, List<String>> entry = entryIterator.next();
            // type is the module Code
            String dataType = entry.getKey();
            // Entries with a null key, or with a null or empty id list, are skipped and add
            // nothing to either count.
            if (dataType == null) {
                Log.w(TAG, "data type is null");
                continue;
            }
            // dataType is "note" or "notetag": delete notes or tags
            List<String> toDelIds = entry.getValue();
            if (toDelIds == null || toDelIds.size() == 0) {
                Log.w(TAG, dataType + " to delete local records is null or size empty.");
                continue;
            }
            if (dataType.equals("note")) {
                int notesTotalCount = toDelIds.size();
                totalCount = totalCount + notesTotalCount;
                int notesDeleteCount = dataHelper.deleteNotesByUuids(toDelIds);
                successCount = successCount + notesDeleteCount;
                // Attachment and thumbnail images are removed for every requested id, even ids
                // whose row was not deleted.
                for (String id : toDelIds) {
                    NotesUtils.deleteRelatedImage(this.getContext(), id);
                    NotesUtils.deletethumbImage(this.getContext(), id);
                }
            } else if (dataType.equals("notetag")) {
                int tagsTotalCount = toDelIds.size();
                totalCount = totalCount + tagsTotalCount;
                // The true flag is passed on to the helper's tag deletion as is.
                int tagDeleteCount = dataHelper.deleteTagsByUuids(toDelIds, true);
                successCount = successCount + tagDeleteCount;
            } else {
                // Ids under an unknown type are left out of totalCount, so they never appear as
                // failures.
                Log.w(TAG, "unsupported data type: " + dataType);
            }
        }
        bundle.putInt(TOTAL_COUNT, totalCount);
        bundle.putInt(SUCCESS_COUNT, successCount);
        return bundle;
    }
}
