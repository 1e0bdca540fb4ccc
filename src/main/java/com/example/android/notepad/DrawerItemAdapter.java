package com.example.android.notepad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the drawer's note list (all notes, to-dos, reminders, favourites): an icon and a label.
 * The item of a row is its icon id, which the drawer maps to a list type; positions outside the
 * rows give 0.
 */
public class DrawerItemAdapter extends BaseAdapter {
    private ArrayList<String> mTexts;
    private int[] mDrawableIds;

    public DrawerItemAdapter(ArrayList<String> texts, int[] drawableIds) {
        mTexts = texts;
        mDrawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        // Label and icon lists may differ in length. Only positions that have both are shown, e.g.
        // 5 labels and 4 icons give 4 rows.
        return Math.min(mTexts.size(), mDrawableIds.length);
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            // Returns 0 instead of throwing, so callers must treat 0 as "no row".
            return Integer.valueOf(0);
        }
        return Integer.valueOf(mDrawableIds[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_layout, parent, false);
        }
        TextView text = (TextView) view.findViewById(R.id.drawer_notes_item_text);
        text.setText(mTexts.get(position));
        // The icon goes on the start side, so it follows right-to-left layouts.
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawableIds[position], 0, 0, 0);
        View divider = view.findViewById(R.id.drawer_notes_item_devider);
        if (divider != null) {
            // Both branches set the visibility because a recycled view may come from the last row.
            // Only the last row shows the divider.
            divider.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
