/*
 * Opens the settings screen from the main activity's settings button and checks that the calendar
 * switch, the watermark text and the watermark switch each reach shared preferences as soon as
 * they change. Each preference is read back from a prefs file named the same as its key. The
 * watermark screen is built from the intent the settings list starts. At the end the settings
 * screen is paused and resumed, and its shown texts must include the watermark-off title.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.example.android.notepad.settings.SettingsActivity;
import com.example.android.notepad.settings.WatermarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The test passes the same string as both file name and key, so each check reads one value
     * from its own private prefs file.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void settle() {
        // Runs main-looper work posted within the next 500 ms of virtual time, so clicks and list
        // layout have finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void calendarSwitchAndWatermarkAreKeptInPrefs() {
        NotePadActivity main = Host.launch().get();
        main.findViewById(R.id.settings).performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        settle();
        ListView list = settings.getListView();
        // Rows: the calendar switch, then the watermark entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The default of true would make a missing value fail the check; only a stored false
        // passes, which shows that the click on row 0 turned the switch off.
        assertFalse(prefs("addCalendarSwitch_default").getBoolean("addCalendarSwitch_default", true));
        // The preference object shown in the list must agree with the stored value.
        assertFalse(((SwitchPreference) settings.findPreference("addCalendarSwitch_default")).isChecked());

        // Row 1 is the watermark entry; its click only records an intent, which the next line uses
        // to build the watermark activity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        WatermarkActivity watermark = Robolectric.buildActivity(WatermarkActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText text = watermark.findViewById(R.id.Watermark_content);
        assertEquals(watermark.getString(R.string.Wartermark_default), text.getText().toString());
        text.requestFocus();
        text.setText("");
        // Clearing the field first means the stored value is exactly the inserted words.
        text.getText().insert(0, "Team notes");
        assertEquals("Team notes", prefs("addWatermarkContent").getString("addWatermarkContent", null));
        // Pasting past the limit keeps 50 characters (spaces not counted).
        text.getText().insert(text.getSelectionStart(), " 12345678901234567890123456789012345678901234567890");
        String kept = prefs("addWatermarkContent").getString("addWatermarkContent", "");
        // "Team notes" has 9 non-space characters, so the 50 pasted digits would give 59; only 50
        // are kept, which leaves the first 41 digits.
        assertEquals(kept, 50, kept.replaceAll("\\s", "").length());
        // The start of the text survives, so characters are dropped from the end.
        assertTrue(kept, kept.startsWith("Team notes 1234"));
        watermark.findViewById(R.id.watermark_switch).performClick();
        assertFalse(prefs("addWatermark").getBoolean("addWatermark", true));

        watermark.finish();
        // Pausing and resuming the settings screen, as when the watermark screen closes over it,
        // is followed by a check that the row's title reflects the switch turned off.
        controller.pause().resume();
        settle();
        assertTrue(Host.texts(settings).toString(),
                Host.texts(settings).contains(settings.getString(R.string.Watermark_title_close)));
    }
}
