/*
 * Connects a cloud sync engine to the local notes database for two data types, "note" and
 * "notetag", by answering the engine's SyncProcessInterface calls. The engine asks for local ids
 * and records by id, resolves each incoming cloud record through addCompare or conflictCompare,
 * writes cloud adds and updates through updateStructData, confirms uploads through
 * updateSyncResult, and then reports the end of data, file downloads and the whole session. Parsed
 * local records are cached between compare calls and dropped when a write phase starts. Repeat
 * flags, temp ids and tag uuid pairings gathered during a session are consumed in onSyncEnd.
 */
package com.example.android.notepad.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback of cloud syncing
 *
 */
public class NotepadCloudSyncCallback implements SyncProcessInterface {

    public static final String TAG = "CloudSyncCallback";

    private static final int HAS_UNSTRUCTURE_DATA = 1;

    private static final int NO_UNSTRUCTURE_DATA = 0;

    /**
     * Dirty markers: queryLocalIds reports a dirty record as DIRTY_TO_SYNC and a clean one as
     * DIRTY_SYNCED, and getDirtyAndGuidValues writes DIRTY_SYNCED into the dirty column once an
     * upload is confirmed.
     */
    private static final int DIRTY_SYNCED = 0;

    private static final int DIRTY_TO_SYNC = 1;

    /**
     * Error codes and descriptions passed into SyncAplicationException. ERR_NORMAL covers
     * malformed cloud payloads and a missing local note on update; ERR_UNKNOWN covers unexpected
     * errors while checking a payload version.
     */
    private int ERR_INVALID_PARAMS = 8000;

    private int ERR_INVALID_DATATYPE = 8001;

    private int ERR_INVALID_JSON_DATA = 8002;

    private int ERR_INSERT_FAILED = 8003;

    private int ERR_UPDATE_FAILED = 8004;

    private int ERR_UNKNOWN = 8010;

    private int ERR_NORMAL = 8011;

    private String ERR_INVALID_PARAMS_DESC = "invalid paramters ";

    private String ERR_INVALID_DATATYPE_DESC = "Unsupported dataType ";

    private String ERR_INVALID_JSON_DATA_DESC = "Json Syntax Exception ";

    private String ERR_INSERT_FAILED_DESC = "Insert data to db failed ";

    private String ERR_UPDATE_FAILED_DESC = "Update data to db failed ";

    private final Context mContext;

    // Database constant.
    private int MAX_DB_BATCH_CRUD_COUNT = 50;

    /**
     * Every database read and write goes through this helper, which the constructor supplies.
     */
    NotesDataHelper mNotesDataHelper = null;

    /**
     * Request that started the sync. It is only logged and handed back to the callback, and it may
     * be null.
     */
    private HwSyncRequest syncRequest;

    /**
     * Receives the end-of-data, download and session results. Each notification is skipped while
     * this is null.
     */
    private CloudSyncService.SyncServiceCallback callback;

    /**
     * Lookup caches keyed by local uuid, filled by getNoteable and getTagData during compare
     * calls. clearCachedNotesAndTags empties them at the start of updateStructData and
     * updateSyncResult and in onDataSyncEnd, so rows cached before a write phase are not reused
     * after it.
     */
    private HashMap<String, Noteable> cachedNotes = new HashMap<String, Noteable>();

    private HashMap<String, TagData> cachedTags = new HashMap<String, TagData>();
    /**
     * Set when addNotes or addTags finds an incoming record whose uuid already exists locally.
     * They are reset at the start of each updateStructData and after onSyncEnd has reported them.
     */
    private boolean mHasRepeatedNoteItem = false;
    private boolean mHasRepeatedTagItem = false;
    /**
     * Maps a cloud tag uuid to the local tag uuid it was paired with by display name in
     * addCompare. onSyncEnd moves notes still filed under the cloud uuid onto the local tag and
     * then empties the map.
     */
    private HashMap<String, String> mUpdateTagUuid = new HashMap<String, String>();
    /**
     * Temp ids handed out for duplicate notes in addNotes. onSyncEnd only logs and clears them,
     * and does so only when a callback is set.
     */
    private ArrayList<String> tempList = new ArrayList<String>();

    /**
     * The context is used for file directories, tag display names, content notifications and the
     * application object; syncHelper backs all database work.
     */
    public NotepadCloudSyncCallback(Context context, NotesDataHelper syncHelper) {
        mContext = context;
        mNotesDataHelper = syncHelper;
    }

    public CloudSyncService.SyncServiceCallback getCallback() {
        return callback;
    }

    public void setCallback(CloudSyncService.SyncServiceCallback callback) {
        this.callback = callback;
    }

    public HwSyncRequest getSyncRequest() {
        return syncRequest;
    }

    public void setSyncRequest(HwSyncRequest syncRequest) {
        this.syncRequest = syncRequest;
    }

    /**
     * Lists every local record of the type so the engine can diff it against the cloud. Notes use
     * their attachment prefix as id and report whether they carry attachments. A note linked to a
     * reminder but with empty HTML content is left out, the same rule dataQueryByID applies. Tags
     * use their uuid and always report no files. Dirty records are marked DIRTY_TO_SYNC.
     */
    @Override
    public List<LocalId> queryLocalIds(String dataType) throws SyncAplicationException {
        checkDataType(dataType);
        ArrayList<LocalId> result = new ArrayList<LocalId>();
        Log.i(TAG, "on queryLocalIds for dataType:" + dataType);

        if (dataType.equals("note")) {
            ArrayList<Noteable> allNotes = mNotesDataHelper.queryAllNotes();
            for (Noteable noteable : allNotes) {
                String reminderId = noteable.getRelatedReminder();
                if (!TextUtils.isEmpty(reminderId) && noteable.isEmptyHtmlContent()) {
                    Log.w(TAG, "queryLocalIds only reminder empty content");
                    continue;
                }
                LocalId localId = new LocalId();
                localId.setDirty(noteable.getDirty() ? DIRTY_TO_SYNC : DIRTY_SYNCED);
                localId.setHaveFile(noteable.isHasAttachment() ? 1 : 0);
                // The attachment prefix serves as the note's sync id everywhere in this class:
                // compare, update and delete calls all look notes up by it.
                localId.setId(noteable.getAttachmentPrefix().toString());
                result.add(localId);
                Log.v(TAG, "create LocalId for notes:" + localId);
            }
            Log.i(TAG, "queryLocalIds for " + dataType + " returns " + result.size() + "items");
        } else if (dataType.equals("notetag")) {
            ArrayList<TagData> allTags = mNotesDataHelper.queryAllTag();
            for (TagData tagData : allTags) {
                LocalId localId = new LocalId();
                localId.setId(tagData.getUuid());
                localId.setHaveFile(0);
                localId.setDirty(tagData.isDirty() ? DIRTY_TO_SYNC : DIRTY_SYNCED);
                result.add(localId);
                Log.v(TAG, "create LocalId for tags :" + localId);
            }
            Log.d(TAG, "queryLocalIds for " + dataType + " returns " + result.size() + "items");
        }

        return result;
    }

