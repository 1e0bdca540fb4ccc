/* Stand-in for the cloud sync SDK's UnstructData: one attachment file of a record (owner id, file name, hash). */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class UnstructData implements Parcelable {
    private String id;
    private String name;
    private String hash;
    private String unstruct_uuid;

    public UnstructData() {
    }

    protected UnstructData(Parcel in) {
        id = in.readString();
        name = in.readString();
        hash = in.readString();
        unstruct_uuid = in.readString();
    }

    public static final Creator<UnstructData> CREATOR = new Creator<UnstructData>() {
        @Override
        public UnstructData createFromParcel(Parcel in) {
            return new UnstructData(in);
        }

        @Override
        public UnstructData[] newArray(int size) {
            return new UnstructData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUnstruct_uuid() {
        return unstruct_uuid;
    }

    public void setUnstruct_uuid(String unstruct_uuid) {
        this.unstruct_uuid = unstruct_uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hash);
        dest.writeString(unstruct_uuid);
    }

    @Override
    public String toString() {
        return "UnstructData{id=" + id + ", name=" + name + ", hash=" + hash + ", unstruct_uuid=" + unstruct_uuid + "}";
    }
}
