/*
 * Runs the notes query on the loader's background thread and reads the rows once to collect note
 * ids and the first attachment names, then queries tags and reminders. The cursor is rewound and
 * returned wrapped in a NotesLoaderResult together with the reminder map. Ids, attachment names
 * and tags stay in fields that callers read through the getters. Those fields are replaced only at
 * the end of loadInBackground, so until a load finishes the getters return the previous load's
 * collections.
 */
package com.example.android.notepad;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the notes and, in the same background pass, what the list needs beside them: every note
 * id, the first attachment name of each note with attachments, all tags with their counts and the
 * reminders. The cursor is handed on as a NotesLoaderResult.
 */
public class WrappedCursorLoader extends CursorLoader {
    private static final String TAG = "WrappedCursorLoader";
    /**
     * Fixed column positions: the projection given to the constructor must put the note id at 0,
     * the attachment flag at 6 and the first attachment name at 12.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_HAS_ATTACHMENT = 6;
    private static final int COLUMN_FIRST_ATTACH_NAME = 12;

    private ArrayList<Long> mAllIds = new ArrayList<Long>();
    private HashMap<Long, String> mFirstImageNames = new HashMap<Long, String>();
    private ArrayList<TagViewData> mListTagData = new ArrayList<TagViewData>();

    public WrappedCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        ArrayList<Long> ids = new ArrayList<Long>();
        HashMap<Long, String> firstImageNames = new HashMap<Long, String>();
        // A null or empty cursor leaves ids and names empty, but tags and reminders are still
        // loaded.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(COLUMN_ID);
                ids.add(id);
                if (cursor.getInt(COLUMN_HAS_ATTACHMENT) != 0) {
                    // Only rows with a non-zero flag get an entry; for example, rows (5, 1,
                    // "a.jpg") and (7, 0, ...) give ids [5, 7] and the map {5: "a.jpg"}.
                    firstImageNames.put(id, cursor.getString(COLUMN_FIRST_ATTACH_NAME));
                }
            } while (cursor.moveToNext());
            // Rewinds to before the first row, so the consumer can iterate with moveToNext from
            // the start, as with a fresh query result.
            cursor.moveToPosition(-1);
        }
        ArrayList<TagViewData> tags = new NotesDataHelper(getContext()).queryAllTagView();
        Cursor reminderCursor = GeoAlarmContract.queryReminderCursor(getContext());
        Map<String, Reminder> reminders = GeoAlarmContract.constructReminderList(reminderCursor);
        // constructReminderList has read the cursor before it is closed here, and the reminder
        // cursor itself is not passed on.
        IoUtils.closeQuietly(reminderCursor);
        // The fields are replaced by new collections, not filled in place, and only after every
        // query above has run.
        mAllIds = ids;
        mFirstImageNames = firstImageNames;
        mListTagData = tags != null ? tags : new ArrayList<TagViewData>();
        Log.d(TAG, "loaded notes: " + ids.size());
        // A null query result stays null instead of being wrapped.
        return cursor == null ? null : new NotesLoaderResult(cursor, reminders);
    }

    public ArrayList<Long> getAllIds() {
        return mAllIds;
    }

    public HashMap<Long, String> getmFirestImageNames() {
        return mFirstImageNames;
    }

    public ArrayList<TagViewData> getListTagData() {
        return mListTagData;
    }
}
