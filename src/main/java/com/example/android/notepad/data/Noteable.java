/*
 * Declares the contract that every note object meets: identity (id, guid, tag id), created and
 * modified times, title, content and HTML content, ten generic string data slots, reminder and
 * lunar flags, attachment and to-do flags, unstructured file data, and sync state such as the
 * dirty and delete flags. Because it extends Parcelable, every implementation must also be
 * parcelable, so a note can be put into a Bundle or Intent.
 */
package com.example.android.notepad.data;

import android.content.Context;
import android.os.Parcelable;

import com.example.android.notepad.cloud.Notes;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

/**
 * Common interface of note objects.
 */
public interface Noteable extends Parcelable {
    /**
     * Sentinel id, -1, for a note that has no valid id.
     */
    int INVALID_ID = -1;

    long getId();

    long getLastModifiedTime();

    String getGuid();

    long getCreatedTime();

    String getTagId();

    boolean isFavorite();

    CharSequence getAttachmentPrefix();

    CharSequence getTitle();

    CharSequence getContent();

    /**
     * Deprecated, yet it and setFoldId are still abstract members, so every implementation must
     * still supply both.
     */
    @Deprecated
    long getFoldId();

    String getData1();

    String getData2();

    String getData3();

    String getData4();

    String getData5();

    String getData6();

    String getData7();

    String getData8();

    String getData9();

    String getData10();

    String getRelatedReminder();

    String getUnstructData();

    String getUnstructUuid();

    List<UnstructData> getFileList();

    /**
     * Parses the unstructured-data string it is given into Notes.Unstruct entries; the source
     * comes from the argument, not from getUnstructData.
     */
    List<Notes.Unstruct> getUnstructFromJson(String unstruct);

    String initUnstrucData();

    boolean isSelected();

    void setLastModifiedTime(long lastModified);

    void setCreatedTime(long createdTime);

    void setFavorite(boolean isFavorite);

    void setDeleteFlag(boolean flag);

    void setAttachmentPrefix(CharSequence prefix);

    void setTitle(CharSequence title);

    void setContent(CharSequence content);

    @Deprecated
    void setFoldId(long id);

    void setData1(String data1);

    void setData2(String data2);

    void setData3(String data3);

    void setData4(String data4);

    void setData5(String data5);

    void setData6(String data6);

    void setData7(String data7);

    void setData8(String data8);

    void setData9(String data9);

    void setData10(String data10);

    void setRelatedReminder(String reminder);

    void setUnstructData(String unstructData);

    void setUnstructUuid(String unstructUuid);

    void setIsSelected(boolean selected);

    /**
     * Copies state from another note into this one; which fields are taken is left to each
     * implementation.
     */
    void syncFrom(Noteable note);

    void setDirty(boolean isDirty);

    void setHasAttachment(boolean hasAttachment);

    void setHasTodo(boolean hasTodo);

    void setGuid(String guid);

    void setTagId(String tagId);

    String getFirstAttachName();

    /**
     * Unlike the other getters, this one needs a Context to build the note's sync payload.
     */
    String getSyncData(Context context);

    void setFirstAttachName(String firstAttachName);

    boolean getDeleteFlag();

    boolean getDirty();

    boolean isHasTodo();

    boolean isHasAttachment();

    String getHtmlContent();

    boolean isEmptyHtmlContent();

    void setHtmlContent(String htmlContent);

    String getExtendFields();

    void setExtendFields(String extendFields);

    boolean isLunar();

    void setLunar(boolean isLunar);

    boolean isNeedReminder();

    void setNeedRminder(boolean isNeedReminder);
}
