/*
 * Holds one note tag and converts it between the forms the app passes it through: a database
 * cursor row read by column position, ContentValues for writing back, a Parcel for passing between
 * components, and the Tags cloud payload built by getSyncData and read by the Tags constructor.
 * Most fields travel through every one of these paths, so a field added to one path usually needs
 * adding to the others. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Type values 0 and 1 mark built-in tags, whose stored names are keys that getTagName
 * swaps for localized strings. Colors are kept as strings and parsed on demand into tinted
 * drawables.
 */
package com.example.android.notepad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.cloud.Tags;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.util.Log;

/**
 * Tag object, each store one tag information
 */
public class TagData extends FoldData implements Parcelable {
    /**
     * Fold types share the single int type field with the tag types below: 0 marks the Untagged
     * tag (see createDefaultTag), 1 marks a built-in tag, and 2 marks a user tag, the same value
     * as TAG_TYPE_USER.
     */
    public static final int FOLD_TYPE_USER = 2;

    public static final int FOLD_TYPE_DEFAULT = 0;

    private static final String TAG = "TagData";

    /**
     * the tag type of system.
     */
    public static final int TAG_TYPE_SYSTEM = 1;
    public static final int TAG_TYPE_USER = 2;
    /**
     * These are the stored names of the built-in tags. They are keys, not display text, and
     * getTagName replaces them with localized strings when the tag's type is 0 or 1.
     */
    public static final String DEFAULT_TAG_NAME_WORK = "sys-def-work";
    public static final String DEFAULT_TAG_NAME_LIFE = "sys-def-life";
    public static final String DEFAULT_TAG_NAME_PERSONAL = "sys-def-personal";
    public static final String DEFAULT_TAG_NAME_TRAVEL = "sys-def-travel";
    public static final String DEFAULT_TAG_NAME_UNTAGGED = "sys-def-Untagged";

    public static final String DEFAULT_TAG_WORK_UUID = "18eb4e01$5bfd$42fd$8af5$3a6387aaa7f4";
    /**
     * getDefaultDrawable compares a tag's parsed color against the four built-in colors below to
     * pick a prebuilt drawable instead of tinting a generic one.
     */
    public static final String DEFAULT_TAG_WORK_COLOR = "#ffff5848";

    public static final String DEFAULT_TAG_LIFE_UUID = "226342d6$bda0$4c9b$87db$aa068e0b9dab";
    public static final String DEFAULT_TAG_LIFE_COLOR = "#ff2ed19f";

    public static final String DEFAULT_TAG_PERSONAL_UUID = "3d2ec7d5$c4ae$40bd$a9e2$abe3de3f6b10";
    public static final String DEFAULT_TAG_PERSONAL_COLOR = "#ff3ed8ff";

    public static final String DEFAULT_TAG_TRAVEL_UUID = "49c5f8ca$ee1b$4374$ac42$ea16de8817ea";
    public static final String DEFAULT_TAG_TRAVEL_COLOR = "#fffdb126";

    public static final String DEFAULT_TAG_UNTAGGED_UUID = "03141cec$4dc2$4fc7$b312$b7f83bf79db3";

    /**
     * Default color for a tag
     */
    public static final String DEFAULT_TAG_COLOR = "#FFFFFFFF";
    private boolean mIsDeleted;

    /**
     * New tags start dirty, so the name constructors and createDefaultTag write dirty as 1. Only
     * the cursor and Parcel constructors can set it to false.
     */
    private boolean mIsDirty = true;

    private String mUuid;

    private String mSortKey;

    /**
     * The largest int is kept as the order for tags built from a name alone, and for a tag built
     * from a null Parcel.
     */
    private int mUserOrder = Integer.MAX_VALUE;

    private String mExtendFields;

    private String mColor;

    private String mData1;
    private String mData2;
    private String mData3;
    private String mData4;
    private String mData5;
    private String mData6;
    private String mData7;
    private String mData8;
    private String mData9;
    private String mData10;

