/* Stand-in for the cloud sync SDK's UpdateResult: outcome of writing one cloud record locally (guid, local id, files). */
package com.huawei.android.hicloud.sync.bean;

import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

public class UpdateResult {
    private String guid;
    private String id;
    private List<UnstructData> deleteFileList;
    private List<UnstructData> downFileList;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
    public String toString() {
        return "UpdateResult{guid=" + guid + ", id=" + id + ", deleteFileList=" + deleteFileList
                + ", downFileList=" + downFileList + "}";
    }
}
