package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.edittags.TagsEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagsEditTest {
    @Before
    public void runAsyncTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static List<String> tagNames() {
        List<String> names = new ArrayList<>();
        for (TagData tag : new NotesDataHelper(RuntimeEnvironment.getApplication()).queryAllTagWithoutDefalutTag()) {
            names.add(tag.getName() + "|" + tag.getColor());
        }
        return names;
    }

    @Test
    public void explore() {
        NotePadActivity main = Host.launch().get();
        System.out.println("MAIN " + Host.texts(main));
        System.out.println("TAGS " + tagNames());
        main.findViewById(R.id.drawer_newtag).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + started.intent + " " + started.requestCode);
        TagsEditActivity edit = Robolectric.buildActivity(TagsEditActivity.class, started.intent).setup().get();
        Host.idle();
        System.out.println("EDIT " + Host.texts(edit));
    }
}
