/*
 * Feeds a list view with tag rows taken from a TagViewData list. The row layout depends on the
 * type set through setType. setData swaps in a new list and calls notifyDataSetChanged so the view
 * redraws. A null list is kept as an empty one, so getCount and getView never see null data.
 */
package com.example.android.notepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.android.notepad.data.TagViewData;

import java.util.ArrayList;

/**
 * Tag rows: colour mark, name and, in the drawer (type 1), the number of notes of the tag.
 */
public class TagAdapter extends BaseAdapter {
    /**
     * Type value that selects the drawer row layout. mType starts with it; any other value passed
     * to setType selects the dialog row layout.
     */
    private static final int TYPE_DRAWER = 1;

    private Context mContext;
    private ArrayList<TagViewData> mData;
    private int mType = TYPE_DRAWER;

    public TagAdapter(Context context, ArrayList<TagViewData> data) {
        mContext = context;
        mData = data != null ? data : new ArrayList<TagViewData>();
    }

    public void setType(int type) {
        mType = type;
    }

    public void setData(ArrayList<TagViewData> data) {
        mData = data != null ? data : new ArrayList<TagViewData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TagViewData getItem(int position) {
        // A position outside the list gives null instead of an exception, and getItemId relies on
        // this.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        TagViewData tag = getItem(position);
        // With no item, the position itself serves as the id; for example, position 4 on a 3-item
        // list gives 4.
        return tag == null ? position : tag.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout is chosen only when a row is inflated, so a recycled convertView keeps
            // the layout it was built with.
            int layout = mType == TYPE_DRAWER ? R.layout.drawer_tag_list_item : R.layout.dialog_tag_list_item;
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        // Unlike getItem, this reads the list without a bounds check, so the position must lie
        // below getCount.
        TagViewData tag = mData.get(position);
        // Each child is filled only if the row's layout has it, which lets one method serve both
        // layouts.
        View color = view.findViewById(R.id.tag_color_view);
        if (color != null) {
            color.setBackground(tag.getColorDrawable(mContext));
        }
        TextView name = (TextView) view.findViewById(R.id.tag_name);
        if (name != null) {
            name.setText(tag.getTagName(mContext));
        }
        TextView count = (TextView) view.findViewById(R.id.tag_count);
        if (count != null) {
            count.setText(String.valueOf(tag.getNumber()));
        }
        return view;
    }
}
