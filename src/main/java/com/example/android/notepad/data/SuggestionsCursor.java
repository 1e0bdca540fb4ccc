/*
 * Builds an in-memory cursor of search suggestions from a notes cursor by copying each row that is
 * not flagged deleted into the fixed suggestion columns. The notes cursor's notification URI is
 * carried over so the suggestions can follow data changes. The notes cursor is read once and
 * closed at the end of the constructor, which thus takes ownership of it.
 */
package com.example.android.notepad.data;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

import com.example.android.notepad.util.IoUtils;

/**
 * Search suggestions built from a notes cursor: one row per note with its first title line, its
 * modification time and a data URI whose type (NoteEditor=search) routes to the note screen.
 */
public class SuggestionsCursor extends MatrixCursor {
    /**
     * Column order matters: addRow fills values by position, so the array built in the constructor
     * must follow this order.
     */
    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_QUERY
    };

    public SuggestionsCursor(Context context, Cursor notesCursor, String query) {
        super(COLUMNS);
        // A null notes cursor gives an empty suggestion list that still has its columns.
        if (notesCursor == null) {
            return;
        }
        int idIndex = notesCursor.getColumnIndex(DBConstants.NotesTable.COLUMN_NAME_NOTE_ID);
        int titleIndex = notesCursor.getColumnIndex(DBConstants.NotesTable.COLUMN_NAME_TITLE);
        int modifiedIndex = notesCursor.getColumnIndex(DBConstants.NotesTable.COLUMN_NAME_MODIFICATION_DATE);
        // A missing delete_flag column (index -1) means no row is skipped.
        int deleteIndex = notesCursor.getColumnIndex("delete_flag");
        // Reading starts from the cursor's current position, so a freshly queried cursor is read
        // from its first row.
        while (notesCursor.moveToNext()) {
            if (deleteIndex >= 0 && notesCursor.getInt(deleteIndex) != 0) {
                continue;
            }
            long id = notesCursor.getLong(idIndex);
            String title = titleIndex >= 0 ? notesCursor.getString(titleIndex) : null;
            // The title is trimmed and cut at the first newline; for example, "  Shopping\nmilk "
            // becomes "Shopping".
            title = title == null ? "" : title.trim();
            int enter = title.indexOf('\n');
            if (enter >= 0) {
                title = title.substring(0, enter);
            }
            // Without a modification column, the second text line is null.
            String time = modifiedIndex >= 0 ? DateUtils.formatDateTime(context, notesCursor.getLong(modifiedIndex),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : null;
            Uri data = ContentUris.withAppendedId(DBConstants.NotesTable.CONTENT_URI, id).buildUpon()
                    .appendQueryParameter("NoteEditor", "search").build();
            // The query text goes into both the extra-data column and the query column.
            addRow(new Object[] { id, title, time, data.toString(), query, query });
        }
        Uri notification = notesCursor.getNotificationUri();
        if (notification != null) {
            // With the notification URI copied, observers of this cursor are told when the notes
            // data under that URI changes.
            setNotificationUri(context.getContentResolver(), notification);
        }
        // The notes cursor is closed here, so the caller must not use it after constructing this
        // object.
        IoUtils.closeQuietly(notesCursor);
    }
}
