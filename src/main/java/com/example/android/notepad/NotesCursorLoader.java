package com.example.android.notepad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.example.android.notepad.data.DBConstants;

/**
 * Holder of the loader callbacks behind the note list.
 */
public class NotesCursorLoader {
    private static final String TAG = "NotesCursorLoader";

    /**
     * Newest first, like the provider's default order for notes.
     */
    private static final String SORT_ORDER = DBConstants.NotesTable.DEFAULT_SORT_ORDER;

    /**
     * Creates a WrappedCursorLoader over all notes with the selection last set. The projection is
     * null so the provider returns its full note projection, which NoteData(Cursor) reads by
     * position. The user of the callbacks handles the results.
     */
    public abstract static class NotesCursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context mContext;
        /**
         * A null selection and null args load every note. Both stay until set again, so a new
         * loader reuses the last filter.
         */
        private String mSelection;
        private String[] mSelectionArgs;
        /** 0: all notes or a drawer filter, 1: search. */
        protected int mType = 0;

        public NotesCursorLoaderCallback(Context context) {
            mContext = context;
        }

        public void setSelectionAndArgs(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }

        public void setType(int type) {
            mType = type;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection is read only when the loader is created. Set it before restartLoader,
            // or before initLoader creates the loader.
            return new WrappedCursorLoader(mContext, DBConstants.NotesTable.CONTENT_URI, null,
                    mSelection, mSelectionArgs, SORT_ORDER);
        }
    }
}