    private String mGuid;

    /**
     * Reads columns by fixed position, so the projection must place these columns: id, name, sort
     * key, created time, modified time, type, uuid, extend fields and delete flag at 0 to 8; user
     * order at 10; dirty at 11; data1 to data10 at 12 to 21; and guid at 22. Only color is looked
     * up by column name.
     */
    public TagData(Cursor cursor) {
        // build tag information according the current cursor
        setId(cursor.getLong(0));
        setLastModifiedTime(cursor.getLong(4));
        setCreatedTime(cursor.getLong(3));
        setName(cursor.getString(1));
        setType(cursor.getInt(5));

        mSortKey = cursor.getString(2);
        mUuid = cursor.getString(6);
        mExtendFields = cursor.getString(7);
        mColor = cursor.getString(cursor.getColumnIndex("color"));
        // Any nonzero value in the delete flag or dirty column counts as true.
        mIsDeleted = cursor.getInt(8) != 0;
        setDirty(cursor.getInt(11) != 0);
        mUserOrder = cursor.getInt(10);

        mData1 = cursor.getString(12);
        mData2 = cursor.getString(13);
        mData3 = cursor.getString(14);
        mData4 = cursor.getString(15);
        mData5 =cursor.getString(16);
        mData6 = cursor.getString(17);
        mData7 = cursor.getString(18);
        mData8 = cursor.getString(19);
        mData9 = cursor.getString(20);
        mData10 = cursor.getString(21);

        mGuid = cursor.getString(22);
    }

    /**
     * Builds a user tag with the default color, using the current time for both created and
     * modified times. Uuid, guid and sort key stay null.
     */
    public TagData(String name) {
        long currentTime = System.currentTimeMillis();
        setLastModifiedTime(currentTime);
        setCreatedTime(currentTime);
        setType(TAG_TYPE_USER);
        setName(name);
        mColor = DEFAULT_TAG_COLOR;
    }

    /**
     * Same as the name constructor, but the color and user order are given by the caller, and the
     * color may be null.
     */
    public TagData(String name, String color, int userOrder) {
        long currentTime = System.currentTimeMillis();
        setLastModifiedTime(currentTime);
        setCreatedTime(currentTime);
        setType(TAG_TYPE_USER);
        setName(name);
        setUserOrder(userOrder);
        mColor = color;
    }

    /**
     * build a parcel of information
     * should get the information according the reading order;
     * @param in Parcel
     */
    public TagData(Parcel in) {
        // A null Parcel yields a tag that has only the field defaults (dirty, largest user order)
        // rather than throwing an exception.
        if(in != null) {
            setId(in.readLong());
            setName(in.readString());
            setLastModifiedTime(in.readLong());
            setCreatedTime(in.readLong());
            setType(in.readInt());
            mGuid = in.readString();
            mExtendFields = in.readString();
            // Booleans travel as ints. Only exactly 1 reads as true, which matches the 1/0 that
            // writeToParcel writes.
            mIsDirty = in.readInt() == 1;
            mIsDeleted = in.readInt() == 1;
            mColor = in.readString();
            mUuid = in.readString();
            mUserOrder = in.readInt();
            mSortKey = in.readString();
            mData1 = in.readString();
            mData2 = in.readString();
            mData3 = in.readString();
            mData4 = in.readString();
            mData5 = in.readString();
            mData6 = in.readString();
            mData7 = in.readString();
            mData8 = in.readString();
            mData9 = in.readString();
            mData10 = in.readString();
        }

    }

