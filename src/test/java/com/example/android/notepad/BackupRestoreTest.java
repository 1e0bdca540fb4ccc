/*
 * Drives the backup provider under Robolectric in the order a device backup app uses. It queries
 * the offered uris and version, reads every row and the pictures zip, and reinstalls. It then
 * calls backup_recover_start, writes the zip to note_restore, inserts rows only for the uris that
 * start returns, and reads the counts from backup_recover_complete. The restore calls run on a
 * separate thread that is joined before any result is checked. The tests cover restore into an
 * empty app and into a filled one, the uri lists given to each kind of caller, and how legacy rows
 * are mapped.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.example.android.notepad.data.NotePadProvider;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Device backup and restore, driven through the backup provider as the device's backup app does it. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Authority of the notes provider; reinstall registers a new provider instance under it.
     */
    private static final String NOTEPAD = "com.google.provider.NotePad";
    private static final Uri NOTES = Uri.parse("content://com.google.provider.NotePad/notes");
    private static final Uri TAGS = Uri.parse("content://com.google.provider.NotePad/folds");
    /**
     * Every backup call, query, insert and file open goes through this authority rather than the
     * notes one.
     */
    private static final Uri BACKUP = Uri.parse("content://com.huawei.provider.NotePad.backup");

    /** What the backup app keeps: the offered uris, their rows and the pictures' zip. */
    private static class Backup {
        /**
         * Taken from backup_query and handed back as the version extra on restore.
         */
        int version;
        ArrayList<String> uris;
        /**
         * Keyed by the exact uri strings from uri_list, so restore can look up rows by the strings
         * that backup_recover_start returns. The LinkedHashMap keeps the offered order.
         */
        final Map<String, List<ContentValues>> rows = new LinkedHashMap<>();
        /**
         * Bytes read from note_backup. backup() asserts the file is there, so each test using it
         * has at least one picture.
         */
        byte[] zip;
    }

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.launch();
    }

    @Test
    public void restoreIntoEmptyAppThenIntoSameApp() throws Exception {
        ContentValues tag = new ContentValues();
        tag.put("name", "Trips");
        tag.put("type", 2);
        tag.put("uuid", "tag-trips");
        tag.put("color", "#FF1E88E5");
        tag.put("user_order", 6);
        // The insert returns the new row's uri. Its last segment is the _id that the note stores
        // as its fold.
        long tagId = Long.parseLong(resolver.insert(TAGS, tag).getLastPathSegment());
        ContentValues seaside = UserActions.note("Seaside", "Text|Seaside<>><><<<Attachment|images/pic-a_1.jpg",
                1000L, tagId, "tag-trips");
        seaside.put("prefix_uuid", "pic-a");
        seaside.put("has_attachment", 1);
        seaside.put("first_attach_name", "pic-a_1.jpg");
        resolver.insert(NOTES, seaside);
        // A second note in fold 1 with no tag uuid, so the backup holds one user tag and two
        // notes.
        resolver.insert(NOTES, UserActions.note("Groceries", "Text|Groceries", 2000L, 1, null));
        UserActions.writeJpeg(new File(NotesUtils.getImageFileDir(app), "pic-a_1.jpg"));

        Backup backup = backup();
        reinstall();
        assertEquals(0, count(NOTES, null));

        // Empty app: the user tag and both notes come back, the note in its tag, with its picture.
        assertArrayEquals(new int[] {0, 0, 3}, restoreOnBinderThread(backup));
        // Three rows (one tag, two notes) move from the last count slot on the empty app, {0, 0,
        // 3}, to the middle slot on the second run, {0, 3, 0}.
        assertEquals(2, count(NOTES, null));
        // tag_id holds the tag's uuid and fold_id its _id after restore. The count on TAGS checks
        // both against one row, so the note points at the restored tag even if ids changed.
        try (Cursor c = resolver.query(NOTES, new String[] {"tag_id", "fold_id"}, "title = ?",
                new String[] {"Seaside"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("tag-trips", c.getString(0));
            assertEquals(1, count(TAGS, "uuid = ? AND _id = ?", "tag-trips", c.getString(1)));
        }
        // The picture can only come back from the zip that restore wrote to note_restore, because
        // reinstall deleted every image file.
        assertTrue(new File(NotesUtils.getImageFileDir(app), "pic-a_1.jpg").length() > 0);

        // Same app: everything is already there, nothing is added twice.
        assertArrayEquals(new int[] {0, 3, 0}, restoreOnBinderThread(backup));
        assertEquals(2, count(NOTES, null));
        assertEquals(1, count(TAGS, "uuid = ?", "tag-trips"));
    }

    @Test
    public void backupOffersNewUrisRestoreListDependsOnCaller() throws Exception {
        Bundle query = resolver.call(BACKUP, "backup_query", null, null);
        assertEquals(2, query.getInt("version"));
        // backup_query is called with null arguments and offers four uris, yet a caller that
        // passes them gets back only two.
        assertEquals(4, query.getStringArrayList("uri_list").size());
        // No pictures: no zip to open.
        Uri zip = Uri.withAppendedPath(BACKUP, "note_backup");
        // try-with-resources accepts a null resource and then skips close.
        try (ParcelFileDescriptor none = resolver.openFileDescriptor(zip, "r")) {
            assertNull(none);
        }

        // A caller that offers no list gets the legacy notes uri only, one that offers the new uris those.
        Bundle legacy = resolver.call(BACKUP, "backup_recover_start", null, new Bundle());
        assertTrue(legacy.getBoolean("permit"));
        assertEquals(List.of(BACKUP + "/note_items"), legacy.getStringArrayList("uri_list"));
        Bundle offered = new Bundle();
        offered.putStringArrayList("uriList", query.getStringArrayList("uri_list"));
        assertEquals(List.of(BACKUP + "/tag_items", BACKUP + "/note_items_new"),
                resolver.call(BACKUP, "backup_recover_start", null, offered).getStringArrayList("uri_list"));
        // Without any extras, backup_recover_start returns no bundle.
        assertNull(resolver.call(BACKUP, "backup_recover_start", null, null));

        // A legacy row of the old second fold goes to Untagged; a system tag row is left as it is.
        ContentValues old = UserActions.note("From an old phone", "Text|From an old phone", 3000L, 2, null);
        old.put("prefix_uuid", "old-1");
        // Inserted through the legacy note_items uri with fold 2, without a prior
        // backup_recover_start in this test.
        resolver.insert(Uri.withAppendedPath(BACKUP, "note_items"), old);
        ContentValues system = new ContentValues();
        system.put("uuid", "sys");
        system.put("type", 1);
        // The provider returns no uri for a system tag row.
        assertNull(resolver.insert(Uri.withAppendedPath(BACKUP, "tag_items"), system));
        assertArrayEquals(new int[] {0, 1, 1}, resolver.call(BACKUP, "backup_recover_complete", null, null)
                .getIntArray("complete_result_count"));
        try (Cursor c = resolver.query(NOTES, new String[] {"fold_id", "tag_id"}, "prefix_uuid = ?",
                new String[] {"old-1"}, null)) {
            assertTrue(c.moveToFirst());
            // Fold 2 of the legacy row becomes fold 1, and tag_id is set to the fixed uuid string
            // asserted below.
            assertEquals(1, c.getLong(0));
            assertEquals("03141cec$4dc2$4fc7$b312$b7f83bf79db3", c.getString(1));
        }
        // An update through the legacy uri changes only the rows that its selection names.
        resolver.insert(NOTES, UserActions.note("Kept", "Text|Kept", 4000L, 1, null));
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Renamed");
        resolver.update(Uri.withAppendedPath(BACKUP, "note_items"), renamed, "prefix_uuid = ?", new String[] {"old-1"});
        assertEquals(1, count(NOTES, "title = ?", "Renamed"));
        assertEquals(1, count(NOTES, "title = ?", "Kept"));
        // Counts start again from zero.
        assertArrayEquals(new int[] {0, 0, 0}, resolver.call(BACKUP, "backup_recover_complete", null, null)
                .getIntArray("complete_result_count"));
    }

    /**
     * Queries each offered uri with a null projection, so every column, _id included, is copied
     * into ContentValues and later inserted as it is.
     */
    private Backup backup() throws IOException {
        Backup backup = new Backup();
        Bundle query = resolver.call(BACKUP, "backup_query", null, null);
        backup.version = query.getInt("version");
        backup.uris = query.getStringArrayList("uri_list");
        for (String uri : backup.uris) {
            List<ContentValues> rows = new ArrayList<>();
            try (Cursor c = resolver.query(Uri.parse(uri), null, null, null, null)) {
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    rows.add(row);
                }
            }
            backup.rows.put(uri, rows);
        }
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(Uri.withAppendedPath(BACKUP, "note_backup"), "r")) {
            assertNotNull(fd);
            backup.zip = readAll(new FileInputStream(fd.getFileDescriptor()));
        }
        return backup;
    }

    /** The restore as the backup app runs it; returns the counts. */
    private int[] restoreOnBinderThread(Backup backup) throws Exception {
        // restore returns int[], which onBinderThread passes back as Object.
        return (int[]) onBinderThread(() -> restore(backup));
    }

    private interface BinderCall {
        Object run() throws Exception;
    }

    /** Runs the backup app's calls on another thread than the app's main one, as binder calls arrive. */
    private static Object onBinderThread(BinderCall call) throws Exception {
        // Holds either the call's result or the Throwable it threw. After the join, the type of
        // the stored value tells the two cases apart.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread binder = new Thread(() -> {
            try {
                result.set(call.run());
            } catch (Throwable t) {
                result.set(t);
            }
        });
        binder.start();
        // join makes everything the other thread wrote visible here before the result is read.
        binder.join();
        Host.idle();
        if (result.get() instanceof Throwable) {
            // Wrapping checked exceptions and assertion failures from the other thread makes them
            // fail the test on this one.
            throw new AssertionError((Throwable) result.get());
        }
        return result.get();
    }

    private int[] restore(Backup backup) throws IOException {
        Bundle extras = new Bundle();
        extras.putInt("version", backup.version);
        extras.putString("package", "com.example.backupapp");
        extras.putStringArrayList("uriList", backup.uris);
        // Must come first: its uri_list, not backup.uris, decides which stored rows are inserted.
        Bundle start = resolver.call(BACKUP, "backup_recover_start", null, extras);
        assertTrue(start.getBoolean("permit"));
        Uri restoreZip = Uri.withAppendedPath(BACKUP, "note_restore");
        // The zip is written through note_restore before any row is inserted.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(restoreZip, "w");
                FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(backup.zip);
        }
        // The update on note_restore must report 0 rows; it follows the zip write and precedes the
        // inserts.
        assertEquals(0, resolver.update(restoreZip, new ContentValues(), null, null));
        for (String uri : start.getStringArrayList("uri_list")) {
            for (ContentValues row : backup.rows.get(uri)) {
                // Each insert gets a copy, so the second restore of the same backup sends the same
                // values even if the provider changes what it is given.
                resolver.insert(Uri.parse(uri), new ContentValues(row));
            }
        }
        // Counts are read last, after the zip and every accepted row have been handed over.
        return resolver.call(BACKUP, "backup_recover_complete", null, null).getIntArray("complete_result_count");
    }

    /** A fresh install: the notes database and the pictures are gone. */
    private void reinstall() {
        // The provider is shut down before its database is deleted, then a new one is registered,
        // so later calls open a fresh database.
        ShadowContentResolver.getProvider(NOTES).shutdown();
        app.deleteDatabase("note_pad.db");
        // Each picture must be deleted, so any picture present after restore came from the zip.
        for (File file : NotesUtils.getImageFileDir(app).listFiles()) {
            assertTrue(file.delete());
        }
        Robolectric.setupContentProvider(NotePadProvider.class, NOTEPAD);
    }

    private int count(Uri uri, String where, String... args) {
        try (Cursor c = resolver.query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream; with this non-empty buffer it never returns 0.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it was given. In backup() the descriptor itself is closed by the
        // enclosing try.
        in.close();
        return out.toByteArray();
    }
}
