/* Stand-in for the cloud sync SDK's SyncData: one record exchanged with the sync service (cloud guid, local id, JSON payload, files). */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SyncData implements Parcelable {
    private String guid;
    private String luid;
    private String uuid;
    private String etag;
    private String data;
    private String unstruct_uuid;
    private List<UnstructData> fileList;
    private List<UnstructData> deleteFileList;
    private List<UnstructData> downFileList;

    public SyncData() {
    }

    protected SyncData(Parcel in) {
        guid = in.readString();
        luid = in.readString();
        uuid = in.readString();
        etag = in.readString();
        data = in.readString();
        unstruct_uuid = in.readString();
        fileList = in.createTypedArrayList(UnstructData.CREATOR);
        deleteFileList = in.createTypedArrayList(UnstructData.CREATOR);
        downFileList = in.createTypedArrayList(UnstructData.CREATOR);
    }

    public static final Creator<SyncData> CREATOR = new Creator<SyncData>() {
        @Override
        public SyncData createFromParcel(Parcel in) {
            return new SyncData(in);
        }

        @Override
        public SyncData[] newArray(int size) {
            return new SyncData[size];
        }
    };

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEtag() {
        return etag;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnstruct_uuid() {
        return unstruct_uuid;
    }

    public void setUnstruct_uuid(String unstruct_uuid) {
        this.unstruct_uuid = unstruct_uuid;
    }

    public List<UnstructData> getFileList() {
        return fileList;
    }

    public void setFileList(List<UnstructData> fileList) {
        this.fileList = fileList;
    }

    public List<UnstructData> getDeleteFileList() {
        return deleteFileList;
    }

    public void setDeleteFileList(List<UnstructData> deleteFileList) {
        this.deleteFileList = deleteFileList;
    }

    public List<UnstructData> getDownFileList() {
        return downFileList;
    }

    public void setDownFileList(List<UnstructData> downFileList) {
        this.downFileList = downFileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(luid);
        dest.writeString(uuid);
        dest.writeString(etag);
        dest.writeString(data);
        dest.writeString(unstruct_uuid);
        dest.writeTypedList(fileList);
        dest.writeTypedList(deleteFileList);
        dest.writeTypedList(downFileList);
    }

    @Override
    public String toString() {
        return "SyncData{guid=" + guid + ", luid=" + luid + ", unstruct_uuid=" + unstruct_uuid
                + ", fileList=" + fileList + ", deleteFileList=" + deleteFileList + ", downFileList=" + downFileList
                + "}";
    }
}
