/* Stand-in for the cloud sync SDK's CompareResult: the app's verdict on a cloud record against a local one. */
package com.huawei.android.hicloud.sync.bean;

public class CompareResult {
    private String id;
    private String newLocalId;
    private int standard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewLocalId() {
        return newLocalId;
    }

    public void setNewLocalId(String newLocalId) {
        this.newLocalId = newLocalId;
    }

    public int getStandard() {
        return standard;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    @Override
    public String toString() {
        return "CompareResult{id=" + id + ", newLocalId=" + newLocalId + ", standard=" + standard + "}";
    }
}
