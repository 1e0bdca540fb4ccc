/*
 * Drives NotePadProvider through the ContentResolver, as another app would, once setUp has
 * launched the app. Each test asks for a stream or a call result and checks both the good answer
 * and a refused request. A refused stream must fail with FileNotFoundException, and a call without
 * the read permission must fail with SecurityException.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** What NotePadProvider streams to other apps: a note as text, a list thumbnail, the reminder states. */
@RunWith(RobolectricTestRunner.class)
public class ProviderStreamTest {
    /**
     * The notes collection; single notes are this URI plus an id.
     */
    private static final Uri NOTES = Uri.parse("content://com.google.provider.NotePad/notes");
    /**
     * Root URI, used both for the thumbs/ paths and as the target of call().
     */
    private static final Uri PROVIDER = Uri.parse("content://com.google.provider.NotePad");

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Launching grants the provider's read permission and sets up storage figures; the
        // reminder test later takes that permission back.
        Host.launch();
    }

    @Test
    public void noteStreamsAsTitleThenContent() throws Exception {
        ContentValues values = UserActions.note("Trip plan", "Text|Pack the bags", 1000L, 1, null);
        Uri note = resolver.insert(NOTES, values);
        // The provider writes the pipe from an AsyncTask; run it as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(note, "text/*", null)) {
            // The expected stream is the title, a blank line, then the content, ending in a
            // newline.
            assertEquals("Trip plan\n\nText|Pack the bags\n", read(fd.createInputStream()));
        }

        // The list, a gone note and a type the note is not offered as are not files.
        for (Uri uri : new Uri[] {NOTES, Uri.withAppendedPath(NOTES, "999"), note}) {
            try {
                resolver.openTypedAssetFileDescriptor(uri, uri == note ? "image/*" : "text/plain", null).close();
                fail("opened " + uri);
            } catch (FileNotFoundException expected) {
                // the caller is told there is no such file
            }
        }
    }

    @Test
    public void thumbnailStreamsAFiftyPixelPicture() throws Exception {
        // The file name matches the last segment of the thumbs URI below, so the provider finds
        // the picture in the app's image folder.
        UserActions.writeJpeg(new File(NotesUtils.getImageFileDir(app), "pic-b_1.jpg"));
        Uri thumb = Uri.withAppendedPath(PROVIDER, "thumbs/pic-b_1.jpg");
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(thumb, "image/*", null)) {
            Bitmap bitmap = BitmapFactory.decodeStream(fd.createInputStream());
            // The thumbnail must be at least 50 pixels high and smaller than 200 by 120, so a
            // full-size picture would fail.
            assertTrue(bitmap.getWidth() < 200 && bitmap.getHeight() < 120 && bitmap.getHeight() >= 50);
        }
        try {
            // %2F is an encoded slash, so the requested name decodes to ../note_pad.db, which
            // leaves the pictures folder.
            resolver.openTypedAssetFileDescriptor(Uri.withAppendedPath(PROVIDER, "thumbs/..%2Fnote_pad.db"),
                    "image/*", null).close();
            fail("opened a file outside the pictures");
        } catch (FileNotFoundException expected) {
            // only plain picture names are served
        }
    }

    @Test
    public void reminderStatusGivesEachReminderItsType() {
        Host.installReminderService();
        Reminder time = new Reminder();
        time.type = Reminder.REMINDER_TYPE_TIME;
        // Starts 86400000 ms (24 hours) from now, so the time reminder lies in the future when it
        // is added.
        time.startTime = System.currentTimeMillis() + 86400000L;
        Reminder place = new Reminder();
        place.type = Reminder.REMINDER_TYPE_LOCATION;
        place.latitude = 31.2;
        place.longitude = 121.5;
        place.radius = 200;
        // Both adds must succeed; their uuid fields are read below as the keys of the status
        // bundle.
        assertTrue(GeoAlarmContract.addReminder(app, time) && GeoAlarmContract.addReminder(app, place));
        ContentValues other = new ContentValues();
        other.put("type", 1);
        other.put("action", "com.example.other.ALARM");
        // A row with another app's action, written straight into the reminder service; the status
        // below must leave it out.
        resolver.insert(GeoAlarmContract.CONTENT_URI, other);

        Bundle status = resolver.call(PROVIDER, "query_reminder_status", null, null);
        // Two entries, not three, shows that the other app's row is not reported.
        assertEquals(2, status.size());
        assertEquals(Reminder.REMINDER_TYPE_TIME, status.getInt(time.uuid));
        assertEquals(Reminder.REMINDER_TYPE_LOCATION, status.getInt(place.uuid));

        // Takes back the grant made at launch, so the same call must now be refused.
        shadowOf(app).denyPermissions("com.huawei.notepad.provider.readPermission");
        try {
            resolver.call(PROVIDER, "query_reminder_status", null, null);
            fail("answered without the read permission");
        } catch (SecurityException expected) {
            // the caller must hold the provider's read permission
        }
    }

    /**
     * Reads until read returns 0 or less (-1 at end of stream), then closes the stream and decodes
     * the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
