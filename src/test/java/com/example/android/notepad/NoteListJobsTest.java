package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteListJobsTest {

    @Before
    public void runBackgroundTasksInPlace() {
        // Loaders, AsyncDialog and the swipe actions use AsyncTask: run their background part at once, so
        // idling the main looper finishes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static long storeNote(String title, long modified, long foldId, boolean favorite, boolean todo) {
        Context context = RuntimeEnvironment.getApplication();
        NoteData note = new NoteData();
        note.setTitle(title);
        note.setContent("Text|" + title);
        note.setCreatedTime(modified);
        note.setLastModifiedTime(modified);
        note.setFoldId(foldId);
        note.setFavorite(favorite);
        note.setHasTodo(todo);
        return new NotesDataHelper(context).insertNote(note).getId();
    }

    /** Runs what the main looper has now and within the next second (drawer delays, animations). */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void probe() {
        storeNote("Plain note", 1_000_000L, 1L, false, false);
        storeNote("Work note", 2_000_000L, 2L, true, false);
        storeNote("Todo note", 3_000_000L, 1L, false, true);
        NotePadActivity activity = Host.launch().get();
        settle();
        System.out.println("TEXTS " + Host.texts(activity));
        ListView drawer = activity.findViewById(R.id.listview);
        ListView tags = activity.findViewById(R.id.tag_listview);
        System.out.println("drawer children " + drawer.getChildCount() + " tags " + tags.getChildCount()
                + " tagcount " + tags.getAdapter().getCount());
        dump(activity.findViewById(R.id.navigation_drawer), "");
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " vis=" + v.getVisibility()
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
