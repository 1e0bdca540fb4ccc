package com.example.android.notepad.data;

import android.content.Context;
import android.database.Cursor;
import android.os.FileUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.cloud.Notes;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class defines the Note object implementing the Noteable interface. This object is used to present
 * a note to the other components like UI and DB
 * Step 1: NoteData object contains getting and setting functions and needs to be processed externally.
 * Step 2: NoteData object supports parcel and implements functions like writeToParcel
 *
 */
public class NoteData implements Noteable {
    public static final String TAG = "NoteData";
    private long mId;
    private CharSequence mTitle;
    private CharSequence mContent;
    private long mLastModifiedTime;
    private long mCreatedTime;
    private boolean mIsFavorite;
    private boolean mHasAttachment;
    /**
     * Selection is UI state only and is not written to the parcel or copied by syncFrom.
     */
    private boolean mIsSelected = false;
    private boolean mIsNeedReminder = false;
    private CharSequence mAttachmentPrefix;
    private String relatedReminder;
    @Deprecated
    private long mFoldId;
    private boolean isLunar;
    private boolean isDeleted;
    private boolean isDirty;
    private boolean mHasTodo;
    private String mFirstAttachName;
    private String mUnstructData;
    private String mExtendFields;
    private String mHtmlContent;
    private String data1;

    //tag_id
    private String tagId;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data6;
    private String data7;
    private String data8;
    private String data9;
    private String data10;
    private String guid;
    private String unstructUuid;

    /**
     *  This is the Noteable object default constructor, the id is set to -1
     */
    public NoteData() {
        // -1 marks a note that has no id yet.
        mId = -1;
    }

    /**
     *  This is the Noteable object constructor with id
     * @param id  the id of the note
     */
    public NoteData(long id) {
        mId = id;
    }

    /**
     * This is NoteData object construct method with cursor
     * @param cursor The cursor is all the data of the item will be read from the DB
     *
     */
    public NoteData(Cursor cursor) {
        // Column indexes follow the query projection used to build this cursor, and they are not
        // in field order; for example, the tag id is column 28 and the dirty flag is column 10.
        // Changing the projection needs the same change here.
        mId = cursor.getInt(0);
        setLastModifiedTime(cursor.getLong(4));
        setCreatedTime(cursor.getLong(3));
        setTitle(cursor.getString(1));
        setContent(cursor.getString(2));
        setFavorite(cursor.getInt(5) != 0);
        setHasAttachment(cursor.getInt(6) != 0);
        setAttachmentPrefix(cursor.getString(7));
        setRelatedReminder(cursor.getString(8));
        setFoldId(cursor.getLong(9));
        setHasTodo(cursor.getInt(17) != 0);
        setTagId(cursor.getString(28));
        setUnstructData(cursor.getString(11));
        setFirstAttachName(cursor.getString(12));
        setExtendFields(cursor.getString(16));
        setLunar(cursor.getInt(13) != 0);
        setHtmlContent(cursor.getString(14));
        setDirty(cursor.getInt(10) != 0);
        setDeleteFlag(cursor.getInt(15) != 0);
        setData1(cursor.getString(18));
        setData2(cursor.getString(19));
        setData3(cursor.getString(20));
        setData4(cursor.getString(21));
        setData5(cursor.getString(22));
        setData6(cursor.getString(23));
        setData7(cursor.getString(24));
        setData8(cursor.getString(25));
        setData9(cursor.getString(26));
        setData10(cursor.getString(27));
        setGuid(cursor.getString(29));
        // Only the value 1 sets the reminder flag, unlike the other flags, where any non-zero
        // value counts as true.
        setNeedRminder(cursor.getInt(30) == 1);
        setUnstructUuid(cursor.getString(31));
    }