    /**
     * TagData
     * @param content Tags
     */
    public TagData(Tags content) {
        // Copies the cloud payload's fields. Id, dirty and the delete flag are not read, so the
        // resulting tag has no id, stays dirty and is not marked deleted, whatever the payload
        // says.
        Tags.TagContent c = content.getContent();
        setExtendFields(c.getExtend_fields());
        setColor(c.getColor());
        setCreatedTime(c.getCreate_time());
        setLastModifiedTime(c.getLast_update_time());
        setUuid(c.getUuid());
        setType(c.getType());
        setUserOrder(c.getUser_order());
        setSortKey(c.getSort_key());
        setName(c.getName());
        setData1(c.getData1());
        setData2(c.getData2());
        setData3(c.getData3());
        setData4(c.getData4());
        setData5(c.getData5());
        setData6(c.getData6());
        setData7(c.getData7());
        setData8(c.getData8());
        setData9(c.getData9());
        setData10(c.getData10());
        setGuid(c.getGuid());
    }

    /**
     * Get the tag name according specific context
     * Because the default name is different in different language
     * @param context Context
     * @return name
     */
    public String getTagName(Context context) {
        // Throws NotePadException for a null context before any type check, so user tags also need
        // a non-null context.
        if (null == context) {
            throw new NotePadException("context is null.");
        }

        String name = getName();
        // Only types 0 and 1 get localized names. A user tag (type 2) literally named sys-def-work
        // is returned as stored, and a built-in tag whose name matches no key falls through to its
        // stored name.
        if (isDefaultTag()) {
            if (null == name) {
                return null;
            } else if (name.equals(DEFAULT_TAG_NAME_UNTAGGED)) {
                return context.getString(R.string.default_tag_name_untagged);
            } else if (name.equals(DEFAULT_TAG_NAME_WORK)) {
                return context.getString(R.string.default_tag_name_work);
            } else if (name.equals(DEFAULT_TAG_NAME_LIFE)) {
                return context.getString(R.string.default_tag_name_life);
            } else if (name.equals(DEFAULT_TAG_NAME_PERSONAL)) {
                return context.getString(R.string.default_tag_name_personal);
            } else if (name.equals(DEFAULT_TAG_NAME_TRAVEL)) {
                return context.getString(R.string.default_tag_name_travel);
            }
        }

        return name;
    }

    /**
     * Return whether this tag is created by system
     * @return true if it is
     */
    private boolean isDefaultTag() {
        // Type 0 (Untagged) and type 1 (system) both count as built in, and so does any negative
        // type.
        return getType() <= TAG_TYPE_SYSTEM;
    }

    @Override
    public String toString() {
        // When extend fields are present, the string prints their contents; otherwise it prints
        // false.
        StringBuffer buf = new StringBuffer();
        buf.append("mid: ").append(getId()).append(" createtime ")
           .append(getCreatedTime()).append(" modifiedTime ").append(getLastModifiedTime())
           .append(" name ").append(getName()).append(" color ").append(mColor)
           .append(" isDeleted ").append(isDeleted() ? " true " : " false ")
           .append(" isDirty ").append(isDirty() ? " true " : " false ")
           .append(" type ").append(getType())
           .append(" guid ").append(getGuid())
           .append(" hasExtendFields ").append(getExtendFields() != null ? mExtendFields : " false");
        return buf.toString();
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the parent's values and adds the tag columns. Null string fields are left
        // out entirely, so an update leaves those columns unchanged and an insert gets the column
        // default.
        ContentValues values = super.toContentValues();
        if (null != mUuid) {
            values.put("uuid", mUuid);
        }

        if (null != mExtendFields) {
            values.put("extend_fields", getExtendFields());
        }

        // delete_flag, user_order and dirty are always written; the two flags are written as 1 or
        // 0.
        values.put("delete_flag", isDeleted() ? 1 : 0);
        // A null color is stored as the default color, so the color column is always written.
        String color = mColor;
        if (null == mColor) {
            color = DEFAULT_TAG_COLOR;
        }
        values.put("color", color);
        values.put("user_order", mUserOrder);
        values.put("dirty", (isDirty() ? 1 : 0));
        if (null != mGuid) {
            values.put("guid", mGuid);
        }

        if (null != mData1) {
            values.put("data1", mData1);
        }

        if (null != mData2) {
            values.put("data2", mData2);
        }

        if (null != mData3) {
            values.put("data3", mData3);
        }

        if (null != mData4) {
            values.put("data4", mData4);
        }

        if (null != mData5) {
            values.put("data5", mData5);
        }

        if (null != mData6) {
            values.put("data6", mData6);
        }

        if (null != mData7) {
            values.put("data7", mData7);
        }

        if (null != mData8) {
            values.put("data8", mData8);
        }

        if (null != mData9) {
            values.put("data9", mData9);
        }

        if (null != mData10) {
            values.put("data10", mData10);
        }
        return values;
    }

