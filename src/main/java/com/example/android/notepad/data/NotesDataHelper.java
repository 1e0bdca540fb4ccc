/*
 * Wraps the notes content provider: reads note and tag rows into NoteData, TagData and TagViewData
 * objects, writes them back through ContentValues, and deletes them. Every call goes through the
 * ContentResolver taken from the constructor's context; the only other state is a cached TagData
 * for the system untagged tag, which tag moves fall back to. Large id sets are split into batches
 * before "in (?,...)" clauses are built. Deleting full note objects first removes attachment
 * images, reminders and open delete dialogs. Backed-up rows pass through
 * insertContentValuesWithExitsChecking, which picks a path by data version and skips or refreshes
 * rows that already exist.
 */
package com.example.android.notepad.data;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.example.android.notepad.backup.NotesDataCompat;
import com.example.android.notepad.data.DBConstants.NotesTable;
import com.example.android.notepad.data.DBConstants.NotesTableVersionOne;
import com.example.android.notepad.data.DBConstants.NotesTableVersionSeven;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each method calls the provider synchronously and returns only after the provider has answered.
 */
public class NotesDataHelper {

    /**
     * Receives the outcome of insertContentValuesWithExitsChecking once per call, on the calling
     * thread, before that method returns its Uri.
     */
    public interface InsertResultCallback {
        /**
         * Reported when the data version has no path, when the compat conversion yields null, or
         * when the provider insert returns null or throws.
         */
        static final int RESULT_CODE_FAILED = 0;
        static final int RESULT_CODE_SUCCESSFUL = 1;
        /**
         * Reported when a matching row already exists, including when an existing version-one row
         * was overwritten with newer data.
         */
        static final int RESULT_CODE_NOTHING_CHANGED = 2;
        public void onInsertCompleted(int resultCode);
    }

    /**
     * Integer forms of booleans, used both as selection arguments (the "1" in favorite = ?) and as
     * flag values such as dirty.
     */
    public static final int INT_VAL_FALSE=0;
    public static final int INT_VAL_TRUE=1;
    
    /**
     * Obtained once in the constructor and used for every query, insert, update, delete, provider
     * call and observer registration here.
     */
    private ContentResolver mContentResolver;
    private static final String TAG = "NotesDataHelper";
    
    // Upper bound on bind arguments per SQL statement; larger id sets are split into batches.
    private static final int MAX_PARAMS_LENGTH=900;
    /**
     * Used for attachment file cleanup, reminder removal, the delete broadcast and its package
     * name.
     */
    private Context mContext;
    
    /**
     * Fails fast on a null context, because every later call needs its content resolver.
     */
    public NotesDataHelper(Context context) {
        if(context == null) {
            throw new NullPointerException("construct NotesDataHelper error: context is null! ");
        }

        // Keeps the application context when one exists, so the helper does not hold on to the
        // component that created it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        mContentResolver = mContext.getContentResolver();
    }
    
