package com.example.android.notepad;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.android.notepad.reminder.Reminder;

import java.util.Map;

/**
 * The notes cursor of one load, together with the reminders of those notes keyed by reminder
 * uuid (the notes' remind_id).
 */
public class NotesLoaderResult extends CursorWrapper {
    /**
     * Holds the map as passed. A note whose remind_id has no entry gets null from get.
     */
    public Map<String, Reminder> reminderHashMap;

    public NotesLoaderResult(Cursor cursor, Map<String, Reminder> reminders) {
        // Closing this wrapper closes the wrapped cursor.
        super(cursor);
        reminderHashMap = reminders;
    }
}
