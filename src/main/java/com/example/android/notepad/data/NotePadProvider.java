/*
 * Serves notes, and the tags kept in the folds table, through a content provider backed by one
 * SQLite database. Each entry point matches the URI against the static UriMatcher codes and turns
 * the code into a table, extra WHERE terms and defaults. Reads, writes and stream opens all go
 * through the DatabaseHelper created in onCreate, so onCreate must run before any other call. Each
 * successful insert, and every update and delete, notifies observers of the URI and of the tag
 * view and refreshes the widget. Search suggestion queries are wrapped in a SuggestionsCursor,
 * single notes can be read as plain text through a pipe, and thumbs URIs return generated
 * thumbnails. The nested DatabaseHelper builds the schema at version 8 and upgrades older files
 * one version per step.
 */
package com.example.android.notepad.data;

import android.app.SearchManager;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.example.android.notepad.backup.NotesDataCompat;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Acts as its own PipeDataWriter, so openTypedAssetFile can hand a note cursor to writeDataToPipe
 * through openPipeHelper.
 */
public class NotePadProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {
    private static final String TAG = "NotePadProvider";
    /**
     * Created in onCreate and shared by query, insert, update, delete and shutdown; the database
     * file itself is opened by the first getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Column positions read by writeDataToPipe; they assume READ_NOTE_PROJECTION puts the title at
     * position 1 and the body at position 2.
     */
    private static final int READ_NOTE_NOTE_INDEX = 2;
    private static final int READ_NOTE_TITLE_INDEX = 1;

    /**
     * Match codes returned by sUriMatcher; the switches below dispatch on them and treat any other
     * value, including NO_MATCH, as an unknown URI.
     */
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int NOTE_SEARCH = 3;
    private static final int NOTE_SEARCH_QUERY = 4;
    @Deprecated
    private static final int FOLDS = 5;
    @Deprecated
    private static final int FOLD_ID = 6;
    private static final int VIEW_ID = 7;
    private static final int NEED_SYNC = 8;
    private static final int THUMB = 9;

    /**
     * Tag codes reuse the fold codes, so a tag URI and a fold URI address the same folds table.
     */
    private static final int TAGS = FOLDS;
    private static final int TAG_ID = FOLD_ID;
    private static final UriMatcher sUriMatcher;

    /**
     * Identity map from exposed column names to notes columns; the query builder accepts only
     * these names as projection columns for the note and search codes that set it.
     */
    private static HashMap<String, String> sNotesProjectionMap;

