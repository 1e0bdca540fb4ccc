/*
 * Lets an external backup client copy notes, folds and tags out of the app and write them back.
 * Through call(), the client learns which uris to read or restore. Through query(), it reads
 * cursors of notes and of non-default folds and tags. Through openFile() and update(), JPG
 * attachments travel as a zip file in the cache directory. During a restore, each calling process
 * gets its own RecoveryResult in a static SparseArray keyed by pid. That result counts failed,
 * unchanged and successful inserts and maps old fold ids to newly assigned ones. Later note
 * inserts use this map to repoint fold_id, and backup_recover_complete reports the counts and
 * drops the entry.
 */
package com.example.android.notepad.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.example.android.notepad.util.ZipUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NotesBackupContentProvider extends ContentProvider {
    /**
     * NotesBackupContentProvider tag.
     */
    private static final String TAG = "NotesBackupContentProvider";

    /**
     * NotesBackupContentProvider AUTHORITY label.
     */
    public static final String AUTHORITY = "com.huawei.provider.NotePad.backup";

    private static final String NOTE_ITEMS = "note_items";

    private static final String NOTE_ITEMS_NEW = "note_items_new";

    private static final String TAG_ITEMS = "tag_items";

    private static final String FOLD_ITEMS = "fold_items";

    private static final String NOTE_BACKUP = "note_backup";

    private static final String NOTE_RESTORE = "note_restore";

    private static final String METHOD_NAME_BACKUP_QUERY = "backup_query";

    private static final String METHOD_NAME_BACKUP_RECOVER_START = "backup_recover_start";

    private static final String METHOD_NAME_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    private static final String KEY_BACKUP_RESULT_VERSION = "version";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST = "uri_list";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT = "uri_list_need_count";

    private static final String KEY_RECOVERY_RESULT_CAN_RECOVERY_URI_LIST = "uri_list";

    private static final String KEY_RECOVERY_PACKAGE = "package";

    private static final String KEY_RECOVERY_EXTRAS_URI_LIST = "uriList";

    private static final String KEY_RECOVERY_EXTRAS_VERSION = "version";

    private static final String KEY_RECOVERY_RESULT_PERMITTED = "permit";

    private static final String KEY_COMPLETE_RESULT_RECOVERY_RESULT_COUNT = "complete_result_count";

    private static final String CLOUD_BACKUP_PACKAGE = "com.huawei.android.ds";

    private static final String NOTES_DATA_URI_STRING = "content://com.huawei.provider.NotePad.backup/note_items";

    private static final String NOTES_DATA_URI_STRING_NEW = "content://com.huawei.provider.NotePad.backup/note_items_new";

    private static final String TAGS_DATA_URI_STRING_NEW = "content://com.huawei.provider.NotePad.backup/tag_items";

    private static final String FOLD_DATA_URI_STRING = "content://com.huawei.provider.NotePad.backup/fold_items";

    /**
     * The match codes are 1, 2, 3, 5, 6 and 4; they must stay distinct because query, insert,
     * update and openFile branch on them.
     */
    private static final int NOTE_ITEMS_CODE = 0x1;

    private static final int NOTE_BACKUP_CODE = NOTE_ITEMS_CODE + 1;

    private static final int NOTE_RESTORE_CODE = NOTE_BACKUP_CODE + 1;

    private static final int NOTE_BACKUP_NEW_CODE = NOTE_ITEMS_CODE + 4;

    private static final int TAG_BACKUP_NEW_CODE = NOTE_ITEMS_CODE + 5;

    private static final int FOLD_ITEMS_CODE = NOTE_ITEMS_CODE + 3;

    /** 备份的文件压缩包名称. */
    public static final String NOTEPAD_BACKUP_ATTACHMENT_ZIP_NAME = "notepad_backup.zip";

    /** 恢复的文件压缩包名称. */
    public static final String NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME = "notepad_restore.zip";

    /**
     * Columns read for the newer note backup uri; remind_id is not among them, and insert strips
     * remind_id from restored rows as well.
     */
    private static final String[] READ_NOTE_PROJECTION_NO_REMINDID = new String[]{
        "_id", // 0
        "title", // 1
        "content", // 2
        "created", // 3
        "modified", // 4
        "favorite", // 5
        "has_attachment", // 6
        "prefix_uuid", // 7
        "fold_id", // 8
        "dirty", // 9
        "unstructure", // 10
        "first_attach_name", // 11
        "is_lunar", // 12
        "html_content", // 13
        "delete_flag", // 14
        "extend_fields", // 15
        "has_todo", // 16
        "data1", // 17
        "data2", // 18
        "data3", // 19
        "data4", // 20
        "data5", // 21
        "data6", // 22
        "data7", // 23
        "data8", // 24
        "data9", // 25
        "data10", // 26
        "tag_id", // 27
        "guid", // 28
        "unstruct_uuid", // 29
    };

    /**
     * 以调用进程pid作为key，处理恢复结果的SparseArray.
     */
    private static SparseArray<RecoveryResult> sResultMap = null;

    /**
     * A uri that matches none of the paths below yields UriMatcher.NO_MATCH, so every method falls
     * through to its default result (null, or -1 in update).
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, NOTE_ITEMS, NOTE_ITEMS_CODE);
        MATCHER.addURI(AUTHORITY, NOTE_BACKUP, NOTE_BACKUP_CODE);
        MATCHER.addURI(AUTHORITY, NOTE_RESTORE, NOTE_RESTORE_CODE);
        MATCHER.addURI(AUTHORITY, NOTE_ITEMS_NEW, NOTE_BACKUP_NEW_CODE);
        MATCHER.addURI(AUTHORITY, TAG_ITEMS, TAG_BACKUP_NEW_CODE);
        MATCHER.addURI(AUTHORITY, FOLD_ITEMS, FOLD_ITEMS_CODE);

    }

    /**
     * Data border for backup and restore of notepad.
     */
    public static final int DATA_VERSION = 2;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        // match() is evaluated again in each else-if branch; every branch compares against the
        // same uri, so the result does not change.
        if (NOTE_ITEMS_CODE == MATCHER.match(uri)) {
            NotesDataHelper dataHelper = new NotesDataHelper(getContext());
            ret = dataHelper.queryAllNotesCursorExceptReminder();
        } else if (FOLD_ITEMS_CODE == MATCHER.match(uri)) {
            /**
             * Query non-default folds from data base.
             */
            ret = getContext().getContentResolver().query(DBConstants.NotesTable.FOLD_URI,
                    DBConstants.NotesTableVersionThree.READ_FOLD_PROJECTION, "type > ?", new String[] {
                        String.valueOf(1) }, null);
            } else if (NOTE_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            /**
             * Return all the notes data of the notepad to backup function.
             */
            ret = getContext().getContentResolver().query(DBConstants.NotesTable.CONTENT_URI,
                    READ_NOTE_PROJECTION_NO_REMINDID, null, null, null);
            } else if (TAG_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            ret = getContext().getContentResolver().query(DBConstants.NotesTable.TAG_URI,
                    DBConstants.NotesTableVersion.TAGS_READ_PROJECTION, "type > ?", new String[] {
                        String.valueOf(1) }, null);
        }
        // The log calls getCount(), which runs on every non-null cursor before it is returned.
        Log.v(TAG, "query ," + "return " + (null == ret ? "null cursor" : ret.getCount() + " results"));
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * 返回调用进程可以打开的指定content表示的文件的文件描述.<br>
     *
     * @see android.content.ContentProvider#openFile(Uri, String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor ret = null;
        // Two exchanges share this method: the backup uri hands out a zip of JPG attachments, and
        // the restore uri hands out the cache file that the client fills before calling update on
        // the same uri.
        switch (MATCHER.match(uri)) {
        case NOTE_BACKUP_CODE:
            // listFiles returns null when the directory is missing or unreadable; either case,
            // like an empty listing, returns no descriptor.
            File[] allfiles = NotesUtils.getImageFileDir(getContext()).listFiles(new JPGFileFilter());
            if (null == allfiles || 0 == allfiles.length) {
                return null;
            }
            File file = new File(getContext().getCacheDir(), NOTEPAD_BACKUP_ATTACHMENT_ZIP_NAME);
            try {
                ZipUtils.zipFiles(Arrays.asList(allfiles), file);
            } catch (IOException e) {
                Log.e(TAG, "IoException occurs when zip files " + e.getCause());
            }
            // The descriptor is opened before the file is deleted; on Linux an open descriptor
            // keeps the unlinked data readable, so the cache copy does not linger.
            ret = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            boolean isdelete = file.delete();
            Log.d(TAG, "delete result = " + isdelete);
            break;
        case NOTE_RESTORE_CODE:
            File path = new File(getContext().getCacheDir(), NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME);
            // An empty file is created when absent, so opening it with a write-only mode finds an
            // existing path.
            if (!path.exists()) {
                try {
                    boolean result = path.createNewFile();
                    Log.d(TAG, "createNewFile result = " + result);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            ret = ParcelFileDescriptor.open(path, getFileMode(mode));
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Builds the flags from the characters of the mode string; for example "rw" gives
     * MODE_WRITE_ONLY | MODE_READ_ONLY, "r" gives MODE_READ_ONLY, and a string with none of w, r
     * or + gives 0.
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

    /**
     * @see android.content.ContentProvider#insert(Uri, ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        if (NOTE_ITEMS_CODE == MATCHER.match(uri)) {
            adapterContentValues(values, DBConstants.NotesTableVersionThree.READ_NOTE_PROJECTION);
            String key = "remind_id";
            removeKey(values, key);
            // The entry must exist before the get below; otherwise recoveryResult would be null
            // the first time a process inserts.
            ensureResultMapAndResultValueExits();
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
            // Legacy notes go through queryFoldById, which remaps fold_id and also fills tag_id;
            // newer notes only remap fold_id.
            if (values.containsKey("fold_id")) {
                queryFoldById(values, recoveryResult);
            }
            ret = insertNotes(values);
        } else if (FOLD_ITEMS_CODE == MATCHER.match(uri)) {
            // Rows without a uuid are skipped entirely and are not counted, so insert returns
            // null.
            if (values.containsKey("uuid")) {
                adapterContentValues(values, DBConstants.NotesTableVersionThree.READ_FOLD_PROJECTION);
                ensureResultMapAndResultValueExits();
                RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
                int type = -1;
                Integer typeValue = values.getAsInteger("type");
                if (typeValue != null) {
                    type = typeValue;
                }
                // Types below 2 are never inserted, and a missing type counts as -1; each case
                // counts as unchanged and returns null rather than a uri.
                if (type < 2) {
                    Log.i(TAG, "type = " + type + " ,notepad and favorite fold are default.");
                    recoveryResult.mNothingChangedCount++;
                    return null;
                }
                String uuid = values.getAsString("uuid");
                NotesDataHelper helper = new NotesDataHelper(getContext());
                // An existing uuid counts as unchanged and returns the request uri itself, so the
                // caller cannot tell it from a new row by the return value.
                if (helper.isTagExist(uuid)) {
                    Log.w(TAG, "uuid = " + uuid + " ,fold is exist");
                    recoveryResult.mNothingChangedCount++;
                    return uri;
                }
                ret = insertFold(helper, values, recoveryResult);
                changeResultValues(ret, recoveryResult);
            }

        } else if (NOTE_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            adapterContentValues(values, DBConstants.NotesTableVersion.READ_NOTE_PROJECTION);
            String key = "remind_id";
            removeKey(values, key);
            key = "need_reminded";
            removeKey(values, key);
            ensureResultMapAndResultValueExits();
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
            // The mapping only holds ids from folds or tags inserted earlier by the same process;
            // without one, changeContentValues leaves fold_id as it is.
            if (values.containsKey("fold_id")) {
                Long foldId = values.getAsLong("fold_id");
                HashMap<Long, Long> foldIds = recoveryResult.mFoldArrays;
                Long newID = foldIds.get(foldId);
                changeContentValues(values, newID);
            }
            ret = insertNotes(values);
        } else if (TAG_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            if (values.containsKey("uuid")) {
                adapterContentValues(values, DBConstants.NotesTableVersion.TAGS_READ_PROJECTION);
                ensureResultMapAndResultValueExits();
                RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
                int type = -1;
                Integer typeValue = values.getAsInteger("type");
                if (typeValue != null) {
                    type = typeValue;
                }
                if (type < 2) {
                    Log.w(TAG, "type = " + type + " ,system default tag is ignored.");
                    recoveryResult.mNothingChangedCount++;
                    return null;
                }
                String uuid = values.getAsString("uuid");
                NotesDataHelper helper = new NotesDataHelper(getContext());
                if (helper.isTagExist(uuid)) {
                    Log.w(TAG, "uuid = " + uuid + " ,fold is exist");
                    recoveryResult.mNothingChangedCount++;
                    return uri;
                }
                // Tags go through the same id-collision and user_order handling as folds, but
                // through helper.insertTag.
                ret = addFailFoldByid(helper, values, recoveryResult);
                changeResultValues(ret, recoveryResult);
            }
        }
        Log.v(TAG, "insert finished");

        return ret;
    }

    private void removeKey(ContentValues values, String key) {
        if (values.containsKey(key)) {
            values.remove(key);
        }
    }

    /**
     * A null newID means no remapping was recorded for the old id, so the row keeps its original
     * fold_id.
     */
    private void changeContentValues(ContentValues values, Long newID) {
        if (newID != null) {
            values.remove("fold_id");
            values.put("fold_id", newID);
        }
    }

    /**
     * Only fold and tag inserts are counted here; note inserts are counted through
     * InsertRecoveryResult.
     */
    private void changeResultValues(Uri result, RecoveryResult recoveryResult) {
        if (result != null) {
            recoveryResult.mSuccessInsertCount++;
        } else {
            recoveryResult.mFaildInsertCount++;
        }
    }

    private Uri addFailFoldByid(NotesDataHelper helper, ContentValues values, RecoveryResult recoveryResult) {
        Uri result;
        Long oldFoldId = values.getAsLong("_id");
        // A missing _id is looked up as id 0.
        long id = 0;
        if (null == oldFoldId) {
            id = 0;
        } else {
            id = oldFoldId;
        }
        TagData tagData = helper.queryFoldById(id);
        Integer userOrder = values.getAsInteger("user_order");
        // A missing, negative or Integer.MAX_VALUE user_order is replaced with one past the
        // current maximum. For example, a maximum of 4 gives 5, while a maximum of 0 or MAX_VALUE
        // gives 1, which keeps the +1 from overflowing.
        if (!values.containsKey("user_order") ||
                (userOrder != null && (userOrder == Integer.MAX_VALUE || userOrder < 0))) {
            int maxUserOrder = helper.queryMaxUserOrder();
            values.put("user_order", maxUserOrder < Integer.MAX_VALUE &&
                    maxUserOrder > 0 ? maxUserOrder + 1 : 1);
        }
        // If no row holds the old id, the row is inserted with its own _id. If one does, _id is
        // dropped so the database assigns a new one, and the old-to-new pair is stored for later
        // note inserts.
        if (null == tagData) {
            result = helper.insertTag(values);
        } else {
            values.remove("_id");
            result = helper.insertTag(values);
            if (result != null) {
                try {
                    // Expects the second path segment of the returned uri to be the numeric row
                    // id; for example, a uri ending in /tags/17 has segments [tags, 17] and yields
                    // 17. A non-numeric segment is logged, and no mapping is kept.
                    Integer newId = Integer.parseInt(result.getPathSegments().get(1));
                    if (null != oldFoldId && null != newId) {
                        recoveryResult.addFailFold(id, newId);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "occur error" + e.toString());
                }

            }
        }
        return result;
    }

    /**
     * Worked cases: with fold_id 5 mapped to 9, fold_id becomes 9; with fold_id 2 or none, fold_id
     * becomes 1 even if a mapping existed, because that step runs after the remap.
     */
    private void queryFoldById(ContentValues values, RecoveryResult recoveryResult) {
        Long foldId = values.getAsLong("fold_id");
        HashMap<Long, Long> foldIds = recoveryResult.mFoldArrays;
        Long newID = foldIds.get(foldId);
        changeContentValues(values, newID);
        if (null == foldId || 2L == foldId) {
            newID = 1L;
            values.remove("fold_id");
            values.put("fold_id", 1L);
        }
        /** Fill the missing tag_id from the uuid of the matching fold. */
        String tagId = values.getAsString("tag_id");
        // When tag_id is empty, the uuid of the fold the note now points to is copied in. The
        // lookup uses the remapped id, or the old id when there is none, and 1 when fold_id was
        // absent. If no fold is found, tag_id stays empty.
        if (TextUtils.isEmpty(tagId)) {
            foldId = foldId == null ? 1L : foldId;
            newID = newID == null ? foldId : newID;
            long tempId = newID;
            NotesDataHelper helper = new NotesDataHelper(getContext());
            TagData tagData = helper.queryFoldById(tempId);
            if (tagData != null) {
                String uuid = tagData.getUuid();
                values.put("tag_id", uuid);
            }
        }
    }

    private Uri insertFold(NotesDataHelper helper, ContentValues values, RecoveryResult recoveryResult) {
        Uri result;
        Long oldFoldId = values.getAsLong("_id");
        long id = 0;
        if (null == oldFoldId) {
            id = 0;
        } else {
            id = oldFoldId;
        }
        // An existing row with the old id means it collides, and the new fold must get a fresh id
        // below.
        FoldData foldData = helper.queryFoldById(id);
        Integer userOrder = values.getAsInteger("user_order");
        if (!values.containsKey("user_order")
                || (userOrder != null && (userOrder == Integer.MAX_VALUE || userOrder < 0))) {
            int maxUserOrder = helper.queryMaxUserOrder();
            values.put("user_order",
                    maxUserOrder < Integer.MAX_VALUE && maxUserOrder > 0 ? maxUserOrder + 1 : 1);
        }
        if (null == foldData) {
            result = helper.insertFold(values);
        } else {
            values.remove("_id");
            result = helper.insertFold(values);
            if (result != null) {
                try {
                    Integer newId = Integer.parseInt(result.getPathSegments().get(1));
                    if (null != oldFoldId && null != newId) {
                        recoveryResult.addFailFold(id, newId);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "occur error" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * The helper reports 0, 1 or 2 through the callback; those codes feed the counters of the
     * calling process in sResultMap.
     */
    private Uri insertNotes(ContentValues values) {
        Uri result;
        NotesDataHelper helper = new NotesDataHelper(getContext());
        ensureResultMapAndResultValueExits();
        RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
        result = helper.insertContentValuesWithExitsChecking(values, new InsertRecoveryResult(recoveryResult));
        return result;
    }

    private void adapterContentValues(ContentValues values, String[] readProject) {
        int valueLength = values.size();
        int currentLength = readProject.length;
        if (valueLength > currentLength) {
            for (int i = 0; i < currentLength; i++) {
                if (!values.containsKey(readProject[i])) {
                    values.remove(readProject[i]);
                }
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * 解压Backup/restore传递的数据，解压完成后删除原始文件.<br>
     *
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = -1;
        int matchCode = MATCHER.match(uri);
        // On success the restore zip is unpacked into the cache image directory and 0 is returned;
        // a missing file or an IOException leaves the result at -1.
        if (NOTE_RESTORE_CODE == matchCode) {
            try {
                File file = new File(getContext().getCacheDir(), NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME);
                if (file.exists()) {
                    ZipUtils.unZipFile(getContext(), file,
                            NotesUtils.getCacheImageFileDir(getContext()).getAbsolutePath());
                    result = 0;
                    if (!file.delete()) {
                        Log.d(TAG, "delete file failed");
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "Uptate restored image files occurs IoException " + e.getMessage());
            }
        } else if (NOTE_ITEMS_CODE == matchCode) {
            // The selection and selectionArgs are forwarded as given.
            result = getContext().getContentResolver().update(DBConstants.NotesTable.CONTENT_URI, values, selection,
                    selectionArgs);
        } else if (FOLD_ITEMS_CODE == matchCode) {
            // Fold updates are applied to the tag uri, not to a separate fold uri.
            result = getContext().getContentResolver().update(DBConstants.NotesTable.TAG_URI, values, selection,
                    selectionArgs);
        }
        return result;
    }

    /**
     * backup/restore 数据交互接口.
     *
     * @param method backup/restore调用时需要匹配的方法名
     * @param arg    入参，未使用
     * @param extras 恢复开始时传入的参数
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The superclass result is discarded; only the names below produce a Bundle.
        super.call(method, arg, extras);
        // The permission check runs before any method is dispatched, including for unknown names.
        Utils.checkPermission(getContext(), getReadPermission());
        if (METHOD_NAME_BACKUP_QUERY.equals(method)) {
            return backupQuery(arg, extras);
        } else if (METHOD_NAME_BACKUP_RECOVER_START.equals(method)) {
            return backupRecoverStart(arg, extras);
        } else if (METHOD_NAME_BACKUP_RECOVER_COMPLETE.equals(method)) {
            Bundle result = backupRecoverComplete(arg, extras);
            // The widget refresh is requested after the counters are collected, so the result
            // Bundle is unaffected by it.
            NotesWidgetProvider.notifyDatasetChangedDelayed(getContext(), 500.0F);
            return result;
        } else {
            Log.w(TAG, "call/unknown method." + method);
            return null;
        }
    }

    /**
     * 备份相关数据库.<br>
     *
     * @param arg    未使用
     * @param extras 未使用
     */
    private Bundle backupQuery(String arg, Bundle extras) {
        // Four uris are listed in this order: folds, legacy notes, tags and new notes; only folds
        // and legacy notes also go into the need-count list. Restoring folds and tags before notes
        // lets the fold id map be filled before notes are inserted.
        String uri = NOTES_DATA_URI_STRING;
        String fold_uri = FOLD_DATA_URI_STRING;
        ArrayList<String> backupList = new ArrayList<String>();
        backupList.add(fold_uri);
        backupList.add(uri);
        /**
         * New data interface uris for tags and notes.
         */
        backupList.add(TAGS_DATA_URI_STRING_NEW);
        backupList.add(NOTES_DATA_URI_STRING_NEW);
        ArrayList<String> backupListNeedCount = new ArrayList<String>();
        backupListNeedCount.add(fold_uri);
        backupListNeedCount.add(uri);
        Bundle result = new Bundle();
        result.putInt(KEY_BACKUP_RESULT_VERSION, DATA_VERSION);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, backupList);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT, backupListNeedCount);
        Log.v(TAG, "backupQuery return " + result.getStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST).size()
                + " uri for backupList");
        return result;
    }

    private Bundle backupRecoverStart(String arg, Bundle extras) {
        // A null extras returns null, so the caller gets no permit flag at all.
        if (extras == null) {
            Log.w(TAG, "Caller intent to recover notes' data, while the extras send is null");
            return null;
        }

        Bundle result = new Bundle();
        ArrayList<String> recoveryList = new ArrayList<String>();
        // The version sent by the caller is only logged; it does not change which uris are chosen.
        int dataversion = extras.getInt(KEY_BACKUP_RESULT_VERSION, DATA_VERSION);
        Log.d(TAG, "backup start dataversion = " + dataversion);
        String packageName = extras.getString(KEY_RECOVERY_PACKAGE, "");
        ArrayList<String> uriList = extras.getStringArrayList(KEY_RECOVERY_EXTRAS_URI_LIST);
        ArrayList<String> backupListNeedCount = new ArrayList<String>();
        if (uriList == null || uriList.size() == 0) {
            Log.i(TAG, "KEY_RECOVERY_RESULT_CAN_RECOVERY_URI_LIST , uri_list is null or empty.");
            recoveryList.add(NOTES_DATA_URI_STRING);
            backupListNeedCount.add(NOTES_DATA_URI_STRING);
        } else {
            if (uriList.contains(TAGS_DATA_URI_STRING_NEW)) {
                recoveryList.add(TAGS_DATA_URI_STRING_NEW);
                backupListNeedCount.add(TAGS_DATA_URI_STRING_NEW);
            }
            if (uriList.contains(NOTES_DATA_URI_STRING_NEW)) {
                recoveryList.add(NOTES_DATA_URI_STRING_NEW);
                backupListNeedCount.add(NOTES_DATA_URI_STRING_NEW);
            }
            boolean isCloudBackUp = CLOUD_BACKUP_PACKAGE.equals(packageName);
            Log.d(TAG, "isCloudBackUp = " + isCloudBackUp);
            if (isCloudBackUp || recoveryList.isEmpty()) {
                recoveryList.add(FOLD_DATA_URI_STRING);
                recoveryList.add(NOTES_DATA_URI_STRING);
            }
            if (backupListNeedCount.isEmpty()) {
                backupListNeedCount.add(FOLD_DATA_URI_STRING);
                backupListNeedCount.add(NOTES_DATA_URI_STRING);
            }
        }
        // Restore is always permitted once extras are present.
        result.putBoolean(KEY_RECOVERY_RESULT_PERMITTED, true);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, recoveryList);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT, backupListNeedCount);
        Log.v(TAG, "backupRecoverStart");
        return result;
    }

    /**
     * Reports counts as [failed, unchanged, succeeded] and removes the caller's entry, so the next
     * restore starts from zero. An unknown caller gets all zeros.
     */
    private Bundle backupRecoverComplete(String arg, Bundle extras) {
        Bundle result = new Bundle();
        int[] resultArrays = new int[3];
        if (sResultMap != null) {
            RecoveryResult recovery = sResultMap.get(Binder.getCallingPid());
            if (recovery != null) {
                resultArrays[0] = recovery.mFaildInsertCount;
                resultArrays[1] = recovery.mNothingChangedCount;
                resultArrays[2] = recovery.mSuccessInsertCount;
                sResultMap.delete(Binder.getCallingPid());
            } else {
                Log.d(TAG, "recovery complete while the result is null");
            }
        } else {
            Log.d(TAG, "recovery complete while the result map is null");
        }
        Log.d(TAG, "the result array : " + resultArrays[0] + " " + resultArrays[1] + resultArrays[2]);
        result.putIntArray(KEY_COMPLETE_RESULT_RECOVERY_RESULT_COUNT, resultArrays);
        return result;
    }

    /**
     * 确定结果集合存在.
     */
    private void ensureResultMapAndResultValueExits() {
        // The map is created lazily and shared by all callers; each pid keeps its entry until
        // backupRecoverComplete deletes it.
        if (sResultMap == null) {
            setResultMap(new SparseArray<RecoveryResult>());
        }
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (result == null) {
            RecoveryResult newRecoveryResult = new RecoveryResult();
            sResultMap.put(Binder.getCallingPid(), newRecoveryResult);
        }
    }

    /**
     * Replaces the shared map for every caller; passing null makes the next insert start from a
     * new, empty map.
     */
    public static void setResultMap(SparseArray<RecoveryResult> result) {
        sResultMap = result;
    }

    /**
     * 恢复数据的结果统计.<br>
     */
    static class RecoveryResult {
        /**
         * 恢复失败的笔记条数.
         */
        int mFaildInsertCount = 0;
        /**
         * 恢复成功的笔记条数.
         */
        int mSuccessInsertCount = 0;
        /**
         * 恢复后无变化的条数.
         */
        int mNothingChangedCount = 0;
        /**
         * Maps old fold or tag ids to the ids assigned when a collision forced a new row; note
         * inserts read it to repoint fold_id.
         */
        @SuppressLint("UseSparseArrays")
        public HashMap<Long, Long> mFoldArrays = new HashMap<Long, Long>();

        public void addFailFold(long oldId, long newId) {
            mFoldArrays.put(oldId, newId);
        }

        /**
         * Empties only the id map; the three counters keep their values.
         */
        public void clear() {
            mFoldArrays.clear();
        }
    }

    /**
     * 用于恢复时的回调统计.<br>
     */
    static class InsertRecoveryResult implements NotesDataHelper.InsertResultCallback {
        private RecoveryResult mRecoveryResult = null;

        InsertRecoveryResult(RecoveryResult recoveryResult) {
            mRecoveryResult = recoveryResult;
        }

        @Override
        public void onInsertCompleted(int result) {
            // Any code other than 0, 1 or 2 is ignored and changes no counter.
            switch (result) {
                case 0: // failed
                    mRecoveryResult.mFaildInsertCount++;
                    break;
                case 1: // success
                    mRecoveryResult.mSuccessInsertCount++;
                    break;
                case 2: // nothing changed
                    mRecoveryResult.mNothingChangedCount++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * JPG文件过滤器.<br>
     */
    static class JPGFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // The suffix test is case-sensitive, so ".JPG" files are left out; a null file is
            // rejected.
            return pathname != null ? pathname.getName().endsWith(".jpg") : false;
        }
    }
}