    /**
     * Loads the records the engine asks for by id and turns them into upload payloads. A null or
     * empty id list is rejected with ERR_INVALID_PARAMS. Ids reach the helper in batches, as a
     * string of double-quoted ids separated by commas. Notes become QueryResults carrying their
     * sync payload, file list and unstruct uuid. Tags carry their Tags object serialized to
     * pretty-printed JSON by Gson.
     */
    @Override
    public List<QueryResult> dataQueryByID(String dataType, List<String> idList)
            throws SyncAplicationException {
        checkDataType(dataType);
        if (idList == null || idList.size() == 0) {
            Log.w(TAG, ERR_INVALID_PARAMS_DESC + ",idList is null or empty");
            throw new SyncAplicationException(ERR_INVALID_PARAMS, ERR_INVALID_PARAMS_DESC);
        }
        Log.i(TAG, "on dataQueryByID for dataType:" + dataType + ",idList size ="
                + idList.size());
        StringBuilder ids = new StringBuilder();
        List<QueryResult> queryResults = new ArrayList<QueryResult>();

        if (dataType.equals("note")) {
            List<Noteable> results = new ArrayList<Noteable>();
            // Groups 50 data to upload to cloud every time. So we split uuids
            // to groups.
            int size = idList.size();
            // Trace for 120 ids: indices 0 to 49 are appended with a trailing comma; index 50
            // closes the first batch of 51 ids and queries it; 51 to 100 form the second batch of
            // 50; and 101 to 119 stay in ids, the last without a comma, for the query after the
            // loop. When the final index is itself a batch boundary, as with 51 ids, ids is empty
            // when that trailing query runs.
            for (int i = 0; i < size; i++) {
                if (i > 0 && i % MAX_DB_BATCH_CRUD_COUNT == 0) {
                    ids.append("\"").append(idList.get(i)).append("\"");
                    Log.v(TAG, "dataQueryByID ids = " + ids);
                    ArrayList<Noteable> datas = mNotesDataHelper.queryNotesByUuids(ids
                            .toString(), null);
                    results.addAll(datas);
                    // A fresh buffer starts the next batch, so no id is sent twice.
                    ids = new StringBuilder();
                } else if (i == size - 1) {
                    ids.append("\"").append(idList.get(i)).append("\"");
                } else {
                    ids.append("\"").append(idList.get(i)).append("\",");
                }
            }
            Log.i(TAG, "dataQueryByID ids = " + ids);
            // Queries whatever the loop left in the buffer, which is the final partial batch.
            results.addAll(mNotesDataHelper.queryNotesByUuids(ids.toString(), null));
            for (Noteable noteable : results) {
                String reminderId = noteable.getRelatedReminder();
                // Matches queryLocalIds, which leaves these reminder-only notes out as well.
                if (!TextUtils.isEmpty(reminderId) && noteable.isEmptyHtmlContent()) {
                    Log.w(TAG, "dataQueryByID only reminder empty content");
                    continue;
                }
                QueryResult qr = new QueryResult();
                qr.setId(noteable.getAttachmentPrefix().toString());
                qr.setData(noteable.getSyncData(mContext));
                qr.setFileList(noteable.getFileList());
                qr.setUnstruct_uuuid(noteable.getUnstructUuid());
                Log.v(TAG, "dataQueryByID QueryResult id =" + qr.getId()
                        + ",unstructUuid=" + noteable.getUnstructUuid());
                queryResults.add(qr);
            }
        } else if (dataType.equals("notetag")) {
            List<TagData> results = new ArrayList<TagData>();
            int size = idList.size();
            // Tags use the same batching as notes above.
            for (int i = 0; i < size; i++) {
                if (i > 0 && i % MAX_DB_BATCH_CRUD_COUNT == 0) {
                    ids.append("\"").append(idList.get(i)).append("\"");
                    ArrayList<TagData> datas = mNotesDataHelper.queryTagsByUuids(ids.toString());
                    results.addAll(datas);
                    ids = new StringBuilder();
                } else if (i == size - 1) {
                    ids.append("\"").append(idList.get(i)).append("\"");
                } else {
                    ids.append("\"").append(idList.get(i)).append("\",");
                }
            }
            results.addAll(mNotesDataHelper.queryTagsByUuids(ids.toString()));
            Log.v(TAG, "dataQueryByID for " + dataType + ", size = " + results.size());
            // getTagDataFromCloud reads this same Tags shape back when tags are downloaded.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            for (TagData tagData : results) {
                QueryResult qr = new QueryResult();
                qr.setId(tagData.getUuid());
                Tags tags = tagData.getSyncData();
                String json = gson.toJson(tags);
                qr.setData(json);
                Log.v(TAG, "dataQueryByID QueryResult id =" + qr.getId());
                queryResults.add(qr);
            }
        }
        Log.i(TAG, "on dataQueryByID return " + queryResults.size() + " results");
        return queryResults;
    }

    /**
     * Validates a single cloud record before it is compared. A null record or one without a guid
     * is rejected with ERR_INVALID_PARAMS before the data type is checked, so a bad record is
     * reported even when the type is also wrong.
     */
    public void checkSyncData(String dataType, SyncData cloud) throws SyncAplicationException {
        if (cloud == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS, ERR_INVALID_PARAMS_DESC
                    + " guid from cloud is null");
        }
        if (cloud.getGuid() == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS, ERR_INVALID_PARAMS_DESC
                    + " guid from cloud is null");
        }
        checkDataType(dataType);
    }

    /**
     * Accepts only "note" and "notetag". Any other value, including null, throws
     * ERR_INVALID_DATATYPE, so the type branches in the callers can ignore a third case.
     */
    public void checkDataType(String dataType) throws SyncAplicationException {
        if (dataType == null) {
            Log.e(TAG, "queryLocalIds with null dataType");
            throw new SyncAplicationException(ERR_INVALID_DATATYPE, ERR_INVALID_DATATYPE_DESC);
        }
        if (!dataType.equals("note")
                && !dataType.equals("notetag")) {
            throw new SyncAplicationException(ERR_INVALID_DATATYPE, ERR_INVALID_DATATYPE_DESC
                    + " :" + dataType);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#addCompare(
     * java.lang.String, java.util.List,
     * com.huawei.android.hicloud.sync.service.aidl.SyncData)
     */
    @Override
    public CompareResult addCompare(String dataType, List<String> localIdList,
            SyncData cloud) throws SyncAplicationException {
        // Decides how an incoming cloud record relates to the given local ids. A null id list is
        // rejected after the record itself is validated. The result's standard is 2 when an equal
        // local record is not newer than the cloud one, 1 when it is newer, and 3 otherwise. For
        // tags, a local tag with the same display name also yields 1. A note payload that parses
        // to null returns a default CompareResult.
        checkSyncData(dataType, cloud);
        if (localIdList == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "in addCompare, localIdList must not null.");
        }
        Log.i(TAG, "on addCompare for dataType:" + dataType + ", localIdList size="
                + localIdList.size() + ", cloud guid=" + cloud.getGuid());
        CompareResult result = new CompareResult();
        if (dataType.equals("note")) {
            Noteable noteFromCloud = getNoteableFromCloud(cloud);
            if (noteFromCloud == null) {
                return result;
            }
            // The first pass looks for a local record equal to the cloud one under the model's
            // equals, and the first match decides. Ties on modification time give 2: a cloud time
            // of 500 against a local 500 gives 2, and a cloud 400 against a local 500 gives 1.
            for (String localId : localIdList) {
                if (TextUtils.isEmpty(localId)) {
                    Log.w(TAG, "note not exists ,uuid=" + localId);
                    continue;
                }
                // The cached lookup means repeated addCompare calls over the same id list hit the
                // database once per existing id. A missing note is stored as null, which reads
                // back like a miss, so it is queried again each time.
                Noteable localNote = getNoteable(localId);
                if (noteFromCloud.equals(localNote)) {
                    Log.i(TAG, "noteFromCloud lastModify:"
                            + noteFromCloud.getLastModifiedTime() + ",localNote:"
                            + localNote.getLastModifiedTime());
                    if (noteFromCloud.getLastModifiedTime() >= localNote.getLastModifiedTime()) {
                        result.setStandard(2);
                    } else {
                        result.setStandard(1);
                    }
                    result.setId(localId);
                    return result;
                }
            }
            // The second pass handles an id collision, where a local record that is not equal to
            // the cloud one uses the same id. copyToNewNote moves the local note to a fresh
            // prefix, and the result carries the old id and the new one with standard 3.
            String cloudUuid = noteFromCloud.getAttachmentPrefix().toString();
            for (String localId : localIdList) {
                if (localId.equals(cloudUuid)) {
                    Log.i(TAG, "addCompare find same localid,update old localid(" + localId
                            + ") to new one");
                    Noteable localNote = mNotesDataHelper.queryNoteByUuid(localId);
                    String newLocalId = "";
                    if (localNote != null) {
                        newLocalId = copyToNewNote(localNote);
                    }
                    result.setId(localId);
                    result.setNewLocalId(newLocalId);
                    break;
                }
            }
            result.setStandard(3);
        } else if (dataType.equals("notetag")) {
            // Tags follow the same two passes, plus a name rule: a local tag whose display name
            // matches the cloud tag's counts as the same tag even with a different uuid. That
            // pairing is stored in mUpdateTagUuid so onSyncEnd can move notes filed under the
            // cloud uuid onto the local tag.
            TagData tagFromCloud = getTagDataFromCloud(cloud);
            for (String localId : localIdList) {
                if (TextUtils.isEmpty(localId)) {
                    Log.w(TAG, "tag not exists ,uuid=" + localId);
                    continue;
                }
                TagData tagData = getTagData(localId);
                if (tagData != null) {
                    Log.i(TAG, "cloudname:" + tagFromCloud.getTagName(mContext) + ",local name:"
                                    + tagData.getTagName(mContext) + ";cloud type:"
                                    + tagFromCloud.getType() + ",local type:" + tagData.getType());
                }
                if (tagFromCloud.equals(tagData)
                        && tagData != null) {
                    if (tagFromCloud.getLastModifiedTime() >= tagData.getLastModifiedTime()) {
                        result.setStandard(2);
                    } else {
                        result.setStandard(1);
                    }
                    result.setId(localId);
                    return result;
                } else if (tagData != null && tagData.getTagName(mContext).equals(tagFromCloud.getTagName(mContext))) {
                    Log.i(TAG, "mUpdateTagUuid putkey:" + tagFromCloud.getUuid() + ",localId:" + localId);
                    mUpdateTagUuid.put(tagFromCloud.getUuid(), localId);
                    result.setStandard(1);
                    result.setId(localId);
                    return result;
                }
            }
            // Same id-collision handling as for notes, using copyToNewTag.
            String cloudUuid = tagFromCloud.getUuid();
            for (String localId : localIdList) {
                if (localId.equals(cloudUuid)) {
                    Log.i(TAG, "addCompare find same localid,update old localid(" + localId
                            + ") to new one");
                    TagData localTag = mNotesDataHelper.queryTagByUuid(localId);
                    String newLocalId = "";
                    if (localTag != null) {
                        newLocalId = copyToNewTag(localTag);
                    }
                    result.setId(localId);
                    result.setNewLocalId(newLocalId);
                    break;
                }
            }
            result.setStandard(3);
        }
        Log.d(TAG, "on addCompare: standard=" + result.getStandard() + ", id="
                + result.getId());
        return result;
    }

    /**
     * Returns the tag for a local uuid from cachedTags. On a miss it queries the helper and stores
     * the result, null included, under that uuid.
     */
    private TagData getTagData(String localId) {
        TagData tagData = cachedTags.get(localId);
        if (tagData == null) {
            tagData = mNotesDataHelper.queryTagByUuid(localId);
            cachedTags.put(localId, tagData);
        }
        return tagData;
    }

    /**
     * Same caching as getTagData, for notes.
     */
    private Noteable getNoteable(String localId) {
        Noteable localNote = cachedNotes.get(localId);
        if (localNote == null) {
            localNote = mNotesDataHelper.queryNoteByUuid(localId);
            cachedNotes.put(localId, localNote);
        }
        return localNote;
    }

    /**
     * Parses the cloud payload into a Notes object and converts it into the local model. Returns
     * null when the payload parses to nothing, and passes on the parse and version exceptions of
     * both steps.
     */
    @NonNull
    private Noteable getNoteableFromCloud(SyncData cloud) throws SyncAplicationException {
        Notes note = getNotesFromCloud(cloud);
        if (note == null) {
            return null;
        }
        return getNoteFromCloud(note, cloud);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#conflictCompare
     * (java.lang.String, java.lang.String,
     * com.huawei.android.hicloud.sync.service.aidl.SyncData)
     */
    @Override
    public CompareResult conflictCompare(String dataType, String localId, SyncData cloud)
            throws SyncAplicationException {
        // Resolves a cloud record that collides with one known local id. A missing local record
        // yields standard 6 with no ids, and an equal record yields 2 with the local id. Otherwise
        // the local record is moved to a new uuid and the result is 3, carrying the old id and
        // newLocalId, so the local edits live on under the new id. Unlike addCompare, modification
        // times are not consulted.
        checkSyncData(dataType, cloud);
        if (localId == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "in conflictCompare,param localId must not null.");
        }
        CompareResult compareResult = new CompareResult();
        Log.v(TAG, "conflictCompare for " + dataType + ",localId=" + localId + ",cloud guid = "
                        + cloud.getGuid() + ",cloud localid=" + cloud.getLuid());
        if (dataType.equals("note")) {
            Noteable localNote = mNotesDataHelper.queryNoteByUuid(localId);
            if (localNote == null) {
                compareResult.setStandard(6);
                compareResult.setId(null);
                compareResult.setNewLocalId(null);
                return compareResult;
            }
            Noteable noteFromCloud = getNoteableFromCloud(cloud);
            // noteFromCloud is null when the payload parses to nothing; the records then count as
            // different and fall through to standard 3.
            if (noteFromCloud != null && noteFromCloud.equals(localNote)) {
                Log.i(TAG, "CompareResult cloud data same with local data:uuid= " + localId);
                compareResult.setStandard(2);
                compareResult.setId(localNote.getAttachmentPrefix().toString());
                return compareResult;
            }

            compareResult.setStandard(3);
            compareResult.setId(localNote.getAttachmentPrefix().toString());
            String newLocalId = copyToNewNote(localNote);
            compareResult.setNewLocalId(newLocalId);

        } else if (dataType.equals("notetag")) {
            TagData tagFromLocal = mNotesDataHelper.queryTagByUuid(localId);
            if (tagFromLocal == null) {
                compareResult.setStandard(6);
                compareResult.setId(null);
                compareResult.setNewLocalId(null);
                return compareResult;
            }
            // getTagDataFromCloud throws on a malformed payload instead of returning null, so no
            // null check is needed before equals.
            TagData tagFromCloud = getTagDataFromCloud(cloud);
            if (tagFromCloud.equals(tagFromLocal)) {
                compareResult.setStandard(2);
                compareResult.setId(tagFromLocal.getUuid());
                return compareResult;
            }
            compareResult.setStandard(3);
            String newLocalId = copyToNewTag(tagFromLocal);
            compareResult.setId(tagFromLocal.getUuid());
            compareResult.setNewLocalId(newLocalId);
        }
        Log.d(TAG, "on conflictCompare for dataType:" + dataType + ",localId=" + localId
                + ", cloud unstruct_uuid = " + cloud.getUnstruct_uuid());
        return compareResult;
    }

    /**
     * When receive a modified item from cloud and the local data is modified
     * too. This conflict maybe happened.
     *
     * @param tagFromLocal
     * @return new uuid of local tag
     */
    private String copyToNewTag(TagData tagFromLocal) {
        // Renames the tag in place: the object gets a fresh uuid, and the row that still holds the
        // old uuid is updated to it. A failed update (-1) is only logged, and the new uuid is
        // returned either way.
        String newUuid = NotesUtils.getUniqueAttachmentPrefix();
        String oldUuid = tagFromLocal.getUuid();
        tagFromLocal.setUuid(newUuid);
        int res = mNotesDataHelper.updateTag(tagFromLocal, "uuid = ?",
                new String[] {
                    oldUuid
                });
        Log.i(TAG, "onConflictCompare new tag uuid= " + newUuid + ", old tag uuid= " + oldUuid
                + ", afftected rows = " + res);
        if (res == -1) {
            Log.w(TAG, "conflict copy to new tag failed.");
        }
        return newUuid;
    }

    /**
     * When receive a modified item from cloud and the local data is modified
     * too. This conflict maybe happened.
     *
     * @param localNote
     * @return new uuid of local note.
     */
    private String copyToNewNote(Noteable localNote) {
        // Moves a note to a fresh attachment prefix. A note without a prefix returns null and is
        // left untouched.
        String oldUuid = localNote.getAttachmentPrefix() == null ? null : localNote
                .getAttachmentPrefix().toString();
        if (oldUuid == null) {
            Log.w(TAG, "illegal note without uuid.");
            return null;
        }

        // For notes with attachments, each file is renamed in the image directory from its
        // old-prefix name to its new-prefix name, and a copy goes to the sync upload directory.
        // Every occurrence of the old prefix in the content is replaced, which makes the content's
        // file references point at the renamed files, and the unstruct data is cleared.
        String newUuid = NotesUtils.getUniqueAttachmentPrefix();
        localNote.setAttachmentPrefix(newUuid);
        Log.i(TAG, "on Compare, oldUuid=" + oldUuid + ", newUuid=" + newUuid);
        if (localNote.isHasAttachment()) {
            String content = localNote.getContent() == null ? null : localNote
                    .getContent().toString();
            if (content == null) {
                Log.w(TAG, "illegal note without content.");
                return newUuid;
            }
            // Copy unstruct file and rename to new uuid. Then update uuid to
            // new uuid in column content and unstruct_data.
            String oldUnstructData = localNote.getUnstructData();
            if (oldUnstructData != null) {
                List<Notes.Unstruct> unstructs = localNote.getUnstructFromJson(oldUnstructData);
                if (unstructs == null || unstructs.size() == 0) {
                    Log.w(TAG, "get unstruct data failed.");
                    return newUuid;
                }
                File dir = NotesUtils.getImageFileDir(mContext);
                HwNotePadApplication app = NotesUtils.getApplication(mContext);
                for (Notes.Unstruct unstruct : unstructs) {
                    // Example: with old prefix abc and new prefix xyz, file abc_1.jpg becomes
                    // xyz_1.jpg. A name without the prefix keeps its name.
                    String newName = unstruct.getName().replace(oldUuid, newUuid);
                    // newFile points at the existing file under its current name; destFile below
                    // is the renamed target.
                    File newFile = new File(dir, unstruct.getName());
                    // Both the current path and the target path must resolve inside the image
                    // directory, so a name containing ../ cannot reach files elsewhere.
                    if (!isInsideDir(dir, newFile) || !isInsideDir(dir, new File(dir, newName))) {
                        Log.w(TAG, "copy file to new ignored, file name out of image dir.");
                        continue;
                    }
                    if (!newFile.isFile() || !newFile.exists()) {
                        Log.w(TAG, "copy file to new while the original file not exists.");
                        continue;
                    }
                    File destFile = new File(dir, newName);
                    boolean res = newFile.renameTo(destFile);
                    // Only a file that was renamed is copied to the upload directory.
                    if (res) {
                        NotesUtils.copyImageFile(destFile,
                                new File(app.getSyncUploadDir(), newName));
                    } else {
                        Log.w(TAG, "onConflictCompare rename file to new name failed.");
                    }
                }
                content = content.replace(oldUuid, newUuid);
                localNote.setContent(content);
                localNote.setUnstructData(null);
            }

        }

        // Marked dirty, so queryLocalIds reports the renamed note as DIRTY_TO_SYNC, and cleared of
        // the delete flag before it is written.
        localNote.setDirty(true);
        localNote.setDeleteFlag(false);
        int res = mNotesDataHelper.updateNote(localNote);
        Log.v(TAG, "onConflictCompare update note afftected rows = " + res);

        return newUuid;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#updateStructData
     * (java.lang.String, java.util.List, java.util.List)
     */
    @Override
    public List<UpdateResult> updateStructData(String dataType, List<SyncData> addDataList,
            List<SyncData> updateDataList) throws SyncAplicationException {
        // Applies cloud-side adds and updates to the local database and returns one UpdateResult
        // per processed record, adds first. Caches and repeat flags are reset first, so
        // compare-phase lookups are not reused and the flags reflect only this batch. Null entries
        // are skipped, except in the tag update list, where updateTags rejects them with
        // ERR_INVALID_PARAMS. An exception from any single record ends the whole call.
        checkDataType(dataType);
        Log.i(TAG, "on updateStructData for dataType:" + dataType + ",addDataList size = "
                + getSize(addDataList) + ", updateDataList size = " + getSize(updateDataList));
        clearCachedNotesAndTags();
        mHasRepeatedTagItem = false;
        mHasRepeatedNoteItem = false;
        List<UpdateResult> results = new ArrayList<UpdateResult>();
        if (dataType.equals("note")) {
            // Add notes from cloud to local db.
            if (addDataList != null && addDataList.size() > 0) {
                for (Iterator<SyncData> cloudIterator = addDataList.iterator(); cloudIterator
                        .hasNext();) {
                    SyncData cloud = cloudIterator.next();
                    if (cloud == null) {
                        continue;
                    }
                    UpdateResult result = addNotes(cloud);
                    results.add(result);
                }
            }
            // update notes to local db.
            if (updateDataList != null && updateDataList.size() > 0) {
                for (Iterator<SyncData> cloudIterator = updateDataList.iterator(); cloudIterator
                        .hasNext();) {
                    SyncData cloud = cloudIterator.next();
                    if (cloud == null) {
                        continue;
                    }
                    UpdateResult result = updateNotes(cloud);
                    results.add(result);
                }
            }

        } else if (dataType.equals("notetag")) {
            if (addDataList != null && addDataList.size() > 0) {
                for (Iterator<SyncData> cloudIterator = addDataList.iterator(); cloudIterator
                        .hasNext();) {
                    SyncData cloud = cloudIterator.next();
                    if (cloud == null) {
                        continue;
                    }
                    UpdateResult result = addTags(cloud);
                    results.add(result);
                }
            }
            if (updateDataList != null && updateDataList.size() > 0) {
                for (Iterator<SyncData> cloudIterator = updateDataList.iterator(); cloudIterator
                        .hasNext();) {
                    SyncData cloud = cloudIterator.next();
                    // Null entries are not filtered here; updateTags checks for them itself.
                    UpdateResult result = updateTags(cloud);
                    results.add(result);
                }
            }
        }
        Log.i(TAG, "on updateStructData completed, return " + results.size() + " results");
        return results;
    }

    /**
     * Overwrites the local tag named by the record's luid with the cloud content, marked clean and
     * not deleted, with the uuid set to the luid. A null record or a missing luid is rejected up
     * front. A -1 from the helper, and any other exception during the update, surfaces as
     * ERR_UPDATE_FAILED.
     */
    private UpdateResult updateTags(SyncData syncData) throws SyncAplicationException {
        if (syncData == null || TextUtils.isEmpty(syncData.getLuid())) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "update tags canceled while SyncData with none luid");
        }
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        TagData tag = getTagDataFromCloud(syncData);
        tag.setGuid(syncData.getGuid());
        tag.setDirty(false);
        tag.setDeleted(false);
        tag.setUuid(syncData.getLuid());
        try {
            String where = "uuid = ?";
            String[] whereArgs = new String[] {
                syncData.getLuid()
            };
            Log.i(TAG, "on updateStructData, update tag:" + tag + ",where=" + where);
            if (mNotesDataHelper.updateTag(tag, where, whereArgs) == -1) {
                Log.w(TAG, "updateTags failed, syncData = " + syncData.getUuid());
                throw new SyncAplicationException(ERR_UPDATE_FAILED, ERR_UPDATE_FAILED_DESC);
            }
            updateResult.setId(tag.getUuid());
        } catch (Exception e) {
            Log.e(TAG, ERR_UPDATE_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_UPDATE_FAILED, ERR_UPDATE_FAILED_DESC);
        }
        Log.i(TAG, "updateStructData updateTag UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * Inserts a tag that exists only in the cloud. The cloud tag must carry a uuid, which is
     * checked before the try block, so this rejection keeps ERR_INVALID_PARAMS. If a local tag
     * already has that uuid, nothing is inserted: the result gets a temp id temp_<uuid>_<millis>,
     * and the repeat flag is set for onSyncEnd. Insert failures and other exceptions surface as
     * ERR_INSERT_FAILED.
     */
    private UpdateResult addTags(SyncData syncData) throws SyncAplicationException {
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        TagData tag = getTagDataFromCloud(syncData);

        Log.i(TAG, "to addTags: " + "guid:" + syncData.getGuid() + ",uuid:"
                + syncData.getUuid() + ",lid:" + syncData.getLuid() + ",etag:"
                + syncData.getEtag());

        if (tag.getUuid() == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS, "tag from cloud without uuid.");
        }
        try {
            TagData tempTag = mNotesDataHelper.queryTagByUuid(tag.getUuid());
            if (tempTag != null) {
                Log.e(TAG, "onUpdateStructData addTags while record exists in local.");
                mHasRepeatedTagItem = true;
                updateResult.setId("temp_" + tag.getUuid() + "_" + System.currentTimeMillis());
                return updateResult;
            }

            tag.setDirty(false);
            tag.setDeleted(false);
            tag.setGuid(syncData.getGuid());

            // A user order of Integer.MAX_VALUE or a negative one moves the tag to the end: with a
            // current maximum of 7, it becomes 8. When the maximum is not positive or equals
            // MAX_VALUE, the cloud value stays.
            if (tag.getUserOrder() == Integer.MAX_VALUE
                    || tag.getUserOrder() < 0) {
                int maxUserOrder = mNotesDataHelper
                        .queryMaxUserOrder();
                if (maxUserOrder > 0 && maxUserOrder < Integer.MAX_VALUE) {
                    tag.setUserOrder(maxUserOrder + 1);
                }
            }
            Uri uri = mNotesDataHelper.insertTag(tag);
            if (uri == null) {
                Log.e(TAG, "addTags failed" + ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData));
                throw new SyncAplicationException(ERR_INSERT_FAILED, ERR_INSERT_FAILED_DESC);
            }
        } catch (Exception e) {
            Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_INSERT_FAILED, ERR_INSERT_FAILED_DESC);
        }

        updateResult.setId(tag.getUuid());
        Log.i(TAG, "updateStructData addTag UpdateResult luid=" + updateResult.getId() + getSyncDataMsg(syncData));
        return updateResult;
    }

    /**
     * Replaces the local note named by the record's luid with the cloud version, and works out
     * which attachment files to delete and which to download. A missing luid, or a local note that
     * no longer exists, is an error. A payload that parses to null returns a result with only the
     * guid set.
     */
    private UpdateResult updateNotes(SyncData syncData) throws SyncAplicationException {
        if (TextUtils.isEmpty(syncData.getLuid())) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "updateNotes canceled while SyncData with none luid" + getSyncDataMsg(syncData));
        }
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        ArrayList<UnstructData> deleteFileList = new ArrayList<UnstructData>();
        ArrayList<UnstructData> downFileList = new ArrayList<UnstructData>();
        try {
            Notes note = getNotesFromCloud(syncData);
            if (note == null) {
                return updateResult;
            }
            Noteable noteFromCloud = getNoteFromCloud(note, syncData);
            noteFromCloud.setGuid(syncData.getGuid());
            noteFromCloud.setUnstructUuid(syncData.getUnstruct_uuid());
            String where = "prefix_uuid = ? ";
            String uuid = syncData.getLuid();
            Noteable localData = mNotesDataHelper.queryNoteByUuid(uuid);

            if (localData == null) {
                Log.i(TAG, "noteFromCloud lastModify:" + noteFromCloud.getLastModifiedTime()
                                + ",uuid :" + uuid);
                throw new SyncAplicationException(ERR_NORMAL, "local note not exists, uuid = "
                        + uuid);
            }
            // compareNoteable fills both lists and has already deleted dropped files from disk by
            // the time it returns. Each entry is then stamped with the note's prefix and unstruct
            // uuid.
            compareNoteable(localData, noteFromCloud, deleteFileList, downFileList);
            for (UnstructData data : deleteFileList) {
                data.setId(noteFromCloud.getAttachmentPrefix().toString());
                data.setUnstruct_uuid(noteFromCloud.getUnstructUuid());
            }
            for (UnstructData data : downFileList) {
                data.setId(noteFromCloud.getAttachmentPrefix().toString());
                data.setUnstruct_uuid(noteFromCloud.getUnstructUuid());
            }
            // The row is written clean, its folder id is derived from the tag uuid, and any
            // reminder link is cleared, matching what addNotes does for new notes.
            noteFromCloud.setDirty(false);
            updateFoldId(noteFromCloud);
            noteFromCloud.setRelatedReminder(null);
            // The row is found by the luid, which is the local prefix the engine already knows.
            int res = mNotesDataHelper.updateNotes(noteFromCloud, where, new String[] { uuid });
            if (res == -1) {
                Log.e(TAG, ERR_UPDATE_FAILED_DESC + ",afftected rows = " + res + " syncData guid= "
                        + syncData.getGuid() + ",luid=" + syncData.getLuid()
                        + ",unstruct_uuid=" + syncData.getUnstruct_uuid());
                throw new SyncAplicationException(ERR_UPDATE_FAILED, ERR_UPDATE_FAILED_DESC);
            }
            Log.d(TAG, "updateNote inffected " + res + " rows.");
            updateResult.setId(noteFromCloud.getAttachmentPrefix().toString());
            updateResult.setDeleteFileList(deleteFileList);
            updateResult.setDownFileList(downFileList);
        } catch (RuntimeException e) {
            Log.w(TAG, "error occur:" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_INSERT_FAILED, ERR_INSERT_FAILED_DESC + ":"
                    + e.getMessage());
        }
        Log.v(TAG, "updateStructData updateNotes UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * Sets the note's folder id to the row id of the tag whose uuid the note carries. When that
     * uuid has no local tag, the untagged tag is used instead.
     */
    private void updateFoldId(Noteable noteFromCloud) {
        TagData tag = mNotesDataHelper.queryTagByUuid(noteFromCloud
                .getTagId());
        if (tag == null) {
            tag = mNotesDataHelper.getUnTaggedTag();
        }
        noteFromCloud.setFoldId(tag.getId());
    }

    /**
     * Diffs the local and cloud attachment lists by Unstruct equality. Example: local {a, b}
     * against cloud {b, c} deletes a and downloads c. An empty local list downloads everything in
     * the cloud list, an empty cloud list deletes everything local, and two empty lists change
     * nothing.
     */
    private void compareNoteable(Noteable localData, Noteable noteFromCloud,
            ArrayList<UnstructData> deleteFileList, ArrayList<UnstructData> downFileList) {

        List<Notes.Unstruct> localUnstruct = localData.getUnstructFromJson(localData.getUnstructData());
        List<Notes.Unstruct> cloudUnstruct = noteFromCloud.getUnstructFromJson(noteFromCloud
                .getUnstructData());
        if (localUnstruct == null || localUnstruct.size() == 0) {
            if (cloudUnstruct != null && cloudUnstruct.size() != 0) {
                genDownFileList(downFileList, null, cloudUnstruct);
            } else {
                Log.i(TAG, "local and cloud data both have none unstruct data");
            }
            return;
        }
        if (cloudUnstruct == null || cloudUnstruct.size() == 0) {
            genDeleteFileList(deleteFileList, localUnstruct, null);
        } else {
            genDeleteFileList(deleteFileList, localUnstruct, cloudUnstruct);
            genDownFileList(downFileList, localUnstruct, cloudUnstruct);
        }

    }

    /**
     * Adds each local attachment that is absent from the cloud list to deleteFileList with its
     * name and hash. When the cloud list is null or empty, every local attachment is added. Each
     * listed file is removed from the image directory right away, before the note row is updated.
     */
    private void genDeleteFileList(ArrayList<UnstructData> deleteFileList,
            List<Notes.Unstruct> localUnstruct, List<Notes.Unstruct> cloudUnstruct) {
        if (localUnstruct == null) {
            Log.w(TAG, "genDeleteFileList localUnstruct is null.");
            return;
        }
        for (Iterator<Notes.Unstruct> localIterator = localUnstruct.iterator(); localIterator
                .hasNext();) {
            Notes.Unstruct local = localIterator.next();
            if (cloudUnstruct == null || cloudUnstruct.size() == 0) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(local.getHash());
                unstructData.setName(local.getName());
                deleteFileList.add(unstructData);
                deleteFile(local);
                continue;
            }
            // contains depends on Notes.Unstruct equality, so an attachment that changes in any
            // field compared there counts as removed.
            if (!cloudUnstruct.contains(local)) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(local.getHash());
                unstructData.setName(local.getName());
                deleteFileList.add(unstructData);
                deleteFile(local);
            }

        }
        Log.d(TAG, "genDeleteFileList  result = " + deleteFileList);
    }

    /**
     * Adds each cloud attachment that is absent from the local list, or every one when the local
     * list is null, to downFileList with its name and hash. Nothing is downloaded here: the list
     * goes back to the engine inside the UpdateResult.
     */
    private void genDownFileList(ArrayList<UnstructData> downFileList, List<Notes.Unstruct> localUnstruct,
            List<Notes.Unstruct> cloudUnstruct) {
        if (cloudUnstruct == null) {
            Log.w(TAG, "genDownFileList cloudUnstruct is null.");
            return;
        }
        for (Iterator<Notes.Unstruct> cloudIterator = cloudUnstruct.iterator(); cloudIterator.hasNext();) {
            Notes.Unstruct cloud = cloudIterator.next();
            if (localUnstruct == null) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(cloud.getHash());
                unstructData.setName(cloud.getName());
                downFileList.add(unstructData);
                continue;
            }

            if (!localUnstruct.contains(cloud)) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(cloud.getHash());
                unstructData.setName(cloud.getName());
                downFileList.add(unstructData);

            }
        }
        Log.d(TAG, "genDownFileList result = " + downFileList);
    }

    /**
     * Inserts a note that exists only in the cloud and lists all of its files for download. A note
     * whose prefix is already in use locally is not inserted: it gets a temp id, which is recorded
     * in tempList, and sets the repeat flag. A note with empty HTML content is not written to the
     * database, yet the result still carries its id and download list.
     */
    private UpdateResult addNotes(SyncData syncData) throws SyncAplicationException {
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        ArrayList<UnstructData> deleteFileList = new ArrayList<UnstructData>();
        Notes note = getNotesFromCloud(syncData);

        Log.i(TAG, "to addNotes: " + "guid:" + syncData.getGuid() + ",uuid:"
                + syncData.getUuid() + ",lid:" + syncData.getLuid() + ",etag:"
                + syncData.getEtag());

        if (note == null) {
            return updateResult;
        }
        Noteable noteFromCloud = getNoteFromCloud(note, syncData);
        noteFromCloud.setGuid(syncData.getGuid());
        noteFromCloud.setUnstructUuid(syncData.getUnstruct_uuid());
        CharSequence attachmentPrefix = noteFromCloud.getAttachmentPrefix();
        Log.d(TAG,
                "add notes: id from cloud=" + getSyncDataMsg(syncData) + ",id from data="
                        + attachmentPrefix);
        Log.i(TAG, "add notes:id from data to add=" + attachmentPrefix);
        noteFromCloud.setDirty(false);

        Noteable tempNote = null;
        // Without a prefix there is nothing to collide with, so the note goes straight to
        // insertion and the result id is null.
        if (attachmentPrefix != null) {
            tempNote = mNotesDataHelper.queryNoteByUuid(attachmentPrefix.toString());
        }
        if (tempNote != null) {
            Log.e(TAG, "onUpdateStructData addNotes while record exists in local."
                    + getSyncDataMsg(syncData) + " ,attachmentPrefix:" + attachmentPrefix);
            updateResult.setId("temp_" + attachmentPrefix.toString() + "_"
                    + System.currentTimeMillis());
            tempList.add(updateResult.getId());
            mHasRepeatedNoteItem = true;
            return updateResult;
        }

        Noteable newNote;
        updateFoldId(noteFromCloud);
        noteFromCloud.setRelatedReminder(null);

        // insertNote returns the stored note; null means the insert failed, and the whole update
        // ends with ERR_INSERT_FAILED.
        if (!noteFromCloud.isEmptyHtmlContent()) {
            newNote = mNotesDataHelper.insertNote(noteFromCloud);
            if (newNote == null) {
                Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData));
                throw new SyncAplicationException(ERR_INSERT_FAILED, ERR_INSERT_FAILED_DESC);
            }
            Log.v(TAG, "after insert local id =" + newNote.getAttachmentPrefix());
        } else {
            Log.w(TAG, "addNotes html content is null.");
            newNote = noteFromCloud;
        }

        // The result id is the cloud prefix, not a database row id. The delete list is always
        // empty for a new note.
        updateResult.setId(attachmentPrefix != null ? attachmentPrefix.toString() : null);
        updateResult.setDeleteFileList(deleteFileList);
        ArrayList<UnstructData> downFileList = new ArrayList<UnstructData>();
        // Every file of the cloud note is requested. Each entry carries the new note's prefix and
        // unstruct uuid, so onUnstructDataDownloadEnd can find the owning note by id.
        List<Notes.Unstruct> fileList = note.getFileList();
        if (fileList != null && fileList.size() > 0) {
            for (Iterator<Notes.Unstruct> unstructIterator = fileList.iterator(); unstructIterator
                    .hasNext();) {
                Notes.Unstruct unstruct = unstructIterator.next();
                UnstructData unstructData = new UnstructData();
                unstructData.setName(unstruct.getName());
                unstructData.setHash(unstruct.getHash());
                unstructData.setUnstruct_uuid(newNote.getUnstructUuid());
                unstructData
                        .setId(newNote.getAttachmentPrefix() != null ? newNote
                                .getAttachmentPrefix().toString() : null);
                Log.d(TAG, "download file name=" + unstruct.getName() + ", hash="
                        + unstruct.getHash());
                downFileList.add(unstructData);
            }
        }
        updateResult.setDownFileList(downFileList);
        Log.v(TAG, "updateStructData addNotes UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * Size used for logging; null counts as 0.
     */
    public int getSize(List list) {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }


    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#updateSyncResult
     * (java.lang.String, java.util.List, java.util.List, java.util.List)
     */
    @Override
    public void updateSyncResult(String dataType, List<SyncData> addResult,
            List<SyncData> modifyResult, List<String> deleteResult) throws SyncAplicationException {
        // Records the outcome of an upload. Added and modified records are handled alike: each
        // record that has both a guid and a luid gets the cloud guid, the unstruct uuid for notes,
        // a cleared delete flag and a clean dirty flag. Records missing either id are skipped.
        // Deleted ids are removed locally. A row count of -1 is tallied and 0 is logged, but
        // neither stops the loop.
        checkDataType(dataType);
        Log.i(TAG, dataType + " sync to cloud summary: add " + getSize(addResult)
                + " items;" + "modiry: " + getSize(modifyResult) + " items;"
                + "delete: " + getSize(deleteResult) + " items.");
        clearCachedNotesAndTags();
        List<SyncData> addAndUpdateResults = new ArrayList<SyncData>();
        if (addResult != null) {
            addAndUpdateResults.addAll(addResult);
        }
        if (modifyResult != null) {
            addAndUpdateResults.addAll(modifyResult);
        }
        if (dataType.equals("note")) {
            int count = 0;
            for (SyncData syncData : addAndUpdateResults) {
                if (syncData.getGuid() == null) {
                    Log.w(TAG,
                            "updateSyncResult for note but no guid, ignore this item:"
                                    + getSyncDataMsg(syncData));
                    continue;
                }
                if (syncData.getLuid() == null) {
                    Log.w(TAG,
                            "updateSyncResult for note but no guid, ignore this item:"
                                    + getSyncDataMsg(syncData));
                    continue;
                }
                String where = "prefix_uuid = ? ";
                ContentValues values = getDirtyAndGuidValues(syncData
                        .getGuid());
                values.put("unstruct_uuid", syncData.getUnstruct_uuid());
                Noteable noteFromCloud = getNoteableFromCloud(syncData);
                Noteable localNote = mNotesDataHelper.queryNoteByUuid(syncData.getLuid());
                // If the local row was edited after the uploaded copy was made, for example a
                // local time of 200 against 150 in the payload, dirty is left out of the update.
                // The row then stays dirty and is uploaded again; guid and the other values are
                // still written. A payload that parses to null skips this check.
                if (localNote != null && noteFromCloud != null
                        && localNote.getLastModifiedTime() > noteFromCloud.getLastModifiedTime()) {
                    values.remove("dirty");
                    Log.i(TAG,
                            "local note is modiried during last sync, will sync it to cloud later.");
                }

                int res = mNotesDataHelper.updateNotes(values, where, new String[] {
                    syncData.getLuid()
                });
                if (res == -1) {
                    Log.w(TAG, "update dirty and delete flag failed:" + getSyncDataMsg(syncData));
                    count++;
                } else if (res == 0) {
                    Log.w(TAG, "no rows updated,this means the uuid not exist,note ="
                            + getSyncDataMsg(syncData) + ",values=" + values + ",where=" + where);
                }
            }
            if (count > 0) {
                Log.w(TAG, "update dirty and delete flag failed count = " + count);
            }
            if (deleteResult != null) {
                count = 0;
                // Only the row is deleted here; attachment files are not touched on this path.
                for (String localId : deleteResult) {
                    int res = mNotesDataHelper.deleteNotesByUuid(localId);
                    if (res == -1) {
                        Log.w(TAG, "delete note failed: note uuid = " + localId);
                        count++;
                    } else if (res == 0) {
                        Log.w(
                                TAG,
                                "no rows deleted? aftected rows is 0,this means the uuid not exists,uuid="
                                        + localId);
                    }
                }
                if (count > 0) {
                    Log.w(TAG, "delete note failed count = " + count);
                }
            }
        } else if (dataType.equals("notetag")) {
            int count = 0;
            for (SyncData syncData : addAndUpdateResults) {
                if (syncData.getGuid() == null) {
                    Log.w(TAG, "updateSyncResult for tag but no guid, ignore this item:"
                            + getSyncDataMsg(syncData));
                    continue;
                }
                if (syncData.getLuid() == null) {
                    Log.w(TAG, "updateSyncResult for tag but no guid, ignore this item:"
                            + getSyncDataMsg(syncData));
                    continue;
                }
                String where = "uuid = ?";
                ContentValues values = getDirtyAndGuidValues(syncData
                        .getGuid());
                // Unlike notes, a malformed tag payload throws here and ends the call.
                TagData tagFromCloud = getTagDataFromCloud(syncData);

                TagData localTag = mNotesDataHelper.queryTagByUuid(syncData.getLuid());
                if (localTag != null
                        && localTag.getLastModifiedTime() > tagFromCloud.getLastModifiedTime()) {
                    values.remove("dirty");
                    Log.i(TAG,
                            "local tag is modiried during last sync, will sync it to cloud later.");
                }

                int res = mNotesDataHelper.updateTag(values, where, new String[] {
                    syncData.getLuid()
                });
                if (res == -1) {
                    Log.w(TAG, "update dirty and delete flag failed:" + getSyncDataMsg(syncData));
                    count++;
                } else if (res == 0) {
                    Log.w(TAG,
                            "no rows updated  aftected rows is 0,this means the uuid not exist,note ="
                                    + syncData + ",values=" + values + ",where=" + where);
                }
            }
            if (count > 0) {
                Log.w(TAG, "update dirty and delete flag failed count = " + count);
            }
            // Tag deletions run only for a non-empty list. For notes, an empty list simply loops
            // zero times.
            if (deleteResult != null && deleteResult.size() > 0) {
                count = 0;
                for (String localId : deleteResult) {
                    int res = mNotesDataHelper.deleteTagByUuid(localId);
                    if (res == -1) {
                        Log.w(TAG, "delete note failed: note uuid = " + localId);
                        count++;
                    } else if (res == 0) {
                        Log.w(TAG,
                                "no rows deleted,this means the uuid not exists,uuid=" + localId);
                    }
                }
                if (count > 0) {
                    Log.w(TAG, "delete note failed count = " + count);
                }
            }
        }
    }

    /**
     * Builds the log text identifying a record, and also handles null.
     */
    private String getSyncDataMsg(SyncData syncData) {
        if (syncData == null) {
            return " SyncData is null.";
        } else {
            return " SyncData[guid = " + syncData.getGuid() + ", luid = " + syncData.getLuid()
                    + ", unstruct_uuid=" + syncData.getUnstruct_uuid() + "] ";
        }
    }

    private void clearCachedNotesAndTags() {
        cachedTags.clear();
        cachedNotes.clear();
    }

    /**
     * Column values for a confirmed upload: dirty set to DIRTY_SYNCED, guid set to the cloud guid
     * and delete_flag set to 0. Callers remove dirty when a row must stay pending.
     */
    private ContentValues getDirtyAndGuidValues(String guid) {
        ContentValues values = new ContentValues();
        values.put("dirty", DIRTY_SYNCED);
        values.put("guid", guid);
        values.put("delete_flag", 0);
        return values;
    }

    /**
     * Deletes local records that the cloud has deleted and returns the ids to report as done. For
     * notes, a uuid with no row counts as done; otherwise the attachment files are deleted first,
     * and the uuid is reported unless the row delete returns -1. For tags, a missing tag reports
     * the given uuid and a deleted tag reports its guid; a result of -1 or 0 reports nothing.
     */
    @Override
    public List<String> deleteData(String dataType, List<String> idList)
            throws SyncAplicationException {
        checkDataType(dataType);
        if (idList == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "in callback deleteData, param idList must not be null.");
        }
        List<String> guids = new ArrayList<String>();
        if (dataType.equals("note")) {
            int count = 0;
            for (String uuid : idList) {
                Noteable noteable = mNotesDataHelper.queryNoteByUuid(uuid);
                if (noteable == null) {
                    Log.w(TAG, "note not exists ,uuid=" + uuid);
                    guids.add(uuid);
                    continue;
                }
                List<Notes.Unstruct> unstructs = noteable.getUnstructFromJson(noteable.getUnstructData());

                // Files go first because the attachment list is read from the row that is about to
                // be deleted.
                deleteUnstrucData(unstructs);
                int res = mNotesDataHelper.deleteNotesByUuid(uuid);
                if (res == -1) {
                    Log.w(TAG, "delete note failed: note uuid = " + uuid);
                    count++;
                    continue;
                } else if (res == 0) {
                    Log.w(TAG, "no rows deleted,this means the uuid not exists,uuid=" + uuid);
                }
                guids.add(uuid);
            }
            if (count > 0) {
                Log.w(TAG, "deleteData for note failed, count = " + count);
            }
        } else if (dataType.equals("notetag")) {
            int count = 0;
            for (String uuid : idList) {
                TagData tag = mNotesDataHelper.queryTagByUuid(uuid);
                if (tag == null) {
                    guids.add(uuid);
                    continue;
                }
                int res = mNotesDataHelper.deleteTagByUuid(uuid);
                if (res == -1) {
                    Log.w(TAG, "delete tag failed: tag uuid = " + uuid);
                    count++;
                } else if (res == 0) {
                    Log.w(TAG,
                            "no rows deleted,this means the uuid not exists or not forbidden to del,uuid="
                                    + uuid);
                } else {
                    guids.add(tag.getGuid());
                }
            }
            if (count > 0) {
                Log.w(TAG, "deleteData for tag failed, count = " + count);
            }
        }
        return guids;

    }

    /**
     * Deletes every listed attachment file through deleteFile; a null or empty list does nothing.
     */
    private void deleteUnstrucData(List<Notes.Unstruct> unstructs) {
        if (unstructs == null || unstructs.size() == 0) {
            return;
        }
        for (Iterator<Notes.Unstruct> unstructDataIterator = unstructs.iterator(); unstructDataIterator
                .hasNext();) {
            Notes.Unstruct unstructData = unstructDataIterator.next();
            deleteFile(unstructData);
        }

    }

    /**
     * Removes one attachment from the image directory, together with its thumbnail. The name must
     * resolve inside that directory, and a missing file is ignored. The thumbnail is removed even
     * when deleting the file itself fails.
     */
    private void deleteFile(Notes.Unstruct unstructData) {
        String name = unstructData.getName();
        File downloadDir = NotesUtils.getImageFileDir(mContext);
        File destFile = new File(downloadDir, name);
        if (!isInsideDir(downloadDir, destFile)) {
            Log.w(TAG, "delete local file ignored, file name out of image dir.");
            return;
        }
        if (destFile.exists() && destFile.isFile()) {
            if (!destFile.delete()) {
                Log.w(TAG, "delete local file failed, file path = " + destFile.getAbsolutePath());
            }
            NotesUtils.deletethumbImage(mContext, name);
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, and requires the
     * file path to start with the directory path plus a separator. Example: directory /img with
     * name ../x resolves to /x and is rejected. /img2/x is rejected too, because the required
     * prefix is /img/ rather than /img. The directory itself is also rejected. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#onDownloadSyncStart
     * (java.lang.String, java.util.Map)
     */
    @Override
    public void onDownloadSyncStart(String dataType, Map<String, Integer> num) throws SyncAplicationException {
        // Validates the type and logs the request id; nothing is prepared here.
        checkDataType(dataType);
        if (syncRequest == null) {
            return;
        }
        Log.i(TAG, "on download sync started. data type = " + dataType
                + ",request id:" + syncRequest.getReqId());
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#onUploadSyncStart
     * (java.lang.String)
     */
    @Override
    public void onUploadSyncStart(String dataType) throws SyncAplicationException {
        checkDataType(dataType);
        Log.d(TAG, "onUploadSyncStart, data type = " + dataType);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.android.hicloud.sync.logic.SyncProcessInterface#onDataSyncEnd
     * (java.lang.String, int)
     */
    @Override
    public void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException {
        // Ends the sync of one data type. Caches are dropped, the note pass also empties the
        // application's sync temp directory, and the result code is forwarded: 0 as success, 10 as
        // network unavailable, 13 as server busy and anything else as failure. With no callback,
        // only the cleanup happens.
        checkDataType(dataType);
        clearCachedNotesAndTags();
        if (dataType.equals("note")) {
            // Clear temp dir
            HwNotePadApplication app = NotesUtils.getApplication(mContext);
            app.clearSyncTempDir();
        }

        if (callback != null) {
            if (resultCode == 0) {
                callback.onDataSyncEnd(syncRequest, true);
            } else if (resultCode == 10) {
                Log.w(TAG, "onDataSyncEnd sync failed because network not available,err code = "
                        + resultCode);
                callback.onNetworkUnavailable(syncRequest);
            } else if (resultCode == 13) {
                callback.onServerBusy(syncRequest);
            } else {
                Log.w(TAG, "onDataSyncEnd sync failed,err code = " + resultCode);
                callback.onDataSyncEnd(syncRequest, false);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.android.hicloud.sync.logic.SyncProcessInterface#
     * onUnstructDataDownloadEnd(java.lang.String, java.util.List, java.util.List,
     * boolean, int)
     */
    @Override
    public void onUnstructDataDownloadEnd(String dataType, List<UnstructData> successList,
            List<UnstructData> failedList, boolean isSync, int resultCode) throws SyncAplicationException {
        // Puts downloaded attachments in place. Only notes carry files, so any other type throws.
        // Result code -3, which the log describes as the switch being closed, copies nothing.
        // Otherwise each downloaded file is copied from the download directory into the image
        // directory, provided its note still exists and the note's content still mentions the file
        // name; observers and the widget are then notified. The callback hears about every call
        // that does not throw.
        Log.i(TAG, "onUnstructDataDownloadEnd " + dataType);
        if (!dataType.equals("note")) {
            throw new SyncAplicationException(ERR_INVALID_DATATYPE, ERR_INVALID_DATATYPE_DESC);
        }
        if (resultCode == -3) {
            Log.i(TAG, "onUnstructDataDownloadEnd download fail: switch is closed.");
        } else {
            HwNotePadApplication app = NotesUtils.getApplication(mContext);
            if (successList != null) {
                for (Iterator<UnstructData> dataIterator = successList.iterator(); dataIterator
                        .hasNext();) {
                    UnstructData data = dataIterator.next();
                    String name = data.getName();
                    if (name == null) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess,invalid name, ignored.");
                        continue;
                    }
                    String uuid = data.getId();
                    if (uuid == null) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess,invalid uuid,must not null");
                        continue;
                    }
                    Noteable note = mNotesDataHelper.queryNoteByUuid(uuid);
                    if (note == null) {
                        Log.w(TAG, "onUnstructDataDownload record not exists for uuid " + uuid);
                        continue;
                    }
                    String content = note.getContent() != null ? note.getContent().toString()
                            : null;
                    // A file that the note's current content no longer mentions is not copied.
                    if (content == null || !content.contains(name)) {
                        continue;
                    }
                    File imageDir = NotesUtils.getImageFileDir(mContext);
                    File dest = new File(imageDir, name);
                    if (!isInsideDir(imageDir, dest)) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess, invalid name, ignored.");
                        continue;
                    }
                    // The source is the application's sync download directory, keyed by the same
                    // file name as the destination.
                    File src = new File(app.getSyncDownloadDir(), name);
                    if (!src.exists() && !src.isFile()) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess, file not exists. name = "
                                + name);
                        continue;
                    }
                    NotesUtils.copyImageFile(src, dest);
                }
                // This notification is sent even when nothing was copied, so observers of the
                // notes content URI and the widget provider refresh.
                mContext.getContentResolver().notifyChange(DBConstants.NotesTable.CONTENT_URI, null);
                NotesWidgetProvider.notifyDatasetChanged(mContext);
            }
            if (failedList != null) {
                Log.d(TAG, "onUnstructDataDownloadEnd, failed file list = " + failedList);
            }
        }

        if (callback != null) {
            callback.onUnstructDataDownloadCompleted(isSync, successList, failedList);
        }
    }


    /**
     * Parses a tag payload with Gson and wraps it in TagData. Any parse error or a null result
     * throws ERR_NORMAL, and so does a missing version. A version below 8 is accepted as 8, and a
     * higher one is only logged along with its extend fields. A non-numeric version throws
     * ERR_UNKNOWN.
     */
    private TagData getTagDataFromCloud(SyncData cloud) throws SyncAplicationException {
        String data = cloud.getData();
        Tags tags;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            tags = gson.fromJson(data, Tags.class);
        } catch (Exception e) {
            throw new SyncAplicationException(ERR_NORMAL,
                    "getTagDataFromCloud with exception data=" + data);
        }
        if (tags == null) {
            throw new SyncAplicationException(ERR_NORMAL, "getTagDataFromCloud is null. data="
                    + data);

        }
        String version = tags.getContent().getVersion();
        Log.i(TAG, "getNoteFromCloud/ cloud data version = " + version);
        if (version == null) {
            Log.e(TAG, "illegal data from cloud with no version fields");
            throw new SyncAplicationException(ERR_NORMAL,
                    "illegal data from cloud with no version field");
        }

        try {
            int cloudVersion = Integer.parseInt(version);
            // The loop runs at most once: it raises any older version to 8.
            while (cloudVersion < 8) {
                if (cloudVersion < 8) {
                    Log.i(TAG,
                            "sync to cloud enable from version 7, if feature version add new fields , "
                                    + "the added fields will set to extend_fields, so we need "
                                    + "parse the extend_fields to current version");
                    cloudVersion = 8;
                }
            }
            if (cloudVersion > 8) {
                Log.i(TAG, "get higer version(" + version + "),current version is 8,data="
                        + tags.getContent().getExtend_fields());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new SyncAplicationException(ERR_UNKNOWN, e.getMessage());
        }

        return new TagData(tags);
    }

    /**
     * Parses a note payload with Gson. Only JSON syntax errors are mapped, to
     * ERR_INVALID_JSON_DATA. A null payload makes Gson return null, which callers treat as nothing
     * to do.
     */
    private Notes getNotesFromCloud(SyncData cloud) throws SyncAplicationException {
        String data = cloud.getData();
        Notes note;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            note = gson.fromJson(data, Notes.class);
            if (note != null) {
                Notes.NotesContent notec = note.getContent();
                if (notec != null) {
                    Log.v(TAG, "getNotesFromCloud unstruct:"
                            + notec.getUnstructure());
                }

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new SyncAplicationException(ERR_INVALID_JSON_DATA,
                    ERR_INVALID_JSON_DATA_DESC + " cloud =" + getSyncDataMsg(cloud));
        }
        return note;
    }

    /**
     * Converts a parsed payload into NoteData after a version check. A missing version throws
     * ERR_NORMAL, but a non-numeric one is only logged, unlike for tags. A note without a tag id
     * is filed under the tag named sys-def-Untagged and is rejected only if that tag does not
     * exist. The unstruct uuid from the record envelope replaces whatever the payload holds.
     */
    private Noteable getNoteFromCloud(Notes note, SyncData cloud)
            throws SyncAplicationException {
        String version = note.getContent().getVersion();
        Log.i(TAG, "getNoteFromCloud/ cloud data version = " + version);
        if (version == null) {
            Log.e(TAG, "illegal data from cloud with no version fields");
            throw new SyncAplicationException(ERR_NORMAL,
                    "illegal data from cloud with no version field");
        }
        try {
            int cloudVersion = Integer.parseInt(version);
            while (cloudVersion < 8) {
                if (cloudVersion < 8) {
                    Log.i(TAG,
                            "sync to cloud enable from version 6, if feature version add new fields , "
                                    + "the added fields will set to extend_fields, so we need "
                                    + "parse the extend_fields to current version");
                    cloudVersion = 8;
                }
            }
            if (cloudVersion > 8) {
                Log.i(TAG, "get higer version(" + version + "),current version is 8,data="
                        + note.getContent().getExtend_fields());
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "version not a int string means a mistake");

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new SyncAplicationException(ERR_UNKNOWN, e.getMessage());
        }
        Noteable noteable = new NoteData(note);
        if (noteable.getTagId() == null) {
            TagData defaultTag = mNotesDataHelper
                    .queryTagByName("sys-def-Untagged");
            if (defaultTag != null) {
                noteable.setTagId(defaultTag.getUuid());
            } else {
                throw new SyncAplicationException(ERR_INVALID_JSON_DATA,
                        "notes data must have tag_id field");
            }
            Log.w(TAG, "getNoteFromCloud->note has no tagId, use default");
        }
        // The envelope's value is taken even when it is null; a mismatch with the payload's value
        // is only logged.
        if (cloud != null) {
            String unstructUuidFromCloud = cloud.getUnstruct_uuid();
            String s = note.getContent() == null ? null : note.getContent().getUnstruct_uuid();
            if (unstructUuidFromCloud != null && s != null && !unstructUuidFromCloud.equals(s)) {
                Log.i(TAG,
                        "unstruct data uuid from cloud and data is different. this means note is modified.");
            }
            Log.d(TAG, "unstruct uuid from cloud = " + unstructUuidFromCloud
                    + ", unstruct uuid from data = " + s);
            noteable.setUnstructUuid(unstructUuidFromCloud);
        }
        return noteable;
    }

    /**
     * Finishes a whole session. The callback is told whether a duplicate note or tag turned up
     * during this session, and the temp ids are logged and cleared. The flags are reset whether or
     * not a callback is set. Finally, each tag pair matched by name in addCompare is applied:
     * notes whose tag_id holds the cloud uuid are moved to the local uuid and to that tag's row
     * id.
     */
    @Override
    public void onSyncEnd() {

        Log.i(TAG, "need sync again,note:" + mHasRepeatedNoteItem + ",tag:" + mHasRepeatedTagItem);
        if (syncRequest != null) {
            Log.i(TAG, "is from cloud:" + syncRequest.isFromCloud() + ",request id:"
                    + syncRequest.getRequestId());
        }
        if (callback != null) {
            for (Iterator<String> idIterator = tempList.iterator(); idIterator.hasNext();) {
                String id = idIterator.next();
                Log.i(TAG, "need to delete:" + id);
            }
            tempList.clear();
            // Equivalent to mHasRepeatedTagItem || mHasRepeatedNoteItem.
            callback.onSyncCompleted(mHasRepeatedTagItem ? true : mHasRepeatedNoteItem);
        }
        mHasRepeatedTagItem = false;
        mHasRepeatedNoteItem = false;

        if (mUpdateTagUuid.size() > 0) {
            // The tag list is read once and searched for each pairing to find the local tag's row
            // id.
            ArrayList<TagData> tagDatas = mNotesDataHelper.queryAllTag();
            Iterator<Map.Entry<String, String>> iter = mUpdateTagUuid.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String cloudUuid = entry.getKey();
                String localUuid = entry.getValue();
                // Row id 1 is used when the local uuid is not found in the current tag list.
                long folderId = 1;
                String where = "tag_id = ?";
                for (TagData data : tagDatas) {
                    if (data.getUuid().equals(localUuid)) {
                        folderId = data.getId();
                        break;
                    }
                }

                ContentValues cv = new ContentValues();
                cv.put("tag_id", localUuid);
                cv.put("fold_id", folderId);
                mNotesDataHelper.updateNotes(cv, where, new String[] {
                    cloudUuid
                });
            }
            Log.i(TAG, "update uuid that notepad items which in repeatable tags,size:"
                    + mUpdateTagUuid.size());
            mUpdateTagUuid.clear();
        }
    }

}