    /**
     * This is Parcel construct method, the fields are read from the parcel
     * in the order they were written by writeToParcel
     *
     * @param in the parcel to read from
     */
    public NoteData(Parcel in) {
        // Reads must stay in exactly the order writeToParcel writes. Any field added, removed or
        // moved must change both methods together, or every later field is read shifted.
        mId = in.readLong();
        mLastModifiedTime = in.readLong();
        mCreatedTime = in.readLong();
        mTitle = in.readString();
        mContent = in.readString();
        mIsFavorite = (in.readInt() != 0);
        mHasAttachment = (in.readInt() != 0);
        mAttachmentPrefix = in.readString();
        relatedReminder = in.readString();
        mFoldId = in.readLong();
        mIsNeedReminder = in.readInt() != 0;
        tagId = in.readString();
        mHasTodo = (in.readInt() != 0);
        mFirstAttachName = in.readString();
        isLunar = (in.readInt() != 0);
        isDeleted = (in.readInt() != 0);
        isDirty = (in.readInt() != 0);
        mUnstructData = in.readString();
        mExtendFields = in.readString();
        mHtmlContent = in.readString();
        data1 = in.readString();
        data2 = in.readString();
        data3 = in.readString();
        data4 = in.readString();
        data5 = in.readString();
        data6 = in.readString();
        data7 = in.readString();
        data8 = in.readString();
        data9 = in.readString();
        data10 = in.readString();
        guid = in.readString();
        unstructUuid = in.readString();
    }

    /**
     * This is NoteData construct method with cloudNote
     * @param syncDataObject the cloud note to read the content from
     */
    public NoteData(Notes syncDataObject) {
        // The id stays 0, the default, and the dirty and delete flags stay false, since the cloud
        // content gives none of them here. The reminder link is cleared and the reminder flag is
        // off.
        Notes.NotesContent content = syncDataObject.getContent();
        setData1(content.getData1());
        setData2(content.getData2());
        setData3(content.getData3());
        setData4(content.getData4());
        setData5(content.getData5());
        setData6(content.getData6());
        setData7(content.getData7());
        setData8(content.getData8());
        setData9(content.getData9());
        setData10(content.getData10());
        setTitle(content.getTitle());
        setUnstructData(content.getUnstructure());
        setTagId(content.getTag_id());
        setFoldId(content.getFold_id());
        setRelatedReminder(null);
        setLunar(content.getIs_lunar() != 0);
        setLastModifiedTime(content.getModified());
        setHtmlContent(content.getHtml_content());
        setHasTodo(content.getHas_todo() != 0);
        setHasAttachment(content.getHas_attachment() != 0);
        setFirstAttachName(content.getFirst_attach_name());
        setFavorite(content.getFavorite() != 0);
        setExtendFields(content.getExtend_fields());
        setAttachmentPrefix(content.getPrefix_uuid());
        setCreatedTime(content.getCreated());
        setContent(content.getContent());
        setNeedRminder(false);
        setUnstructUuid(content.getUnstruct_uuid());
    }

    /**
     * Get id
     *
     * @return the note id
     */
    @Override
    public long getId() {
        return mId;
    }

    /**
     * Get the last modified time
     *
     * @return last modified time;
     */
    @Override
    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    /**
     * Set the last modified time
     *
     * @param lastModifiedTime The time value need set to the NoteData object
     */
    @Override
    public final void setLastModifiedTime(long lastModifiedTime) {
        mLastModifiedTime = lastModifiedTime;
    }

    /**
     * Get the create time
     *
     * @return created time
     */
    @Override
    public long getCreatedTime() {
        return mCreatedTime;
    }

    /**
     * Set the created time
     *
     * @param createdTime the time to set
     */
    @Override
    public final void setCreatedTime(long createdTime) {
        mCreatedTime = createdTime;
    }

    /**
     * Get the title of the note
     *
     * @return the title
     */
    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * Set the title to NoteData object
     *
     * @param title NoteData title need to set
     */
    @Override
    public final void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * get content to string
     *
     * @return the content of note
     */
    @Override
    public CharSequence getContent() {
        return mContent;
    }

    /**
     * Set the content of the note
     *
     * @param content the content of the note need set
     */
    @Override
    public final void setContent(CharSequence content) {
        mContent = content;
    }

    /**
     * Is the note favorite
     * @return true if the note favorite or not
     */
    @Override
    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * Set the note favorite
     * @param isFavorite true if the note favor  false if not
     */
    @Override
    public final void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    /**
     * has attachment
     *
     * @return true if the note has attachment.
     */
    @Override
    public boolean isHasAttachment() {
        return mHasAttachment;
    }

    /**
     * Set the attach
     * @param hasAttachment true if the note has attachment or not
     */
    @Override
    public final void setHasAttachment(boolean hasAttachment) {
        mHasAttachment = hasAttachment;
    }

