/* Stand-in for the cloud sync SDK's SyncProcessInterface: the calls the SDK makes into the app, which owns the local data. */
package com.huawei.android.hicloud.sync.logic;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;
import java.util.Map;

public interface SyncProcessInterface {
    List<LocalId> queryLocalIds(String dataType) throws SyncAplicationException;

    List<QueryResult> dataQueryByID(String dataType, List<String> idList) throws SyncAplicationException;

    CompareResult addCompare(String dataType, List<String> localIdList, SyncData cloud)
            throws SyncAplicationException;

    CompareResult conflictCompare(String dataType, String localId, SyncData cloud) throws SyncAplicationException;

    List<UpdateResult> updateStructData(String dataType, List<SyncData> addDataList, List<SyncData> updateDataList)
            throws SyncAplicationException;

    void updateSyncResult(String dataType, List<SyncData> addResult, List<SyncData> modifyResult,
            List<String> deleteResult) throws SyncAplicationException;

    List<String> deleteData(String dataType, List<String> idList) throws SyncAplicationException;

    void onDownloadSyncStart(String dataType, Map<String, Integer> num) throws SyncAplicationException;

    void onUploadSyncStart(String dataType) throws SyncAplicationException;

    void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException;

    void onUnstructDataDownloadEnd(String dataType, List<UnstructData> successList, List<UnstructData> failedList,
            boolean isSync, int resultCode) throws SyncAplicationException;

    void onSyncEnd();
}
