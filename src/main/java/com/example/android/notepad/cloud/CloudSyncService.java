/*
 * Runs note and tag cloud sync as a started service that handles requests one at a time on a
 * background handler thread. Each intent becomes a request that is queued in workQueue and
 * triggered by a delayed TO_SYNC message. handleSyncMsg checks retries, the sync switch, local
 * changes and connectivity before handing the head request to CloudSyncManager. The manager
 * reports back through SyncServiceCallback, whose completion is posted as REQUEST_COMPLETED so a
 * tag request can chain into its note child, then end sync, record the database count and start
 * the next request or stop. mInProcess stops new requests from triggering while one runs, and a
 * ten-minute timeout ends a stalled sync.
 */
package com.example.android.notepad.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Database sync service.
 */
public class CloudSyncService extends Service {
    public static final String TAG = "CloudSyncService";
    /**
     * Handler message codes: REQUEST_COMPLETED carries a finished request in msg.obj, and TO_SYNC
     * starts the request at the head of the queue.
     */
    private static final int REQUEST_COMPLETED = 0x9992;
    private static final int TO_SYNC = 0x9991;
    /**
     * Volatile: ensures visibility of member variables across threads
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    /**
     * Set from the moment handleSyncMsg runs until a request finishes, fails or is re-queued;
     * while it is set, checkTask only enqueues and leaves posting TO_SYNC to startNextTask.
     */
    private boolean mInProcess = false;
    /**
     * Pending requests, with the head chosen by the requests' natural ordering; the handler peeks
     * the head and polls it only when it is about to sync, so a request that fails a pre-check
     * stays queued.
     */
    private Queue<HwSyncRequest> workQueue = null;
    /**
     * A single shared instance, so removeCallbacks in removeTaskTimeout cancels exactly the
     * runnable that scheduleTaskTimeout posted.
     */
    private TimeoutRunnable timeoutRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // TO_SYNC and REQUEST_COMPLETED handling and the timeout runnable all run on this
        // background thread, while onStartCommand and scheduleTask run on the thread that delivers
        // start commands.
        HandlerThread thread = new HandlerThread("SyncService[" + TAG + "]",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        if (mServiceLooper != null) {
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }
        workQueue = new PriorityBlockingQueue<HwSyncRequest>();
        timeoutRunnable = new TimeoutRunnable();
    }

