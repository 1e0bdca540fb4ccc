/*
 * Tests the home-screen widget with Robolectric's AppWidgetManager as host, and HomeScreen shadows
 * two of its methods. Notes go in through the content resolver, and a widget is created from
 * NotesWidgetProvider. The factory helper builds and loads its row factory the way a launcher
 * would, and rows are inflated from the factory's RemoteViews as collection children. Clicks on
 * the header, compose button and a list row are read back as started-activity intents. Note
 * changes are followed through HomeScreen's record of list-data notifications, and then by
 * reloading the factory with onDataSetChanged.
 */
package com.example.android.notepad;

import static com.example.android.notepad.UserActions.note;
import static com.example.android.notepad.UserActions.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;
import com.example.android.notepad.widget.NotesWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The home-screen widget, with Robolectric's AppWidgetManager as the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {
    /**
     * The notes collection URI that test rows are inserted into through the content resolver.
     */
    private static final Uri NOTES = Uri.parse("content://com.google.provider.NotePad/notes");

    /** The home screen: records which widget lists were told their data changed, and applies partial updates. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * Records each widget id told that its note_list data changed, once per id per call, so
         * repeats stay in. It is shared by every test and emptied in setUp.
         */
        static final List<Integer> CHANGED = new ArrayList<>();

        /**
         * Only notifications for the note_list view are recorded; others are ignored.
         */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int id : appWidgetIds) {
                if (viewId == R.id.note_list) {
                    CHANGED.add(id);
                }
            }
        }

        /**
         * Applies a partial update to the view the shadow already holds for that widget, so a test
         * reading that view sees the change.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeScreen.CHANGED.clear();
    }

    @Test
    public void widgetListsLatestNotesOpensThemAndFollowsChanges() throws Exception {
        Host.launch();
        long now = System.currentTimeMillis();
        // Each of the 25 older notes is modified about 100 s earlier, 1 ms apart, so "Older 24" is
        // the newest of them and lands at row 1. With "Newest" there are 26 notes, and the factory
        // lists 25 of them plus "View more" at index 25.
        for (int i = 0; i < 25; i++) {
            insertNote("Older " + i, "Text|body " + i, now - 100000 + i, 1, null);
        }
        // The newest note has a text and an attachment element, fold 2 and a tag id, and is marked
        // favourite with an attachment named pic-1_a.jpg. The JPEG written under that name in the
        // image directory is what gives the thumbnail a drawable.
        ContentValues newest = note("Newest", "Text|Newest<>><><<<Attachment|x/pic-1_a.jpg", now, 2,
                "18eb4e01$5bfd$42fd$8af5$3a6387aaa7f4");
        newest.put("favorite", 1);
        newest.put("has_attachment", 1);
        newest.put("first_attach_name", "pic-1_a.jpg");
        app.getContentResolver().insert(NOTES, newest);
        writeJpeg(new File(NotesUtils.getImageFileDir(app), "pic-1_a.jpg"));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(NotesWidgetProvider.class, R.layout.widget);
        View widget = shadowOf(manager).getViewFor(widgetId);
        RemoteViewsService.RemoteViewsFactory factory = factory(widgetId);

        // 25 notes and "view more"; the newest first, with its tag, favourite, date and thumbnail.
        assertEquals(26, factory.getCount());
        ListView list = widget.findViewById(R.id.note_list);
        View row = collectionItem(factory.getViewAt(0), list);
        assertEquals("Newest", text(row, R.id.widget_title));
        assertTrue(text(row, R.id.widget_date).length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.collection).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.widget_tag_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.widget_todo).getVisibility());
        ImageView thumb = row.findViewById(R.id.widget_attachment);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertNotNull(thumb.getDrawable());
        View plain = collectionItem(factory.getViewAt(1), list);
        // Row 1 has no tag, so its tag icon is invisible but keeps its space, and it has no
        // attachment, so the thumbnail is gone.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.widget_tag_icon).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.widget_attachment).getVisibility());
        assertEquals("View more", text(collectionItem(factory.getViewAt(25), list), R.id.loading_text));

        // The header opens the list, the compose button a new note, a row that note.
        shadowOf(app).clearNextStartedActivities();
        widget.findViewById(R.id.widget_header).performClick();
        // The header's intent is resolved through the package manager, which yields the activity
        // class whether the intent names a component or only an action.
        assertEquals(NotePadActivity.class.getName(), resolve(lastStarted()));
        widget.findViewById(R.id.widget_compose).performClick();
        Intent compose = lastStarted();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals(NoteEditor.class.getName(), compose.getComponent().getClassName());
        assertEquals(1, compose.getIntExtra("from", 0));
        // The list needs an adapter and a layout before a row exists as a child to click.
        showRows(list, factory);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = lastStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(NoteEditor.class.getName(), resolve(open));
        assertEquals(2, open.getIntExtra("mode", 0));
        // The note comes as a Parcelable in a nested bundle, which needs a class loader that knows
        // NoteData before getParcelable can rebuild it.
        Bundle args = open.getBundleExtra("bundle");
        args.setClassLoader(NoteData.class.getClassLoader());
        assertEquals("Newest", ((NoteData) args.getParcelable("notedata")).getTitle().toString());

        // A note change tells the widget's list, which then shows the change.
        app.getContentResolver().insert(NOTES, note("Just written", "Text|Just written", now + 1000, 1, null));
        // The insert alone must reach the widget's list through notifyAppWidgetViewDataChanged.
        // The factory is then reloaded by hand, as the home screen would after that call, and the
        // new note becomes row 0.
        assertTrue(HomeScreen.CHANGED.contains(widgetId));
        factory.onDataSetChanged();
        assertEquals("Just written", text(collectionItem(factory.getViewAt(0), list), R.id.widget_title));
    }

    @Test
    public void toDoTitlesReminderIconEmptyListAndMissingPermission() {
        Host.launch();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(NotesWidgetProvider.class, R.layout.widget);
        View widget = shadowOf(manager).getViewFor(widgetId);
        ListView list = widget.findViewById(R.id.note_list);

        // No notes: the empty text instead of the list.
        RemoteViewsService.RemoteViewsFactory factory = factory(widgetId);
        // With no notes the widget shows no_notes and hides the list.
        assertEquals(0, factory.getCount());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.no_notes).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Plain-text to-do notes: a text first line, a done item struck through; no "view more" below 25.
        // The first one has a place reminder.
        Host.installReminderService();
        // The location reminder is added once the reminder service is installed, and the note
        // below points to it through remind_id. Its row is expected to show the GPS drawable as
        // the reminder icon.
        Reminder place = new Reminder();
        place.type = Reminder.REMINDER_TYPE_LOCATION;
        place.latitude = 31.2;
        place.longitude = 121.5;
        GeoAlarmContract.addReminder(app, place);
        long now = System.currentTimeMillis();
        ContentValues textFirst = note("Shopping", "Text|Shopping<>><><<<Bullet|0eggs", now, 1, null);
        textFirst.put("has_todo", 1);
        textFirst.put("remind_id", place.uuid);
        app.getContentResolver().insert(NOTES, textFirst);
        ContentValues done = note("Paid rent", "Bullet|1Paid rent", now - 1000, 1, null);
        done.put("has_todo", 1);
        app.getContentResolver().insert(NOTES, done);
        factory.onDataSetChanged();
        // Two notes are fewer than 25, so no "View more" row follows and the count is exactly 2.
        assertEquals(2, factory.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        View first = collectionItem(factory.getViewAt(0), list);
        assertEquals("Shopping", text(first, R.id.widget_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.widget_todo).getVisibility());
        ImageView reminder = first.findViewById(R.id.widget_reminder);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        assertEquals(R.drawable.ic_public_gps_widget, shadowOf(reminder.getDrawable()).getCreatedFromResId());
        View second = collectionItem(factory.getViewAt(1), list);
        TextView doneTitle = second.findViewById(R.id.widget_title);
        assertEquals("Paid rent", doneTitle.getText().toString());
        assertTrue((doneTitle.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A caller without the read permission gets no notes.
        shadowOf(app).denyPermissions("com.huawei.notepad.provider.readPermission");
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
    }

    /** What the home screen does with the list's service: binds it, makes the factory and loads it. */
    private RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        // Builds the service with the widget id, asks it for a factory with the same intent, then
        // runs onCreate and a first onDataSetChanged, because getCount and getViewAt read what
        // that load produced.
        Intent intent = new Intent(app, NotesWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        NotesWidgetService service = Robolectric.buildService(NotesWidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** The home screen fills the widget's list from the factory and lays it out. */
    private static void showRows(ListView list, RemoteViewsService.RemoteViewsFactory factory) {
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.getCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated the same way collectionItem does it, with the list as
                // parent.
                RemoteViews views = factory.getViewAt(position);
                views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return views.apply(parent.getContext(), parent);
            }
        });
        // An exact 1080 x 1600 measure and layout make the list create its visible children, which
        // getChildAt and performItemClick rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    /** A row as the home screen shows it inside the widget's list. */
    private View collectionItem(RemoteViews views, ListView list) {
        // The row is marked as a collection child, as list rows inside a widget are, and then
        // inflated with the list as parent.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(app, list);
    }

    /** The activity a click put on top (the one started last); forgets the rest of its stack. */
    private Intent lastStarted() {
        // Fails if nothing was started, then empties the queue so later calls do not see older
        // intents.
        Intent top = shadowOf(app).getNextStartedActivity();
        assertNotNull(top);
        shadowOf(app).clearNextStartedActivities();
        return top;
    }

    private String resolve(Intent intent) {
        // Resolves the intent against the installed activities and returns the class name that
        // matched.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.name;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void insertNote(String title, String content, long modified, long foldId, String tagId) {
        app.getContentResolver().insert(NOTES, note(title, content, modified, foldId, tagId));
    }
}
