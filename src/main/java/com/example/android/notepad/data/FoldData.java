/*
 * Holds one folder row: its id, creation and last-update times, stored name and a type code that
 * marks it as the default, favorite or user folder. Rows are read in through the Cursor
 * constructor and written back through toContentValues, which leaves out the id. The two static
 * factories build the values for the built-in folders and add the fixed _id and a uuid.
 * getFoldName turns the stored name of a built-in folder into a localized label, while a user
 * folder shows its stored name unchanged.
 */
package com.example.android.notepad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.example.android.notepad.R;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.util.NotesUtils;

/**
 * bean class for folder info.
 */
public class FoldData {
    /**
     * Type codes kept in the "type" column; getFoldName gives localized labels only for the first
     * two.
     */
    public static final int FOLD_TYPE_DEFAULT = 0;
    public static final int FOLD_TYPE_FAVORITE = 1;
    public static final int FOLD_TYPE_USER = 2;

    /**
     * Fixed row ids that the static factories give the two built-in folders; NO_FOLD_ID, at -1,
     * matches neither.
     */
    public static final long DEFAULT_FOLD_ID = 1;
    public static final long FAVORITE_FOLD_ID = 2;
    public static final long NO_FOLD_ID = -1;

    private long mId;
    private long mLastModifiedTime;
    private long mCreatedTime;
    private String mName;
    private int mType;

    public FoldData() {

    }

    /**
     * Builds a new user folder: both timestamps get the same current millis, and mId stays 0 until
     * setId stores the row id.
     */
    public FoldData(String name) {
        mCreatedTime = mLastModifiedTime = System.currentTimeMillis();
        mName = name;
        mType = FOLD_TYPE_USER;
    }

    public FoldData(long id, long lastedmodifyTime, long createTime, String name, int type) {
        mId = id;
        mLastModifiedTime = lastedmodifyTime;
        mCreatedTime = createTime;
        mName = name;
        mType = type;
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name, so the cursor
     * must already be positioned on a row whose projection includes all five columns.
     */
    public FoldData(Cursor c) {
        int n = c.getColumnIndex("_id");
        mId = c.getLong(n);

        n = c.getColumnIndex("last_update_time");
        mLastModifiedTime = c.getLong(n);

        n = c.getColumnIndex("create_time");
        mCreatedTime = c.getLong(n);

        n = c.getColumnIndex("name");
        mName = c.getString(n);

        n = c.getColumnIndex("type");
        mType = c.getInt(n);
    }

    /**
     * Throws NotePadException when context is null and returns "" when no name is stored. A
     * default-type folder named "sys-def-Untagged" gets the untagged label, and any other
     * default-type name gets Default_fold_name. A favorite-type folder maps four "sys-def-" names
     * to their labels, and any other name gets the favorites label. A user-type folder returns
     * mName unchanged, so type 1 with "sys-def-travel" shows the travel label, while type 2 with
     * that same name shows "sys-def-travel".
     */
    public String getFoldName(Context context) {
        if (context == null) {
            throw new NotePadException("context is null.");
        }

        if (mName == null) {
            return "";
        }

        if (mType == FOLD_TYPE_DEFAULT) {
            if (mName.equals("sys-def-Untagged")) {
                return context.getString(R.string.default_tag_name_untagged);
            } else {
                return context.getString(R.string.Default_fold_name);
            }
        } else if (mType == FOLD_TYPE_FAVORITE) {
            if (mName.equals("sys-def-work")) {
                return context.getString(R.string.default_tag_name_work);
            } else if (mName.equals("sys-def-life")) {
                return context.getString(R.string.default_tag_name_life);
            } else if (mName.equals("sys-def-personal")) {
                return context.getString(R.string.default_tag_name_personal);
            } else if (mName.equals("sys-def-travel")) {
                return context.getString(R.string.default_tag_name_travel);
            } else {
                return context.getString(R.string.OverFlowMenu_NoteList_MyFavorites);
            }
        }

        return mName;
    }

    /**
     * Debug text with the id, times and name; the type is not included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mid: ")
                .append(mId)
                .append(" createtime ")
                .append(mCreatedTime)
                .append(" modifiedTime ")
                .append(mLastModifiedTime)
                .append(" name ").append(mName);
        return sb.toString();
    }

    /**
     * Column values for an insert or update; "_id" is never put here, so the factories add it
     * themselves.
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("name", mName);
        v.put("create_time", mCreatedTime);
        v.put("last_update_time", mLastModifiedTime);
        v.put("type", mType);
        return v;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long createdTime) {
        this.mCreatedTime = createdTime;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Seed values for the default folder: id 1, both times set to now, the app name as the stored
     * name, type 0, and a fresh uuid prefix. Since getFoldName shows Default_fold_name for any
     * default-type name other than "sys-def-Untagged", the stored app name is not what the user
     * sees.
     */
    public static ContentValues createDefaultFold(Context c) {
        long now = System.currentTimeMillis();
        FoldData data = new FoldData(FoldData.DEFAULT_FOLD_ID, now, now,
                c.getString(R.string.App_Name), FoldData.FOLD_TYPE_DEFAULT);
        ContentValues values = data.toContentValues();
        values.put("_id", data.getId());
        values.put("uuid", NotesUtils.getUniqueAttachmentPrefix());
        return values;
    }

    /**
     * Same steps as createDefaultFold, but with id 2, type 1 and the favorites label as the name.
     * getFoldName shows the favorites label for this folder unless its name is one of the four
     * "sys-def-" names.
     */
    public static ContentValues createFavoriteFold(Context c) {
        long now = System.currentTimeMillis();
        FoldData data = new FoldData(FoldData.FAVORITE_FOLD_ID, now, now,
                c.getString(R.string.OverFlowMenu_NoteList_MyFavorites), FoldData.FOLD_TYPE_FAVORITE);
        ContentValues values = data.toContentValues();
        values.put("_id", data.getId());
        values.put("uuid", NotesUtils.getUniqueAttachmentPrefix());
        return values;
    }
}