    /**
     * Fires when nothing cancels it within the timeout window, and reports failure for both the
     * tag and note types to the sync manager.
     */
    private class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            Log.w(TAG, "timeout occured, stop and exit service.");
            endSyncAll(false, false);
        }
    }

    /**
     * A stop request bypasses the queue: it marks the service busy so no new trigger is posted,
     * cancels any pending trigger, deletes the listed local records and ends sync as failed; all
     * other requests go through checkTask.
     */
    private void scheduleTask(HwSyncRequest req) {
        if ("stop".equals(req.getSyncDataType())) {
            mInProcess = true;// mark as in process, avoid other tasks running
            stopAndClearAllTasks(req);
            Log.i(TAG, "scheduleTask->stopAndClearAllTasks, req=" + req);

        } else {
            checkTask(req);
        }
    }

    /**
     * handle timeout condition
     */
    public void scheduleTaskTimeout() {
        // Re-arming replaces any earlier timeout, so the 600000 ms window counts from the latest
        // call; checkTask and startSync re-arm it and handleRequestCompleted cancels it.
        removeTaskTimeout();
        // 10 * 60 * 1000
        mServiceHandler.postDelayed(timeoutRunnable, 600000L);
    }

    /**
     * handle timeout condition
     */
    public void removeTaskTimeout() {
        mServiceHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Keeps at most one TO_SYNC pending by dropping any earlier trigger, so the newest delay wins;
     * the returned flag is false when the handler's looper is quitting.
     */
    private boolean sendMessageDelay(int delay) {
        mServiceHandler.removeMessages(TO_SYNC);
        Message msg = mServiceHandler.obtainMessage();
        msg.what = TO_SYNC;
        boolean result = mServiceHandler.sendMessageDelayed(msg, delay);
        Log.i(TAG, "sync task will execute in a delay at :" + delay + ", reuslt = " + result);
        return result;
    }

    private void stopAndClearAllTasks(HwSyncRequest req) {
        Log.i(TAG, "stopAndClearAllTasks");
        mServiceHandler.removeMessages(TO_SYNC);
        // The local deletions happen before endSyncAll, so the records named by the stop request
        // are gone by the time the manager is told that sync ended.
        deleteLocalIds(req.getDeleteIds());
        HwNotePadApplication app = NotesUtils.getApplication(getApplicationContext());
        app.clearSyncTempDir();
        endSyncAll(false, false);

    }

    /**
     * Keys are data types ("note" or "notetag") mapped to uuids. A null or empty map, null keys
     * and null or empty id lists are skipped, and unknown types are only logged; for notes, each
     * uuid's related and thumbnail images are removed after its rows are deleted.
     */
    private void deleteLocalIds(Map<String, List<String>> deleteIds) {
        if (deleteIds == null) {
            Log.i(TAG, "no local records need to delete. map is null.");
            return;
        }
        if (deleteIds.size() == 0) {
            Log.i(TAG, "no local records need to delete. map size is empty.");
            return;
        }
        Set<Map.Entry<String, List<String>>> ids = deleteIds.entrySet();
        NotesDataHelper dataHelper = new NotesDataHelper(getApplicationContext());
        for (Map.Entry<String, List<String>> entry : ids) {
            String dataType = entry.getKey();
            if (dataType == null) {
                Log.w(TAG, "data type is null from broadcast receiver.");
                continue;
            }
            List<String> toDelIds = entry.getValue();
            if (toDelIds == null || toDelIds.size() == 0) {
                Log.w(TAG, dataType + " to delete local records is null or size empty from broadcast receiver.");
                continue;
            }
            if (dataType.equals("note")) {
                // Delete notes and related files from local
                dataHelper.deleteNotesByUuids(toDelIds);
                for (String id : toDelIds) {
                    NotesUtils.deleteRelatedImage(getApplicationContext(), id);
                    NotesUtils.deletethumbImage(getApplicationContext(), id);
                }
            } else if (dataType.equals("notetag")) {
                dataHelper.deleteTagsByUuids(toDelIds, true);
            } else {
                Log.w(TAG, "unsupported data type: " + dataType);
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no request, so the service asks not to be recreated; otherwise the
        // platform's default return value is passed on.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        Log.i(TAG, "onStartCommand");
        HwSyncRequest req = getRequestFromIntent(intent, startId);
        if (req == null) {
            Log.w(TAG, "onStartCommand->req is null");
        } else {
            scheduleTask(req);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Enqueues req and decides whether to post TO_SYNC again. Empty queue and idle: post after
     * req's delay. Empty and busy: only enqueue, and startNextTask picks it up later. Non-empty:
     * an equal queued request is replaced by req, and if idle the countdown restarts with req's
     * full delay, so a waiting request with 15000 ms left is replaced by one that waits its own
     * 20000 ms. The timeout is re-armed in every case, and the result is always false.
     */
    private boolean checkTask(HwSyncRequest req) {
        if (workQueue.size() == 0) {
            if (mInProcess) {
                workQueue.add(req);
                Log.i(TAG, "a sync task is in processing, current request will handle later.");
            } else {
                mServiceHandler.removeMessages(TO_SYNC);
                workQueue.add(req);
                sendMessageDelay(req.getDelayTime());
            }
        } else {
            String dataType = req.getSyncDataType();
            HwSyncRequest request = isTaskExists(req);
            if (request == null) {
                workQueue.add(req);
                Log.i(TAG, "work queue is not empty, current request will handle later.");
            } else {
                workQueue.remove(request);
                workQueue.add(req);
                Log.d(TAG, dataType + " sync task already exists and waiting to execute");
            }
            if (!mInProcess) {
                Log.i(TAG, "old task not start, new task will replace it, schedule at "
                        + req.getDelayTime() + " ms later");
                mServiceHandler.removeMessages(TO_SYNC);
                sendMessageDelay(req.getDelayTime());
            }
        }
        scheduleTaskTimeout();
        return false;
    }

    /**
     * Returns the first queued request that HwSyncRequest.equals reports as equal, or null; a
     * request without a data type throws NotePadException before the scan.
     */
    private HwSyncRequest isTaskExists(HwSyncRequest request) {
        if (request.getSyncDataType() == null) {
            throw new NotePadException("HwSyncRequest mSyncDataType is null");
        }
        for (HwSyncRequest req : workQueue) {
            if (req == null) {
                continue;
            }
            if (req.equals(request)) {
                Log.v(TAG, "<<--isTaskExists/ req in queue = " + req);
                Log.v(TAG, "-->>isTaskExists/ new req = " + request);
                Log.i(TAG, "task already exists and already waiting "
                        + (request.getCreatedTime() - req.getCreatedTime()) / 1000
                        + " seconds. is in progress ? " + mInProcess);
                return req;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Resets the shared state and quits the looper, which ends the handler thread and discards
        // messages still queued on it.
        mInProcess = false;
        workQueue.clear();
        mServiceLooper.quit();
        CloudSyncManager.destroyInstance();
    }

    /**
     * Turns the intent extras into a request and returns null for a missing or unsupported
     * EXTRA_DATA_TYPE. "note", "notetag" and "SYNC_NOTE_AND_TAG" all give the same tag-then-note
     * tree, "stop" carries the optional deleteData map, and "down_unstruct_file" returns early
     * with the note uuid and is already marked as from the cloud.
     */
    private HwSyncRequest getRequestFromIntent(Intent intent, int startId) {
        if (intent == null) {
            Log.w(TAG, "onStartCommand/ illegal state, intent is null");
            return null;
        }
        String syncDataType = intent
                .getStringExtra("EXTRA_DATA_TYPE");
        if (syncDataType == null) {
            Log.w(TAG, "onStartCommand/ illegal state, syncDataType is null");
            return null;
        }

        if (!syncDataType.equals("SYNC_NOTE_AND_TAG")
                && !syncDataType.equals("note")
                && !syncDataType.equals("notetag")
                && !syncDataType.equals("stop")
                && !syncDataType.equals("down_unstruct_file")) {
            Log.w(TAG, "onStartCommand/ illegal state,unsupported syncDataType");
            return null;
        }
        Log.i(TAG, "receive sync request , sync data type is " + syncDataType);
        Map<String, List<String>> map = null;
        // A deleteData extra that is not the expected map type is logged and treated as absent
        // rather than failing the request.
        Serializable mapSerial = intent
                .getSerializableExtra("deleteData");
        if (mapSerial != null) {
            try {
                @SuppressWarnings("unchecked") SerializableMap<String, List<String>> cMap =
                        (SerializableMap<String, List<String>>) mapSerial;
                map = cMap.getMap();
                Log.i(TAG, "tobe deleted items size:" + (map != null ? map.size() : 0));
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                map = null;
            }
        }
        // Without a delaytime extra the request waits 20000 ms before its TO_SYNC fires.
        int delay = intent.getIntExtra("delaytime", 20000);
        String noteUuid = intent.getStringExtra("uuid");
        HwSyncRequest req;
        if (syncDataType.equals("SYNC_NOTE_AND_TAG")
                || syncDataType.equals("note")
                || syncDataType.equals("notetag")) {
            req = getRequest(delay);
        } else if (syncDataType.equals("stop")) {
            req = getSimpleRequest("stop", delay);
            if (map != null && !map.isEmpty()) {
                req.setDeleteIds(map);
            }
        } else if (syncDataType.equals("down_unstruct_file")) {
            req = getDownUnstructFileRequest(noteUuid);
            return req;
        } else {
            Log.w(TAG, "getRequestFromIntent illegal sync data type:" + syncDataType);
            return null;
        }
        // Scenes 1 and 2 mark both the parent and the child as from the cloud, which lets
        // handleSyncMsg sync even when local data is unchanged; -1 means the extra was absent.
        int syncSync = intent.getIntExtra("syncScene", -1);
        // push scenes mark the request as coming from the cloud
        if (syncSync == 2 || syncSync == 1) {
            req.setFromCloud(true);
            Log.i(TAG, " push request id:" + req.getReqId());
            if (req.getChild() != null) {
                req.getChild().setFromCloud(true);
                Log.i(TAG, " push request child id:" + req.getChild().getReqId());
            }
        }

        return req;
    }

    // return a request tree
    private HwSyncRequest getRequest(int delay) {
        // The parent syncs tags with the caller's delay, and the note child has no delay;
        // handleRequestCompleted starts the child only after the parent succeeds, so tags sync
        // before notes within one run.
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType("notetag");
        req.setDelayTime(delay);
        req.setOrder(1);
        HwSyncRequest subReq = new HwSyncRequest(null);
        subReq.setSyncDataType("note");
        subReq.setDelayTime(0);// immediate
        subReq.setOrder(2);
        subReq.setParent(req);
        req.setChild(subReq);
        return req;
    }

    private HwSyncRequest getSimpleRequest(String dataType, int delayTime) {
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType(dataType);
        req.setDelayTime(delayTime);
        return req;
    }

    private HwSyncRequest getDownUnstructFileRequest(String noteUuid) {
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType("down_unstruct_file");
        req.setDelayTime(0);// immediate
        req.setNoteUuid(noteUuid);
        req.setFromCloud(true);
        return req;
    }

    /**
     * Runs one request: it stamps the start time, arms the timeout and cancels any pending TO_SYNC
     * so the queue head cannot start mid-sync. A file-download request with no files left clears
     * mInProcess and moves on to the next task; other requests go to the manager with a fresh
     * SyncServiceCallback. Any exception ends both data types as failed if a sync was in process,
     * and cancels the timeout.
     */
    private void startSync(HwSyncRequest req) {
        if (req == null) {
            return;
        }
        try {
            Log.i(TAG, req.getSyncDataType() + "<-->begin sync " + req.toString());
            req.setStartTime(System.currentTimeMillis());
            CloudSyncManager syncManager = CloudSyncManager
                    .getInstance(getApplicationContext());
            scheduleTaskTimeout();
            mServiceHandler.removeMessages(TO_SYNC);
            if (req.getSyncDataType().equals
                    ("down_unstruct_file")) {
                String noteUuid = req.getNoteUuid();
                List<UnstructData> fileList =
                        syncManager.getFileList(getApplicationContext(), noteUuid);
                if (fileList.size() == 0) {
                    Log.i(TAG, "there is no undownloaded files.");
                    mInProcess = false;
                    startNextTask();
                } else {
                    syncManager.startDownloadUnstrcutFile(req, fileList, new SyncServiceCallback());
                }
            } else {
                syncManager.syncData(req, new SyncServiceCallback());
            }
        } catch (Exception ex) {
            Log.w(TAG, "<-->end sync(handleMessage->sync exception) " + req.toString(), ex);
            if (mInProcess) {
                Log.i(TAG, "exception occured, endSyncAll.");
                endSyncAll(false, false);
                mInProcess = false;
            }
            removeTaskTimeout();
        }
    }

    /**
     * Handles a finished request: starts its child task or ends the sync.
     *
     * @param req the finished request
     */
    public void handleRequestCompleted(HwSyncRequest req) {
        removeTaskTimeout();
        // A null request cannot be chained, so both data types are ended as failed.
        if (req == null) {
            Log.w(TAG, "illegal state, request must not null, may be a mistake, pls check.");
            endSyncAll(false, false);
            return;
        }
        // Success with a child starts the child here and leaves mInProcess set. Otherwise the
        // result is reported: a request with a parent is the note child, so both types end
        // together (tags succeeded, notes per this result), while a request without a parent ends
        // only its own type.
        if (req.isSuccess()) {
            Log.i(TAG, "syncEnd->sync end successful" + req.toString());
            if (req.getChild() != null) {
                mServiceHandler.removeMessages(TO_SYNC);
                startSync(req.getChild());
                Log.i(TAG, "started handle child task: req=" + req.getChild());
            } else {
                if (req.getParent() != null) {
                    endSyncAll(true, true);
                } else {
                    Log.i(TAG, "no child task, end sync.");
                    endSync(req.getSyncDataType(), true);
                }
                mInProcess = false;
            }
        } else {
            Log.i(TAG, "syncEnd->sync but failed!");
            if (req.getParent() != null) {
                endSyncAll(true, false);
            } else {
                endSync(req.getSyncDataType(), false);
            }
            mInProcess = false;
        }
    }

    /**
     * Reads the "count" column of the first row that queryAllRecords returns. It gives -1 when
     * there is no cursor or the read fails, and an existing cursor is closed in the finally block.
     */
    private int getAllRecourds() {
        int count = -1;
        Cursor cursor = new NotesDataHelper(getApplicationContext()).queryAllRecords();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("count"));
            } catch (Exception e) {
                Log.w(TAG, "onSyncCompleted get all records count failed.", e);
                count = -1;
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return count;
    }

    /**
     * Reports one data type to the manager as single-element lists, with result "0" for success or
     * "-1" for failure.
     */
    private void endSync(String dataType, boolean isSuccess) {
        List<String> dataTypes = new ArrayList<>();
        dataTypes.add(dataType);
        List<String> dataTypeResult = new ArrayList<>();
        if (isSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }
        Log.i(TAG, "end sync  data type (" + dataType + ") with "
                + (isSuccess ? "success" : "failure"));
        endSync(dataTypes, dataTypeResult);
    }

    /**
     * Reports tags then notes in parallel lists, so result index 0 belongs to "notetag" and index
     * 1 to "note"; endSyncAll(true, false) sends [notetag, note] with ["0", "-1"].
     */
    private void endSyncAll(boolean isFirstSuccess, boolean isSecondSuccess) {
        List<String> dataTypes = new ArrayList<>();
        dataTypes.add("notetag");
        dataTypes.add("note");
        List<String> dataTypeResult = new ArrayList<>();
        if (isFirstSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }

        if (isSecondSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }
        Log.i(TAG, "end sync all data types with " + (isFirstSuccess ? "success" : "failure"));
        endSync(dataTypes, dataTypeResult);
    }

    /**
     * Exceptions from the manager are logged and not rethrown, so the completion, stop and timeout
     * paths that call this carry on afterwards.
     */
    private void endSync(List<String> dataTypes, List<String> dataTypeResult) {
        try {
            CloudSyncManager.getInstance(getApplicationContext())
                    .endSync(getApplicationContext(), dataTypes, dataTypeResult,
                            new SyncServiceCallback());
        } catch (Exception e) {
            Log.w(TAG, "try to end sync with exception.", e);
        }
    }

    /**
     * Callbacks from the sync manager back into the service.
     */
    public final class SyncServiceCallback {

        /**
         * Called when syncing one data type has ended.
         * @param req      the finished request
         * @param isSuccess whether the sync succeeded
         */
        public void onDataSyncEnd(HwSyncRequest req, boolean isSuccess) {
            if (req == null) {
                Log.w(TAG, "SyncServiceCallback onDataSyncEnd req is null.");
            } else {
                long cur = System.currentTimeMillis();
                Log.i(TAG, req.getSyncDataType() + "<-->end sync " + req.toString() +
                        ",sync task completed " + (isSuccess ? "success " : "failed ") + "cost time "
                        + (cur - req.getStartTime()) + " ms");
                req.setIsSuccess(isSuccess);
            }
            // The message is posted even for a null request, which handleRequestCompleted then
            // ends as a failure; posting moves completion handling onto the service's handler
            // thread.
            Message msg = mServiceHandler.obtainMessage();
            msg.what = REQUEST_COMPLETED;
            msg.obj = req;
            mServiceHandler.sendMessage(msg);

        }

        /**
         * Called when the whole sync has completed.
         * @param needReSync whether another sync should be scheduled
         */
        public void onSyncCompleted(boolean needReSync) {
            // Stores the current database count so that hasDeletedRecords can later detect rows
            // added or removed since this completed sync.
            int count = getAllRecourds();
            Log.i(TAG, "onSyncCompleted db record count = " + count);
            SharedPreferences sp = getSharedPreferences(
                    "sync_count", MODE_PRIVATE);
            sp.edit().putInt("count", count).apply();
            Log.i(TAG, "onSyncCompleted ,start next task.");
            // The resync is queued with no delay and marked as from the cloud before startNextTask
            // runs, so the queue is not empty and the service keeps running.
            if (needReSync) {
                HwSyncRequest request = getRequest(0);
                request.setFromCloud(true);
                request.getChild().setFromCloud(true);
                scheduleTask(request);
            }
            startNextTask();
        }

        /**
         * Called when the network is unavailable; retries the request later.
         * @param req the request to retry
         */
        public void onNetworkUnavailable(HwSyncRequest req) {
            // The request goes back through scheduleTask with a 20000 ms delay; mInProcess is
            // cleared first so checkTask posts TO_SYNC, and handleSyncMsg stops the service once
            // the retry count passes 5.
            req.setRetryCount(req.getRetryCount() + 1);
            req.setDelayTime(20000);

            mInProcess = false;
            scheduleTask(req);
            Log.i(TAG, "sync failed onNetworkUnavailable,retry it later");
        }

        /**
         * Called when the server is busy; retries the request later.
         * @param req the request to retry
         */
        public void onServerBusy(HwSyncRequest req) {
            // Follows the same retry path as onNetworkUnavailable and also logs the new retry
            // count.
            req.setRetryCount(req.getRetryCount() + 1);
            req.setDelayTime(20000);

            mInProcess = false;
            Log.i(TAG, "server is busy,retry it  later:" + 20000
                    + " retry count:" + req.getRetryCount());
            scheduleTask(req);
        }

        /**
         * onUnstructDataDownloadCompleted
         * @param isSync       isSync
         * @param successList success
         * @param failedList failed
         */
        public void onUnstructDataDownloadCompleted(boolean isSync, List<UnstructData> successList,
                                                    List<UnstructData> failedList) {
            Log.d(TAG, "onUnstructDataDownloadCompleted is sync = " + isSync);
            // Only a completion with isSync false moves the queue on; otherwise this callback does
            // nothing further.
            if (!isSync) {
                startNextTask();
            }
        }
    }

    /**
     * Posts TO_SYNC for the queue head, or stops the service when the queue is empty. A head that
     * has waited more than 20000 ms since creation starts at once; otherwise it gets its full
     * delay again, not the remainder, so a head created 5000 ms ago with a 20000 ms delay starts
     * 20000 ms from now.
     */
    private void startNextTask() {
        HwSyncRequest req = workQueue.peek();
        if (req != null) {
            Log.d(TAG, "startNextTask->will start next task : " + req);
            long start = System.currentTimeMillis();
            long reqCreateTime = req.getCreatedTime();
            long waitTime = start - reqCreateTime;
            if (waitTime > 20000L) {
                sendMessageDelay(0);
                Log.i(TAG, "task already wait " + waitTime
                        + " ms, start it now,reqCreateTime time:" + reqCreateTime);
            } else {
                sendMessageDelay(req.getDelayTime());
            }
        } else {
            Log.i(TAG, "startNextTask->no pending task, end service");
            stopService();
        }
    }

    private void stopService() {
        mInProcess = false;
        // All queued requests are dropped here, so anything enqueued but not yet started is lost
        // when the service stops.
        workQueue.clear();
        Log.i(TAG, "stopService");
        stopSelf();
    }

    private final class ServiceHandler extends Handler {

        /**
         * Creates a handler running on the given looper.
         * @param looper looper
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every sync start and completion passes through here, one message at a time on the
            // handler thread.
            switch (msg.what) {
                case TO_SYNC:
                    handleSyncMsg();
                    break;

                case REQUEST_COMPLETED:
                    HwSyncRequest req = (HwSyncRequest) msg.obj;
                    handleRequestCompleted(req);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks the queue head before polling it: more than 5 retries, a closed sync switch, or
     * nothing to sync (not from the cloud, no dirty records and no count change) stops the
     * service. mInProcess is set first so that requests arriving meanwhile are only enqueued.
     */
    private void handleSyncMsg() {
        mInProcess = true;
        Log.i(TAG, "start handleSyncMsg");
        HwSyncRequest req = workQueue.peek();
        if (req == null) {
            Log.w(TAG, "handleMessage->request is null ");
            mInProcess = false;
            return;
        } else {
            int retryCount = req.getRetryCount();
            if (retryCount > 5) {
                Log.w(TAG, "network is still not available after serval retries");
                stopService();
                return;
            }
        }
        CloudSyncManager hwCloudSync = CloudSyncManager.getInstance(getApplicationContext());
        if (!hwCloudSync.getSwitchState()) {
            Log.i(TAG, "handleMessage->sync switch is closed, end sync stopService!");
            stopService();
            return;
        }
        if (!req.isFromCloud() && !hwCloudSync.hasDirtyRecord() && !hasDeletedRecords()) {
            Log.v(TAG, "local is clean and request is not from server push, no need to sync. stopService");
            stopService();
            return;
        }
        HwSyncConnectivityManager cm = new HwSyncConnectivityManager(getApplicationContext());
        // With no connectivity the head stays queued, its retry count grows and the check repeats
        // in 20000 ms; starting from 0, the sixth failed check raises the count to 6 and the next
        // check stops the service.
        if (!cm.hasConnectivity()) {
            req.setRetryCount(req.getRetryCount() + 1);
            mInProcess = false;
            // no need schedule service if network not available
            Log.w(TAG, "network is not available, try it later. retry count increase to "
                    + req.getRetryCount());
            sendMessageDelay(20000);
        } else {
            // Only at this point is the request removed from the queue and started.
            req = workQueue.poll();
            startSync(req);
        }
    }

    /**
     * True when the stored count (0 if none was stored) differs from the database count, or both
     * are -1. A stored 12 against 11 in the database after a deletion gives true, while 12 against
     * 12 gives false.
     */
    private boolean hasDeletedRecords() {
        SharedPreferences sp = getSharedPreferences(
                "sync_count", MODE_PRIVATE);
        int count = sp.getInt("count", 0);
        int dbCount = getAllRecourds();
        if (count != dbCount) {
            Log.i(TAG, "count in shared preference = " + count + ", count in db = "
                    + dbCount + " need sync.");
            return true;
        }
        // Reached only when the database count is also -1, meaning the stored value came from a
        // failed read.
        if (count == -1) {
            Log.i(TAG, "count from sp is -1, try to sync.");
            return true;
        }
        return false;
    }

}
