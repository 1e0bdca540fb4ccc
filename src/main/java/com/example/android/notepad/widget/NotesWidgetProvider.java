/*
 * Builds and refreshes the notes home-screen widget: a header that opens the notes list, a compose
 * button that opens the editor, and a list whose rows come from NotesWidgetService. The system
 * calls onUpdate for each widget id, and updateWidget wires the views and intents and pushes them.
 * Elsewhere, callers use notifyDatasetChanged or its delayed form to make every widget instance
 * reload only its list data. onReceive also refreshes the list on time and date changes, and
 * clears temporary files after a reboot.
 */
package com.example.android.notepad.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;

/**
 * Note widget provider.
 *
 */
public class NotesWidgetProvider extends AppWidgetProvider {

    /**
     * TAG
     */
    private static final String TAG = "NotesWidgetProvider";

    /**
     * Handler
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The add report is made once per onUpdate call, however many widget ids arrive.
        NotePadReporter.reportAddWidget(context);
        final int N = appWidgetIds.length;
        // Each id gets its own full RemoteViews rebuild, so an empty array updates nothing.
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.i(TAG, "onAppWidgetOptionsChanged");
        // Both the display width and the provider's minWidth below only go to the log.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        AppWidgetProviderInfo awpInfo = AppWidgetManager.getInstance(context)
                .getAppWidgetInfo(appWidgetId);
        // getAppWidgetInfo returns null when the id is no longer bound to a provider.
        if (awpInfo != null) {
            int widgetWidth = awpInfo.minWidth ;
            Log.i(TAG, "The width of screen is " + screenWidth + ". And the minWidth of widget is "
                    + widgetWidth);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns before super, so no provider callback runs.
        if (intent == null) {
            return;
        }
        Log.v(TAG, "onReceive : intent = " + intent);
        final String action = intent.getAction();
        // Time, date and time-zone changes only reload the list data; the header and button
        // intents are not rebuilt.
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
            || Intent.ACTION_DATE_CHANGED.equals(action)) {
            handleDataSetChanged(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // At boot, a leftover share image in the external cache is removed if present; the
            // result of delete is only logged.
            File shareFile = new File(context.getExternalCacheDir(),
                "DADKKWPOGJKA.png");
            if (shareFile.exists()) {
                boolean result = shareFile.delete();
                Log.d(TAG, "delete share file result: " + result);
            }
            // Delete the temporary picture data left over from before the reboot.
            NotesUtils.removeTempPictureFile(context);
        } else {
            // The widget broadcasts go through super, which turns them into onUpdate, onDeleted
            // and onAppWidgetOptionsChanged; skipping this would stop those callbacks.
            super.onReceive(context, intent);
        }
    }

    /**
     * @param context Context
     * @param appWidgetId widget id
     */
    private void updateWidget(Context context, int appWidgetId) {
        Log.i(TAG, "updateWidget : appWidgetId = " + appWidgetId);
        // Set up the intent that starts the NotesWidgetService, which will
        // provide the views for this collection.
        RemoteViews menuViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        Intent intent = new Intent(context, NotesWidgetService.class);
        // Add the app widget ID to the intent extras.
        // Instances of the same AppWidget provider can exist at different sizes and you need to give them different RemoteViews
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI in its data makes intents that differ only by widget id
        // unequal under Intent.filterEquals, so each widget gets its own list adapter instead of a
        // shared one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        menuViews.setRemoteAdapter(R.id.note_list, intent);

        // Header is clickable and the click event is handled by main activity.
        TaskStackBuilder tittleTaskStackBuilder = TaskStackBuilder.create(context);
        // The parent stack declared for NoteEditor sits under the launched activity, so Back goes
        // through those parents.
        tittleTaskStackBuilder.addParentStack(NoteEditor.class);
        Intent convIntent = new Intent(Intent.ACTION_MAIN);
        convIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The list screen is found by this MIME type, limited to this package.
        convIntent.setType("vnd.android-dir/notes-list");
        convIntent.setPackage("com.example.android.notepad");
        tittleTaskStackBuilder.addNextIntent(convIntent);

        // Attach the PendingIntent to a view,
        // click the view to launch an activity
        PendingIntent clickIntent = tittleTaskStackBuilder.getPendingIntent(
                            0,PendingIntent.FLAG_UPDATE_CURRENT);
        // The header and compose intents are not equal, so both can use request code 0 without one
        // PendingIntent replacing the other.
        menuViews.setOnClickPendingIntent(R.id.widget_header, clickIntent);

        Intent composeIntent = new Intent(context,NoteEditor.class);
        composeIntent.setAction(Intent.ACTION_SENDTO);
        composeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The editor gets this extra as the marker of a launch from the widget's compose button.
        composeIntent.putExtra("from",1);

        clickIntent = PendingIntent.getActivity(context, 0,composeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        menuViews.setOnClickPendingIntent(R.id.widget_compose, clickIntent);

        // Add the PendingIntent template for the list items
        TaskStackBuilder insertTtaskStackBuilder = TaskStackBuilder.create(context);
        insertTtaskStackBuilder.addParentStack(NoteEditor.class);
        // Rows in a collection cannot each hold a PendingIntent; each row's fill-in intent is
        // merged into this template, which only fixes the package and back stack.
        Intent msgIntent = new Intent();
        msgIntent.setPackage(context.getPackageName());
        insertTtaskStackBuilder.addNextIntent(msgIntent);
        menuViews.setPendingIntentTemplate(R.id.note_list,
                insertTtaskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // Tell the AppWidgetManager to perform an update on the app widget.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, menuViews);
    }

    /**
     * widget update delay function
     * @param context Context
     * @param time    time
     */
    public static void notifyDatasetChangedDelayed(final Context context, float time) {
        // The handler is bound to the main looper, so the refresh runs on the main thread about
        // 500 ms after posting, whatever thread calls this.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDataSetChanged(context);
            }
        }, 500);
    }

    /**
     * Updates widget content
     * @param context Context
     */
    public static void notifyDatasetChanged(Context context) {
        Log.i(TAG, "notifyDatasetChanged");

        handleDataSetChanged(context);
    }

    /**
     * Notification update listData
     * @param context Context
     */
    private static void handleDataSetChanged(Context context) {
        Log.i(TAG, "handleDataSetChanged");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every placed instance of this provider is found; with none, the array is empty and
        // nothing is notified.
        int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                                                                          NotesWidgetProvider
                                                                          .class));

        // Only the list's RemoteViewsFactory reloads its data; the rest of each widget keeps its
        // current views.
        appWidgetManager.notifyAppWidgetViewDataChanged(appIds, R.id.note_list);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "onDeleted");
        // One remove report is made per onDeleted call, even when several ids are deleted
        // together.
        NotePadReporter.reportRemoveWidget(context);
    } 
}
