/* Stand-in for the cloud sync SDK's QueryResult: a local record read for upload (id, JSON payload, files). */
package com.huawei.android.hicloud.sync.bean;

import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

public class QueryResult {
    private String id;
    private String data;
    private String unstruct_uuid;
    private List<UnstructData> fileList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnstruct_uuuid() {
        return unstruct_uuid;
    }

    public void setUnstruct_uuuid(String unstructUuid) {
        this.unstruct_uuid = unstructUuid;
    }

    public List<UnstructData> getFileList() {
        return fileList;
    }

    public void setFileList(List<UnstructData> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        return "QueryResult{id=" + id + ", unstruct_uuid=" + unstruct_uuid + ", fileList=" + fileList + "}";
    }
}
