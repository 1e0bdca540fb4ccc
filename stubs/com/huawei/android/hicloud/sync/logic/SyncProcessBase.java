/*
 * Stand-in for the cloud sync SDK's SyncProcessBase: the state lists CloudSync works on and the wrappers that
 * call the app's SyncProcessInterface for the current data type, turning app failures into sync result codes.
 */
package com.huawei.android.hicloud.sync.logic;

import android.content.Context;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SyncProcessBase {
    private static final String TAG = "SyncProcessBase";

    protected Context mContext;
    protected SyncProcessInterface mCallback;
    protected String mSyncType;
    protected String mDataType;

    // change lists from the begin-sync reply: local ids (l*) and cloud guids (c*; cDeleteId holds local ids)
    protected List<String> lAddId = new ArrayList<String>();
    protected List<String> lModifyId = new ArrayList<String>();
    protected List<String> lDeleteId = new ArrayList<String>();
    protected List<String> lConflictId = new ArrayList<String>();
    protected List<String> cAddGuid = new ArrayList<String>();
    protected List<String> cModifyGuid = new ArrayList<String>();
    protected List<String> cDeleteId = new ArrayList<String>();
    protected List<String> cConflictGuid = new ArrayList<String>();

    // cloud guids still to download
    protected List<String> cNewUpdGuids = new ArrayList<String>();

    // local ids still to upload, split by whether the record has files
    protected List<String> addId = new ArrayList<String>();
    protected List<String> addFileId = new ArrayList<String>();
    protected List<String> modifyId = new ArrayList<String>();
    protected List<String> modifyFileId = new ArrayList<String>();

    // the upload batch being sent
    protected List<String> del2CIds = new ArrayList<String>();
    protected List<String> update2CIds = new ArrayList<String>();
    protected List<String> add2CIds = new ArrayList<String>();

    // the download batch after comparison
    protected List<SyncData> addCloudData = new ArrayList<SyncData>();
    protected List<SyncData> modifyCloudData = new ArrayList<SyncData>();
    protected List<SyncData> conflicCloudData = new ArrayList<SyncData>();

    // dataSyncEnd reports once per run; a run starts with queryLocalIds
    private boolean mSyncEnded = false;

    protected List<LocalId> queryLocalIds() {
        mSyncEnded = false;
        try {
            return mCallback.queryLocalIds(mDataType);
        } catch (Exception e) {
            LogUtil.e(TAG, "queryLocalIds failed", e);
            dataSyncEnd(SyncConstant.ResultCode.APP_FAIL);
            return null;
        }
    }

    protected List<QueryResult> dataQueryByID(List<String> idList) {
        try {
            return mCallback.dataQueryByID(mDataType, idList);
        } catch (Exception e) {
            LogUtil.e(TAG, "dataQueryByID failed", e);
            dataSyncEnd(SyncConstant.ResultCode.APP_FAIL);
            return null;
        }
    }

    protected CompareResult addCompare(SyncData cloud) {
        try {
            return mCallback.addCompare(mDataType, lAddId, cloud);
        } catch (Exception e) {
            LogUtil.e(TAG, "addCompare failed", e);
            return null;
        }
    }

    protected CompareResult conflictCompare(String localId, SyncData cloud) {
        try {
            return mCallback.conflictCompare(mDataType, localId, cloud);
        } catch (Exception e) {
            LogUtil.e(TAG, "conflictCompare failed", e);
            return null;
        }
    }

    protected List<UpdateResult> updateStructData(List<SyncData> addData, List<SyncData> updateData) {
        try {
            return mCallback.updateStructData(mDataType, addData, updateData);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateStructData failed", e);
            return null;
        }
    }

    protected void updateSyncResult(List<SyncData> addResult, List<SyncData> modifyResult,
            List<String> deleteResult) {
        try {
            mCallback.updateSyncResult(mDataType, addResult, modifyResult, deleteResult);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateSyncResult failed", e);
        }
    }

    protected List<String> deleteStructData(List<String> idList) {
        try {
            return mCallback.deleteData(mDataType, idList);
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteData failed", e);
            dataSyncEnd(SyncConstant.ResultCode.APP_FAIL);
            return null;
        }
    }

    protected void onDownloadSyncStart() {
        cNewUpdGuids = new ArrayList<String>();
        Map<String, Integer> num = new HashMap<String, Integer>();
        num.put("cadd", cAddGuid.size());
        num.put("cmod", cModifyGuid.size());
        num.put("cdel", cDeleteId.size());
        num.put("cconflict", cConflictGuid.size());
        try {
            mCallback.onDownloadSyncStart(mDataType, num);
        } catch (Exception e) {
            LogUtil.e(TAG, "onDownloadSyncStart failed", e);
        }
    }

    protected void onUploadSyncStart() {
        addId = new ArrayList<String>();
        addFileId = new ArrayList<String>();
        modifyId = new ArrayList<String>();
        modifyFileId = new ArrayList<String>();
        try {
            mCallback.onUploadSyncStart(mDataType);
        } catch (Exception e) {
            LogUtil.e(TAG, "onUploadSyncStart failed", e);
        }
    }

    protected void dataSyncEnd(int resultCode) {
        if (mSyncEnded) {
            LogUtil.i(TAG, "dataSyncEnd already reported, ignore resultCode = " + resultCode);
            return;
        }
        mSyncEnded = true;
        LogUtil.i(TAG, "dataSyncEnd , dataType = " + mDataType + " , resultCode = " + resultCode);
        try {
            mCallback.onDataSyncEnd(mDataType, resultCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "onDataSyncEnd failed", e);
        }
    }

    protected void unStructDownEnd(List<UnstructData> successList, List<UnstructData> failedList, boolean isSync,
            int resultCode) {
        try {
            mCallback.onUnstructDataDownloadEnd(mDataType, successList, failedList, isSync, resultCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "onUnstructDataDownloadEnd failed", e);
        }
    }
}