    public String getGuid() {
        return mGuid;
    }

    public final void setGuid(String guid) {
        mGuid = guid;
    }

    public String getExtendFields() {
        return mExtendFields;
    }

    public final void setExtendFields(String extend_fields) {
        mExtendFields = extend_fields;
    }

    public int getUserOrder() {
        return mUserOrder;
    }

    public final void setUserOrder(int userOrder) {
        mUserOrder = userOrder;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

    public String getColor() {
        return mColor;
    }

    /**
     * return the color drawable according to the color string
     * @param context
     * Context
     * @return
     * drawable
     */
    public Drawable getColorDrawable(Context context) {
        // -1 serves as the "not parsed" marker. An exception from Color.parseColor is swallowed
        // and leaves the value at -1, so a malformed color shows the plain tag icon.
        int colorInt = -1;
        try {
            colorInt = parseColor();
        } catch (IllegalArgumentException e) {
        }

        Drawable colorDrawable;
        // #FFFFFFFF parses to 0xFFFFFFFF, which equals -1 as an int. So the default color takes
        // this branch, just as empty and unparsable colors do.
        if (colorInt == -1) {
            colorDrawable = context.getDrawable(R.drawable.ic_notepad_tag);
        } else {
            colorDrawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
            // mutate gives this drawable its own state, so setTint does not tint other drawables
            // loaded from the same resource.
            colorDrawable = colorDrawable.mutate();
            colorDrawable.setTint(colorInt);
        }
        return colorDrawable;
    }

    /**
     * return the color drawable according to the given color string
     * @param context
     * Context
     * @param color
     * color string
     * @return
     * drawable
     */
    public Drawable getColorDrawable(Context context, String color) {
        // Behaves like the other overload, but parses the given string instead of this tag's
        // color.
        int colorInt = -1;
        try {
            colorInt = parseColor(color);
        } catch (IllegalArgumentException e) {
            colorInt = -1;
        }

        Drawable colorDrawable;
        if (colorInt == -1) {
            colorDrawable = context.getDrawable(R.drawable.ic_notepad_tag);
        } else {
            colorDrawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
            colorDrawable = colorDrawable.mutate();
            colorDrawable.setTint(colorInt);
        }
        return colorDrawable;
    }

    /**
     * return the color drawable according to the color string
     * @param context
     * Context
     * @return
     * drawable
     */
    public Drawable getHomeColorDrawable(Context context) {
        int colorInt = -1;
        try {
            colorInt = parseColor();
        } catch (IllegalArgumentException e) {
        }

        // Unlike getColorDrawable, there is no fallback icon here: null is returned for an empty,
        // unparsable or -1 color, so callers must handle null.
        Drawable colorDrawable = null;
        if (colorInt != -1) {
            colorDrawable = context.getDrawable(R.drawable.ic_notepad_tag_grid);
            colorDrawable = colorDrawable.mutate();
            colorDrawable.setTint(colorInt);
        }
        return colorDrawable;
    }

    public Drawable getDefaultDrawable(Context context) {
        // A null context returns null rather than throwing.
        if (context == null) return null;
        int colorInt = -1;
        try {
            colorInt = parseColor();
        } catch (IllegalArgumentException e) {
            // Logs the failure and carries on with -1, which selects btn_untag1.
            Log.w(TAG, "getDefaultDrawable parse color error:" + e.getMessage());
        }

        Drawable drawable = null;
        if (colorInt == -1) {
            drawable = context.getResources().getDrawable(R.drawable.btn_untag1);
        } else if (colorInt == Color.parseColor(DEFAULT_TAG_WORK_COLOR)) {
            drawable = context.getResources().getDrawable(R.drawable.btn_tag_red);
        } else if (colorInt == Color.parseColor(DEFAULT_TAG_LIFE_COLOR)) {
            drawable = context.getResources().getDrawable(R.drawable.btn_tag_green);
        } else if (colorInt == Color.parseColor(DEFAULT_TAG_PERSONAL_COLOR)) {
            drawable = context.getResources().getDrawable(R.drawable.btn_tag_blue);
        } else if (colorInt == Color.parseColor(DEFAULT_TAG_TRAVEL_COLOR)) {
            drawable = context.getResources().getDrawable(R.drawable.btn_tag_yellow);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_notepad_tag_add);
            drawable = drawable.mutate();
            drawable.setTint(colorInt);
        }

        return drawable;
    }

