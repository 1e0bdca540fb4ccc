/* Stand-in for the cloud sync SDK's LocalId: a local record id with its dirty and has-file flags. */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalId implements Parcelable {
    private String id;
    private int dirty;
    private int haveFile;

    public LocalId() {
    }

    protected LocalId(Parcel in) {
        id = in.readString();
        dirty = in.readInt();
        haveFile = in.readInt();
    }

    public static final Creator<LocalId> CREATOR = new Creator<LocalId>() {
        @Override
        public LocalId createFromParcel(Parcel in) {
            return new LocalId(in);
        }

        @Override
        public LocalId[] newArray(int size) {
            return new LocalId[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public int getHaveFile() {
        return haveFile;
    }

    public void setHaveFile(int haveFile) {
        this.haveFile = haveFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(dirty);
        dest.writeInt(haveFile);
    }

    @Override
    public String toString() {
        return "LocalId{id=" + id + ", dirty=" + dirty + ", haveFile=" + haveFile + "}";
    }
}