    /**
     * The sort string carries a limit clause, so at most one note comes back: the most recently
     * modified.
     */
    public ArrayList<Noteable> queryNotesByTime() {
        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                null, null,
                "modified DESC limit 1"
                );
    }
        
    public ArrayList<Noteable> queryAllNotes() {
        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                null, null,
                null
        );
    }
    
    /**
     * Counts matching rows by fetching only the _id column; returns 0 when the provider gives no
     * cursor. Query exceptions are not caught here.
     */
    public long getNoteCounts() {
        long count=0;
        Cursor cursor = mContentResolver.query(
                NotesTable.CONTENT_URI,
                new String[] {
                        "_id"},
                null, null,
                null
        );
        
        if(cursor != null) {
            count = cursor.getCount();
            IoUtils.closeQuietly(cursor);
        }
        
        return count;
    }
    
    
    /**
     * Uses the same selection and argument "1" as getFavoriteSelection and
     * getFavoriteSelectionArgs; queryNotes supplies the modified DESC order.
     */
    public ArrayList<Noteable> queryAllFavoriteNotes() {
        
        String selection = "favorite = ?";
        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                selection, getFavoriteSelectionArgs(),
                null
        );
    }

    /**
     * Returns notes whose has_attachment column equals "1", newest modified first.
     */
    public ArrayList<Noteable> queryAllHasAttachmentNotes() {
        
        String selection = "has_attachment = ?";

        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                selection,new String[] {INT_VAL_TRUE + ""},
                null
        );
    }
    
    /**
     * Matches titles containing the text anywhere, with LIKE wildcards in the text taken
     * literally; a null title becomes "%%".
     */
    public ArrayList<Noteable> queryAllNotesContains(String title) {      
        
        String selection = getSearchSelection();
        
        String[] selectionArgs = getSearchSelectionArgs(title,null);

        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                selection,selectionArgs,
                null
        );
    }
    
    /**
     * The second placeholder sets the LIKE escape character, which getSearchSelectionArgs always
     * passes as a single backslash.
     */
    public String getSearchSelection() {
        return "title like ? escape ?";
    }
    
    /**
     * Wraps the escaped text in % so it matches anywhere in the title; for example "a_b" becomes
     * "%a\_b%" with escape "\". A non-null order is appended as a third element after the escape
     * character.
     */
    public String[] getSearchSelectionArgs(String title,String order) {
        if(order != null)
            return new String[] { "%" + filterSearchText(title) + "%", "\\",order } ;
        else 
            return new String[] { "%" + filterSearchText(title) + "%", "\\" } ;
    }
    
    public String getFavoriteSelection() {
        return "favorite = ?";
    }
    
    public String[] getFavoriteSelectionArgs() {
        return new String[] { INT_VAL_TRUE + "" };
    }
    
    /**
     * Returns one content Uri per matching note, newest modified first; an empty list when nothing
     * matches, the provider gives no cursor or the query throws.
     */
    public ArrayList<Uri> queryNotesToUri(String selection,String[] selectionArgs) {
        Cursor cursor = null;
        ArrayList<Uri> res = new ArrayList<Uri>();
        
        try {
            cursor = mContentResolver.query(NotesTable.CONTENT_URI,
                    NotesTableVersionSeven.READ_NOTE_PROJECTION,
                    selection, selectionArgs,
                    "modified DESC");
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    do {                        
                        // Takes column 0 of the projection as the row id and appends it to the
                        // single-note base Uri; index 0 of the result is the most recently
                        // modified match.
                        res.add(ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, cursor.getInt(0)));
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Query failures are logged, and whatever Uris were collected before the failure are
            // still returned.
            Log.d(TAG ,e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, "cursor close error ; " + e);
                }
            }
        }
        
        return res;
    }
    
    /**
     * Restores one serialized note without creating duplicates. It picks a path from the data
     * version found in the values, reports the status to the optional callback, and returns the
     * Uri of the new or matched row, or null. Both paths may change the passed values.
     */
    public Uri insertContentValuesWithExitsChecking(ContentValues cv,InsertResultCallback callback) {
        Uri insertResult = null;
        int status=InsertResultCallback.RESULT_CODE_FAILED;
        
        // Only versions 1 and -1 have a path; any other value leaves the Uri null and the status
        // FAILED, and the callback still receives FAILED.
        switch (NotesDataCompat.getDataVersionFromContentValues(cv)) {
        case 1:   
        {
            Pair<Uri, Integer> result = insertIntoVersionOne(cv);
            insertResult=result.first;
            status=result.second;
            break;
        }
        case -1:     
        {
            
        Pair<Uri, Integer> result = insertIntoVersionZore(cv);
        insertResult=result.first;
        status=result.second;
            
            break;
        }
        default:
            break;
        }
        
        // A null callback is allowed; the status is then only reflected in whether the returned
        // Uri is null.
        if(callback != null) {
            callback.onInsertCompleted(status);
        }
        
        return insertResult;
    }
    
    /**
     * Version-one rows carry a prefix_uuid. If a note with that uuid exists, its data is replaced
     * only when the incoming modified time is newer. Otherwise the values are inserted as a new
     * note and cached image files for the uuid are copied into place.
     */
    @SuppressWarnings("deprecation")
    private Pair<Uri, Integer> insertIntoVersionOne(ContentValues cv) {
        
        boolean flag = true;
        Uri insertResult = null;
        Integer status=InsertResultCallback.RESULT_CODE_FAILED;
        
        String oldUuid = cv.getAsString("prefix_uuid");
        // Looks up existing notes with the same prefix_uuid; with several matches, the most
        // recently modified one is used.
        ArrayList<Uri> res = queryNotesToUri("prefix_uuid" + "=? ",
                new String[] {oldUuid});
        if (res.size() > 0) {
            insertResult = res.get(0);
            Noteable old = querySepecifiedNote(insertResult);
            // If the matched row cannot be read back, flag stays true and the values are inserted
            // as a new note.
            if(null != old) {
                long oldLastModiFiedTime = old.getLastModifiedTime();
                // A missing modified value counts as 0, so such input never replaces an existing
                // note whose time is zero or later.
                long newLastMdfTime = cv.getAsLong("modified") == null ? 0 : cv
                    .getAsLong("modified");
            
                // Equal times keep the stored copy: stored 1000 with incoming 1000 means no
                // update, while incoming 1001 means update.
                if(oldLastModiFiedTime >= newLastMdfTime) {
                    Log.i(TAG, "not update.");
                } else {
                    // Drops the incoming _id so the update cannot write the source row's key onto
                    // the matched row.
                    cv.remove("_id");
                    try {
                        // Update failures are only logged; the result still reports the matched
                        // Uri.
                        mContentResolver.update(insertResult, cv, null, null);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                
                // The status is NOTHING_CHANGED whether the update ran, was skipped or failed,
                // because no new row was created.
                status=InsertResultCallback.RESULT_CODE_NOTHING_CHANGED;
                flag=false;
            }
        }
        
        if (flag) {
            // Lets the provider assign the new row's id instead of reusing the id from the source
            // data.
            cv.remove("_id");
            insertResult = insertNote(cv);
            if(insertResult != null) {
                String uuid = cv.getAsString("prefix_uuid");
                // Cached image files are copied only after the row exists; an empty uuid skips the
                // copy.
                if(!TextUtils.isEmpty(uuid)) {
                    NotesUtils.copyRelatedIamgeFilesFromCache(mContext, uuid);
                }
                status=InsertResultCallback.RESULT_CODE_SUCCESSFUL;
            }
        }
        
        return new Pair<Uri, Integer>(insertResult, status);
    }
    
    /**
     * Rows of the oldest format are first converted by NotesDataCompat; a converted row is
     * inserted unless a note with the same modified, created and content values is already stored.
     */
    private Pair<Uri, Integer> insertIntoVersionZore(ContentValues cv) {
        Uri insertResult = null;
        Integer status=InsertResultCallback.RESULT_CODE_FAILED;
        
        // A null conversion result ends here with FAILED and a null Uri, and nothing is queried.
        ContentValues ncv = NotesDataCompat.compatLowerNotesData(cv);
        if (ncv != null) {
            // Duplicate detection relies on exact equality of all three values; a change to any
            // one of them in the source makes the row insert again.
            String selection = "modified" + "=? AND "
                    + "created" + "=? AND " + "content"
                    + "=?";
            String[] selectionArgs = new String[] { ncv.getAsString("modified"),
                    ncv.getAsString("created"),
                    ncv.getAsString("content") };
            
            ArrayList<Uri> res = queryNotesToUri(selection, selectionArgs);
            if (res.size() > 0) {
                insertResult = res.get(0);
                // Unlike the version-one path, an existing match is never updated; the stored row
                // is kept as it is.
                status=InsertResultCallback.RESULT_CODE_NOTHING_CHANGED;
            } else {
                insertResult = insertNote(ncv);
                if(insertResult != null) {
                    status=InsertResultCallback.RESULT_CODE_SUCCESSFUL;
                }
            }
        }
        
        return new Pair<Uri, Integer>(insertResult, status);
    }

    
    /**
     * Unlike queryNotes, returns the raw cursor in the provider's default order; the caller owns
     * it and must close it, and null comes back if the provider gives no cursor.
     */
    public Cursor queryAllNotesCursor() {
        return mContentResolver.query(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                null, null,
                null
        );
    }
    
    /**
     * Asks the notes provider for reminder status through a provider-defined call method. Returns
     * null when no provider client can be acquired or the call throws RemoteException.
     */
    public Bundle queryReminderStatus() {
        ContentProviderClient client = mContentResolver.acquireContentProviderClient(
                NotesTable.CONTENT_URI);
        if (client != null) {
            try {
                return client.call("query_reminder_status",
                        null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same as queryAllNotesCursor but uses the version-one projection; the caller owns and closes
     * the returned cursor.
     */
    public Cursor queryAllNotesCursorExceptReminder() {
        return mContentResolver.query(
                NotesTable.CONTENT_URI,
                NotesTableVersionOne.READ_NOTE_PROJECTION,
                null, null,
                null
        );
    }
    
    /**
     * Reads the note or notes addressed by the Uri and returns the first in modified DESC order,
     * or null when nothing is found or the query fails.
     */
    public Noteable querySepecifiedNote(Uri uri) {
        ArrayList<Noteable> notes = queryNotes(
                uri,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                null, null,
                null
        );
        
        if (notes.size() > 0) {
            return notes.get(0);
        }
        
        return null;
    }
    
    /**
     * Builds the single-note Uri from the id; returns null when no row has that id.
     */
    public Noteable querySepecifiedNote(long id) {
        ArrayList<Noteable> notes = queryNotes(
                ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, id),
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                null, null,
                null
        );
        
        if (notes.size() > 0) {
            return notes.get(0);
        }
        
        return null;
    }
    
    /**
     * Matches the argument against the remind_id column; with several matches the most recently
     * modified note wins, and null comes back when none match.
     */
    public Noteable querySepecifiedNote(String uuid) {
        ArrayList<Noteable> notes = queryNotes(
                NotesTable.CONTENT_ID_URI_BASE,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                "remind_id = ?",
                new String[] {uuid},
                null
        );
        if (notes.size() > 0) {
            return notes.get(0);
        }
        return null;
    }

    /**
     * Shorthand over the full notes table with the current read projection; a null sortOrder
     * becomes modified DESC.
     */
    public ArrayList<Noteable> queryNotes(String selection, String[] selectionArgs, String sortOrder) {
        return queryNotes(
                NotesTable.CONTENT_URI,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                selection, selectionArgs,
                sortOrder
        );
    }

    /**
     * Central reader that most note queries here go through. It turns each row into a NoteData and
     * always closes the cursor. It never returns null and never throws for provider errors:
     * failures and empty results both yield an empty list.
     */
    public ArrayList<Noteable> queryNotes(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Callers that pass null still get a stable order, newest modified first.
        if (sortOrder == null) {
            sortOrder = "modified DESC";
        }

        Cursor cursor = null;
        ArrayList<Noteable> list = new ArrayList<Noteable>();
        
        try {
            cursor = mContentResolver.query(uri, projection,
                    selection, selectionArgs,
                    sortOrder);


            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // NoteData reads the row at the cursor's current position, so one object is
                    // built per row.
                    Noteable n = new NoteData(cursor);
                    list.add(n);
                } while (cursor.moveToNext());
            } else {
                // An empty result also lands here and is logged as an error before an empty list
                // is returned.
                Log.e(TAG, "queryNotes cursor is null or cursor move to first failed.");
            }
        } catch (Exception e) {
            // Provider errors are logged and an empty or partly filled list is returned, so
            // callers cannot tell a failure from no matches.
            Log.e(TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, "cursor close error ; " + e);
                }
            }
        }

        return list;
    }

    /**
     * Deletes the given notes in one provider call after cleaning up each note's attachment
     * images, thumbnail, reminder and open delete dialog. No batching happens here, so the number
     * of notes must stay within the bind-argument limit; the List<Long> overload batches before
     * calling in.
     */
    public void deleteNotes(Noteable... args) {
        
        if (args == null || args.length == 0) {
            return;
        }
        int length = args.length;
        
        StringBuffer where = new StringBuffer("_id" + " in (");
        for (int i = 0; i < length; i++) {
            where.append("?").append(",");
        }
        
        // Every placeholder adds a trailing comma, so for three notes "_id in (?,?,?," loses its
        // last comma before ")" is appended.
        if (where.lastIndexOf(",") == where.length() - 1) {
            where.replace(where.length() - 1, where.length(), "");
        }
        
        where.append(")");
        
        // Selection arguments stay in the same order as the placeholders, one per element of args.
        String[] args1 = new String[length];
        for (int i = 0; i < length; i++) {
            Noteable n = args[i];
            if(n != null) {
                long id = n.getId();
                args1[i] = String.valueOf(id);
                
                String firstAttachName = n.getFirstAttachName();
                // Images are removed before the row is deleted, using the note's attachment prefix
                // for related images and its first attachment name for the thumbnail.
                if(n.isHasAttachment()) {
                    Log.d(TAG, "delete notes has attachment");
                    NotesUtils.deleteRelatedImage(mContext, n.getAttachmentPrefix());
                    NotesUtils.deletethumbImage(mContext, firstAttachName);
                } else {
                    // A first attachment name without the attachment flag is only logged; no files
                    // are removed in that case.
                    if(!TextUtils.isEmpty(firstAttachName)) {
                        Log.w(TAG, "delete notes firstAttachName is not null.");
                    }
                }
                
                // Only notes that name a reminder trigger reminder deletion and the delete-dialog
                // broadcast.
                if(!TextUtils.isEmpty(n.getRelatedReminder())) {
                    GeoAlarmContract.deleteReminder(mContext, n.getRelatedReminder());
                    syncDeleteNotifi(n);
                }
            }
        }
        Log.v(TAG, "" + where);
        // File and reminder cleanup above has already run by the time the rows are deleted.
        mContentResolver.delete(NotesTable.CONTENT_URI, where.toString(), args1);
    }

    /**
     * Deletes fold rows by id. Sets larger than MAX_PARAMS_LENGTH are cut into chunks from the
     * end: with 2000 ids and a limit of 900, the recursive calls get indices 1100–1999, then
     * 200–1099, then 0–199, each within the limit.
     */
    @Deprecated
    public void deleteFolds(long[] selectedFoldIds) {
        if (selectedFoldIds == null || selectedFoldIds.length == 0) {
            return;
        }
        int size = selectedFoldIds.length;
        if (size > MAX_PARAMS_LENGTH) {
            int minRange = size - MAX_PARAMS_LENGTH;
            // After each chunk, i moves to the old lower bound, and the new lower bound is 900
            // lower or clamped to 0; the loop stops once i reaches 0.
            for (int i = size; i > minRange;) {
                long[] newSelectedFoldIds = new long[i - minRange];

                System.arraycopy(selectedFoldIds, minRange, newSelectedFoldIds, 0, i - minRange);
                deleteFolds(newSelectedFoldIds);

                i = minRange;
                if (i - MAX_PARAMS_LENGTH >= 0) {
                    minRange = i - MAX_PARAMS_LENGTH;
                } else {
                    minRange = 0;
                }
            }
        } else {
            // Only reached with 1 to MAX_PARAMS_LENGTH ids, so the placeholder count always
            // matches the argument array.
            mContentResolver.delete(NotesTable.FOLD_URI, buildWhereString("_id", size),
                    buildSelectionArgs(selectedFoldIds));
        }
    }

    /**
     * Sums the number column of the fold view rows whose _id is in ids; e.g. two folds with counts
     * 3 and 4 give 7. A null array gives 0. The ids are not batched.
     */
    public long getSelectFoldNoteCount(long[] ids) {
        if (ids == null) {
            return 0;
        }
        long count = 0;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(NotesTable.FOLD_VIEWS, new String[] { "number" },
                    buildWhereString("_id", ids.length), buildSelectionArgs(ids), null);
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    count += cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            // Runtime exceptions from the provider reach the caller; only checked exceptions are
            // logged and turn into the count gathered so far.
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Moves every note in the given folds to the untagged tag, setting its fold and tag columns, a
     * fresh modified time and the dirty flag. The ids are batched the same way as in deleteFolds,
     * each batch running its own update.
     */
    public void removeNotesToALL(long[] selectedFoldIds) {
        if (selectedFoldIds == null || selectedFoldIds.length <= 0) {
            return;
        }
        int size = selectedFoldIds.length;
        if (size > MAX_PARAMS_LENGTH) {
            int minRange = size - MAX_PARAMS_LENGTH;
            for (int i = size; i > minRange;) {
                long[] newSelectedFoldIds = new long[i - minRange];

                System.arraycopy(selectedFoldIds, minRange, newSelectedFoldIds, 0, i - minRange);
                removeNotesToALL(newSelectedFoldIds);

                i = minRange;
                if (i - MAX_PARAMS_LENGTH >= 0) {
                    minRange = i - MAX_PARAMS_LENGTH;
                } else {
                    minRange = 0;
                }
            }
            // Each batch above has already done its own update, so nothing is left to do here.
            return;
        }
        // Matches notes by fold_id, not by _id, so every note in the listed folds is moved.
        String noteWhere = buildWhereString("fold_id", size);
        ContentValues values = new ContentValues();
        // Throws NotePadException when the untagged tag does not exist, before any row is changed.
        TagData unTaggedFold = getUnTaggedTag();

        values.put("fold_id", unTaggedFold.getId());
        values.put("tag_id", unTaggedFold.getUuid());
        values.put("modified", System.currentTimeMillis());
        values.put("dirty", INT_VAL_TRUE);
        mContentResolver.update(NotesTable.CONTENT_URI, values, noteWhere,
                buildSelectionArgs(selectedFoldIds));
    }

    /**
     * Moves the selected notes to the fold selectFoldId, batching ids like deleteFolds. A move to
     * the fold currently shown is ignored, and a target fold that cannot be found sends the notes
     * to the untagged tag instead.
     */
    public void updateNotesTag(long[] selectedNoteIds, long selectFoldId, long currentFoldId) {
        if (selectedNoteIds == null || selectedNoteIds.length == 0) {
            return;
        }
        // Equal ids mean the notes are already in the target fold, so no rows are written.
        if (selectFoldId == currentFoldId) {
            Log.w(TAG, "move to same fold.");
            return;
        }
        int size = selectedNoteIds.length;
        if (size > MAX_PARAMS_LENGTH) {
            int minRange = size - MAX_PARAMS_LENGTH;
            for (int i = size; i > minRange;) {
                long[] newSelectedIds = new long[i - minRange];

                System.arraycopy(selectedNoteIds, minRange, newSelectedIds, 0, i - minRange);
                updateNotesTag(newSelectedIds, selectFoldId, currentFoldId);

                i = minRange;
                if (i - MAX_PARAMS_LENGTH >= 0) {
                    minRange = i - MAX_PARAMS_LENGTH;
                } else {
                    minRange = 0;
                }
            }

        } else {
            ContentValues values = new ContentValues();
            // Queried once per batch; with several batches the same tag is looked up again for
            // each one.
            TagData tag = queryTagById(selectFoldId);
            if(tag == null) {
                tag = getUnTaggedTag();
            }
            values.put("fold_id", tag.getId());
            values.put("tag_id", tag.getUuid());
            values.put("modified", System.currentTimeMillis());
            // Marks the moved notes dirty so isNotesNeedSync reports them.
            values.put("dirty", INT_VAL_TRUE);
            mContentResolver.update(NotesTable.CONTENT_URI, values,
                    buildWhereString("_id", size), buildSelectionArgs(selectedNoteIds));
        }
    }

    /**
     * Deletes every note whose fold_id is in the list, batching ids like deleteFolds; attachment
     * and reminder cleanup does not happen on this path.
     */
    @Deprecated
    public void deleteNotesByFoldId(long[] selectedFoldIds) {
        if (selectedFoldIds == null || selectedFoldIds.length == 0) {
            return;
        }
        int size = selectedFoldIds.length;
        if (size > MAX_PARAMS_LENGTH) {
            int minRange = size - MAX_PARAMS_LENGTH;
            for (int i = size; i > minRange;) {
                long[] newSelectedFoldIds = new long[i - minRange];

                System.arraycopy(selectedFoldIds, minRange, newSelectedFoldIds, 0, i - minRange);
                deleteNotesByFoldId(newSelectedFoldIds);

                i = minRange;
                if (i - MAX_PARAMS_LENGTH >= 0) {
                    minRange = i - MAX_PARAMS_LENGTH;
                } else {
                    minRange = 0;
                }
            }
        } else {
            String noteWhere = buildWhereString("fold_id", selectedFoldIds.length);
            mContentResolver.delete(NotesTable.CONTENT_URI, noteWhere,
                    buildSelectionArgs(selectedFoldIds));
        }

    }
    
    /**
     * Converts each id to its decimal string in the same order, one argument per placeholder from
     * buildWhereString.
     */
    private String[] buildSelectionArgs(long[] args) {
        String args1[] = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            long id = args[i];
            args1[i] = String.valueOf(id);
        }
        return args1;
    }

    /**
     * Builds "column in (?,?,...)" with one placeholder per element; for length 2 and column
     * fold_id the result is "fold_id in (?,?)".
     */
    private String buildWhereString(String where, int length) {
        StringBuffer noteWhere = new StringBuffer(where + " in (");
        for (int i = 0; i < length; i++) {
            noteWhere.append("?").append(",");
        }
        // With length 0 no comma is present, so nothing is trimmed and the result is "column in
        // ()".
        if (noteWhere.lastIndexOf(",") == noteWhere.length() - 1) {
            noteWhere.replace(noteWhere.length() - 1, noteWhere.length(), "");
        }
        noteWhere.append(")");
        return noteWhere.toString();
    }

    /**
     * Sends an in-package broadcast carrying the deleted note's id in the delete_dialog_id extra.
     */
    private void syncDeleteNotifi(Noteable note) {
        Intent intent = new Intent("android.notePad.intent.action.DeteDialog");
        intent.putExtra("delete_dialog_id", note.getId());
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Converts the list to an array for the varargs overload; null or empty lists delete nothing.
     */
    public void deleteNotes(ArrayList<Noteable> list) {
        if(list == null || list.size() == 0) 
            return;
        
        Noteable[] array;
        
        array = list.toArray(new Noteable[list.size()]);
        
        deleteNotes(array);
    }
    
    /**
     * Deletes notes by id, with the full cleanup of the Noteable overload. More than 900 ids are
     * split from the end into chunks of at most 900 (2000 ids give 900, 900 and 200). Ids with no
     * stored row are simply skipped, because only rows found by the query are deleted.
     */
    public void deleteNotes(final List<Long> ids) {
        
        if (ids == null) {
            return;
        }
        
        final int idsCount = ids.size();
        
        if (idsCount > 900) {
            int minRange = idsCount - 900;
            for (int i = idsCount; i > minRange;) {
                // subList returns a view over ids, so no copy is made for each chunk.
                deleteNotes(ids.subList(minRange, i));

                i = minRange;
                if (i - 900 >= 0) {
                    minRange = i - 900;
                } else {
                    minRange = 0;
                }
            }
        } else if (idsCount > 0){
        StringBuffer where = new StringBuffer("_id" + " in (");
        int i;
        for (i = 0; i < idsCount; i++) {
            where.append("?").append(",");
        }
        
        if (where.lastIndexOf(",") == where.length() - 1) {
            where.replace(where.length() - 1, where.length(), "");
        }
        
        where.append(")");
                
        // Arguments follow the list order, matching the placeholder count idsCount.
        String[] selectionArgs = new String[idsCount];
            
        for (i = 0; i < idsCount; i++) {
            selectionArgs[i] = String.valueOf(ids.get(i));
        }
        
        Log.v(TAG, "" + where);
        // Query the full notes first so attachments and reminders are cleaned up as well.
        deleteNotes(
                queryNotes(
                        NotesTable.CONTENT_URI, 
                        NotesTableVersionSeven.READ_NOTE_PROJECTION, 
                        where.toString(), 
                        selectionArgs,
                        null
                        )
                );
        }
    }

    /**
     * Inserts the note and returns a new NoteData carrying the provider-assigned id plus the
     * passed note's fields. Null is returned only for a null note or an insert that throws; if the
     * provider returns no Uri, the result still comes back with id -1.
     */
    public Noteable insertNote(Noteable noteable) {
        if (noteable == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // Also assigns a fresh attachment prefix and unstructured data to the passed note when
        // they are empty, so the note is changed even if the insert fails.
        values = writeNoteToContentValue(values, noteable);
        
        Uri uri;
        try {
            uri = mContentResolver.insert(NotesTable.CONTENT_URI,values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
     
        // Stays -1 when the provider returns no Uri or its last path segment is not a number.
        long pattern = -1;
        if (uri != null) {
            try {
                pattern = Long.parseLong(uri.getLastPathSegment());
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            
        }
        
        Log.d(TAG, "NotesDataHelper--> insertNote" + "  id: " + pattern);
        
        Noteable temp = new NoteData(pattern);
        // Copies the caller's field values onto the new object, leaving the id parsed above.
        temp.syncFrom(noteable);
        
        return temp;
    }
    
    /**
     * Inserts the values as they are into the notes table; returns null for null values or when
     * the insert throws.
     */
    public Uri insertNote(ContentValues cv){
        if(cv == null) {
            return null;
        }
        
        Uri uri;
        try {
            uri =mContentResolver.insert(NotesTable.CONTENT_URI, cv);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return uri;
    }
    
    /**
     * Rewrites the stored row addressed by the note's id with every field from
     * writeNoteToContentValue. Returns the number of rows changed, or -1 for a null note or a
     * provider exception.
     */
    public int updateNote(Noteable noteable) {
        if (noteable == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values = writeNoteToContentValue(values, noteable);
        
        int status = -1;
        try {
            status = mContentResolver.update(
                    ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, noteable.getId()),
                    values,
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return status;
    }
    
    /**
     * Deletes notes by prefix_uuid and returns the row count; a null uuid throws NotePadException
     * rather than matching nothing.
     */
    public int deleteNotesByUuid(String uuid) {
        if (uuid == null) {
            throw new NotePadException("invalid parameters, uuid can not be null") ;
        }
        String notesWhere = "prefix_uuid" + " = ? ";
        String[] selectionArgs = new String[] {
                uuid
        };
        return mContentResolver.delete(NotesTable.CONTENT_URI, notesWhere, selectionArgs);
    }

    /**
     * Deletes only tags whose type is 1 or higher, so type 0 rows (the default tag) survive even
     * when the uuid matches.
     */
    public int deleteTagByUuid(String uuid) {
        if (uuid == null) {
            throw new NotePadException("invalid parameters: uuid can not be null.") ;
        }
        String where = "uuid" + " = ? and type >= 1";
        return mContentResolver.delete(NotesTable.TAG_URI, where, new String[] {
                uuid
        });
    }
    
    /**
     * Returns the most recently modified note with this prefix_uuid, or null when none matches or
     * the query fails.
     */
    public Noteable queryNoteByUuid(String uuid) {
        ArrayList<Noteable> notes = queryNotes(
                NotesTable.CONTENT_ID_URI_BASE,
                NotesTableVersionSeven.READ_NOTE_PROJECTION,
                "prefix_uuid" + " = ?", new String[] {uuid},
                null
        );
        if (notes.size() > 0) {
            return notes.get(0);
        }
        return null;
    }
    
    /**
     * Returns tags whose uuid is in ids; the cursor is closed by getTagDatasFromCursor.
     */
    public ArrayList<TagData> queryTagsByUuids(String ids) {
        Log.v(TAG, "queryTagsByUuids ids = " + ids);
        // ids is spliced as-is into the clause with no bind arguments, so the caller must pass a
        // ready-formed comma-separated list.
        String selection = "uuid" + " in (" + ids + ") ";
        
        Cursor cursor = mContentResolver.query(NotesTable.TAG_URI, NotesTableVersionSeven.TAGS_READ_PROJECTION,
                selection, null, null);
        return getTagDatasFromCursor(cursor);
    }
    
    /**
     * Returns the tag with this uuid, or null when there is none; with several matches the first
     * row is returned after an error is logged.
     */
    public TagData queryTagByUuid(String uuid) {
        String selection = "uuid" + " = ? ";
        Cursor cursor = mContentResolver.query(NotesTable.TAG_URI, NotesTableVersionSeven.TAGS_READ_PROJECTION,
                selection, new String[] { uuid }, null);
        ArrayList<TagData> res = getTagDatasFromCursor(cursor);
        if (res.size() == 1) {
            return res.get(0);
        } else if(res.size() == 0){
            return null;
        } else {
            Log.e(TAG, "uuid(" + uuid + ") return more than 1 results!");
            return res.get(0);
        }
    }

    /**
     * ids is spliced as-is into an in(...) clause, and a non-empty attCondition is joined with
     * "and"; the result goes through queryNotes, so the order is modified DESC.
     */
    public ArrayList<Noteable> queryNotesByUuids(String ids, String attCondition) {

        Log.v(TAG, "queryNotesByUuids ids = " + ids);
        String selection = "prefix_uuid" + " in (" + ids + ") ";
        if(!TextUtils.isEmpty(attCondition)) {
            selection = selection + "and " + attCondition;
        }
        return queryNotes(NotesTable.CONTENT_URI, NotesTableVersionSeven.READ_NOTE_PROJECTION, selection, null, null);
    }
    
    /**
     * Updates notes in the whole table filtered by where; returns affected rows, or -1 when the
     * provider throws.
     */
    public int updateNotes(ContentValues values, String where, String[] selectionArgs){
        try {
            int rows = mContentResolver.update(NotesTable.CONTENT_URI, values, where, selectionArgs);
            Log.d(TAG, "update notes afftected rows:" + rows);
            return rows;
        } catch (Exception e) {
            Log.e(TAG, "updateNotes failed", e);
        }

        return -1;
    }

    /**
     * Writes every field of the note onto all rows matching where, and ensures dirty is present in
     * the values. Returns -1 for a null note.
     */
    public int updateNotes(Noteable noteable, String where, String[] selectionArgs) {
        if (noteable == null) {
            return -1;
        }
        int status = -1;
        ContentValues values = new ContentValues();
        values = writeNoteToContentValue(values, noteable);

        if (!values.containsKey("dirty")) {
            Log.w(TAG, "update notes while not set dirty field.");
            values.put("dirty", INT_VAL_TRUE);
        }
        status = updateNotes(values, where, selectionArgs);
        return status;
    }

    /**
     * Builds one TagData per row and always closes the cursor it is given, so the caller must not
     * use the cursor afterwards. A null cursor gives an empty list.
     */
    public ArrayList<TagData> getTagDatasFromCursor(Cursor cursor) {
        ArrayList<TagData> exist = new ArrayList<TagData>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TagData note = new TagData(cursor);
                        exist.add(note);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return exist;
    }
    
    /**
     * Reads the tag view with its view projection; returns an empty list on failure or no rows.
     */
    public ArrayList<TagViewData> queryAllTagView() {
        Cursor cursor = null;
        ArrayList<TagViewData> list = new ArrayList<TagViewData>();
        
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS, 
                    NotesTableVersionSeven.TAGS_VIEW_READ_PROJECTION, 
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TagViewData tv = new TagViewData(cursor);
                    list.add(tv);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * Returns the first tag whose name matches exactly, or null when none matches or the query
     * throws.
     */
    public TagData queryTagByName(String name) {
        Cursor cursor = null;
        TagData tag = null;
        try {   
            cursor = mContentResolver.query(NotesTable.TAG_URI,
                    NotesTableVersionSeven.TAGS_READ_PROJECTION, "name" + " = ? ",
                    new String[] { name }, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tag = new TagData(cursor);
                } 
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return tag;
    }
    
    /**
     * Converts the tag to values and inserts it with the defaults of insertTag; null tag data
     * gives null.
     */
    @SuppressWarnings("deprecation")
    public Uri insertTag(TagData tagData) {
        if (tagData == null) {
            return null;
        }
        
        return insertTag(tagData.toContentValues());
    }
    
    /**
     * Upserts a tag keyed by uuid. With a uuid, a missing tag is inserted and an existing one is
     * updated by uuid. Without a uuid the values are inserted and insertTag generates one. Returns
     * false only for null values, a null insert result or an update that threw.
     */
    public boolean insertOrUpdateTag(ContentValues contentValues) {
        if(null == contentValues)
            return false;
        
        String uuid = contentValues.getAsString("uuid");
        if(!TextUtils.isEmpty(uuid)) {
            final TagData tagData = queryTagByUuid(uuid);
            if(null == tagData) {
                return (null == insertTag(contentValues)) ? false : true;
            }
        } else {
            Uri uri = insertTag(contentValues);
            return (null == uri) ? false : true;
        }
        
        // An update that matches 0 rows still returns true; only the -1 error value gives false.
        return (updateTag(contentValues, "uuid" + " = ? ", new String[] { uuid }) == -1) ? false:true;
    }
    
    /**
     * Same upsert as the ContentValues overload, starting from the tag's own values.
     */
    public boolean insertOrUpdateTag(TagData tag){
        if (null == tag) {
            return false;
        }
        
        return insertOrUpdateTag(tag.toContentValues());
    }
    
    /**
     * Inserts a tag after filling in defaults: a new uuid when it is absent or empty, white color,
     * and dirty set. The defaults are written into the caller's values. Any exception, including a
     * non-string uuid, is logged and gives null.
     */
    public Uri insertTag(ContentValues contentValues){
        Uri uri = null;
        
        try {
            if(!contentValues.containsKey("uuid") || TextUtils.isEmpty((String)contentValues.get("uuid"))) {
                contentValues.put("uuid", NotesUtils.getUniqueAttachmentPrefix());
            }
            if(!contentValues.containsKey("color")) {
                contentValues.put("color", "#FFFFFFFF");
            }
            
            if(!contentValues.containsKey("dirty")) {
                contentValues.put("dirty", INT_VAL_TRUE);
            }
            
            uri = mContentResolver.insert(NotesTable.TAG_URI, contentValues);
        } catch (Exception e) {
            Log.w(TAG, "insertTag failed: " + e.getMessage());
        }
        return uri;
    }
    
    /**
     * Updates tag rows matching where; failures are logged with the values and arguments, and -1
     * is returned.
     */
    public int updateTag(ContentValues values, String where, String[] selectionArgs) {
        try {
            return mContentResolver.update(NotesTable.TAG_URI, values, where, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "update tag failed:" + values + ",where=" + where + 
                    ",args=" + Arrays.toString(selectionArgs), e);
            return -1;
        }
    }
    
    /**
     * Passes no where clause, so which tag rows change is decided by the provider for TAG_URI
     * alone.
     */
    public int updateTag(ContentValues values){
        return updateTag(values, null, null);
    }
    
    public int updateTag(TagData tagData) {
        return updateTag(tagData.toContentValues());
    }
    
    public int updateTag(TagData tagData, String where, String[] selectionArgs) {
        return updateTag(tagData.toContentValues(), where, selectionArgs);
    }
    
    /**
     * Reads all columns of the tag with this _id; returns null and logs a warning when it is
     * absent or the query fails.
     */
    public TagData queryTagById(long foldId) {
        Cursor cursor = null;
        TagData tag = null;
        try {   
            cursor = mContentResolver.query(NotesTable.TAG_URI,
                    null, "_id" + " = ? ",
                    new String[] { String.valueOf(foldId) }, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tag = new TagData(cursor);
                } 
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, "cursor close error ; " + e);
                }
            }
        }
        if(tag == null) {
            Log.w(TAG, "queryTagById return null tag, id=" + foldId);
        }
        return tag;
    }
    
    /**
     * Reads every row of the tag view with the view projection, in the provider's default order.
     */
    public ArrayList<TagData> queryAllTag() {
        Cursor cursor = null;
        ArrayList<TagData> list = new ArrayList<TagData>();
        
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS, 
                    NotesTableVersionSeven.TAGS_VIEW_READ_PROJECTION, 
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TagData fd = new TagData(cursor);
                    list.add(fd);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * Returns true when any note or tag still has to be synced; the tag query is skipped once a
     * dirty note is found.
     */
    public boolean hasDirtyRecord() {
        boolean hasDirtyNote = isNotesNeedSync();
        boolean hasDirtyTag = false;
        if(!hasDirtyNote) {
            hasDirtyTag = isTagsNeedSync();
        }
        
         return hasDirtyNote ? true : hasDirtyTag;
    }
    
    /**
     * A note needs sync when dirty or delete_flag is non-zero; only the presence of one such row
     * matters. A null cursor gives false.
     */
    public boolean isNotesNeedSync() {
        String where = "dirty" + " <> 0 or " + "delete_flag" + " <> 0";
        boolean ret = false;
        Cursor c = mContentResolver.query(NotesTable.CONTENT_URI, new String[] { "dirty" },
                where, null, null);
        if (c != null) {
            ret = c.getCount() > 0 ? true : false;
            IoUtils.closeQuietly(c);
        }
        return ret;
    }

    /**
     * Same test as isNotesNeedSync, applied to the tag table.
     */
    public boolean isTagsNeedSync() {
        String where =  "dirty" + " <> 0 or " + "delete_flag" + " <> 0";
        boolean ret = false;
        Cursor c = mContentResolver.query(NotesTable.TAG_URI, new String[] { "dirty" },
                where, null, null);
        if (c != null) {
            ret = c.getCount() > 0 ? true : false;
            IoUtils.closeQuietly(c);
        }
        return ret;
    }
    
    /**
     * Same query and result as queryAllTag.
     */
    public ArrayList<TagData> queryAllTAG() {
        Cursor cursor = null;
        ArrayList<TagData> list = new ArrayList<TagData>();
        
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS, 
                    NotesTableVersionSeven.TAGS_VIEW_READ_PROJECTION, 
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TagData fd = new TagData(cursor);
                    list.add(fd);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * Returns the tag view rows in user_order DESC, leaving out type 0 rows; failures give the
     * rows read so far.
     */
    public ArrayList<TagData> queryAllTagWithoutDefalutTag() {
        Cursor cursor = null;
        ArrayList<TagData> list = new ArrayList<TagData>();
        
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS, 
                    NotesTableVersionSeven.TAGS_VIEW_READ_PROJECTION, 
                    null, null, "user_order" + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // type 0 marks the default tag, which is skipped
                    if (cursor.getInt(cursor.getColumnIndex("type")) != 0) {
                        TagData fd = new TagData(cursor);
                        list.add(fd);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * The first row of a descending sort holds the largest user_order; -1 comes back when there
     * are no rows or the query fails.
     */
    public int queryMaxUserOrder() {
        Cursor cursor = null;
        int maxOrder = -1;
        
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS, 
                    new String[]{"user_order"}, null, null, "user_order"+" DESC");

            if (cursor != null && cursor.moveToFirst()) {
                maxOrder = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return maxOrder;
    }
    
    /**
     * Reads all columns of the tag view row with this _id; null when it is absent or the query
     * fails.
     */
    public TagData queryFoldById(long id) {
        Cursor cursor = null;
        TagData fold = null;
        try {
            cursor = mContentResolver.query(NotesTable.TAG_VIEWS,
                    null, "_id" + " = ? ",
                    new String[] { String.valueOf(id) }, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fold = new TagData(cursor);
                } 
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return fold;
    }

    /**
     * Converts the fold to values and inserts them through insertFold(ContentValues); null fold
     * gives null.
     */
    @Deprecated
    public Uri insertFold(FoldData fold){
        if(fold == null){
            return null;
        }
        return insertFold(fold.toContentValues());
    }
    
    /**
     * Like insertTag it fills a missing uuid and color into the caller's values, but it does not
     * set the dirty flag.
     */
    public Uri insertFold(ContentValues tagData){
        Uri uri = null;
        try {
            if(!tagData.containsKey("uuid") || TextUtils.isEmpty((String)tagData.get("uuid"))) {
                tagData.put("uuid", NotesUtils.getUniqueAttachmentPrefix());
            }
            if(!tagData.containsKey("color")) {
                tagData.put("color", "#FFFFFFFF");
            }
            uri = mContentResolver.insert(NotesTable.TAG_URI, tagData);
        } catch (Exception e) {
            Log.w(TAG, "insertFold " + e.getMessage());
        }
        return uri;
    }
    
    /**
     * Writes only need_reminded for the note's id; unlike favoriteNote, the dirty flag is left as
     * it is.
     */
    public void updateNeedReminder(Noteable noteable){
        Log.d(TAG, "updateNeedReminder-->");
        ContentValues values = new ContentValues();
        values.put("need_reminded", noteable.isNeedReminder());
        mContentResolver.update(
                ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, noteable.getId()),
                values,
                null,
                null);
    }
    
    /**
     * True when at least one tag row has exactly this name; failures give false.
     */
    public boolean isFoldNameExist(String name) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(NotesTable.TAG_URI, null, "name" + " = ?",
                    new String[] { name }, null);
            if (cursor != null) {
                ret = cursor.getCount() > 0 ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return ret;
    }
    
    /**
     * True when at least one tag row has this uuid; failures give false.
     */
    public boolean isTagExist(String uuid) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(NotesTable.TAG_URI, null, "uuid" + " = ?",
                    new String[] { uuid }, null);
            if (cursor != null) {
                ret = cursor.getCount() > 0 ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return ret;
    }
    
    /**
     * Renames the tag, stamps last_update_time, marks it dirty and sets type 2. Returns rows
     * changed, or -1 when the provider throws.
     */
    public int updateTag(String name, long id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("last_update_time", System.currentTimeMillis());
        values.put("dirty", INT_VAL_TRUE);
        values.put("type", 2);

        int status = -1;
        try {
            status = mContentResolver.update(
                    ContentUris.withAppendedId(NotesTable.TAG_ID_URI_BASE, id),
                    values,
                    null, null);
        } catch (Exception e) {
            Log.w(TAG, "updateTag  " + e.getMessage());
        }

        return status;

    }

    /**
     * Saves a note from the editor path. It first makes sure the note points at an existing fold
     * with a tag uuid, then marks it dirty. A positive id updates in place and returns the same
     * object; otherwise a new row is inserted and the new NoteData from insertNote is returned.
     */
    public Noteable insertOrUpdateNote(Noteable noteable){
        if(noteable == null){
            return null;
        }
        long foldId = noteable.getFoldId();
        TagData temp = queryTagById(foldId);
        if(temp == null) {
            // A fold id with no tag row sends the note to the untagged tag; if that tag is also
            // missing, the fold id is kept as it is.
            temp = queryTagByName("sys-def-Untagged");
            if(temp != null) {
                noteable.setFoldId(temp.getId());
                noteable.setTagId(temp.getUuid());
                Log.w(TAG, "tag_id must not be null.");
            }
        }
        
        // A note that still lacks a tag uuid takes it from its fold's row when that row exists.
        if(noteable.getTagId() == null) {
            temp = queryTagById(noteable.getFoldId());
            if(temp != null) {
                noteable.setTagId(temp.getUuid());
            }
            Log.w(TAG, "tag_id must not be null.");
        }
        noteable.setDirty(true);
        // Ids of 0 or below count as new notes; the update result is not checked, so a failed
        // update still returns the note.
        if(noteable.getId() > 0){
            Log.d(TAG, "update note, unstruct uuid = " + noteable.getUnstructUuid() + 
                    ",guid=" + noteable.getGuid());
            updateNote(noteable);
            return noteable;
        }
        else{
            Log.d(TAG, "insert note, unstruct uuid = " + noteable.getUnstructUuid() + 
                    ",guid=" + noteable.getGuid());
            return insertNote(noteable);
        }
    }
    /**
     * Writes the note's favorite state and marks it dirty; an id of exactly -1 is only logged and
     * nothing is written.
     */
    public void favoriteNote(Noteable noteable) {
        ContentValues values = new ContentValues();
        values.put("favorite", noteable.isFavorite());
        values.put("dirty", INT_VAL_TRUE);

        if(noteable.getId() != -1L){
            mContentResolver.update(
                    ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, noteable.getId()),
                    values,
                    null, null);
        }else{
            Log.e(TAG, "noteable's pattern is -1,it's invalid!");
        }
    }
    
    /**
     * Writes only remind_id, so a note with no reminder clears the stored column to null.
     */
    public void fastOperateReminder(Noteable noteable) {
        ContentValues values = new ContentValues();
        values.put("remind_id", noteable.getRelatedReminder());
        mContentResolver.update(
                ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, noteable.getId()),
                values,
                null,
                null);
    }
    
    /**
     * Fills values with the note's fields and returns them, creating a new object when values is
     * null. It also changes the note: an empty attachment prefix or empty unstructured data is
     * filled in before being written.
     */
    public ContentValues writeNoteToContentValue(ContentValues values, Noteable note) {

        if (null == values) {
            values = new ContentValues();
        } else {
            // Passed values are cleared first, so keys left from an earlier use never leak into
            // this write.
            values.clear();
        }

        if (note != null) {
            if (note.getContent() != null) {
                values.put("content", note.getContent().toString());
            }

            if (note.getTitle() != null) {
                values.put(
                        "title",
                        note.getTitle().toString()
                );
            }

            // Zero times are left out of the values, so an update keeps the stored created and
            // modified values.
            if (note.getCreatedTime() != 0) {
                values.put(
                        "created",
                       note.getCreatedTime()
                );
            }

            if (note.getLastModifiedTime() != 0) {
                values.put(
                        "modified",
                        note.getLastModifiedTime()
                );
            }

            // Boolean fields are always written, so an update overwrites them even when the note
            // object was only partly filled.
            values.put("has_attachment", note.isHasAttachment());

            values.put("favorite", note.isFavorite());

            values.put("has_todo", note.isHasTodo());

            values.put("first_attach_name", note.getFirstAttachName());

            // A note without an attachment prefix gets a new unique one here and keeps it, so
            // later writes reuse the same prefix.
            CharSequence prefix_uuid = note.getAttachmentPrefix();
            if (TextUtils.isEmpty(prefix_uuid)) {
                prefix_uuid = NotesUtils.getUniqueAttachmentPrefix();
                note.setAttachmentPrefix(prefix_uuid);
            }

            values.put("prefix_uuid", prefix_uuid.toString());
            // Reminder columns are written only when a reminder is named; otherwise an update
            // keeps the stored reminder values.
            if (!TextUtils.isEmpty(note.getRelatedReminder())) {
                values.put("remind_id", note.getRelatedReminder());
                values.put("need_reminded",note.isNeedReminder());
            }
            values.put("fold_id", note.getFoldId());
            values.put("tag_id", note.getTagId());
            values.put("first_attach_name", note.getFirstAttachName());
            values.put("has_todo", note.isHasTodo());

            values.put("extend_fields", note.getExtendFields());
            values.put("is_lunar", note.isLunar());
            
            values.put("dirty", note.getDirty());
            
            values.put("delete_flag", note.getDeleteFlag());
            if(!TextUtils.isEmpty(note.getGuid())) {
                values.put("guid", note.getGuid());
            }
            if(!TextUtils.isEmpty(note.getUnstructUuid())) {
                values.put("unstruct_uuid", note.getUnstructUuid());
            }
            
            // Empty unstructured data is replaced by the note's own initial value and stored back
            // on the note.
            if(TextUtils.isEmpty(note.getUnstructData())) {
                note.setUnstructData(note.initUnstrucData());
            }
            values.put("unstructure", note.getUnstructData());
            values.put("html_content", note.getHtmlContent());
            values.put("data1", note.getData1());
            values.put("data2", note.getData2());
            values.put("data3", note.getData3());
            values.put("data4", note.getData4());
            values.put("data5", note.getData5());
            values.put("data6", note.getData6());
            values.put("data7", note.getData7());
            values.put("data8", note.getData8());
            values.put("data9", note.getData9());
            values.put("data10", note.getData10());
        }

        return values;
    }
    
    // Escapes LIKE wildcards so the search text is matched literally.
    private String filterSearchText(String text) {
        if(text == null) {
            return "";
        }
        
        // The backslash must be escaped first; otherwise the escapes added for % and _ would be
        // doubled again. Trace for "50%_a\b": backslash pass gives "50%_a\\b", % pass gives
        // "50\%_a\\b", _ pass gives "50\%\_a\\b".
        String filters[] = {"\\", "%", "_"};
        String tmpKey = text.trim();
        for(int i=0; i<filters.length; i++) {
            tmpKey = tmpKey.replace(filters[i], "\\"+filters[i]);
        }
        return tmpKey;
    }

    /**
     * Returns the raw cursor of rows from the sync Uri; the caller owns it and must close it.
     */
    public Cursor queryAllRecords() {
        Uri uri = NotesTable.IS_NEED_SYNC_URI;
        return mContentResolver.query(uri, null, null, null, null);
    }
    
    /**
     * The first batch holds 51 uuids (indices 0 to 50), later ones 50; e.g. 120 uuids are deleted
     * as 51, 50 and 19, and the row counts are summed. A final call always runs for the remainder,
     * even if it is empty.
     */
    public int deleteNotesByUuids(List<String> uuids) {
        int size = uuids.size();
        List<String> batch = new ArrayList<String>();
        int rows = 0;
        // Deletes in batches, flushing the collected uuids at every 50th entry.
        for (int i = 0; i < size; i++) {
            batch.add(uuids.get(i));
            if (i > 0 && i % 50 == 0) {
                Log.v(TAG, "dataQueryByID ids = " + batch);
                rows += deleteNotesByUuids(batch.toArray(new String[batch.size()]));
                batch = new ArrayList<String>();
            }
        }
        Log.v(TAG, "dataQueryByID ids = " + batch);
        rows += deleteNotesByUuids(batch.toArray(new String[batch.size()]));
        return rows;
    }

    /**
     * Deletes notes whose prefix_uuid is in ids, using the uuids themselves as bind arguments.
     */
    private int deleteNotesByUuids(String[] ids) {
        String where = buildWhereString("prefix_uuid", ids.length);
        int rows = mContentResolver.delete(NotesTable.CONTENT_URI, where, ids);
        Log.d(TAG, "delete " + rows + " notes");
        return rows;
    }
    
    /**
     * Batches like deleteNotesByUuids: 51 uuids first, then 50 each, then the remainder, summing
     * the deleted rows.
     */
    public int deleteTagsByUuids(List<String> uuids, boolean withoutSysTags) {
        int size = uuids.size();
        int rows = 0;
        List<String> batch = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            batch.add(uuids.get(i));
            if (i > 0 && i % 50 == 0) {
                Log.v(TAG, "dataQueryByID ids = " + batch);
                rows += deleteTagsByUuids(batch.toArray(new String[batch.size()]), withoutSysTags);
                batch = new ArrayList<String>();
            }
        }
        Log.v(TAG, "dataQueryByID ids = " + batch);
        rows += deleteTagsByUuids(batch.toArray(new String[batch.size()]), withoutSysTags);
        return rows;
    }

    /**
     * Deletes tags whose uuid is in ids; a null array throws NotePadException.
     */
    private int deleteTagsByUuids(String[] ids, boolean withoutSysTags) {
        if(ids == null) {
            throw new NotePadException("invalid parameters : can not be null.");
        }
        
        String where = buildWhereString("uuid", ids.length);
        
        // Adds the type filter so that, when asked, type 0 default tags are never deleted.
        if(withoutSysTags) {
            where += " and " + "type" + " >= 1";
        }

        int rows = mContentResolver.delete(NotesTable.TAG_URI, where, ids);
        Log.d(TAG, "delete " + rows + " notes");
        return rows;
    }
    
    /**
     * Throws NotePadException for a null ids string and does nothing otherwise.
     */
    void checkParams(String ids) {
        if(ids == null) {
            throw new NotePadException("invalid parameters : can not be null.");
        }
    }

    /**
     * Cached result of the untagged-tag lookup, kept for the life of this helper after the first
     * success.
     */
    private TagData untagedTag = null;
    /**
     * Looks up the tag named sys-def-Untagged once and caches it; while the tag is missing, each
     * call queries again and throws NotePadException.
     */
    public TagData getUnTaggedTag() {
        if(untagedTag == null) {
            untagedTag = queryTagByName("sys-def-Untagged");
            if(untagedTag == null) {
                throw new NotePadException("Untagged tag is not exists.");
            }
        }
        
        return untagedTag;
    }
    
    /**
     * Registers for changes to the single-note base Uri and every Uri below it, so edits to any
     * one note notify the observer.
     */
    public void registerNotesContentObserver(ContentObserver observer) {
        mContentResolver.registerContentObserver(NotesTable.CONTENT_ID_URI_BASE, true, observer);
    }
    
    /**
     * Removes an observer registered through registerNotesContentObserver.
     */
    public void unRegisterNotesContentObserver(ContentObserver observer) {
        mContentResolver.unregisterContentObserver(observer);
    }
  
    /**
     * Writes the favorite state and dirty flag for the given id; unlike the Noteable overload, an
     * id of -1 is not filtered out.
     */
    public void favoriteNote(long id, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", isFavorite);
        values.put("dirty", INT_VAL_TRUE);

        mContentResolver.update(
                ContentUris.withAppendedId(NotesTable.CONTENT_ID_URI_BASE, id),
                values,
                null, null);
    }
    
}
