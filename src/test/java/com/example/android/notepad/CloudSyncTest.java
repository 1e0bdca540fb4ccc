/*
 * Runs the notepad's cloud sync end to end against a fake cloud. Each test launches the note list
 * and waits for its start-up work. It then feeds every started sync intent to a CloudSyncService
 * it builds itself, and runs the main and service loopers until no work is due within 25 s of
 * virtual time. setUp clears the account and sync singletons and installs a new fake, so no state
 * crosses tests. The fake is both seeded (putRecord, putFile, failNextCall) and read back
 * (getRecords, getFile, getEndResult). storeNote and cloudNote build local and remote notes in the
 * same "Text|…<>><><<<Attachment|path" content format, so uploads and downloads can be compared.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.cloud.CloudSyncManager;
import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.cloud.Notes;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ThreadpoolManager;
import com.google.gson.Gson;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;
import com.huawei.android.hicloud.sync.service.aidl.SyncLogicService;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Written as the contents of every local picture and compared byte for byte after uploads and
     * downloads; only the bytes themselves matter.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};

    private Application app;
    private NotesDataHelper helper;
    private SyncLogicService cloud;
    /**
     * Built from the first sync intent and reused for later ones; while it is still null, runSyncs
     * has no service looper to run.
     */
    private ServiceController<CloudSyncService> service;
    /**
     * Pre-incremented per delivered intent, so the first onStartCommand gets id 1 and every later
     * call a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The sync manager and the account singleton are cleared before the application is
        // fetched, so no instance from an earlier test is reused.
        CloudSyncManager.destroyInstance();
        ReflectionHelpers.setStaticField(HwIdManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        helper = new NotesDataHelper(app);
        // The returned fake is the test's only view of the remote side: tests seed it before a
        // sync and read back what the app sent.
        cloud = Host.installCloud(true);
    }

    @After
    public void tearDown() {
        // There is something to destroy only if a sync intent arrived during the test.
        if (service != null) {
            service.destroy();
        }
    }

    /** Waits for the application's start-up work (its observers are registered there). */
    static void awaitStartupWork() throws Exception {
        // An empty task: its only use is that get returns once the pool has reached it, so
        // start-up work queued before it has been picked up first.
        FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        ThreadpoolManager.getInstance().execute(done);
        // Throws a TimeoutException after 30 s instead of hanging the test if the pool never runs
        // the task.
        done.get(30, TimeUnit.SECONDS);
    }

    private NotePadActivity launch() throws Exception {
        NotePadActivity activity = Host.launch().get();
        awaitStartupWork();
        return activity;
    }

    /** Hands every started service intent to the sync service, as the system would. */
    private boolean deliverStartedServices() {
        boolean any = false;
        Intent intent;
        // Drains the whole started-service queue; intents for any other component are consumed and
        // dropped, not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !CloudSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // Later intents go to the same instance, as they would to a running service.
            if (service == null) {
                service = Robolectric.buildService(CloudSyncService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
            any = true;
        }
        return any;
    }

    /** Runs the main and sync service loopers, and their retries within 25 s, until nothing is left. */
    private void runSyncs() {
        // Each round delivers new intents, then idles both loopers, and stops only when a round
        // found nothing to do.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Capped at 500 rounds, so a sync that keeps rescheduling itself ends in an AssertionError
        // rather than an endless loop.
        for (int i = 0; i < 500; i++) {
            boolean delivered = deliverStartedServices();
            // Until a sync intent has been delivered, only the main looper can hold work.
            if (service == null) {
                main.idle();
                continue;
            }
            // The service's private looper is read by reflection, because the sync work runs there
            // and not on the main looper.
            ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"));
            // Checked before idling, so a round that delivered or ran anything is never taken as
            // the last one; the second check after idling catches work that the run itself queued.
            boolean quiet = !delivered && main.isIdle() && worker.isIdle();
            main.idle();
            worker.idle();
            if (quiet && main.isIdle() && worker.isIdle() && shadowOf(app).peekNextStartedService() == null) {
                // When both loopers are idle, the clock jumps to the earliest delayed task. With
                // now = 10,000 and a retry due at 15,000, it advances 5,000 ms and loops. If the
                // task is due at 40,000, or nothing is scheduled, the method returns.
                long now = SystemClock.uptimeMillis();
                long next = Math.min(due(main), due(worker));
                if (next - now > 25000L) {
                    return;
                }
                // max(1, …) keeps the clock moving even when a task is already due, so the next
                // round can run it.
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1L, next - now)));
            }
        }
        throw new AssertionError("sync did not settle");
    }

    private static long due(ShadowLooper looper) {
        // A time of zero means nothing is scheduled. Mapping it to Long.MAX_VALUE makes min pick
        // the other looper, or makes the 25 s test end the loop when both are empty.
        long next = looper.getNextScheduledTaskTime().toMillis();
        return next == 0 ? Long.MAX_VALUE : next;
    }

    private NoteData storeNote(String text, String picture) throws IOException {
        NoteData note = new NoteData();
        // The unique prefix is the note's uuid; tests later find the note with queryNoteByUuid on
        // it.
        note.setAttachmentPrefix(NotesUtils.getUniqueAttachmentPrefix());
        note.setTitle(text);
        String content = "Text|" + text;
        if (picture != null) {
            // The picture file is written into the app's image directory before the note refers to
            // it, so an upload can read the bytes.
            File file = new File(NotesUtils.getImageFileDir(app), picture);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PICTURE);
            }
            content += "<>><><<<Attachment|" + file.getPath();
            note.setHasAttachment(true);
        }
        note.setContent(content);
        note.setCreatedTime(System.currentTimeMillis());
        note.setLastModifiedTime(System.currentTimeMillis());
        // Marked dirty so the next sync uploads it; the tests check that the flag is cleared
        // afterwards.
        note.setDirty(true);
        // The insert is what makes the application's observer ask for a sync, as the first test
        // asserts.
        helper.insertNote(note);
        return note;
    }

    /** A note as another device uploads it. */
    private String cloudNote(String prefix, String text, long modified, String picture) {
        Notes.NotesContent content = new Notes.NotesContent();
        content.setVersion("8");
        content.setPrefix_uuid(prefix);
        content.setTitle(text);
        String body = "Text|" + text;
        Notes notes = new Notes();
        // A remote picture is described twice: in the notes' file list, and as JSON in the
        // content's unstructure field, together with has_attachment = 1. The hash is a fixed
        // string.
        if (picture != null) {
            // The path points into this device's image directory, where a download is expected to
            // put the file.
            body += "<>><><<<Attachment|" + new File(NotesUtils.getImageFileDir(app), picture).getPath();
            Notes.Unstruct unstruct = new Notes.Unstruct();
            unstruct.setName(picture);
            unstruct.setHash("cloudhash");
            notes.setFileList(Collections.singletonList(unstruct));
            content.setUnstructure(new Gson().toJson(Collections.singletonList(unstruct)));
            content.setHas_attachment(1);
        }
        content.setContent(body);
        // Created and modified get the same time; a larger value is what makes an edit newer than
        // the last one.
        content.setCreated(modified);
        content.setModified(modified);
        notes.setContent(content);
        // Returned as the JSON text a cloud record holds, ready for putRecord.
        return new Gson().toJson(notes);
    }

    @Test
    public void noteChangeUploadsTheNoteAndItsPicture() throws Exception {
        launch();
        // The first sync after launch is settled before the note exists, so later assertions see
        // only this note's upload.
        runSyncs();
        NoteData note = storeNote("Shopping list", "shop_1.jpg");
        // the application's observer asked for a sync
        assertNotNull(shadowOf(app).peekNextStartedService());
        runSyncs();

        // The sync has given the note a guid, which is also the key of its cloud record.
        Noteable synced = helper.queryNoteByUuid(note.getAttachmentPrefix().toString());
        assertFalse(synced.getDirty());
        SyncLogicService.Record record = cloud.getRecords("notepad", "note").get(synced.getGuid());
        assertNotNull(record);
        assertTrue(record.data, record.data.contains("Shopping list"));
        // The picture is uploaded under its file name with the exact bytes written by storeNote.
        assertArrayEquals(PICTURE, cloud.getFile("shop_1.jpg"));
        // the tags went up first, also by guid
        for (TagData tag : helper.queryAllTag()) {
            // The tag's name is the assertion message, so a failure names the missing tag.
            assertNotNull(tag.getName(), cloud.getRecords("notepad", "notetag").get(tag.getGuid()));
        }
    }

    @Test
    public void cloudChangesComeDownAtStartAndOnPush() throws Exception {
        // Seeded before launch, so the start-up sync is what downloads it. A null guid makes
        // putRecord create one and return it.
        cloud.putFile("cloud_1.jpg", PICTURE);
        String guid = cloud.putRecord("notepad", "note", null,
                cloudNote("cloudnote1", "From the tablet", 1_000_000L, "cloud_1.jpg"), null);
        launch();
        runSyncs();

        Noteable note = helper.queryNoteByUuid("cloudnote1");
        // The local note takes over the cloud record's guid.
        assertEquals(guid, note.getGuid());
        assertEquals("From the tablet", note.getTitle().toString());
        assertArrayEquals(PICTURE, java.nio.file.Files.readAllBytes(
                new File(NotesUtils.getImageFileDir(app), "cloud_1.jpg").toPath()));

        // another device edits it; the cloud app pushes a sync
        cloud.putRecord("notepad", "note", guid, cloudNote("cloudnote1", "Edited on the tablet", 2_000_000L, null),
                null);
        // The cloud app's start-sync broadcast with syncType "notepad" and syncScene 2. Host.idle
        // lets the receiver run; runSyncs then delivers the service intent it started.
        app.sendBroadcast(new Intent("com.huawei.android.hicloud.intent.STARTSYNC")
                .putExtra("syncType", "notepad").putExtra("syncScene", 2));
        Host.idle();
        runSyncs();
        assertEquals("Edited on the tablet", helper.queryNoteByUuid("cloudnote1").getTitle().toString());
    }

    @Test
    public void stopSyncDeletesTheNamedRecords() throws Exception {
        launch();
        runSyncs();
        // Three notes and a tag are synced first, so that deletion by id has existing records to
        // act on.
        NoteData kept = storeNote("Kept", null);
        NoteData first = storeNote("Dropped by broadcast", null);
        NoteData second = storeNote("Dropped by call", null);
        TagData tag = new TagData("Work");
        helper.insertTag(tag);
        String tagUuid = helper.queryTagByName("Work").getUuid();
        runSyncs();

        // Deletion is named per record type, "note" or "notetag", by the item's uuid.
        app.sendBroadcast(new Intent("com.huawei.android.hicloud.intent.STOPSYNC")
                .putExtra("syncType", "notepad").putExtra("deleteData", deleteData(
                        "note", first.getAttachmentPrefix().toString(), "notetag", tagUuid)));
        Host.idle();
        runSyncs();
        assertNull(helper.queryNoteByUuid(first.getAttachmentPrefix().toString()));
        assertNull(helper.queryTagByUuid(tagUuid));

        Bundle extras = new Bundle();
        extras.putSerializable("deleteData", deleteData("note", second.getAttachmentPrefix().toString(), null, null));
        // The same stop request through the provider's call method; the returned bundle reports
        // one deleted note.
        Bundle result = app.getContentResolver().call(Uri.parse("content://com.huawei.provider.NotePad.cloudSync"),
                "notepad_cloud_STOPSYNC", null, extras);
        assertEquals(1, result.getInt("delete_sucess_count"));
        assertNull(helper.queryNoteByUuid(second.getAttachmentPrefix().toString()));
        // The untouched note proves that only the named ids are removed.
        assertNotNull(helper.queryNoteByUuid(kept.getAttachmentPrefix().toString()));
    }

    private static SerializableMap<String, List<String>> deleteData(String type, String id, String type2,
            String id2) {
        // Each type maps to a mutable one-element list. The second entry is added only when type2
        // is non-null; if both types are equal, the second replaces the first.
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        map.put(type, new ArrayList<String>(Arrays.asList(id)));
        if (type2 != null) {
            map.put(type2, new ArrayList<String>(Arrays.asList(id2)));
        }
        SerializableMap<String, List<String>> data = new SerializableMap<String, List<String>>();
        data.setMap(map);
        return data;
    }

    @Test
    public void conflictKeepsBothCopiesAndAFailedNoteSyncIsReportedAsNote() throws Exception {
        launch();
        runSyncs();
        NoteData note = storeNote("Draft", null);
        runSyncs();
        String prefix = note.getAttachmentPrefix().toString();
        // Read after the first sync; the remote edit below is written to this same record.
        String guid = helper.queryNoteByUuid(prefix).getGuid();

        // edited here and on another device before the next sync
        Noteable local = helper.queryNoteByUuid(prefix);
        local.setTitle("Draft edited here");
        local.setContent("Text|Draft edited here");
        local.setDirty(true);
        // Both sides change after the last sync, so the next sync finds a conflict.
        helper.updateNote(local);
        cloud.putRecord("notepad", "note", guid, cloudNote(prefix, "Draft edited there", 3_000_000L, null), null);
        runSyncs();

        // the cloud copy keeps the note's id, the local edit moved to a new one and went up too
        assertEquals("Draft edited there", helper.queryNoteByUuid(prefix).getTitle().toString());
        List<String> titles = new ArrayList<String>();
        for (SyncLogicService.Record record : cloud.getRecords("notepad", "note").values()) {
            titles.add(new Gson().fromJson(record.data, Notes.class).getContent().getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Draft edited here") && titles.contains("Draft edited there"));
        // Both copies are clean after the conflict sync.
        assertEquals(0, countDirty());

        // tags sync, notes fail: the end of the sync tells which one failed
        storeNote("Unsent", null);
        // The next "note" call to the fake fails with -1; the result at the end of the sync must
        // then be "0" for tags and "-1" for notes.
        cloud.failNextCall("note", -1);
        runSyncs();
        assertEquals("0", cloud.getEndResult("notetag"));
        assertEquals("-1", cloud.getEndResult("note"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListFetchesAMissingPictureOfASyncedNote() throws Exception {
        // AsyncTasks run on the calling thread, so the list's thumbnail loading finishes within
        // the looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the note reaches the cloud before its picture does
        Notes notes = new Gson().fromJson(cloudNote("cloudnote2", "Photo", 1_000_000L, "cloud_2.jpg"), Notes.class);
        // A first attachment name tells the list that the note has a picture to show.
        notes.getContent().setFirst_attach_name("cloud_2.jpg");
        cloud.putRecord("notepad", "note", null, new Gson().toJson(notes), null);
        ActivityController<NotePadActivity> controller = Host.launch();
        awaitStartupWork();
        runSyncs();
        File picture = new File(NotesUtils.getImageFileDir(app), "cloud_2.jpg");
        assertEquals("Photo", helper.queryNoteByUuid("cloudnote2").getTitle().toString());
        // The note came down, but the cloud had no file to fetch yet.
        assertFalse(picture.exists());

        // the picture arrives in the cloud; the note list starts again
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real encoded 40×30 bitmap, so that the list can decode it into a thumbnail under
        // native graphics.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        cloud.putFile("cloud_2.jpg", jpeg.toByteArray());
        // Stopping and restarting the activity reloads the list, which notices the missing file
        // and fetches it.
        controller.pause().stop().restart().resume();
        Host.idle();
        runSyncs();
        assertArrayEquals(jpeg.toByteArray(), java.nio.file.Files.readAllBytes(picture.toPath()));
        ListView list = controller.get().findViewById(R.id.notes_listview);
        // The only note is in the first row.
        ImageView thumb = list.getChildAt(0).findViewById(R.id.image_thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Counts dirty notes across every stored note; zero means nothing is left to upload.
     */
    private int countDirty() {
        int dirty = 0;
        for (Noteable noteable : helper.queryAllNotes()) {
            dirty += noteable.getDirty() ? 1 : 0;
        }
        return dirty;
    }
}