    /**
     * Only plain text is offered when a single note is opened as a stream.
     */
    static ClipDescription NOTE_STREAM_TYPES = new ClipDescription(null,
            new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });

    static {
        // All patterns share one authority; '#' matches only a numeric segment, so the _id values
        // later concatenated into SQL from segment 1 are digits, while '*' matches any single
        // segment such as a search term or file name.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.google.provider.NotePad", "notes", NOTES);
        sUriMatcher.addURI("com.google.provider.NotePad", "notes/#", NOTE_ID);
        // The bare suggestion path lists notes, and the form with one more segment carries the
        // typed query, which query() reads from path segment 1.
        sUriMatcher.addURI("com.google.provider.NotePad", SearchManager.SUGGEST_URI_PATH_QUERY, NOTE_SEARCH);
        sUriMatcher.addURI("com.google.provider.NotePad", SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                NOTE_SEARCH_QUERY);
        sUriMatcher.addURI("com.google.provider.NotePad", "/folds", FOLDS);
        sUriMatcher.addURI("com.google.provider.NotePad", "/folds/#", FOLD_ID);
        sUriMatcher.addURI("com.google.provider.NotePad", "/fold_views", VIEW_ID);
        sUriMatcher.addURI("com.google.provider.NotePad", "/is_need_sync", NEED_SYNC);
        // Thumbnail requests carry the image file name as their last segment and are served only
        // by openTypedAssetFile.
        sUriMatcher.addURI("com.google.provider.NotePad", "thumbs/*", THUMB);

        sNotesProjectionMap = new HashMap<String, String>();
        sNotesProjectionMap.put("_id", "_id");
        sNotesProjectionMap.put("title", "title");
        sNotesProjectionMap.put("content", "content");
        sNotesProjectionMap.put("created", "created");
        sNotesProjectionMap.put("modified", "modified");
        sNotesProjectionMap.put("favorite", "favorite");
        sNotesProjectionMap.put("has_attachment", "has_attachment");
        sNotesProjectionMap.put("prefix_uuid", "prefix_uuid");
        sNotesProjectionMap.put("remind_id", "remind_id");
        sNotesProjectionMap.put("need_reminded", "need_reminded");
        sNotesProjectionMap.put("tag_id", "tag_id");
        sNotesProjectionMap.put("fold_id", "fold_id");
        sNotesProjectionMap.put("guid", "guid");
        sNotesProjectionMap.put("unstruct_uuid", "unstruct_uuid");
        sNotesProjectionMap.put("dirty", "dirty");
        sNotesProjectionMap.put("unstructure", "unstructure");
        sNotesProjectionMap.put("first_attach_name", "first_attach_name");
        sNotesProjectionMap.put("is_lunar", "is_lunar");
        sNotesProjectionMap.put("html_content", "html_content");
        sNotesProjectionMap.put("delete_flag", "delete_flag");
        sNotesProjectionMap.put("extend_fields", "extend_fields");
        sNotesProjectionMap.put("has_todo", "has_todo");
        sNotesProjectionMap.put("data1", "data1");
        sNotesProjectionMap.put("data2", "data2");
        sNotesProjectionMap.put("data3", "data3");
        sNotesProjectionMap.put("data4", "data4");
        sNotesProjectionMap.put("data5", "data5");
        sNotesProjectionMap.put("data6", "data6");
        sNotesProjectionMap.put("data7", "data7");
        sNotesProjectionMap.put("data8", "data8");
        sNotesProjectionMap.put("data9", "data9");
        sNotesProjectionMap.put("data10", "data10");
        sNotesProjectionMap.put("note", "note");
    }

    /**
     * The search parser is set up before the helper; returning true reports a successful start
     * even though no database is opened until the first query or write.
     */
    @Override
    public boolean onCreate() {
        IndexSearchConfig.createNotePadIndexSearchParser();
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds one query on notes, folds or fold_views according to the match code, then applies
     * per-code defaults for filtering and ordering before running it on the readable database.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("notes");
        // Starting the WHERE with the always-true term lets every later appendWhere begin with '
        // and ', no matter which terms were added before it.
        qb.appendWhere(" 1 = 1 ");
        String query = "";
        int type = sUriMatcher.match(uri);
        switch (type) {
            case NOTES:
                qb.setProjectionMap(sNotesProjectionMap);
                break;
            case NOTE_ID:
                qb.setProjectionMap(sNotesProjectionMap);
                qb.appendWhere(
                        " and _id=" + uri.getPathSegments().get(1));
                break;
            case NOTE_SEARCH:
                qb.setProjectionMap(sNotesProjectionMap);
                break;
            case NOTE_SEARCH_QUERY: {
                // The caller's selection and arguments are replaced by the helper's search clause
                // built from the query segment; that segment is also kept for the
                // SuggestionsCursor.
                NotesDataHelper helper = new NotesDataHelper(getContext());
                qb.setProjectionMap(sNotesProjectionMap);
                selection = helper.getSearchSelection();
                query = uri.getPathSegments().get(1);
                selectionArgs = helper.getSearchSelectionArgs(query, null);
                break;
            }
            // No projection map is set for folds or fold_views, so whatever column names the
            // caller passes go straight into the SQL.
            case FOLDS:
                qb.setTables("folds");
                break;
            case FOLD_ID:
                qb.setTables("folds");
                qb.appendWhere(
                        " and _id=" + uri.getPathSegments().get(1));
                break;
            case VIEW_ID:
                qb.setTables("fold_views");
                break;
            // Returns one row with one column, count: live notes plus live folds. With 10 notes of
            // which 2 have delete_flag 1 and 5 live folds, count is 8 + 5 = 13. The caller's
            // projection, selection and arguments are all ignored.
            case NEED_SYNC:
                qb.setTables("notes");
                projection = new String[1];
                projection[0] = "count(*) + (select count(*) from folds"
                        + " where delete_flag = 0) as "
                        + "count";
                selection = "delete_flag = 0 ";
                selectionArgs = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy = null;
        // Only plain note queries hide rows with delete_flag set and default to newest-modified
        // first; search queries get neither the filter nor an order here, and the view defaults to
        // user_order descending.
        if (type == NOTES || type == NOTE_ID) {
            orderBy = TextUtils.isEmpty(sortOrder) ? "modified DESC" : sortOrder;
            qb.appendWhere(" and delete_flag = 0 ");
        } else if (type == VIEW_ID) {
            orderBy = TextUtils.isEmpty(sortOrder) ? "user_order DESC" : sortOrder;
        }

        Cursor c = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // A null projection on the notes table falls back to READ_NOTE_PROJECTION; the other
            // tables keep null, which selects all their columns.
            c = qb.query(db, projection == null
                    && qb.getTables().equals("notes")
                    ? DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION : projection,
                    selection, selectionArgs, null, null, orderBy);
            // Registers the cursor on the request URI, so the notifyChange calls made by the write
            // methods refresh it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            // For search codes the wrapper built with the query text is returned instead of the
            // raw cursor.
            if (type == NOTE_SEARCH || type == NOTE_SEARCH_QUERY) {
                return new SuggestionsCursor(getContext(), c, query);
            }
        } catch (RuntimeException e) {
            // Runtime failures reach the caller unchanged; any other exception is only logged and
            // leaves c as it was, possibly null.
            throw e;
        } catch (Exception e) {
            Log.e(TAG, ":SQLiteCantOpenDatabaseException happened");
        }
        return c;
    }

    /**
     * Closes the helper's database after the framework's own shutdown.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        mOpenHelper.close();
    }

    /**
     * The NoteEditor=search parameter is checked before matching, so any URI carrying it, even one
     * the matcher does not know, reports the list type; for example .../notes/7?NoteEditor=search
     * gives vnd.android-dir/notes-list rather than the item type.
     */
    @Override
    public String getType(Uri uri) {
        if ("search".equals(uri.getQueryParameter("NoteEditor"))) {
            return "vnd.android-dir/notes-list";
        }
        // Only the note list and single-note codes have MIME types; fold, view, sync, search and
        // thumbnail URIs throw here.
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                return "vnd.android.cursor.dir/vnd.google.note";
            case NOTE_ID:
                return "vnd.android.cursor.item/vnd.google.note";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                return new String[] {};
            case NOTE_ID:
                return NOTE_STREAM_TYPES.filterMimeTypes(mimeTypeFilter);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Thumbnail URIs skip MIME negotiation: the name is checked, a 50 by 50 thumbnail is generated
     * from the image directory, and the file named listitem_ plus the original name is read back
     * from dataDir/thumbs. If that file is absent, ParcelFileDescriptor.open throws
     * FileNotFoundException.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        int matcherType = sUriMatcher.match(uri);
        if (matcherType == THUMB) {
            String fileName = uri.getLastPathSegment();
            // Rejecting names that are not plain keeps both the source path and the thumbnail path
            // inside their directories.
            if (!isPlainFileName(fileName)) {
                throw new FileNotFoundException("Unable to open " + uri);
            }
            File file = new File(NotesUtils.getImageFileDir(getContext()), fileName);
            String thumbFileName = "listitem_" + fileName;
            // For photo.jpg the thumbnail name is listitem_photo.jpg, the same name the following
            // lines open read-only.
            NotesUtils.generateThumbnail(getContext(), file.getAbsolutePath(), thumbFileName, 50, 50);
            File thumbFile = new File(new File(getContext().getApplicationInfo().dataDir
                    + "/thumbs/"), thumbFileName);
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(thumbFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        // check if the caller has requested a type that we support
        String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);

        // getStreamTypes either returns an array or throws for an unknown URI; the notes list URI
        // gives an empty array and a filter that matches nothing gives null.
        if (mimeTypes != null && mimeTypes.length > 0) {
            // get the  notecursor for this note
            Cursor c = query(uri, DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION, null,
                    null, null);
            // A note with delete_flag set is filtered out by query, so it fails here just like an
            // id with no row.
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("Unable to query " + uri);
            }

            // openPipeHelper returns the read end of a pipe and runs writeDataToPipe with this
            // cursor on a background thread; that method closes the cursor, so it is not closed
            // here. The first accepted type, text/plain, is passed along.
            return new AssetFileDescriptor(
                    openPipeHelper(uri, mimeTypes[0], opts, c, this), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        // If it can't be opened as a stream, let super handles it
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    /**
     * Accepts a name only when it is non-empty, is not '.' or '..', and File.getName returns it
     * unchanged, which fails for any name holding a separator: 'a.png' passes, while 'x/a.png'
     * gives 'a.png' and is rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Writes the note as UTF-8 text: the title, an empty line, then the body, so a note titled
     * Shopping with body milk yields 'Shopping', '', 'milk' on three lines. The cursor must
     * already be on the note's row, which openTypedAssetFile ensures with moveToFirst.
     */
    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts,
                                Cursor c) {
        FileOutputStream fout = null;
        OutputStreamWriter swOut = null;
        PrintWriter pw = null;
        try {
            fout = new FileOutputStream(output.getFileDescriptor());
            swOut = new OutputStreamWriter(fout, "UTF-8");
            pw = new PrintWriter(swOut);

            pw.println(c.getString(READ_NOTE_TITLE_INDEX));
            pw.println("");
            pw.println(c.getString(READ_NOTE_NOTE_INDEX));
        } catch (UnsupportedEncodingException e) {
            // nothing can be written without the encoding, so ignore it.
        } finally {
            // The cursor is closed here because openTypedAssetFile hands it over; the writer is
            // flushed before the streams close so buffered text reaches the pipe.
            IoUtils.closeQuietly(c);
            if (pw != null) {
                pw.flush();
            }
            IoUtils.closeQuietly(swOut);
            IoUtils.closeQuietly(fout);
            IoUtils.closeQuietly(pw);
        }
    }

    /**
     * Works on a copy, so the caller's ContentValues are left as they were.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // One timestamp serves both created and modified, so a new note that supplies neither gets
        // the same value in both.
        Long now = System.currentTimeMillis();

        // Make sure that the fields are all set
        String nullColumnHack = null;
        String tableName = "notes";
        // Only the notes and folds list URIs accept inserts; an id, search or view URI throws.
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                // Naming content as the null column hack lets SQLite insert a row even when the
                // values would otherwise be empty.
                nullColumnHack = "content";
                if (values.containsKey("created") == false) {
                    values.put("created", now);
                }

                if (values.containsKey("modified") == false) {
                    values.put("modified", now);
                }

                // A note lacking title or content is not inserted; the method returns null instead
                // of throwing, and the defaults added so far are discarded with the copy.
                if (values.containsKey("title") == false) {
                    return null;
                }

                if (values.containsKey("content") == false) {
                    return null;
                }

                if (values.containsKey("favorite") == false) {
                    values.put("favorite", false);
                }
                if (values.containsKey("has_attachment") == false) {
                    values.put("has_attachment", false);
                }

                // Each new note gets its own attachment prefix unless the caller supplied one.
                if (values.containsKey("prefix_uuid") == false) {
                    values.put("prefix_uuid", NotesUtils.getUniqueAttachmentPrefix());
                }
                break;
            case FOLDS:
                tableName = "folds";
                nullColumnHack = "name";
                // Folds always get last_update_time set to now, overwriting any value the caller
                // passed.
                values.put("last_update_time", now);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName, nullColumnHack, values);
        // insert returns -1 on failure, so a positive id means a row was written; the id is
        // appended to the request URI, so .../notes plus 42 gives .../notes/42, and observers of
        // that URI and of the tag view are notified before the widget is refreshed.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
            NotesWidgetProvider.notifyDatasetChanged(getContext());
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes rows from notes or folds; id URIs narrow to the id in segment 1 joined to the
     * caller's where by AND, with whereArgs binding into that clause. Observers and the widget are
     * notified even when no row was deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String finalWhere;

        switch (sUriMatcher.match(uri)) {
            case NOTES:
                // Unlike query, deletes ignore delete_flag: rows are removed from the table, not
                // flagged.
                count = db.delete("notes", where, whereArgs);
                break;
            case NOTE_ID:
                // For .../notes/7 with where 'favorite = ?', the clause becomes '_id = 7 AND
                // favorite = ?'.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete("notes", finalWhere, whereArgs);
                break;
            case FOLDS:
                // Deleting a fold fires the delete trigger created by DatabaseHelper, which moves
                // notes whose tag_id held that fold's uuid to the Untagged tag and marks them
                // dirty.
                count = db.delete("folds", where, whereArgs);
                break;
            case FOLD_ID:
                // Single-fold deletes match on _id, as query and update do for the same URI form.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete("folds", finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
        NotesWidgetProvider.notifyDatasetChanged(getContext());
        return count;
    }

    /**
     * Same URI handling as delete; besides the request URI and the tag view it also notifies the
     * version-one notes content URI, and all notifications go out even when count is 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String finalWhere;

        switch (sUriMatcher.match(uri)) {
            case NOTES:
                Log.d(TAG,
                        "update notes:" + values + " where = " + where + ", args=" + Arrays.toString(
                                whereArgs));
                count = db.update("notes", values, where, whereArgs);
                Log.d(TAG, "update notes: afftected rows = " + count);
                break;
            case NOTE_ID:
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.update("notes", values, finalWhere, whereArgs);
                break;
            case FOLDS:
                // Updating a fold fires the update trigger, which copies the fold's new uuid and
                // _id into the notes that carried its old uuid.
                count = db.update("folds", values, where, whereArgs);
                break;
            case FOLD_ID:
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.update("folds", values, finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
        getContext().getContentResolver().notifyChange(
                DBConstants.NotesTableVersionOne.CONTENT_URI, null);
        NotesWidgetProvider.notifyDatasetChanged(getContext());
        return count;
    }

    /**
     * The caller must hold the provider's read permission before any method is dispatched; only
     * query_reminder_status is handled here, every other method goes to the superclass.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Utils.checkPermission(getContext(), getReadPermission());
        if ("query_reminder_status".equals(method)) {
            return performQueryReminderStatus();
        }
        return super.call(method, arg, extras);
    }

    /**
     * Fills a Bundle keyed by each reminder's uuid from the reminder cursor, skipping reminders
     * that are null or have an empty uuid. An empty Bundle comes back when the cursor is null or
     * has no rows; any exception is logged and whatever was added so far is returned.
     */
    private Bundle performQueryReminderStatus() {
        Bundle result = new Bundle();
        Cursor c = null;
        try {
            Context context = getContext();
            c = GeoAlarmContract.queryReminderCursor(context);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Reminder reminder = GeoAlarmContract.constructReminder(c);
                    if (reminder != null && !TextUtils.isEmpty(reminder.uuid)) {
                        result.putBoolean(reminder.uuid, Reminder.isExpired(context, reminder));
                        result.putInt(reminder.uuid, reminder.type);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.i(TAG, "widget construct reminders throws: " + e.getMessage());
        } finally {
            // The cursor is closed even when building a reminder throws; a failing close is
            // logged, not thrown.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Log.i(TAG, "widget close reminder cursor throws: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Owns the note_pad.db schema: onCreate builds the version 8 layout directly, while onUpgrade
     * replays version steps so existing data is kept wherever every step succeeds.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Used when building the default folds and converting old rows during upgrades.
         */
        private Context mContext = null;

        DatabaseHelper(Context context) {
            // Version 8 is the target; onUpgrade's loop is also capped at 8, so both must change
            // together.
            super(context, "note_pad.db", null, 8);
            mContext = context;
        }

        /**
         * Order matters: both tables exist before the default tags are inserted and before the
         * triggers and the fold_views view, which refer to both. folds uses IF NOT EXISTS but
         * notes does not, so callers that rebuild drop notes first.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "DatabaseHelper--onCreate");
            db.execSQL("CREATE TABLE IF NOT EXISTS folds (_id INTEGER PRIMARY KEY,name TEXT,sort_key TEXT,create_time INTEGER,last_update_time INTEGER,type INTEGER DEFAULT 2,uuid TEXT,extend_fields TEXT,delete_flag INTEGER DEFAULT 0,color TEXT,user_order INTEGER DEFAULT 2147483647,dirty INTEGER DEFAULT 0,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT,guid TEXT);");
            // fold_id defaults to 1, the _id forced onto the Untagged tag, so a note inserted
            // without a fold lands in Untagged; new notes also start with dirty = 1.
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,content TEXT,created INTEGER,modified INTEGER,favorite INTEGER,has_attachment INTEGER,prefix_uuid TEXT,remind_id TEXT,need_reminded INTEGER,fold_id INTEGER DEFAULT 1,tag_id TEXT,dirty INTEGER DEFAULT 1,unstructure TEXT,first_attach_name TEXT,is_lunar INTEGER DEFAULT 0,html_content TEXT,delete_flag INTEGER DEFAULT 0,extend_fields TEXT,has_todo INTEGER DEFAULT 0,guid TEXT,unstruct_uuid TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT);");
            insertDefaultTags(db);
            createTriggerForVersion8(db);
            updateTagView(db);
        }

        /**
         * Replaces fold_views with one that adds to each fold row the count of notes whose fold_id
         * names it, whatever their delete_flag; dropping first lets it replace the version 5 view.
         */
        private void updateTagView(SQLiteDatabase db) {
            db.execSQL("drop view if exists fold_views");
            db.execSQL("CREATE VIEW fold_views AS SELECT *,(SELECT count(*) from  notes WHERE notes.fold_id = folds._id) AS number FROM folds;");
            Log.i(TAG, "update fold_views success");
        }

        /**
         * Seeds the five built-in tags with fixed uuids and user_order 1 to 5, so these tags carry
         * the same uuid on every database.
         */
        private void insertDefaultTags(SQLiteDatabase db) {
            insertDefaultTag(db, "sys-def-Untagged", "#FFFFFFFF", 1,
                    "03141cec$4dc2$4fc7$b312$b7f83bf79db3");
            insertDefaultTag(db, "sys-def-work", "#ffff5848", 2,
                    "18eb4e01$5bfd$42fd$8af5$3a6387aaa7f4");
            insertDefaultTag(db, "sys-def-life", "#ff2ed19f", 3,
                    "226342d6$bda0$4c9b$87db$aa068e0b9dab");
            insertDefaultTag(db, "sys-def-personal", "#ff3ed8ff", 4,
                    "3d2ec7d5$c4ae$40bd$a9e2$abe3de3f6b10");
            insertDefaultTag(db, "sys-def-travel", "#fffdb126", 5,
                    "49c5f8ca$ee1b$4374$ac42$ea16de8817ea");
        }

        private void insertDefaultTag(SQLiteDatabase db, String tagName, String tagColor,
                                      int userOrder, String uuid) {
            ContentValues tagItem = TagData.createDefaultTag(tagName, tagColor, userOrder);
            // Only the Untagged tag is forced to _id 1, matching the notes.fold_id default; the
            // others take the next free rowid. If a row with _id 1 already exists, insert returns
            // -1 and the failure is only logged.
            if (tagName.endsWith("sys-def-Untagged")) {
                tagItem.put("_id", 1L);/*set id of Untagged to 1*/
            }
            tagItem.put("uuid", uuid);
            long rowId = db.insert("folds", null, tagItem);
            if (rowId != -1) {
                Log.d(TAG, "insert tag " + tagName + " success ,id = " + rowId);
            } else {
                Log.e(TAG, "insert tag " + tagName + " failed for som error occured");
            }
        }

        /**
         * After a fold is deleted, its notes move to the Untagged tag's uuid and become dirty.
         * After a fold is updated, notes tagged with its old uuid take the new uuid and _id; dirty
         * becomes 1 when _id or uuid changed and 0 otherwise, so renaming or recoloring a tag
         * clears those notes' dirty flag.
         */
        private void createTriggerForVersion7(SQLiteDatabase db) {
            db.execSQL(
                    "create trigger TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG after delete on folds for each row begin update notes set tag_id = (select uuid from folds where name = 'sys-def-Untagged' limit 1),dirty = 1 where tag_id = old.uuid; end");
            db.execSQL(
                    "create trigger TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG after update on folds for each row begin update notes set tag_id = new.uuid,fold_id=new._id,dirty = case when old._id <> new._id or old.uuid <> new.uuid then 1 else 0 end where tag_id=old.uuid;end");
            Log.i(TAG, "createTriggerForVersion7 success");
        }

        /**
         * Drops the update trigger and recreates it so that an unchanged _id and uuid keep each
         * note's current dirty value instead of setting 0. The delete trigger is only created;
         * when it already exists from version 7 the create fails, is logged, and the existing
         * trigger with the same body stays. Each step catches its own SQLException so one failure
         * does not stop the rest.
         */
        private void createTriggerForVersion8(SQLiteDatabase db) {
            try {
                db.execSQL(
                        "drop trigger IF EXISTS TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG");
            } catch (SQLException ex) {
                Log.e(TAG, "createTriggerForVersion8 drop trigger fail");
            }

            try {
                db.execSQL(
                        "create trigger TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG after delete on folds for each row begin update notes set tag_id = (select uuid from folds where name = 'sys-def-Untagged' limit 1),dirty = 1 where tag_id = old.uuid; end");
            } catch (SQLException ex) {
                Log.e(TAG, "createTriggerForVersion8 update after delete fail");
            }

            try {
                db.execSQL(
                        "create trigger TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG after update on folds for each row begin update notes set tag_id = new.uuid,fold_id=new._id,dirty = case when old._id <> new._id or old.uuid <> new.uuid then 1 else dirty end where tag_id=old.uuid;end");
            } catch (SQLException ex) {
                Log.e(TAG, "createTriggerForVersion8 update after update");
            }

            Log.i(TAG, "createTriggerForVersion8 success");
        }

        /**
         * Version 5 view: the fold with _id 1 counts all notes, _id 2 counts notes with favorite =
         * 1, and any other fold counts notes whose fold_id equals its _id. For notes with fold_id
         * 3, 3 and 5, one of them a favorite, fold 1 shows 3, fold 2 shows 1 and fold 3 shows 2.
         */
        public static void createFoldView(SQLiteDatabase db) {
            db.execSQL("DROP VIEW IF EXISTS fold_views;");
            db.execSQL("CREATE VIEW fold_views AS " + FOLD_SELECT_VERSION5);
        }

        /**
         * If these two rows carry no _id and folds is empty, they take rowids 1 and 2, the ids the
         * version 5 view treats as the all-notes and favorite folds.
         */
        private void insertAllandFavoriteFold(SQLiteDatabase db) {
            ContentValues values_all = FoldData.createDefaultFold(mContext);
            ContentValues values_facorite = FoldData.createFavoriteFold(mContext);
            db.insert("folds", null, values_all);
            db.insert("folds", null, values_facorite);
        }

        /**
         * Steps through versions one at a time: each branch handles the lowest pending step and
         * advances lastVersion, so a file at version 4 runs the steps to 5, 6, 7 and 8 in that
         * order. A step that throws SQLException drops tables, rebuilds the current schema with
         * onCreate and leaves the loop, giving up the old data for a usable database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", we'll try our best to retain the old data");
            int lastVersion = oldVersion;
            // The cap of 8 ends the loop even if newVersion is higher; lastVersion moves only
            // after its step succeeds, otherwise the branch breaks out.
            while (lastVersion < newVersion && lastVersion < 8) {
                if (lastVersion < 3) {
                    Log.i(TAG, "Upgrading database from " + lastVersion + " to 3");
                    try {
                        // Before version 3 the old notes table is renamed aside, a version 3 notes
                        // table is created, and the old rows are converted into it.
                        final String alterString = "ALTER TABLE notes RENAME TO __temp__notes_";
                        db.execSQL(alterString);
                        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,content TEXT,created INTEGER,modified INTEGER,favorite INTEGER,has_attachment INTEGER,prefix_uuid TEXT);");
                        beginDataBaseUpgradetoTableOne(db);
                        lastVersion = 3;
                    } catch (SQLException ex) {
                        Log.e(TAG, "onupgrade rename fail");
                        // notes is dropped before onCreate because its CREATE TABLE has no IF NOT
                        // EXISTS.
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (lastVersion < 4) {
                    Log.i(TAG, "Upgrading database from " + lastVersion + " to 4");
                    try {
                        db.execSQL("ALTER TABLE notes ADD COLUMN remind_id TEXT ");
                        lastVersion = 4;
                    } catch (SQLException ex) {
                        Log.e(TAG, "onupgrade add fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (lastVersion < 5) {
                    Log.i(TAG, "Upgrading database from " + lastVersion + " to 5");
                    try {
                        updateToVersion5(db);
                        lastVersion = 5;
                    } catch (SQLException ex) {
                        Log.e(TAG, "updateToVersion5 fail");
                        // From version 5 on, folds exists as well, so both tables are dropped
                        // before rebuilding.
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                } else if (lastVersion < 6) {
                    Log.d(TAG, "Upgrading database from " + lastVersion + " to 8");
                    try {
                        db.execSQL("ALTER TABLE notes ADD COLUMN need_reminded INTEGER DEFAULT 0");
                        // Notes with a non-empty remind_id are flagged as needing a reminder; the
                        // rest keep the default 0.
                        db.execSQL("UPDATE notes SET need_reminded = 1 WHERE remind_id IS NOT NULL AND remind_id <> \"\"");
                        lastVersion = 6;
                    } catch (SQLException ex) {
                        Log.e(TAG, "upgrade add or update fail");
                        // folds already exists here from version 5 and is not dropped, so
                        // onCreate's IF NOT EXISTS keeps its current layout.
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (lastVersion < 7) {
                    Log.i(TAG, "Upgrading database from " + lastVersion + " to 8");
                    try {
                        updateToVersion7(db);
                        lastVersion = 7;
                    } catch (SQLException ex) {
                        Log.e(TAG, "updateToVersion7 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                } else {
                    Log.i(TAG, "Upgrading database from " + lastVersion + " to 8");
                    try {
                        updateToVersion8(db);
                        lastVersion = 8;
                    } catch (SQLException ex) {
                        Log.e(TAG, "updateToVersion8 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                }
            }
        }

        /**
         * Adds the version 7 columns to both tables, then reshapes tag data: old type 0 and 1
         * folds are deleted, the default tags are inserted, notes are pointed at existing folds
         * and given their fold's uuid as tag_id, colors and the has_todo and first_attach_name
         * fields are filled in, every row is marked dirty, and only then are the triggers and view
         * created.
         */
        private void updateToVersion7(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE folds ADD COLUMN extend_fields TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN delete_flag INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE folds ADD COLUMN color TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN user_order INTEGER DEFAULT 2147483647");
            db.execSQL("ALTER TABLE folds ADD COLUMN data1 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data2 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data3 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data4 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data5 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data6 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data7 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data8 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data9 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data10 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN guid TEXT;");
            Log.i(TAG, "alter table folds success added 14 new fields");

            db.execSQL("ALTER TABLE notes ADD COLUMN unstructure TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN first_attach_name TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN is_lunar INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN html_content TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN delete_flag INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN extend_fields TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN has_todo INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN tag_id TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN guid TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN unstruct_uuid TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data1 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data2 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data3 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data4 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data5 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data6 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data7 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data8 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data9 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data10 TEXT;");
            Log.i(TAG, "alter table notes success added 19 new fields");

            db.execSQL("delete from folds where type = 0 or type = 1");
            Log.i(TAG, "delete favorite and notepad folds success ");
            db.execSQL("update folds set user_order = 1 where type = 0");
            Log.i(TAG, "update field Notepad user_order to 1");

            insertDefaultTags(db);

            // Notes whose fold_id is 1, empty, null or names no existing fold are moved to the
            // Untagged tag's _id. This must run before tag_id is derived below, so that repaired
            // notes take the Untagged uuid rather than none.
            db.execSQL("update notes set fold_id = (select distinct _id from folds where name = 'sys-def-Untagged' limit 1) where _id in (select _id from notes where fold_id = 1 or fold_id = '' or fold_id is null or fold_id not in (select distinct _id from folds));");
            Log.i(TAG, "UPDATE_NOTES_FOR_VERSION7 success,sql =" + "update notes set fold_id = (select distinct _id from folds where name = 'sys-def-Untagged' limit 1) where _id in (select _id from notes where fold_id = 1 or fold_id = '' or fold_id is null or fold_id not in (select distinct _id from folds));");

            // Inside the subquery _id is the fold's and fold_id can only be the note's, so a note
            // with fold_id 3 takes the uuid of fold 3, and a note whose fold has no row gets null.
            db.execSQL("update notes set tag_id = (select distinct uuid from folds where _id = fold_id limit 1);");
            Log.i(TAG, "SQL_UPDATE_NOTESTAGID_FOR_VERSION7 success,sql =" + "update notes set tag_id = (select distinct uuid from folds where _id = fold_id limit 1);");

            // Folds without a color, including rows kept from version 5, get the same color string
            // the Untagged tag is seeded with.
            db.execSQL("update folds set color = '#FFFFFFFF' where _id in (select _id from folds where color is null or color = '');");
            Log.i(TAG, "update default tag color success");

            updateFieldsValue(db);

            db.execSQL("update notes set dirty = 1 where dirty <> 1");
            Log.i(TAG, "update notes dirty to 1");

            db.execSQL("update folds set dirty = 1 where dirty <> 1");
            Log.i(TAG, "update tags dirty to 1");

            // Triggers come last, so the bulk fold updates above do not fire them and rewrite
            // notes.
            createTriggerForVersion7(db);/*add trigger*/
            updateTagView(db);
        }

        private void updateToVersion8(SQLiteDatabase db) {
            createTriggerForVersion8(db);
        }

        /**
         * Scans each note's content once: a Bullet marker sets has_todo to 1, an Attachment marker
         * sets first_attach_name from getFirstImageName, and a note needing neither gets no
         * update. An empty table returns early; runtime exceptions are logged and rethrown so the
         * calling upgrade step fails, other exceptions are only logged, and the cursor is closed
         * in every case.
         */
        private void updateFieldsValue(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT _id, content FROM notes", new String[0]);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        Log.e(TAG, "cursor closed ERROR : " + e);
                    }
                }
                Log.i(TAG, "beginDataBaseUpgrade: gain null cursor or cursor movetofirst fail!");
                return;
            }
            try {
                int i = 0;
                do {
                    int _id = c.getInt(0);
                    String content = c.getString(1);
                    if (TextUtils.isEmpty(content)) {
                        Log.i(TAG, "row " + _id + " is empty");
                        // continue in a do-while jumps to the moveToNext condition, so empty notes
                        // are skipped without ending the loop.
                        continue;
                    }

                    ContentValues values = new ContentValues();

                    // if a bullet element is found, mark the note as having todos
                    if (content.contains(NoteElement.Type.Bullet.toString() + "|")) {
                        // The type string followed by '|' is also the segment prefix
                        // getFirstImageName strips.
                        values.put("has_todo", "1");
                    }

                    // if an attachment element is found, get the first attachment name
                    if (content.contains(NoteElement.Type.Attachment.toString() + "|")) {
                        String firstAttachmentName = getFirstImageName(content);
                        if (firstAttachmentName != null) {
                            values.put("first_attach_name", firstAttachmentName);
                        }
                    }

                    // no values need to update
                    if (values.size() == 0) {
                        Log.i(TAG, "no values need to update!");
                        continue;
                    }

                    // _id is unique, so exactly one row is expected; i counts the notes actually
                    // updated, for the log.
                    int res = db.update("notes", values, "_id = ? ",
                            new String[] { "" + _id });
                    int affectedRows = 1;
                    if (res == affectedRows) {
                        i++;
                        Log.i(TAG, "update firstAttachmentName and has_todo field success with "
                                + content);
                    } else {
                        Log.w(TAG,
                                "update affected rows = " + res + " means something error occured!");
                    }
                } while (c.moveToNext());
                Log.i(TAG, "update firstAttachmentName and has_todo field count = " + i);
            } catch (RuntimeException e) {
                Log.e(TAG, e.getMessage(), e);
                throw e;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                try {
                    c.close();
                } catch (Exception e) {
                    Log.e(TAG, "cursor closed ERROR : " + e);
                }
            }
        }

        /**
         * Splits content on the literal separator '<>><><<<', where no character is special to a
         * regex, and returns the file name part of the first segment starting with the Attachment
         * type string. For a segment made of that string, '|', then 'dir/sub/pic.jpg', the result
         * is 'pic.jpg'; a path with no '/' is returned whole because lastIndexOf gives -1 and the
         * substring starts at 0.
         */
        private String getFirstImageName(String content) {
            if (content == null) return null;

            String[] listArray = content.split("<>><><<<");

            // split drops trailing empty strings, so content made only of separators, such as
            // '<>><><<<' itself, yields an empty array.
            if (listArray.length == 0) {
                return null;
            }

            int cnt = listArray.length;
            for (int i = 0; i < cnt; i++) {
                String value = listArray[i];
                if (value != null && value.startsWith(NoteElement.Type.Attachment.toString())) {
                    String prefix = NoteElement.Type.Attachment.toString() + "|";
                    int index = prefix.length();
                    // A segment with nothing after the type string and '|' is passed over and the
                    // search goes on to later segments.
                    if (value.length() > index) {
                        String imagefullname = value.substring(index);

                        int len = imagefullname.lastIndexOf("/");
                        return imagefullname.substring(len + 1);
                    }
                }
            }
            return null;
        }

        public void tryUpgrade() {

        }

        /**
         * Copies each row of __temp__notes_ into the new notes table through NotesDataCompat,
         * reading old columns 1 to 4 by position and passing column 2 before column 1. Rows the
         * converter returns null for are skipped, and an empty old table returns early.
         */
        private void beginDataBaseUpgradetoTableOne(SQLiteDatabase db) {
            if (null == db) {
                Log.i(TAG, "intent to databaseupgrade while db is null");
                return;
            }
            Context context = mContext;
            long beginTime = System.currentTimeMillis();
            Cursor c = db.rawQuery("SELECT * FROM __temp__notes_", new String[0]);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        Log.e(TAG, "cursor closed ERROR : " + e);
                    }
                }
                Log.i(TAG, "beginDataBaseUpgrade: gain null cursor or cursor movetofirst fail!");
                return;
            }
            int i = 0;
            do {
                NotesDataCompat.NotesDataStructBeforeZero data = new NotesDataCompat.NotesDataStructBeforeZero(
                        c.getString(2), c.getString(1), c.getLong(3), c.getLong(4));
                ContentValues v = NotesDataCompat.compatLowerNotesData(context, data);
                if (v != null) {
                    if (v.containsKey("remind_id")) {
                        // The version 3 notes table created just before has no remind_id column,
                        // which only arrives at version 4, so the key is removed before inserting.
                        v.remove("remind_id");
                    }
                    db.insert("notes", null, v);
                    i++;
                }
            } while (c.moveToNext());
            try {
                c.close();
            } catch (Exception e) {
                Log.e(TAG, "cursor closed ERROR : " + e);
            }
            // The temporary table is dropped only after all rows were copied.
            db.execSQL("DROP TABLE IF EXISTS __temp__notes_");
            Log.i(TAG, "upgrade databse usage: " + (System.currentTimeMillis() - beginTime)
                            + "got data count: " + i);
        }

        /**
         * Adds fold_id and dirty to notes, creates the first folds layout, seeds the all-notes and
         * favorite folds and builds the version 5 view. Existing notes get a null fold_id here,
         * which the version 7 step later moves to Untagged; an SQLException from any step makes
         * onUpgrade rebuild both tables.
         */
        public void updateToVersion5(SQLiteDatabase db) {
            if (null == db) {
                Log.i(TAG, "intent to databaseupgrade while db is null");
                return;
            }
            db.execSQL("ALTER TABLE notes ADD COLUMN fold_id INTEGER;");
            db.execSQL("ALTER TABLE notes ADD COLUMN dirty INTEGER DEFAULT 0;");
            db.execSQL("CREATE TABLE IF NOT EXISTS folds (_id INTEGER PRIMARY KEY,name TEXT,sort_key TEXT,create_time INTEGER,last_update_time INTEGER,type INTEGER,uuid TEXT,dirty INTEGER DEFAULT 0);");
            insertAllandFavoriteFold(db);
            createFoldView(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            // Both tables are dropped before onCreate because the notes CREATE TABLE has no IF NOT
            // EXISTS.
            db.execSQL("DROP TABLE IF EXISTS folds");
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }

        /**
         * Used by createFoldView for the version 5 view; version 7 upgrades and fresh databases
         * get updateTagView's per-fold count instead.
         */
        public static final String FOLD_SELECT_VERSION5 = "SELECT t1.*, CASE t1._id "
                + "WHEN 1 THEN (SELECT COUNT(*) FROM notes)"
                + "WHEN 2 THEN (SELECT COUNT(*) FROM notes WHERE favorite = 1 )"
                + "ELSE (SELECT COUNT(*) FROM notes t2 WHERE t1._id = t2.fold_id) END "
                + " AS number FROM folds t1;";
    }
}