    /**
     * parse the color string to an integer
     *
     * @param colorStr
     * @return
     * the color according to the colorStr, -1 means can not parse.
     */
    private int parseColor(String colorStr) throws IllegalArgumentException {
        // Accepts three forms. A 0x-prefixed hex string is rewritten to # form, so 0xff2ed19f
        // becomes #ff2ed19f. A #-prefixed hex string is parsed directly. A plain decimal int such
        // as -123456 is parsed as a number. Null or empty input returns -1.
        int colorInt = -1;
        if (TextUtils.isEmpty(colorStr)) {
            return colorInt;
        }
        if (colorStr.startsWith("0x")) {
            colorStr = colorStr.replaceFirst("0x", "#");
            // Color.parseColor throws IllegalArgumentException on a malformed hex string. That
            // exception is not caught here; it reaches the caller, and every caller shown catches
            // it.
            colorInt = Color.parseColor(colorStr);
        } else if (colorStr.startsWith("#")) {
            colorInt = Color.parseColor(colorStr);
        } else {
            try {
                colorInt = Integer.parseInt(colorStr);
            } catch (NumberFormatException e) {
                // A malformed decimal string is only logged, and the result stays -1.
                Log.e(TAG, e.getMessage());
            }
        }
        return colorInt;
    }

    /**
     * parse the color string to an integer
     *
     * @return
     * the color according to the color, -1 means can not parse.
     */
    private int parseColor() throws IllegalArgumentException {
        // Applies the same logic as parseColor(String) to getColor(), so keep the two methods in
        // step when changing either.
        String colorStr = getColor();
        int colorInt = -1;
        if (TextUtils.isEmpty(colorStr)) {
            return colorInt;
        }
        if (colorStr.startsWith("0x")) {
            colorStr = colorStr.replaceFirst("0x", "#");
            colorInt = Color.parseColor(colorStr);
        } else if (colorStr.startsWith("#")) {
            colorInt = Color.parseColor(colorStr);
        } else {
            try {
                colorInt = Integer.parseInt(colorStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return colorInt;
    }
    public final void setColor(String color) {
        mColor = color;
    }

    public String getUuid() {
        return mUuid;
    }

    public final void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getData1() {
        return mData1;
    }

    public final void setData1(String data1) {
        mData1 = data1;
    }

    public String getData2() {
        return mData2;
    }

    public final void setData2(String data2) {
        mData2 = data2;
    }

    public String getData3() {
        return mData3;
    }

    public final void setData3(String data3) {
        mData3 = data3;
    }

    public String getData4() {
        return mData4;
    }

    public final void setData4(String data4) {
        mData4 = data4;
    }

    public String getData5() {
        return mData5;
    }

    public final void setData5(String data5) {
        mData5 = data5;
    }

    public String getData6() {
        return mData6;
    }

    public final void setData6(String data6) {
        mData6 = data6;
    }

    public String getData7() {
        return mData7;
    }

    public final void setData7(String data7) {
        mData7 = data7;
    }

    public String getData8() {
        return mData8;
    }

    public final void setData8(String data8) {
        mData8 = data8;
    }

    public String getData9() {
        return mData9;
    }

    public final void setData9(String data9) {
        mData9 = data9;
    }

    public String getData10() {
        return mData10;
    }

    public final void setData10(String data10) {
        mData10 = data10;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public final void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }
    public boolean isDirty() {
        return mIsDirty;
    }

    public final void setDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }

    /**
     * build a tags with the data
     * @return Tags
     */
    public Tags getSyncData() {
        // Builds the cloud payload with a fixed version string. The delete flag travels as 1 or 0,
        // while id and dirty are not sent.
        Tags tags = new Tags();
        Tags.TagContent content = new Tags.TagContent();
        content.setVersion("8");
        content.setExtend_fields(getExtendFields());
        content.setName(getName());
        content.setColor(mColor);
        content.setUser_order(mUserOrder);
        content.setCreate_time(getCreatedTime());
        content.setSort_key(getSortKey());
        content.setUuid(getUuid());
        content.setType(getType());
        content.setLast_update_time(getLastModifiedTime());
        content.setData1(getData1());
        content.setData2(getData2());
        content.setData3(getData3());
        content.setData4(getData4());
        content.setData5(getData5());
        content.setData6(getData6());
        content.setData7(getData7());
        content.setData8(getData8());
        content.setData9(getData9());
        content.setData10(getData10());
        content.setGuid(getGuid());
        content.setDelete_flag(isDeleted() ? 1 : 0);
        tags.setContent(content);
        return tags;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only type and name, so two tags with different ids or colors but the same
        // name and type are equal. hashCode uses the same two fields so the two methods stay
        // consistent.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TagData tagItem = (TagData) o;

        if (getType() != tagItem.getType()) {
            return false;
        }
        return getName() == null ? tagItem.getName() == null : getName().equals(tagItem.getName());
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Example: a null name with type 2 gives 31 * 0 + 2 = 2.
        result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + getType();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(dest != null) {
            // The write order must match the Parcel constructor's read order field for field.
            // Inserting a field here without the same change there shifts every later read. A null
            // dest writes nothing.
            dest.writeLong((getId()));
            dest.writeString(getName());
            dest.writeLong(getLastModifiedTime());
            dest.writeLong(getCreatedTime());
            dest.writeInt(getType());
            dest.writeString(mGuid);
            dest.writeString(mExtendFields);
            dest.writeInt(mIsDirty ? 1 : 0);
            dest.writeInt(mIsDeleted ? 1 : 0);
            dest.writeString(mColor);
            dest.writeString(mUuid);
            dest.writeInt(mUserOrder);
            dest.writeString(mSortKey);
            dest.writeString(mData1);
            dest.writeString(mData2);
            dest.writeString(mData3);
            dest.writeString(mData4);
            dest.writeString(mData5);
            dest.writeString(mData6);
            dest.writeString(mData7);
            dest.writeString(mData8);
            dest.writeString(mData9);
            dest.writeString(mData10);
        }
    }

    /**
     * The platform uses this to rebuild TagData from a Parcel, through the Parcel constructor.
     */
    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel source) {
            return new TagData(source);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };

    /**
     * Builds the row for a built-in tag: type 1, or type 0 when the name is the Untagged key. The
     * name must be non-null, since name.equals is called on it.
     */
    public static ContentValues createDefaultTag(String name, String color, int userOrder) {
        TagData tag = new TagData(name);
        tag.setType(TAG_TYPE_SYSTEM);
        tag.setUserOrder(userOrder);
        if (name.equals(DEFAULT_TAG_NAME_UNTAGGED)) {
            tag.setType(FOLD_TYPE_DEFAULT);
        }
        ContentValues vals = tag.toContentValues();
        // The given color replaces the default color that toContentValues put, even when the given
        // color is null. Dirty is written as 1 because the name constructor leaves it true.
        vals.put("color", color);
        return vals;
    }
}
