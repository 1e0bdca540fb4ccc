package com.example.android.notepad.data;

import android.database.Cursor;

/**
 * A tag read from the fold_views view: the tag's columns plus the count of its notes.
 */
public class TagViewData extends TagData {
    private int mNumber;

    /**
     * The cursor must use TAGS_VIEW_READ_PROJECTION: TagData's columns 0 to 22, then "number".
     */
    public TagViewData(Cursor cursor) {
        super(cursor);
        // The count is looked up by name; the cursor must contain the "number" column.
        mNumber = cursor.getInt(cursor.getColumnIndex(DBConstants.NotesTable.COLUMN_NAME_VIEW_NUMBER));
    }

    public int getNumber() {
        return mNumber;
    }
}
