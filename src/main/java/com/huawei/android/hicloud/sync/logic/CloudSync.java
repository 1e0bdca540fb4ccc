/*
 * Drives one two-way sync between a local data provider and a remote sync service, one batch at a
 * time. syncData sends the local id list to the service. Each reply comes back through
 * mServiceCallback, which posts it to mHandler. The handler picks the next step by message code:
 * cloud records are queried and compared against local changes, saved locally, and deleted; then
 * the change tag is updated and local deletes, modifies and adds are uploaded in batches. The id
 * lists and maps, filled from the begin-sync reply, are changed in place as each batch is sent.
 * The step methods are reached only through mHandler, so all of them run on its thread.
 */
package com.huawei.android.hicloud.sync.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.constant.CallBackConstants.MsgCode;
import com.huawei.android.hicloud.sync.constant.SyncConstant.ResultCode;
import com.huawei.android.hicloud.sync.provider.QueryHuaweiCloud;
import com.huawei.android.hicloud.sync.service.SyncServiceProtocol;
import com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;
import com.huawei.android.hicloud.sync.util.SyncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudSync extends SyncProcessBase {
    private static final String TAG = "CloudSync";
    protected SyncServiceProtocol protocol = null; // 与同步服务交互
    protected List<String> cNewUpdaItems = new ArrayList<String>(100); // 新待下载数据GUID保存

    //已处理的云端数据
    private Map<String, SyncData> cloudOperates = new HashMap<String, SyncData>(100); // GUID, SyncData
    // key：localid value:localidobj
    private Map<String, LocalId> lIdsMap = new HashMap<String, LocalId>();
    // key:GUID,Value:localId
    private Map<String, String> conflictMap = new HashMap<String, String>();
    // key:localId,Value:GUID
    private Map<String, String> luidToGuid = new HashMap<String, String>();

    /**
     * Largest number of ids sent in one query or upload request; set from the caller's value on
     * each syncData call.
     */
    private int batchNum = 0;

    /**
     * The protocol object gets the same callback as this instance, so the service side can report
     * through it as well.
     */
    public CloudSync(Context context, String accountName, SyncProcessInterface callback) {
        mContext = context;
        mCallback = callback;
        protocol = new SyncServiceProtocol(mContext, accountName, mCallback);
        LogUtil.i(TAG, "new CloudSync");
    }

    /**
     * Starts a sync; the rest of the work happens later, in handler callbacks.
     */
    public void syncData(String type, String syncDataType, int faultTolerant, int batchNumber) {
        LogUtil.i(TAG, "Begin syncData ," + "syncType = " + type + " , dataType = " + syncDataType);
        mSyncType = type;
        mDataType = syncDataType;
        batchNum = SyncUtil.checkBatchNum(batchNumber);
        LogUtil.i(TAG, "batchNum = " + batchNum);
        // A null id list ends the method without calling dataSyncEnd.
        List<LocalId> lIds = queryLocalIds();
        if (null == lIds) {
            LogUtil.i(TAG, "queryLocalIds result is null");
            return;
        }

        LogUtil.i(TAG, "lIds  = " + lIds.toString() + " ,lIds size = " + lIds.size());
        // When the sync switch is off, isConditionPermit has already ended the sync with
        // SWITCH_CLOSE_FAIL, so this only needs to return.
        if (!isConditionPermit()) {
            return;
        }
        protocol.startSync(type, syncDataType, lIds, faultTolerant, mServiceCallback);
        // 将lIds加入lIdsMap
        for (LocalId lObj : lIds) {
            // Keyed by local id; prepareUploadData later reads getHaveFile from these entries to
            // choose the struct or file upload path, and the compare steps rename entries here.
            lIdsMap.put(lObj.getId(), lObj);
        }
        LogUtil.i(TAG, "End syncData");
    }

    /**
     * Reads the switch directly and has no side effects, unlike isConditionPermit, which also ends
     * the sync when the switch is off.
     */
    public boolean switchState(String syncType) {
        LogUtil.i(TAG, "Begin switchState , syncType = " + syncType);
        boolean status = QueryHuaweiCloud.querySwitchStatus(syncType, mContext);
        LogUtil.i(TAG, "End switchState , status = " + status);
        return status;
    }

    /**
     * Standalone unstructured-file download; its reply arrives as DOWNLOAD_UNSTRUCT_RESULT, which
     * unbinds the service and reports the outcome.
     */
    public void downUnstructFile(String type, String syncDataType, List<UnstructData> unstructArry) {
        LogUtil.i(
            TAG,
            "Begin downUnstructFile ," + "syncType = " + type + " , unstructArry = " + unstructArry.toString());
        mSyncType = type;
        mDataType = syncDataType;

        if (QueryHuaweiCloud.querySwitchStatus(mSyncType, mContext)) {
            protocol.downUnstructFile(type, syncDataType, unstructArry, mServiceCallback);
        } else {
            LogUtil.i(TAG, "Begin downUnstructFile ,switch is close");
            // With the switch off, the whole list goes in the position the handler uses for failed
            // items, with code -3 and no service call.
            unStructDownEnd(null, unstructArry, false, -3);
        }
    }

    public void endSync(String type, List<String> syncDataType, List<String> isSuccList) {
        LogUtil.i(
            TAG,
            "Begin endSync , " + "dataTypeList = " + syncDataType.toString() + " , dataTypeResult = "
                + isSuccList.toString());
        // The service's reply comes back as SYNC_END_RESULT, which unbinds and calls onSyncEnd.
        protocol.endSync(type, syncDataType, isSuccList, mServiceCallback);
        LogUtil.i(TAG, "End endSync");
    }

    /**
     * Builds the download queue in a fixed order: cloud adds, then modifies, then conflicts. It
     * then starts the first batch.
     */
    private void prepareAndDownCloudDownlaod() {
        LogUtil.i(TAG, "Begin prepareCloudDownlaod");

        // 准备云端数据；
        cNewUpdGuids.addAll(cAddGuid);
        cNewUpdGuids.addAll(cModifyGuid);
        cNewUpdGuids.addAll(cConflictGuid);

        // 处理云端下载
        processCloudDownload();
        LogUtil.i(TAG, "End prepareCloudDownlaod");
    }

    // 处理云端数据
    private void processCloudDownload() {
        LogUtil.i(TAG, "Begin processCloudDownload ,cNewUpdGuids = " + cNewUpdGuids.size());
        boolean isActionDone = true;

        // Holds one batch of GUIDs. Example: with batchNum 3 and 7 queued GUIDs, the first call
        // sends 3, the next 3, and the last call sends the remaining 1 through the else branch
        // below.
        List<String> updGuids = new ArrayList<String>(10);

        if (cNewUpdGuids.size() > 0) {
            // 根据待下载GUID生成批量下载GUID列表
            for (String sGuid : cNewUpdGuids) {
                // 添加待下载GUID到列表中
                updGuids.add(sGuid);

                // 当达到批量数时,执行此批云端下载
                if (batchNum == updGuids.size()) {
                    // queryCloudData removes these GUIDs from cNewUpdGuids after the request. The
                    // for-each loop is left at once, so the list is not changed while it is being
                    // walked.
                    queryCloudData(updGuids);
                    return;
                }
            }

            // Reached when fewer than batchNum GUIDs remain. A batchNum below 1 never equals a
            // size of 1 or more, so the whole remainder then goes in one request.
            isActionDone = false;
        }

        // Downloads come first; cloud deletes run only after the download queue is empty.
        if (cNewUpdGuids.size() <= 0) {
            // 如果没有下载数据，则进行删除操作
            if (null != cDeleteId && cDeleteId.size() > 0) {
                // The ids are cleared only when the delete returns a list, and that list is
                // reported as deleted items. On null nothing further is sent.
                List<String> strArry = deleteStructData(cDeleteId);

                if (null != strArry) {
                    cDeleteId.clear();

                    protocol.saveSyncResult(mSyncType, mDataType, null, strArry, false, mServiceCallback);
                } else {
                    LogUtil.i(TAG, "deleteStructData result is null");
                }

                // Returns even after a successful delete, so the change-tag update happens on a
                // later call, when cDeleteId is empty.
                return;
            } else if (isActionDone) {
                // 如果结构数据处理完毕，则发起更新标签请求
                protocol.updateCtag(mSyncType, mDataType, mServiceCallback);
            }
        } else {
            // 有需要下载的数据，则批量查询云端数据
            queryCloudData(updGuids);
        }
    }

    // 批量查询云端数据
    private void queryCloudData(List<String> updGuids) {
        // GUIDs stay queued when the switch is off.
        if (!isConditionPermit()) {
            return;
        }

        // The answer arrives as QUERY_CLOUDDATA_RESULT and is handled by processQueryResult.
        protocol.getStructData(mSyncType, mDataType, updGuids, mServiceCallback);

        // Removal by value, one GUID at a time, so each queued GUID is requested once.
        for (String tempGuid : updGuids) {
            cNewUpdGuids.remove(tempGuid);
        }
    }

    // 上传本地数据
    private void startProcessUpload() {
        // This order matters: prepareUploadData must run after the compare steps have added ids to
        // lAddId and lModifyId, and before the batching that reads the split lists.
        onUploadSyncStart();
        prepareUploadData();
        processLocalUpload();
    }

    private void prepareUploadData() {
        LogUtil.i(TAG, "Begin prepareUploadData");

        LogUtil.i(TAG, "lAddId list = " + lAddId.toString());

        // Splits local adds by their LocalId haveFile flag: plain records go to addId, records
        // with files to addFileId. Ids with no entry in lIdsMap are only logged and never
        // uploaded.
        for (String tempId : lAddId) {
            if (lIdsMap.get(tempId) != null) {
                if (!SyncUtil.intToBoolean(lIdsMap.get(tempId).getHaveFile())) {
                    addId.add(tempId);
                } else {
                    addFileId.add(tempId);
                }
            } else {
                LogUtil.i(TAG, "lIdsMap get add null");
            }
        }

        LogUtil.i(TAG, "addFileId = " + addFileId.toString());
        LogUtil.i(TAG, "addId = " + addId.toString());

        LogUtil.i(TAG, "lModifyId list = " + lModifyId.toString());

        // Same split for local modifies. This includes ids that compareAddData and
        // compareConflictData moved into lModifyId.
        for (String tempId : lModifyId) {
            if (lIdsMap.get(tempId) != null) {
                if (!SyncUtil.intToBoolean(lIdsMap.get(tempId).getHaveFile())) {
                    modifyId.add(tempId);
                } else {
                    modifyFileId.add(tempId);
                }
            } else {
                LogUtil.i(TAG, "lIdsMap update add null");
            }
        }

        LogUtil.i(TAG, "modifyFileId = " + modifyFileId.toString());
        LogUtil.i(TAG, "modifyId = " + modifyId.toString());

        LogUtil.i(TAG, "End prepareUploadData");
    }

    // 处理本地上传
    private void processLocalUpload() {
        LogUtil.i(TAG, "begin process localdata to cloud.");
        boolean isStructProcess = false;

        // Batch lists are rebuilt on every call; dataPostEnd has already removed the ids sent in
        // the previous round from the source lists.
        del2CIds = new ArrayList<String>(10);
        update2CIds = new ArrayList<String>(10);
        add2CIds = new ArrayList<String>(10);

        // 删除结构数据
        if (!SyncUtil.listIsEmpty(lDeleteId)) {
            // Structured data is sent first, in the order deletes, modifies, adds. All three kinds
            // count toward one batch limit.
            isStructProcess = true;
            for (String tempData : lDeleteId) {
                del2CIds.add(tempData);

                // Example: batchNum 3, lDeleteId [d1], modifyId [m1, m2, m3]. d1 makes 1, m1 makes
                // 2, and m2 makes 3, so d1, m1 and m2 go in one request; m3 waits for the next
                // UPLOAD_SAVE_RESULT.
                if (batchNum == del2CIds.size()) {
                    uploadLocalData(false);
                    return;
                }
            }
        }

        // 更新本地数据处理
        if (!SyncUtil.listIsEmpty(modifyId)) {
            isStructProcess = true;
            for (String tempData : modifyId) {
                update2CIds.add(tempData);

                // The batch limit counts deletes already taken in this call.
                if (batchNum == (update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(false);
                    return;
                }
            }
        }

        // 新增数据处理
        if (!SyncUtil.listIsEmpty(addId)) {
            isStructProcess = true;
            for (String tempData : addId) {
                add2CIds.add(tempData);

                if (batchNum == (add2CIds.size() + update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(false);
                    return;
                }
            }
        }

        // Sends a partial last batch of structured data. File-bearing records are reached only
        // once addId, modifyId and lDeleteId are all empty.
        if (!SyncUtil.listIsEmpty(addId) || !SyncUtil.listIsEmpty(modifyId) || !SyncUtil.listIsEmpty(lDeleteId)) {
            uploadLocalData(false);
            return;
        }

        // 已处理结构数据时，不再处理带文件的数据，直接结束同步
        if (isStructProcess) {
            LogUtil.i(TAG, "end process localdata to cloud,dataSyncEnd");
            dataSyncEnd(ResultCode.SUCCESS);
            LogUtil.i(TAG, "end process localdata to cloud.");
            return;
        }

        // 更新本地同步数据到云端
        if (!SyncUtil.listIsEmpty(modifyFileId)) {
            isStructProcess = true;
            for (String tempData : modifyFileId) {
                update2CIds.add(tempData);

                if (batchNum == (update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(true);
                    return;
                }
            }
        }

        // 新增数据处理
        if (!SyncUtil.listIsEmpty(addFileId)) {
            isStructProcess = true;
            for (String tempData : addFileId) {
                add2CIds.add(tempData);

                // Counts file modifies already taken in this call, with the same rule as the
                // structured path.
                if (batchNum == (add2CIds.size() + update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(true);
                    return;
                }
            }
        }

        // Sends a partial last file batch with the haveFile flag set.
        if (!SyncUtil.listIsEmpty(addFileId) || !SyncUtil.listIsEmpty(modifyFileId)) {
            uploadLocalData(true);
            return;
        }

        // Reached only when every upload list is empty, which ends the sync successfully.
        if (!isStructProcess) {
            LogUtil.i(TAG, "end process localdata to cloud,dataSyncEnd");
            dataSyncEnd(ResultCode.SUCCESS);
        }
        LogUtil.i(TAG, "end process localdata to cloud.");
    }

    // 上传本地数据到华为云端
    private void uploadLocalData(boolean isHavaFile) {
        LogUtil.i(TAG, "Begin uploadLocalData.");

        List<SyncData> update2C = new ArrayList<SyncData>(10);

        // 更新本地数据处理
        if (!SyncUtil.listIsEmpty(update2CIds)) {
            // Modify items are read back from the local provider by id. A null result returns
            // before any upload, so no ids are removed from the pending lists.
            List<QueryResult> queryRslts = dataQueryByID(update2CIds);
            if (null != queryRslts) {
                for (QueryResult qRslt : queryRslts) {
                    SyncData temp = new SyncData();
                    temp.setLuid(qRslt.getId());
                    temp.setData(qRslt.getData());
                    temp.setUnstruct_uuid(qRslt.getUnstruct_uuuid());
                    temp.setFileList(qRslt.getFileList());
                    // A GUID is attached only for ids that compareAddData matched to a cloud
                    // record (standard 1), so the upload modifies that cloud record instead of
                    // leaving it unlinked.
                    if (luidToGuid.get(qRslt.getId()) != null) {
                        LogUtil.i(
                            TAG,
                            "set guid , id = " + qRslt.getId() + " , guid = " + luidToGuid.get(qRslt.getId()));
                        temp.setGuid(luidToGuid.get(qRslt.getId()));
                    }

                    update2C.add(temp);
                }
            } else {
                LogUtil.i(TAG, "dataQueryByID updateData result is null");
                return;
            }

        }

        // Add items carry only luid, data and file list, with no GUID or unstructured uuid.
        List<SyncData> data2C = new ArrayList<SyncData>(10);

        // 新增数据处理
        if (!SyncUtil.listIsEmpty(add2CIds)) {
            List<QueryResult> queryRslts = dataQueryByID(add2CIds);
            if (null != queryRslts) {
                for (QueryResult qRslt : queryRslts) {
                    SyncData temp = new SyncData();
                    temp.setLuid(qRslt.getId());
                    temp.setData(qRslt.getData());
                    temp.setFileList(qRslt.getFileList());

                    data2C.add(temp);
                }
            } else {
                LogUtil.i(TAG, "dataQueryByID addData result is null");
                return;
            }
        }
        // The ids stay pending if the switch has just turned off.
        if (!isConditionPermit()) {
            return;
        }
        LogUtil.i(
            TAG,
            "Upload data , " + "add = " + data2C.toString() + " , modify = " + update2C.toString()
                + " , delete = " + del2CIds.toString() + " , haveFile = " + isHavaFile);

        // The service answers with UPLOAD_RESULT, which saves the returned GUID mappings.
        protocol.uploadData(mSyncType, mDataType, data2C, update2C, del2CIds, isHavaFile, mServiceCallback);

        // Pending ids are removed right after the request is sent, not when its answer arrives.
        dataPostEnd(isHavaFile);

        LogUtil.i(TAG, "End uploadLocalData.");
    }

    private void dataPostEnd(boolean isUpLoadFile) {
        LogUtil.i(TAG, "calendar data post end.");
        // Removes the sent ids from the source lists so the next processLocalUpload call moves on
        // to the following batch. Removal is by value, so a duplicate entry in a list is removed
        // once per send.
        if (!isUpLoadFile) {
            // 从待上传列表中移除已提交的ID
            for (String tem : del2CIds) {
                lDeleteId.remove(tem);
            }

            for (String tem : update2CIds) {
                modifyId.remove(tem);
            }

            for (String tem : add2CIds) {
                addId.remove(tem);
            }
        } else {
            // Only modifies and adds can be in a file batch, so there are no deletes to remove
            // here.
            for (String tem : update2CIds) {
                modifyFileId.remove(tem);
            }

            for (String tem : add2CIds) {
                addFileId.remove(tem);
            }
        }
    }

    // 处理查询结果
    private void processQueryResult(ArrayList<SyncData> cloudData) {
        // 存放从云端已经查询到的数据，然后经过比较准备更新到本地的数据
        addCloudData = new ArrayList<SyncData>(10);
        // The three lists are rebuilt for each query reply. The compare steps then move records
        // between them before updateStructData runs.
        modifyCloudData = new ArrayList<SyncData>(10);
        conflicCloudData = new ArrayList<SyncData>(10);

        // An empty reply returns without a further request to the service.
        if (null == cloudData || cloudData.size() == 0) {
            // 没有从华为云端查询到数据
            LogUtil.i(TAG, "processQueryResult ,cloud data size is null");
            return;
        } else {
            LogUtil.i(TAG, "cAddGuid = " + cAddGuid.toString());
            LogUtil.i(TAG, "cModifyGuid = " + cModifyGuid.toString());
            LogUtil.i(TAG, "cConflictGuid = " + cConflictGuid.toString());
            for (SyncData syncData : cloudData) {
                if (cAddGuid.contains(syncData.getGuid())) {
                    addCloudData.add(syncData);
                }
                if (cModifyGuid.contains(syncData.getGuid())) {
                    // Modify and conflict records come back from the cloud without a local id;
                    // cloudOperates, filled from "coperatemap", supplies it by GUID. A GUID
                    // missing from that map would make get return null.
                    syncData.setLuid(cloudOperates.get(syncData.getGuid()).getLuid());
                    modifyCloudData.add(syncData);
                }
                if (cConflictGuid.contains(syncData.getGuid())) {
                    syncData.setLuid(cloudOperates.get(syncData.getGuid()).getLuid());
                    conflicCloudData.add(syncData);
                }
            }

            // 比较新增的数据
            compareAddData();

            // 比较冲突的数据
            compareConflictData();

            // 将比较后的数据更新到本地
            List<UpdateResult> updateResult = updateStructData(addCloudData, modifyCloudData);
            // Writes only adds and modifies. Conflict records were already moved into one of those
            // lists, or into local upload or delete lists, by compareConflictData.
            if (null != updateResult) {
                LogUtil.i(TAG, "updateResult = " + updateResult.toString());
                List<SyncData> saveOperators = new ArrayList<SyncData>(100);

                for (UpdateResult result : updateResult) {
                    // Each UpdateResult is matched back to its cloudOperates entry by GUID. That
                    // entry is updated in place with the local id and the file lists to delete and
                    // download, then saved to the service.
                    SyncData sData = cloudOperates.get(result.getGuid());
                    sData.setLuid(result.getId());
                    sData.setDeleteFileList(result.getDeleteFileList());
                    sData.setDownFileList(result.getDownFileList());
                    saveOperators.add(sData);
                }
                // Returns before the lists are cleared when the switch is off.
                if (!isConditionPermit()) {
                    return;
                }
                LogUtil.i(TAG, "saveOperators = " + saveOperators.toString());

                // A successful save arrives as DOWNLOAD_SAVE_RESULT, and processCloudDownload then
                // continues with the next batch.
                protocol.saveSyncResult(mSyncType, mDataType, saveOperators, null, false, mServiceCallback);

                // ADD
                addCloudData.clear();
                // Modify
                modifyCloudData.clear();
                // conflict
                conflicCloudData.clear();
            } else {
                LogUtil.e(TAG, "update struct data return null");
                // A null from the local update ends the whole sync with APP_RETURN_VALUE_ERROR.
                dataSyncEnd(ResultCode.APP_RETURN_VALUE_ERROR);
            }

        }

    }

    // 从本地新增ID列表中删除指定ID
    private void delteLocalAdd(List<String> deleteId) {
        if (null == deleteId || deleteId.size() == 0) {
            LogUtil.i(TAG, "deleteIds is null or size is 0");
            return;
        }
        LogUtil.i(
            TAG,
            "Enter delteLocalAdd , deleteId = " + deleteId.toString() + " , deleteId size = " + deleteId.size());
        // Removes by value, so ids not in lAddId are ignored.
        if (null == lAddId || lAddId.size() == 0) {
            LogUtil.i(TAG, "lAddId is null or size is 0");
            return;
        }
        LogUtil.i(TAG, "[delteLocalAdd] lAddId size =" + lAddId.size());
        for (String temLo : deleteId) {
            lAddId.remove(temLo);
        }
        LogUtil.i(TAG, "[delteLocalAdd] lAddId size =" + lAddId.size());
    }

    /**
     * Pairs each cloud add with a local add through addCompare, so the same record is not
     * duplicated on either side. Records left in addCloudData are inserted locally as new.
     */
    private void compareAddData() {

        if (lAddId == null || lAddId.size() == 0) {
            // 本地数据为0
            return;
        }

        if (addCloudData == null || addCloudData.size() == 0) {
            // 云端数据为0
            return;
        }

        // An iterator is used because matched records are removed from addCloudData during the
        // walk.
        Iterator<SyncData> iterator = addCloudData.iterator();
        List<String> delteLadd = new ArrayList<String>();
        LogUtil.i(TAG, "addCloudData size = " + addCloudData.size());
        while (iterator.hasNext()) {
            SyncData cData = iterator.next();
            if (cData == null) {
                LogUtil.e(TAG, "cloud data is null");
                continue;
            }
            LogUtil.e(TAG, "compareAddData cloud data = " + cData.toString());
            CompareResult result = addCompare(cData);
            // Stops at the first failed comparison. Records already decided keep their new
            // routing, and the ones not yet compared stay as plain cloud adds.
            if (result == null) {
                LogUtil.e(TAG, "compare return null ," + "cloud data guid = " + cData.getGuid());
                // 一条记录比较失败时，停止后续比较
                break;
            }
            LogUtil.e(
                TAG,
                "add compare result ," + "standar = " + result.getStandard() + " , localid = " + result.getId());
            // Standard 1: the local copy wins. It is sent as a modify of the cloud GUID, and the
            // cloud add is dropped.
            if (1 == result.getStandard()) {
                iterator.remove();
                // localdataadd->localdata modify
                lModifyId.add(result.getId());
                luidToGuid.put(result.getId(), cData.getGuid());
                LogUtil.i(TAG, "compareAddData,LOCAL_TO_CLOUD , result id  = " + result.getId());
                // 从localAddID中删除
                delteLadd.add(result.getId());

            } else if (2 == result.getStandard()) {
                // clouddata add
                cData.setLuid(result.getId());
                // Standard 2: the cloud copy wins and overwrites the matched local record as a
                // modify. The local add is dropped.
                iterator.remove();
                // clouddata modify
                modifyCloudData.add(cData);
                LogUtil.i(TAG, "compareAddData,CLOUD_TO_LOCAL , result id  = " + result.getId());
                // 从localAddID中删除
                delteLadd.add(result.getId());

            } else if (3 == result.getStandard()) {
                // localID更新
                if (null != result.getId()) {
                    LogUtil.i(
                        TAG,
                        "compareAddData LOCAL_CLOUD_SAVE," + "new localid = " + result.getNewLocalId()
                            + " , oldLocalid =" + result.getId());
                    // 从localAddID中删除
                    List<String> deletel = new ArrayList<String>();
                    // Standard 3: the old local id leaves lAddId at once, and the record is queued
                    // again under its new id. The cloud record stays in addCloudData, so both
                    // copies are kept.
                    deletel.add(result.getId());
                    delteLocalAdd(deletel);
                    // 更新
                    LocalId locatIds = lIdsMap.get(result.getId());
                    LogUtil.i(TAG, "addCompare old id object ,change = " + locatIds);
                    // Changes the shared LocalId object and registers it under the new id too, so
                    // prepareUploadData finds the haveFile flag under the new id. The old key
                    // still points to the same object.
                    locatIds.setId(result.getNewLocalId());
                    lIdsMap.put(result.getNewLocalId(), locatIds);
                    // The new id is not in delteLadd, so the final delteLocalAdd call keeps it.
                    lAddId.add(result.getNewLocalId());
                }

            }
        }
        // 删除ladd
        delteLocalAdd(delteLadd);
    }

    // 处理云端冲突数据
    private void compareConflictData() {
        // Settles each cloud conflict against the local id paired with it in conflictMap. The
        // pairing is by position, so that id is null for any GUID that was not paired.
        LogUtil.i(TAG, "compareAddData");
        if (!conflicCloudData.isEmpty()) {

            for (SyncData cData : conflicCloudData) {
                // get the corresponding LuId
                String ladID = conflictMap.get(cData.getGuid());
                // A null result stops the loop, leaving the remaining conflicts unresolved in this
                // pass.
                CompareResult result = conflictCompare(ladID, cData);
                LogUtil.e(TAG, "compareConflictData cloud data = " + cData.toString());

                if (result == null) {
                    LogUtil
                        .e(TAG, "conflict compare return null ," + "cloud data guid = " + ladID);
                    // 一条记录比较失败时，停止后续比较
                    break;
                }
                LogUtil.i(TAG, "compareConflictData reslult = " + result);
                // 1 queues the local record for upload. 2 sends the cloud record to the local
                // modify list. 3 keeps both by renaming the local id and adding the cloud copy. 5
                // adds the cloud copy as new. 6 uploads a delete of the local id.
                if (1 == result.getStandard()) {
                    // LOCAL_TO_CLOUD
                    lModifyId.add(ladID);

                } else if (2 == result.getStandard()) {
                    // CLOUD_TO_LOCAL
                    modifyCloudData.add(cData);
                } else if (3 == result.getStandard()) {
                    // LOCAL_CLOUD_SAVE
                    LogUtil.i(
                        TAG,
                        "compareConflictData LOCAL_CLOUD_SAVE," + "new localid = " + result.getNewLocalId()
                            + " , oldLocalid =" + ladID);
                    // 更新
                    LocalId locatIds = lIdsMap.get(ladID);
                    // Renaming works as in compareAddData. The old id is not removed from lAddId
                    // here.
                    LogUtil.i(TAG, "conflictCompare old id object ,change = " + locatIds);
                    locatIds.setId(result.getNewLocalId());
                    lIdsMap.put(result.getNewLocalId(), locatIds);
                    lAddId.add(result.getNewLocalId());
                    // The cloud copy is inserted locally as a new record next to the renamed local
                    // one.
                    addCloudData.add(cData);
                } else if (5 == result.getStandard()) {
                    // CLOUD_ADD
                    LogUtil.i(TAG, "compareConflictData CLOUD_ADD");
                    // Only the cloud copy is inserted; the local id is not queued for anything.
                    addCloudData.add(cData);

                } else if (6 == result.getStandard()) {
                    // LOCAL_DELETE
                    lDeleteId.add(ladID);
                }

            }
        } else {
            LogUtil.i(TAG, "conflicCloudData is empty");
        }
    }

    // 同步之前检查同步开关
    private boolean isConditionPermit() {
        // 开关关闭时结束同步
        LogUtil.i(TAG, "Begin querySwitchStatus , syncType = " + mSyncType);
        boolean status = QueryHuaweiCloud.querySwitchStatus(mSyncType, mContext);

        // A closed switch ends the sync at once. Callers must return without sending anything when
        // this is false.
        if (!status) {
            dataSyncEnd(ResultCode.SWITCH_CLOSE_FAIL);
        }
        return status;
    }

    // 起始数据处理
    private void processBeginSyncResult(Bundle data) {
        // Loads the service's change sets, replacing any missing list with an empty one so later
        // steps never meet null. It then builds the conflict and operation maps and starts the
        // download phase.
        LogUtil.i(TAG, "success");

        // 本地新增的数据
        lAddId = data.getStringArrayList("ladd");
        if (null == lAddId) {
            lAddId = new ArrayList<String>(10);
        }

        // 本地修改的数据
        lModifyId = data.getStringArrayList("lmod");
        if (null == lModifyId) {
            lModifyId = new ArrayList<String>(10);
        }
        // 本地删除的数据
        lDeleteId = data.getStringArrayList("ldel");

        if (null == lDeleteId) {
            lDeleteId = new ArrayList<String>(10);
        }

        // 本地冲突的数据
        lConflictId = data.getStringArrayList("Lconflict");

        if (null == lConflictId) {
            lConflictId = new ArrayList<String>(10);
        }

        cAddGuid = data.getStringArrayList("cadd");
        if (null == cAddGuid) {
            cAddGuid = new ArrayList<String>(10);
        }

        // 云端修改的数据
        cModifyGuid = data.getStringArrayList("cmod");
        if (null == cModifyGuid) {
            cModifyGuid = new ArrayList<String>(10);
        }

        // 云端删除的数据
        cDeleteId = data.getStringArrayList("cdel");

        if (null == cDeleteId) {
            cDeleteId = new ArrayList<String>(10);
        }

        // 云端冲突数据GUID
        cConflictGuid = data.getStringArrayList("cconflict");

        if (null == cConflictGuid) {
            cConflictGuid = new ArrayList<String>(10);
        }

        LogUtil.i(
            TAG,
            "ladd = " + lAddId.size() + " ,lModifyId = " + lModifyId.size() + " ,lDeleteId = " + lDeleteId.size()
                + " ,lConflictId = " + lConflictId.size());

        LogUtil.i(
            TAG,
            "cAddGuid = " + cAddGuid.size() + " ,cModifyGuid = " + cModifyGuid.size() + " ,cDeleteId = "
                + cDeleteId.size() + " ,cConflictGuid = " + cConflictGuid.size());

        LogUtil.i(
            TAG,
            "ladd content = " + lAddId.toString() + " ,lModifyId context = " + lModifyId.toString()
                + " ,lDeleteId content = " + lDeleteId.toString() + " ,lConflictId content = "
                + lConflictId.toString());

        LogUtil.i(
            TAG,
            "cAddGuid content = " + cAddGuid.toString() + " ,cModifyGuid content = " + cModifyGuid.toString()
                + " ,cDeleteId content = " + cDeleteId.toString() + " ,cConflictGuid content = "
                + cConflictGuid.toString());

        // Pairs conflicts by position. Example: cconflict [g1, g2] and Lconflict [a, b] map g1 to
        // a and g2 to b. If the sizes differ, nothing is mapped.
        if (cConflictGuid.size() > 0 && lConflictId.size() > 0 && cConflictGuid.size() == lConflictId.size()) {
            for (int i = 0; i < cConflictGuid.size(); i++) {
                conflictMap.put(cConflictGuid.get(i), lConflictId.get(i));
            }
        }
        // 云端数据操作记录
        ArrayList<SyncData> cdata = data.getParcelableArrayList("coperatemap");
        // Keyed by GUID. A later entry with the same GUID replaces an earlier one.
        if (cdata != null && cdata.size() > 0) {
            for (SyncData temp : cdata) {
                cloudOperates.put(temp.getGuid(), temp);
            }
        }
        // 下载数据的起始

        onDownloadSyncStart();
        // 处理结构数据
        prepareAndDownCloudDownlaod();
    }

    /**
     * Runs every sync step on the thread whose Looper was current when this instance was created.
     * A Handler built with no arguments requires such a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "Begin handleMessage msg.what = " + msg.what);

            // Every message must carry a Bundle; one without it is only logged and the flow stops.
            Bundle data = (Bundle)msg.obj;
            if (null != data) {
                // The parcelable beans were written by another component, so the Bundle needs this
                // class loader before they can be read.
                data.setClassLoader(CloudSync.class.getClassLoader());
                int result = data.getInt("resultCode");
                // Any non-zero code ends the sync with that same code, whatever the message type.
                if (result == 0) {
                    switch (msg.what) {
                        case MsgCode.BEGIN_SYNC_RESULT:
                            processBeginSyncResult(data);
                            break;

                        case MsgCode.QUERY_CLOUDDATA_RESULT:
                            LogUtil.i(TAG, "success");
                            // Query answers continue in processQueryResult, which saves locally
                            // and then loops back through DOWNLOAD_SAVE_RESULT.
                            ArrayList<SyncData> cloudData = data.getParcelableArrayList("cdata");

                            // 处理遍历查询出来的结果
                            processQueryResult(cloudData);
                            break;

                        case MsgCode.UPLOAD_SAVE_RESULT:
                            LogUtil.i(TAG, "success");
                            // 开始准备上传本地数据
                            processLocalUpload();
                            break;

                        case MsgCode.DOWNLOAD_SAVE_RESULT: {
                            LogUtil.i(TAG, "success");
                            ArrayList<UnstructData> result0 = data.getParcelableArrayList("unstructresult");
                            ArrayList<UnstructData> result1 = data.getParcelableArrayList("unstructfailresult");
                            // Unstructured file outcomes are reported only when either list has
                            // entries. Structured processing then continues either way.
                            if (((null != result0 && result0.size() > 0) || (null != result1 && result1.size() > 0))) {
                                unStructDownEnd(result0, result1, true, 0);
                            }

                            // 处理结构数据
                            processCloudDownload();
                            break;
                        }
                        case MsgCode.DOWNLOAD_UNSTRUCT_RESULT: {
                            LogUtil.i(TAG, "success");
                            ArrayList<UnstructData> result0 = data.getParcelableArrayList("unstructresult");
                            ArrayList<UnstructData> result1 = data.getParcelableArrayList("unstructfailresult");
                            // Unbinds before reporting, because this reply ends a standalone file
                            // download.
                            protocol.doUnbindService(mServiceCallback);
                            unStructDownEnd(result0, result1, false, 0);

                            break;
                        }
                        case MsgCode.UPDATE_CTAG_RESULT:
                            LogUtil.i(TAG, "success");
                            startProcessUpload();
                            break;

                        case MsgCode.UPLOAD_RESULT:
                            LogUtil.i(TAG, "success");
                            ArrayList<SyncData> cMod = data.getParcelableArrayList("cmod");
                            ArrayList<SyncData> cAdd = data.getParcelableArrayList("cadd");
                            ArrayList<String> cDel = data.getStringArrayList("cdel");
                            ArrayList<SyncData> gData = new ArrayList<SyncData>();
                            // Saved results list cloud adds first, then modifies.
                            gData.addAll(cAdd);
                            gData.addAll(cMod);
                            // update fileDownlaod list
                            updateSyncResult(cAdd, cMod, cDel);
                            // updateSyncResult runs before the switch check, but the save to the
                            // service is skipped if the switch is off.
                            if (isConditionPermit()) {
                                protocol.saveSyncResult(mSyncType, mDataType, gData, cDel, true, mServiceCallback);
                            }
                            break;

                        case MsgCode.SYNC_END_RESULT:
                            LogUtil.i(TAG, "success");
                            protocol.doUnbindService(mServiceCallback);
                            // This case has no break, so it also falls into the default log line.
                            mCallback.onSyncEnd();
                        default:
                            LogUtil.i(TAG, "default");
                            break;
                    }
                } else {
                    // 出現異常，進行错误处理
                    LogUtil.i(TAG, "handle message , result error , result = " + result);
                    dataSyncEnd(result);
                }
            } else {
                LogUtil.i(TAG, "Receive bundle is null");
            }

        }
    };
    private ISyncServiceCallback mServiceCallback = new ISyncServiceCallback.Stub() {
        @Override
        public void handlerEventMsg(int what, int arg1, int arg2, Bundle data) throws RemoteException {
            // Binder callbacks arrive on a binder thread. Posting them moves all processing to
            // mHandler's thread, so the unsynchronized lists and maps are only touched there.
            Message msg = mHandler.obtainMessage(what, arg1, arg2, data);
            mHandler.sendMessage(msg);
        }
    };
}
