package com.example.android.notepad;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import huawei.android.widget.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A CursorAdapter whose rows hold a SwipeLayout. Rows are bound through fillValues instead of
 * bindView, and every swipe layout handed out can be closed at once.
 */
public abstract class CursorSwipeAdapter extends CursorAdapter {
    private final Set<SwipeLayout> mSwipeLayouts =
            Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public CursorSwipeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /** The id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Binds the cursor, already moved to position, to the row view; returns the view to show. */
    public abstract View fillValues(int position, View convertView, Cursor cursor);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView;
        if (view == null) {
            view = newView(mContext, mCursor, parent);
        }
        view = fillValues(position, view, mCursor);
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            mSwipeLayouts.add((SwipeLayout) swipe);
        }
        return view;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : mSwipeLayouts.toArray(new SwipeLayout[0])) {
            layout.close();
        }
    }
}
