/*
 * Holds one queued sync job: an id, a data type, optional groups of ids to delete, a creation time
 * fixed at construction, a start time, a delay and retry and success state. Requests can be linked
 * into a chain through child and parent references. Equality and hashing follow the data type
 * along the child chain, not the id. Ordering only sets apart the "stop" type, which sorts behind
 * any other type.
 */
package com.example.android.notepad.cloud;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HwSyncRequest implements Comparable<HwSyncRequest> {

    // request id: the given UUID if valid, otherwise a random one
    private UUID mReqId;
    /**
     * Keyed groups of ids to delete; null until setDeleteIds is called.
     */
    private Map<String, List<String>> mDeleteIds;
    // create time
    private final long mCreatedTime;
    // start time
    private long mStartTime;
    private String mSyncDataType;
    private int order = 1;
    /**
     * Default of 20 * 1000 = 20000; each request can override it with setDelayTime.
     */
    private int delayTime = 20 * 1000;
    /**
     * Links to the next and previous request in a chain; equals, hashCode and toString recurse
     * through child, while toString only reports whether parent is set.
     */
    private HwSyncRequest child = null;
    private HwSyncRequest parent = null;
    private String noteUuid = null;
    private int retryCount = 0;
    private boolean isFromCloud = false;

    private boolean isSuccess = false;

    public HwSyncRequest(String requestId) {
        // UUID.fromString throws on malformed text, and the catch turns that into a random id so a
        // bad string never fails construction.
        try {
            if (!TextUtils.isEmpty(requestId)) {
                mReqId = UUID.fromString(requestId);
            } else {
                mReqId = UUID.randomUUID();
            }
        } catch (Exception e) {
            mReqId = UUID.randomUUID();
        }
        this.mCreatedTime = System.currentTimeMillis();
    }

    public Map<String, List<String>> getDeleteIds() {
        return mDeleteIds;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public boolean isFromCloud() {
        return isFromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        isFromCloud = fromCloud;
    }

    public String getNoteUuid() {
        return noteUuid;
    }

    public void setNoteUuid(String noteUuid) {
        this.noteUuid = noteUuid;
    }

    public UUID getReqId() {
        return mReqId;
    }

    public void setReqId(UUID mReqId) {
        this.mReqId = mReqId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setDeleteIds(Map<String, List<String>> mDeleteIds) {
        this.mDeleteIds = mDeleteIds;
    }

    public HwSyncRequest getParent() {
        return parent;
    }

    public void setParent(HwSyncRequest parent) {
        this.parent = parent;
    }

    public HwSyncRequest getChild() {
        return child;
    }

    public void setChild(HwSyncRequest child) {
        this.child = child;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getSyncDataType() {
        return mSyncDataType;
    }

    public void setSyncDataType(String syncDataType) {
        this.mSyncDataType = syncDataType;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getRequestId() {
        // Returns an empty string instead of null after setReqId(null), so callers can use the
        // text without a null check.
        return mReqId == null ? "" : mReqId.toString();
    }

    /**
     * get order
     *
     * @return order
     */
    public int getOrder() {
        return order;
    }

    /**
     * set order
     *
     * @param order order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Equal when data types match and the child chains are equal link by link; id, times, retry
     * state and parent are ignored, so two "note" requests without a child are equal even with
     * different ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HwSyncRequest request = (HwSyncRequest) o;
        if (!mSyncDataType.equals(request.mSyncDataType)) {
            return false;
        }
        return (getChild() != null) ? getChild().equals(request.getChild()) : (request.getChild() == null);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, the data type and then the child hash with the
        // usual 31 multiplier, so equal requests hash alike.
        int result = mSyncDataType.hashCode();
        result = 31 * result + (getChild() != null ? getChild().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // If a parent's child points back to this request, printing the parent in full would loop,
        // so only a flag is printed for it.
        return "HwSyncRequest{"
                + ", mReqId=" + mReqId
                + ", mSyncDataType='" + mSyncDataType + '\''
                + ", delayTime=" + delayTime
                + ", child= " + child
                + ", has parent = " + (parent != null)
                + '}';
    }

    // "stop" requests sort after all others
    @Override
    public int compareTo(HwSyncRequest another) {
        // For A of type "stop" and B of type "note", A.compareTo(B) is 1 and B.compareTo(A) is -1,
        // while two non-stop requests compare as 0 and keep whatever order the sort or queue gives
        // them.
        String anotherType = another.mSyncDataType;
        if ("stop".equals(this.mSyncDataType)) {
            return 1;
        }
        if ("stop".equals(anotherType)) {
            return -1;
        }
        return 0;
    }
}