    /**
     * Set whether is selected
     *
     * @param isSelected true if the item selected.
     */
    @Override
    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Get whether is selected
     *
     * @return return selected valuse.true means selected.
     */
    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Sync the data with the note.
     *
     * @param note Note object need to sync data with the NoteData object
     */
    @Override
    public void syncFrom(Noteable note) {
        if (note != null) {
            setContent(note.getContent());
            setCreatedTime(note.getCreatedTime());
            setFavorite(note.isFavorite());
            setHasAttachment(note.isHasAttachment());
            setLastModifiedTime(note.getLastModifiedTime());
            setTitle(note.getTitle());
            setAttachmentPrefix(note.getAttachmentPrefix());
            setRelatedReminder(note.getRelatedReminder());
            setFoldId(note.getFoldId());
            setNeedRminder(note.isNeedReminder());
            setTagId(note.getTagId());
            setHasTodo(note.isHasTodo());
            setFirstAttachName(note.getFirstAttachName());
            setLunar(note.isLunar());
            setDeleteFlag(note.getDeleteFlag());
            setDirty(note.getDirty());
            // This fills the source note's unstruct data on the source note itself, so syncFrom
            // also changes its argument. The source's initUnstrucData returns the JSON, and the
            // setter below reads the source's getter; whether these match depends on the source's
            // own implementation.
            if (TextUtils.isEmpty(note.getUnstructData())) {
                note.initUnstrucData();
            }
            setUnstructData(note.getUnstructData());
            setExtendFields(note.getExtendFields());
            setHtmlContent(note.getHtmlContent());
            setData1(note.getData1());
            setData2(note.getData2());
            setData3(note.getData3());
            setData4(note.getData4());
            setData5(note.getData5());
            setData6(note.getData6());
            setData7(note.getData7());
            setData8(note.getData8());
            setData9(note.getData9());
            setData10(note.getData10());
            setGuid(note.getGuid());
            setUnstructUuid(note.getUnstructUuid());
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return 0 Represent that no such special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor field by field. CharSequence fields
        // are written as plain strings, so span styling is lost across the parcel.
        out.writeLong(mId);
        out.writeLong(mLastModifiedTime);
        out.writeLong(mCreatedTime);
        out.writeString(mTitle == null ? null : mTitle.toString());
        out.writeString(mContent == null ? null : mContent.toString());
        out.writeInt(mIsFavorite ? 1 : 0);
        out.writeInt(mHasAttachment ? 1 : 0);
        out.writeString(mAttachmentPrefix == null ? null : mAttachmentPrefix.toString());
        out.writeString(relatedReminder);
        out.writeLong(mFoldId);
        out.writeInt(this.mIsNeedReminder ? 1 : 0);
        out.writeString(tagId);
        out.writeInt(this.mHasTodo ? 1 : 0);
        out.writeString(mFirstAttachName);
        out.writeInt(isLunar ? 1 : 0);
        out.writeInt(isDeleted ? 1 : 0);
        out.writeInt(isDirty ? 1 : 0);
        out.writeString(mUnstructData == null ? null : mUnstructData);
        out.writeString(mExtendFields == null ? null : mExtendFields);
        out.writeString(mHtmlContent == null ? null : mHtmlContent);
        out.writeString(data1 == null ? null : data1);
        out.writeString(data2 == null ? null : data2);
        out.writeString(data3 == null ? null : data3);
        out.writeString(data4 == null ? null : data4);
        out.writeString(data5 == null ? null : data5);
        out.writeString(data6 == null ? null : data6);
        out.writeString(data7 == null ? null : data7);
        out.writeString(data8 == null ? null : data8);
        out.writeString(data9 == null ? null : data9);
        out.writeString(data10 == null ? null : data10);
        out.writeString(guid == null ? null : guid);
        out.writeString(unstructUuid == null ? null : unstructUuid);
    }

    /**
     * This is used to return NoteData object to the outside.
     * The function is used for creating the NoteData object's method.
     */
    public static final Parcelable.Creator<Noteable> CREATOR =
            new Parcelable.Creator<Noteable>() {
                /**
                 * return a NoteData object created from the parcel to the outside
                 *
                 * @param in the parcel to create a new NoteData object from
                 * @return NoteData object.
                 */
                @Override
                public Noteable createFromParcel(Parcel in) {
                    // The creator is typed as Noteable, so unparceled objects are always NoteData.
                    return new NoteData(in);
                }

                /**
                 * Return a NoteData object.An Array Creator.
                 * @param size create size
                 * @return NoteData object in Array
                 */
                @Override
                public Noteable[] newArray(int size) {
                    return new Noteable[size];
                }
            };

    /**
     * Return a string represent the Noteobjects properties.
     *
     * @return will return a string represent the properties and value of the NoteData
     */
    @Override
    public String toString() {
        // This is used for logging; the content and HTML are left out, while the title is
        // included.
        StringBuffer sBuffer = new StringBuffer();
        return sBuffer.append("mid: ").append(mId).append(" createtime ").append(mCreatedTime)
                .append(" modifiedTime ").append(mLastModifiedTime)
                .append(" title ").append(mTitle).append(" hasAttachment ").append(mHasAttachment)
                .append(" isFavorite ").append(mIsFavorite)
                .append(" mAttachmentPrefix ").append(mAttachmentPrefix)
                .append(" relatedReminder ").append(relatedReminder).append(" foldid :")
                .append(mFoldId).append(" mHasTodo: ").append(mHasTodo).append(" isLunar: ")
                .append(isLunar).append(" iseleted: ").append(isDeleted)
                .append(" isDirty: ").append(isDirty)
                .append(" mIsNeedReminder :").append(mIsNeedReminder)
                .append(" guid: ").append(guid).append(" unstruct data uuid: ").append(unstructUuid)
                .append(" mExtendFields: ").append(mExtendFields)
                .append("tagid:" + tagId)
                .toString();
    }

    /**
     * Get The AttachmentPrefix of the Note
     * @return the AttachmentPrefix
     */
    @Override
    public CharSequence getAttachmentPrefix() {
        return mAttachmentPrefix;
    }

    /**
     * Set AttachmentPrefix
     * @param prefix  the prefix of the attachment.
     */
    @Override
    public final void setAttachmentPrefix(CharSequence prefix) {
        mAttachmentPrefix = prefix;
    }

    /**
     * Get related reminder info
     * @return String type related reminder info
     */
    @Override
    public String getRelatedReminder() {
        return relatedReminder;
    }

    /**
     * Set related reminder to the note
     * @param id String type reminder info
     */
    @Override
    public final void setRelatedReminder(String id) {
        this.relatedReminder = id;
    }

    /**
     * Get the Note's folder id.
     * @return The Note's folder id.
     */
    @Override
    @Deprecated
    public long getFoldId() {
        return mFoldId;
    }

    /**
     * Set the Note's folder id.
     * @param foldId The Note's folder id
     */
    @Override
    @Deprecated
    public final void setFoldId(long foldId) {
        mFoldId = foldId;
    }

    /**
     * Get whether the note is need reminder or not
     *
     * @return mIsNeedReminder the flag which is need reminder or not
     */
    @Override
    public boolean isNeedReminder() {
        return mIsNeedReminder;
    }

    /**
     * Set whether the note is need remind
     *
     * @param isNeedReminder the flag which is need reminder or not
     */
    @Override
    public final void setNeedRminder(boolean isNeedReminder) {
        mIsNeedReminder = isNeedReminder;
    }

    /**
     * Set the note has todo
     *
     * @param hasTodo the flag to know the note has to do part or not
     */
    @Override
    public final void setHasTodo(boolean hasTodo) {
        mHasTodo = hasTodo;
    }

    /**
     * Get the note has to do or not
     *
     * @return true or false, means the note has a todo part
     */
    @Override
    public boolean isHasTodo() {
        return mHasTodo;
    }

    /**
     * Set the first attachment name of the note
     *
     * @param name The first attachment name of the note
     */
    @Override
    public final void setFirstAttachName(String name) {
        mFirstAttachName = name;
    }

    /**
     * Get the First attachment name of the note
     *
     * @return String mFirstAttachName
     */
    @Override
    public String getFirstAttachName() {
        return mFirstAttachName;
    }

    /**
     * Get the note is lunar or not
     *
     * @return isLunar boolean value
     */
    @Override
    public boolean isLunar() {
        return isLunar;
    }

    /**
     * Set the note to lunar or not
     *
     * @param lunar true or false to check whether the note is lunar
     */
    @Override
    public final void setLunar(boolean lunar) {
        this.isLunar = lunar;
    }

    /**
     * Get the delete flag of the note
     *
     * @return get the delete flag means the note is delet or not
     */
    @Override
    public boolean getDeleteFlag() {
        return isDeleted;
    }

    /**
     * Set the delete flag of the note
     *
     * @param deleteFlag the delete flag.
     */
    @Override
    public final void setDeleteFlag(boolean deleteFlag) {
        this.isDeleted = deleteFlag;
    }

    /**
     * Get the dirty flag of the note
     *
     * @return dirty flag
     */
    @Override
    public boolean getDirty() {
        return isDirty;
    }

    /**
     * Set dirty flag of the note
     *
     * @param dirty dirty flag
     */
    @Override
    public final void setDirty(boolean dirty) {
        this.isDirty = dirty;
    }

    /**
     * Get the unstruct data
     *
     * @return unstruct data
     */
    @Override
    public String getUnstructData() {
        return mUnstructData;
    }

    /**
     * Set unstruct data
     *
     * @param unstructData unstruct data
     */
    @Override
    public final void setUnstructData(String unstructData) {
        this.mUnstructData = unstructData;
    }

    /**
     * get note extend fields
     *
     * @return extend fields
     */
    @Override
    public String getExtendFields() {
        return mExtendFields;
    }

    /**
     * set note extend fields
     *
     * @param extendFields extend fields
     */
    @Override
    public final void setExtendFields(String extendFields) {
        this.mExtendFields = extendFields;
    }

    /**
     * get note html content
     *
     * @return html content
     */
    @Override
    public String getHtmlContent() {
        return mHtmlContent;
    }

    /**
     * set note html content
     *
     * @param htmlContent html content
     */
    @Override
    public final void setHtmlContent(String htmlContent) {
        this.mHtmlContent = htmlContent;
    }

    /**
     * Get the data1 of the note
     *
     * @return data1
     */
    @Override
    public String getData1() {
        return data1;
    }

    /**
     * Set data1
     *
     * @param data1 data1
     */
    @Override
    public final void setData1(String data1) {
        this.data1 = data1;
    }

    /**
     * Get the data2 of the note
     *
     * @return data2
     */
    @Override
    public String getData2() {
        return data2;
    }

    /**
     * Set data2
     *
     * @param data2 data2
     */
    @Override
    public final void setData2(String data2) {
        this.data2 = data2;
    }

    /**
     * Get the data3 of the note
     *
     * @return data3
     */
    @Override
    public String getData3() {
        return data3;
    }

    /**
     * Set data3
     *
     * @param data3 data3
     */
    @Override
    public final void setData3(String data3) {
        this.data3 = data3;
    }

    /**
     * Get the data4 of the note
     *
     * @return data4
     */
    @Override
    public String getData4() {
        return data4;
    }

    /**
     * Set data4
     *
     * @param data4 data4
     */
    @Override
    public final void setData4(String data4) {
        this.data4 = data4;
    }

    /**
     * Get the data5 of the note
     *
     * @return data5
     */
    @Override
    public String getData5() {
        return data5;
    }

    /**
     * Set data5
     *
     * @param data5 data5
     */
    @Override
    public final void setData5(String data5) {
        this.data5 = data5;
    }
    /**
     * Get the data6 of the note
     *
     * @return data6
     */
    @Override
    public String getData6() {
        return data6;
    }

    /**
     * Set data6
     *
     * @param data6 data6
     */
    @Override
    public final void setData6(String data6) {
        this.data6 = data6;
    }

    /**
     * Get the data7 of the note
     *
     * @return data7
     */
    @Override
    public String getData7() {
        return data7;
    }

    /**
     * Set data7
     *
     * @param data7 data7
     */
    @Override
    public final void setData7(String data7) {
        this.data7 = data7;
    }

    /**
     * Get the data8 of the note
     *
     * @return data8
     */
    @Override
    public String getData8() {
        return data8;
    }

    /**
     * Set data8
     *
     * @param data8 data8
     */
    @Override
    public final void setData8(String data8) {
        this.data8 = data8;
    }

    /**
     * Get the data9 of the note
     *
     * @return data9
     */
    @Override
    public String getData9() {
        return data9;
    }

    /**
     * Set data9
     *
     * @param data9 data9
     */
    @Override
    public final void setData9(String data9) {
        this.data9 = data9;
    }

    /**
     * Get the data10 of the note
     *
     * @return data10
     */
    @Override
    public String getData10() {
        return data10;
    }

    /**
     * Set data10
     *
     * @param data10 data10
     */
    @Override
    public final void setData10(String data10) {
        this.data10 = data10;
    }

    /**
     * Get the tag id of the note
     *
     * @return tagId
     */
    @Override
    public String getTagId() {
        return tagId;
    }

    /**
     * Set tag id
     *
     * @param tagId tagId
     */
    @Override
    public final void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Set guid of the note
     *
     * @param guid guid
     */
    @Override
    public final void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Get guid
     *
     * @return guid
     */
    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * Get unstruct uuid of the note
     *
     * @return unstruct uuid
     */
    @Override
    public String getUnstructUuid() {
        return unstructUuid;
    }

    /**
     * Set the unstruct uuid of the note
     *
     * @param unstructUuid uunstruct uuid
     */
    @Override
    public final void setUnstructUuid(String unstructUuid) {
        this.unstructUuid = unstructUuid;
    }

    /**
     * Serialize sync json string
     *
     * @param context android application context
     * @return the json string
     */
    @Override
    public String getSyncData(Context context) {
        // A note with null content produces no sync payload, and no files are copied.
        if (mContent == null) {
            return null;
        }

        // This step copies every attachment in the image dir to the sync upload dir and attaches
        // the file list. It must run before the content is built so the uploaded files match the
        // list; a failed copy is only logged and does not stop the sync.
        Notes syncDataObject = initUnstrucData(context);

        Notes.NotesContent cloudNote = new Notes.NotesContent();

        // Version of the sync payload format written to the cloud, sent as a string.
        cloudNote.setVersion("8");

        cloudNote.setContent(mContent != null ? mContent.toString() : null);
        cloudNote.setCreated(mCreatedTime);
        cloudNote.setTitle(mTitle != null ? mTitle.toString() : null);
        cloudNote.setModified(mLastModifiedTime);
        cloudNote.setFavorite(mIsFavorite ? 1 : 0);
        cloudNote.setHas_attachment(mHasAttachment ? 1 : 0);
        cloudNote.setPrefix_uuid(mAttachmentPrefix != null ? mAttachmentPrefix.toString() : null);
        cloudNote.setFold_id(mFoldId);
        cloudNote.setTag_id(tagId);
        // The unstructure field is recomputed from the current content rather than taken from
        // mUnstructData, so it follows the attachments now in the content. It is null when there
        // are none.
        cloudNote.setUnstructure(initUnstrucData());
        cloudNote.setFirst_attach_name(mFirstAttachName);
        cloudNote.setIs_lunar(isLunar ? 1 : 0);
        cloudNote.setHtml_content(mHtmlContent);
        cloudNote.setHas_todo(isHasTodo() ? 1 : 0);
        cloudNote.setExtend_fields(mExtendFields);
        cloudNote.setData1(data1);
        cloudNote.setData2(data2);
        cloudNote.setData3(data3);
        cloudNote.setData4(data4);
        cloudNote.setData5(data5);
        cloudNote.setData6(data6);
        cloudNote.setData7(data7);
        cloudNote.setData8(data8);
        cloudNote.setData9(data9);
        cloudNote.setData10(data10);
        cloudNote.setUnstruct_uuid(unstructUuid);
        cloudNote.setDelete_flag(isDeleted ? 1 : 0);

        syncDataObject.setContent(cloudNote);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(syncDataObject);
    }

    /**
     * Init unstructcontent from json file
     *
     * @return the json string
     */
    @Override
    public String initUnstrucData() {
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();

        // Null here means there is nothing to store, both when the content is null and when it has
        // no attachments.
        if (unstructArrayList == null || unstructArrayList.size() == 0) {
            Log.d(TAG, "initUnstrucData unstructArrayList null or empty size.");
            return null;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(unstructArrayList);
    }

    /**
     * get the unstruct data from the note json string
     *
     * @param mUnstructJson the json string of unstruct
     * @return the unstruct list
     */
    @Override
    public List<Notes.Unstruct> getUnstructFromJson(String mUnstructJson) {
        // A null JSON gives null, not an empty list. Callers must check for null before they
        // iterate.
        if (mUnstructJson == null) {
            return null;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Type listType = new TypeToken<List<Notes.Unstruct>>() {
        }.getType();
        // Gson returns null for empty JSON input, so an empty string also ends in the warning and
        // a null result.
        List<Notes.Unstruct> res = gson.fromJson(mUnstructJson, listType);
        if (res != null) {
            return res;
        }

        Log.w(TAG, "getUnstructFromJson failed ");
        return null;
    }

    /**
     * Builds one Unstruct (name and MD5 hash) per attachment element in the content, in content
     * order. It returns null when the content is null, and an empty list when the content has no
     * attachments.
     */
    private ArrayList<Notes.Unstruct> getUnstructObj() {
        if (mContent == null) {
            Log.w(TAG, "getUnstructObj/ mContent is null");
            return null;
        }
        // Content is one string of elements joined by this separator; only elements that start
        // with the Attachment type name are turned into Unstruct entries, so text elements add
        // nothing. An empty content still yields one empty element, so this null return is reached
        // only through split dropping trailing empty strings, e.g. when the content is the
        // separator alone.
        String[] elements = mContent.toString().split("<>><><<<");
        if (elements.length == 0) {
            Log.w(TAG, "getUnstructObj/ elements length is zero");
            return null;
        }
        ArrayList<Notes.Unstruct> unstructArrayList = new ArrayList<>();
        for (int i = 0; i < elements.length; i++) {
            String str = elements[i];
            if (str == null) {
                Log.d(TAG, "str is null continue.");
                continue;
            }
            if (str.startsWith(NoteElement.Type.Attachment.toString())) {
                // The prefix is the Attachment type name plus "|", and the rest of the element is
                // the attachment path. An element that starts with the type name but is shorter
                // than the prefix is skipped, because the substring below would throw.
                int len = (NoteElement.Type.Attachment.toString() + "|").length();
                if (str.length() < len) {
                    Log.d(TAG, "lenth not enough.");
                    continue;
                }
                String fpath = str.substring(len);
                File file = new File(fpath);
                // The name is the part after the last '/'. With no '/', lastIndexOf gives -1 and
                // the whole path is the name, so "img.png" stays "img.png".
                int index = fpath.lastIndexOf('/');
                String name = fpath.substring(index + 1);
                String md5 = null;
                // When the file is gone, the hash comes from the stored unstruct JSON entry with
                // the same name, so a note whose local file is missing still reports its earlier
                // hash. If no entry matches, the hash stays null and the entry is still added.
                if (!file.exists()) {
                    Log.w(TAG, "getUnstructObj but file not exists. str =" + str);
                    md5 = getMd5FromUnstructureData(getUnstructData(), name);
                } else {
                    md5 = IoUtils.getFileMD5(file);
                }
                Notes.Unstruct unstruct = new Notes.Unstruct();
                unstruct.setName(name);
                unstruct.setHash(md5);
                unstructArrayList.add(unstruct);
                if (md5 == null) {
                    Log.w(TAG, "md5 is null");
                }
            }
        }

        return unstructArrayList;
    }

    /**
     * Returns the hash of the first entry whose name equals the given name, or null when the name
     * or the JSON is null, or when no entry matches.
     */
    private String getMd5FromUnstructureData(String unstructData, String name) {
        if (name == null) {
            return null;
        }
        List<Notes.Unstruct> unstructs = null;
        if (unstructData != null) {
            unstructs = getUnstructFromJson(unstructData);
        }
        if (unstructs != null) {
            for (Notes.Unstruct unstr : unstructs) {
                if (name.equals(unstr.getName())) {
                    return unstr.getHash();
                }
            }
        }

        return null;
    }

    /**
     * Only non-empty files are copied, and a failure does not remove the entry from the file list.
     */
    private Notes initUnstrucData(Context context) {
        Notes syncDataObject = new Notes();
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();

        if (unstructArrayList != null && unstructArrayList.size() != 0) {
            for (Notes.Unstruct unstruct : unstructArrayList) {
                //Init unstruct data in file
                File srcFile = new File(NotesUtils.getImageFileDir(context),
                        unstruct.getName());
                boolean noError =
                        copyFileToUploadFold(context, srcFile, unstruct.getName());
                if (!noError) {
                    Log.i(TAG, "copyFileToUploadFold failed, name = " + unstruct.getName());
                }
            }
            syncDataObject.setFileList(unstructArrayList);
        }

        return syncDataObject;
    }

    /**
     * get the unstructdata file list
     *
     * @return the unstructdata file list
     */
    @Override
    public List<UnstructData> getFileList() {
        ArrayList<Notes.Unstruct> unstructArrayList = getUnstructObj();


        // Null, not an empty list, is returned when the note has no attachments.
        if (unstructArrayList != null && unstructArrayList.size() != 0) {
            ArrayList<UnstructData> unstructDataList = new ArrayList<UnstructData>();

            for (Notes.Unstruct unstruct : unstructArrayList) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(unstruct.getHash());
                unstructData.setName(unstruct.getName());
                // Every file entry carries the note's attachment prefix as its id, and the same
                // unstruct uuid.
                unstructData.setId(getAttachmentPrefix() == null ? null : getAttachmentPrefix().toString());
                unstructData.setUnstruct_uuid(getUnstructUuid());
                unstructDataList.add(unstructData);
            }
            Log.v(TAG, "getFileList return " + unstructDataList.size() + " results.");
            return unstructDataList;
        } else {
            Log.w(TAG, "getFileList return null.");
            return null;
        }
    }

    private boolean copyFileToUploadFold(Context context, File src, String uploadaFileName) {
        boolean result = false;
        // Missing, non-regular or zero-length sources are not copied and report false.
        if (src.exists() && src.isFile() && src.length() > 0) {
            // src file exists, copy it to the sync upload dir
            HwNotePadApplication app = NotesUtils.getApplication(context);
            File desFile = new File(app.getSyncUploadDir(), uploadaFileName);
            result = FileUtils.copyFile(src, desFile);
        }
        return result;
    }

    /**
     * Judge whether note is same with another one
     * @param o Another note
     * @return True if same
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        NoteData noteData = (NoteData) o;
        // Equality covers only the title, content, tag and attachment prefix. The title, content
        // and prefix must be non-null here, or this throws.
        if (!mTitle.equals(noteData.mTitle)) {
            return false;
        }
        if (!mContent.equals(noteData.mContent)) {
            return false;
        }
        if (!isTagEquals(noteData)) {
            return false;
        }
        if (!getAttachmentPrefix().equals(noteData.getAttachmentPrefix())) {
            return false;
        }
        return true;
    }

    // An empty tag id and the default tag id are treated as the same tag
    private boolean isTagEquals(NoteData noteData) {
        String tagId = getTagId();
        String thatTagId = noteData.getTagId();
        // TextUtils.equals treats two nulls as equal. An empty or null tag id also matches this
        // one fixed tag id, in both directions.
        if (TextUtils.equals(tagId, thatTagId)) {
            return true;
        } else if (TextUtils.isEmpty(tagId) && TagData.DEFAULT_TAG_UNTAGGED_UUID.equals(thatTagId)) {
            return true;
        } else if (TextUtils.isEmpty(thatTagId) && TagData.DEFAULT_TAG_UNTAGGED_UUID.equals(tagId)) {
            return true;
        }
        return false;
    }

    /**
     * Get the hashCode value of the note
     * @return Int
     */
    @Override
    public int hashCode() {
        // An empty or null tag id hashes as that fixed tag id, matching how equals compares tags.
        int result = mTitle.hashCode();
        result = 31 * result + mContent.hashCode();
        String tag = TextUtils.isEmpty(getTagId()) ? TagData.DEFAULT_TAG_UNTAGGED_UUID : getTagId();
        result = 31 * result + tag.hashCode();
        return result;
    }

    /**
     * Is the html content empty or not
     * @return True is empty or false not
     */
    @Override
    public boolean isEmptyHtmlContent() {
        // With no HTML, emptiness falls back to the plain content check. Otherwise the note is
        // empty only when the parsed HTML has no characters.
        if (TextUtils.isEmpty(mHtmlContent)) {
            return isEmptyContent();
        }
        Spanned spanned = Html.fromHtml(mHtmlContent);
        return spanned.length() == 0;
    }

    /**
     * Is content empty or not
     * @return True is empty, false not
     */
    boolean isEmptyContent() {
        // This is true only when the content is exactly the bare text-element marker "Text|". A
        // null or other CharSequence type never counts as empty.
        return "Text|".equals(mContent);
    }
}
