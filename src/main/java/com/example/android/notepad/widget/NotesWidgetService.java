package com.example.android.notepad.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.example.android.notepad.R;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.BitmapUtil;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * NotesWidgetService Class for widget implementation .<br>
 */
public class NotesWidgetService extends RemoteViewsService {
    private static final String TAG = "NotesWidgetService";

    /**
     *Action for recognize ViewMore
     */
    public static final String VIEW_MORE = "widgetViewMore";
    /**
     * Static, so every factory in the process serializes cursor, tag map and reminder access
     * through the same monitor, not only calls on one factory instance.
     */
    private static final Object sWidgetLock = new Object();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.v(TAG, "onGetViewFactory");
        // Each call builds a fresh factory bound to the widget id carried in the intent, using the
        // application context rather than the service itself.
        return new NotesFactory(getApplicationContext(), intent);
    }

    private static class NotesFactory implements RemoteViewsFactory {
        /**
         * Upper bound on note rows; when the cursor holds more notes, one extra "view more" row
         * follows the last note row.
         */
        private static final int MAX_NOTES_COUNT = 25;
        private final Context mContext;
        private final int mAppWidgetId;
        private final AppWidgetManager mAppWidgetManager;
        private final NotesDataHelper mDataHelper;
        /**
         * Null until a successful reload, and set back to null whenever it is closed; while null,
         * getCount reports 0 rows.
         */
        private Cursor mNoteCursor;
        /**
         * Written by getCount and read by getViewAt, so getViewAt depends on getCount having run
         * after the latest reload.
         */
        private boolean mShouldShowViewMore;
        @SuppressLint("UseSparseArrays")
        private HashMap<Long, TagViewData> mSparseMap = new HashMap<Long, TagViewData>();
        /**
         * Read once in the constructor and not refreshed by onDataSetChanged, so a change to the
         * setting shows only in a new factory.
         */
        private boolean mIsGeoFenceEnbale = false;
        /**
         * Maps a reminder id string to an int reminder type; a key that is absent reads as 0 and
         * gets the time-reminder icon.
         */
        private Bundle mReminderStatus = new Bundle();
        /**
         * Constructor method
         * @param context The context object
         * @param intent The intent message
         */
        public NotesFactory(Context context, Intent intent) {
            mContext = context;
            // Without the extra the id is INVALID_APPWIDGET_ID, and that id is what onLoadComplete
            // later passes to the partial update.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            mAppWidgetManager = AppWidgetManager.getInstance(context);
            mDataHelper = new NotesDataHelper(mContext);
            mIsGeoFenceEnbale = RemindUtils.isGeoReminderEnable(mContext);
            Log.v(TAG, "NotesFactory : intent = " + intent + "  widget id = " + mAppWidgetId);
        }

        /**
         * Called when the factory is created; only logs.
         */
        @Override
        public void onCreate() {
            Log.v(TAG, "onCreate");
        }

        /**
         * Closes the note cursor and clears the cached tags.
         */
        @Override
        public void onDestroy() {
            Log.v(TAG, "onDestroy");
            synchronized (sWidgetLock) {
                // The tag map is cleared only when an open cursor is closed here; a null or
                // already closed cursor leaves the map as it was.
                if ((mNoteCursor != null) && (!mNoteCursor.isClosed())) {
                    mNoteCursor.close();
                    mNoteCursor = null;
                    mSparseMap.clear();
                }
            }
        }

        /**
         * when ever the data set changed this method will called
         */
        @Override
        public void onDataSetChanged() {
            Log.v(TAG, "onDataSetChanged");
            synchronized (sWidgetLock) {
                // The old cursor is closed before anything else, so if the permission check or the
                // query fails, the cursor stays null and getCount reports no rows.
                if (mNoteCursor != null) {
                    mNoteCursor.close();
                    mNoteCursor = null;
                }
                // Checks the calling process identity taken from Binder against the provider's
                // read permission; on denial it returns with a null cursor, keeping the previous
                // tag map and reminder statuses.
                if (PackageManager.PERMISSION_GRANTED != mContext.checkPermission(
                    "com.huawei.notepad.provider.readPermission", Binder.getCallingPid(), Binder.getCallingUid())) {
                    Log.i(TAG, "Check read note permission failed");
                    return;
                }
                try {
                    mNoteCursor = mDataHelper.queryAllNotesCursor();
                    ArrayList<TagViewData> list = mDataHelper.queryAllTagView();
                    // The map is cleared only after both queries succeed, so if either query
                    // throws, the previous tags stay in place.
                    mSparseMap.clear();
                    Iterator<TagViewData> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        TagViewData data = iterator.next();
                        mSparseMap.put(data.getId(), data);
                    }
                    Bundle tempBundle = mDataHelper.queryReminderStatus();
                    // A null result keeps the previous statuses; a non-null one fully replaces
                    // them.
                    if (tempBundle != null) {
                        mReminderStatus.clear();
                        mReminderStatus.putAll(tempBundle);
                    }
                } catch (SecurityException se) {
                    // Exceptions are only logged; anything assigned before the throw, such as a
                    // new cursor, stays in place.
                    Log.i(TAG, "query all notes throws " + se.getMessage());
                } catch (Exception e) {
                    Log.i(TAG, "query all notes throws " + e.getMessage());
                }
            }
        }

        /**
         * Called to get the items count. Only it be larger than 0 can the items
         * be shown
         * @return the items count
         */
        @Override
        public int getCount() {
            Log.v(TAG, "getCount");
            synchronized (sWidgetLock) {
                if (mNoteCursor != null) {
                    // Example: 30 notes gives notesCount 25, view-more true and 26 rows; 10 notes
                    // gives 10 rows and no view-more; 0 notes gives 0 rows and shows the empty
                    // view.
                    int notesCount = getNoteCount();
                    mShouldShowViewMore = notesCount < mNoteCursor.getCount();
                    // Runs on every getCount, so the widget's empty view follows the row count
                    // each time the host asks.
                    onLoadComplete(notesCount);
                    return notesCount + (mShouldShowViewMore ? 1 : 0);
                } else {
                    return 0;
                }
            }
        }

        private int getNoteCount() {
            Log.v(TAG, "getNoteCount");
            return Math.min(mNoteCursor.getCount(), MAX_NOTES_COUNT);
        }

        /**
         * Called to get the item views. For each item it will be called
         * @param position the index number of the item
         * @return the items views
         */
        @Override
        public RemoteViews getViewAt(int position) {
            Log.v(TAG, "getViewAt : position = " + position);
            synchronized (sWidgetLock) {
                // A null cursor, or any position at or past the 25 note rows while view-more is
                // set, gets the view-more row.
                if (mNoteCursor == null
                        || (mShouldShowViewMore && position >= getNoteCount())) {
                    return getViewMoreNotesView();
                }
                RemoteViews item = null;
                // If the cursor cannot reach the position, the code logs it and falls back to the
                // view-more layout so the host still receives a view.
                if (mNoteCursor.moveToPosition(position)) {
                    final NoteData note = new NoteData(mNoteCursor);
                    item = new RemoteViews(mContext.getPackageName(), R.layout.widget_note);
                    updateItemBottonLayout(item, note);
                    updateAttachment(item, note);
                    updateItemTitle(item, note);
                    // The divider is hidden only at index 24, the last note row when the cap is
                    // reached.
                    if (position == MAX_NOTES_COUNT - 1) { // for the last item
                        item.setViewVisibility(R.id.widget_list_divider, View.GONE);
                    } else {
                        item.setViewVisibility(R.id.widget_list_divider, View.VISIBLE);
                    }

                    // add clickIntent to each note item.
                    Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                    clickIntent.setPackage("com.example.android.notepad");
                    clickIntent.putExtra("mode", 2);
                    Bundle args = new Bundle();
                    args.putParcelable("notedata", note);
                    clickIntent.putExtra("bundle", args);
                    clickIntent.putExtra("view_from", 1);
                    clickIntent.putExtra("foldId", note.getFoldId());
                    clickIntent.setType("vnd.android-dir/notes-list");
                    item.setOnClickFillInIntent(R.id.widget_note, clickIntent);
                } else {
                    Log.w(TAG, "Failed to move to position: " + position);
                    item = getViewMoreNotesView();
                }
                return item;
            }
        }

        /**
         * update the note item title
         */
        private void updateItemTitle(RemoteViews item, NoteData note) {
            int iconStatus;
            int tagIcon = R.id.widget_tag_icon;
            int widgetTitle = R.id.widget_title;
            long folderId = note.getFoldId();
            String title1 = "";
            // A missing tag or a null colour drawable leaves the icon invisible rather than gone,
            // so the layout keeps its space.
            TagData data = mSparseMap.get(folderId);
            if (data != null) {
                final Drawable recodeDrawable = data.getHomeColorDrawable(mContext);
                if (recodeDrawable != null) {
                    item.setImageViewBitmap(tagIcon, Utils.drawableToBitmap(recodeDrawable));
                    item.setViewVisibility(tagIcon, View.VISIBLE);
                } else {
                    item.setViewVisibility(tagIcon, View.INVISIBLE);
                }
            } else {
                item.setViewVisibility(tagIcon, View.INVISIBLE);
            }

            // The title is trimmed, then cut at the first newline and to at most 60 characters;
            // for example "Shopping\nmilk" becomes "Shopping".
            if (note.getTitle() != null) {
                title1 = note.getTitle().toString().trim();
            }
            int index1 = title1.indexOf("\n");
            if (index1 < 0) {
                index1 = title1.length();
            }
            if (index1 > 60) {
                index1 = 60;
            }
            title1 = title1.substring(0, index1);
            // A one-character title such as "A" becomes "A " so that a two-character prefix can
            // still be taken below.
            if (title1.length() == 1) {
                title1 = title1 + " ";
            }
            String todaChar = "";
            if (title1.length() >= 2) {
                todaChar = title1.substring(0, 2);
            }
            SpannableStringBuilder title = new SpannableStringBuilder(title1);
            SpannableStringBuilder todoNoteTitle = null;
            boolean containBullet = false;
            int runColor = mContext.getResources()
                    .getColor(R.color.notecontent_detail_text_color_widget);
            if (note.isHasTodo() || TextUtils.isEmpty(note.getHtmlContent())
                    && NotesUtils.hasTodo(note.getContent().toString())) {
                todoNoteTitle = todoTitleForGrid(note);
                containBullet = checkIsBullet(note, containBullet);
                if (todoNoteTitle.length() >= 2) {
                    todaChar = todoNoteTitle.toString().substring(0, 2);
                }
            }
            if (todoNoteTitle != null
                    && "\u221a ".equals(todaChar)
                    && containBullet) {
                title = todoNoteTitle.replace(0, "\u221a ".length(), "");
                iconStatus = 1;
                item.setImageViewResource(tagIcon, R.drawable.ic_notepad_todo_widget);
                item.setInt(widgetTitle, "setPaintFlags",
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                runColor = mContext.getResources().getColor(R.color.text_todo_done_widget);
                item.setTextColor(widgetTitle, runColor);
            } else if (todoNoteTitle != null
                    && "- ".equals(todaChar)
                    && containBullet) {
                title = todoNoteTitle.replace(0, "- ".length(), "");
                iconStatus = 1;
                item.setImageViewResource(tagIcon, R.drawable.ic_notepad_wait_todo_widget);
                item.setInt(widgetTitle, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            } else {
                // Neither prefix with a leading bullet: the plain trimmed title is shown without
                // strike-through.
                iconStatus = 0;
                item.setInt(widgetTitle, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            }
            item.setTextColor(widgetTitle, runColor);
            item.setTextViewText(widgetTitle, title);
            if (iconStatus == 1) {
                item.setViewVisibility(tagIcon, View.VISIBLE);
            }
        }

        /**
         * Get todotitle for note
         * @param note the note to read
         * @return the todo title, or null if the note is null
         */
        public SpannableStringBuilder todoTitleForGrid(NoteData note) {
            // Html content is preferred whenever it is non-null, even if empty; only a null html
            // value falls back to the plain content.
            String content = note == null ? null : note.getHtmlContent();
            SpannableStringBuilder title = null;
            if (note != null) {
                if (content != null) {
                    title = todoTitleFromHtmlForGrid(note.getHtmlContent(), note);
                } else {
                    title = todoTitleFromContentForGrid(note.getContent().toString(), note);
                }
            }
            return title;
        }

        /**
         * Builds the todo title from the plain note content.
         * @param content the plain content
         * @param note the note
         * @return the title of the first non-blank bullet or text element
         */
        public SpannableStringBuilder todoTitleFromContentForGrid(String content, NoteData note) {
            String relatedReminderId = note == null ? null : note.getRelatedReminder();
            SpannableStringBuilder title = new SpannableStringBuilder();
            NoteElement[] elements = null;
            ContentHandler.DefaultContentHandler handler = new ContentHandler.DefaultContentHandler();
            // Null content is parsed as an empty string; the related reminder id is passed along
            // to the element parser.
            elements = handler.findElements((content == null ? "" : content), relatedReminderId);
            if (elements != null) {
                for (NoteElement e : elements) {
                    // Removing every whitespace character tests for blank elements; those are
                    // skipped so the first visible element decides the title.
                    if (e.getContent().toString().replaceAll("\\s*", "").length() == 0) {
                        continue;
                    }
                    CharSequence c = e.getContent();
                    // Cut to the element's first line, at most 150 characters.
                    int differenceNumber = checkEnterIndex(c.toString());
                    c = c.subSequence(0, differenceNumber);
                    // A bullet whose text starts with '0' becomes "- " plus the rest, and one
                    // starting with '1' becomes "√ " plus the rest; for example "1Buy milk"
                    // becomes "√ Buy milk".
                    if (e.getType() == NoteElement.Type.Bullet) {
                        if (c.toString().startsWith("0")) {
                            c = "- " + c.subSequence(1, c.length());
                        } else if (c.toString().startsWith("1")) {
                            c = "\u221a " + c.subSequence(1, c.length());
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(c);

                        title = title.append(builder);
                        return title;
                    } else if (e.getType() == NoteElement.Type.Text) {
                        title = new SpannableStringBuilder(c);
                        return title;
                    }
                }
            }
            return title;
        }

        /*
         * Returns the index of the first "\n", or the length of the string if it
         * has none, capped at 150.
         */
        private int checkEnterIndex(String noteTitle) {
            // Example: "abc\ndef" gives 3, and a 200-character line with no newline gives 150.
            int differenceNumber = noteTitle.indexOf("\n");
            final int maxCharCount = 150;
            if (differenceNumber == -1) {
                differenceNumber = noteTitle.length();
            }
            if (differenceNumber > maxCharCount) {
                differenceNumber = maxCharCount;
            }
            return differenceNumber;
        }

        /**
         * Builds the todo title from the html content.
         * @param content the html content
         * @param note the note
         * @return the title of the first non-blank bullet or first-line span
         */
        public static SpannableStringBuilder todoTitleFromHtmlForGrid(String content, NoteData note) {
            SpannableStringBuilder title = new SpannableStringBuilder();
            // Parsed with the app's own Html class so that its element spans can be read back.
            Spanned html = Html.fromHtml(content);
            ElementSpan[] spans = html.getSpans(0, html.length(), ElementSpan.class);
            CharSequence c = null;
            if (spans != null) {
                for (ElementSpan elementSpan : spans) {
                    int type = elementSpan.mType;
                    int spanStart = html.getSpanStart(elementSpan);
                    int spanEnd = html.getSpanEnd(elementSpan);
                    c = html.subSequence(spanStart, spanEnd);
                    // Spans whose text is only whitespace are skipped, so the first span with
                    // visible text decides.
                    if (c.toString().replaceAll("\\s*", "").length() == 0) {
                        continue;
                    }
                    // 3: bullet span, 1: first line span
                    if (type == 3) {
                        if (c.toString().startsWith("0")) {
                            c = "- " + c.subSequence(1, c.length());
                        } else if (c.toString().startsWith("1")) {
                            c = "\u221a " + c.subSequence(1, c.length());
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(c);

                        title = title.append(builder);
                        return title;

                    } else if (type == 1) {
                        // A first-line span returns its own text slice, with no prefix mapping.
                        title = (SpannableStringBuilder) c;
                        return title;
                    }
                }
            }
            return title;
        }

        /**
         * Check the element is bullet for note
         * @param note the note to check
         * @param containBullet the value returned when no element is found
         * @return whether the first non-blank element is a bullet
         */
        public boolean checkIsBullet(NoteData note, boolean containBullet) {
            // The first non-blank element decides: a bullet gives true, and a text or first-line
            // element gives false. Other types set false and the loop continues. If every element
            // is blank, the passed-in value is returned unchanged.
            CharSequence c = null;
            String content = note == null ? null : note.getHtmlContent();
            if (content != null) {
                Spanned html = Html.fromHtml(note.getHtmlContent());
                ElementSpan[] spans = html.getSpans(0, html.length(), ElementSpan.class);
                if (spans != null) {
                    for (ElementSpan elementSpan : spans) {
                        int type = elementSpan.mType;
                        int spanStart = html.getSpanStart(elementSpan);
                        int spanEnd = html.getSpanEnd(elementSpan);
                        c = html.subSequence(spanStart, spanEnd);
                        if (c.toString().replaceAll("\\s*", "").length() == 0) {
                            continue;
                        }
                        if (type == 3) {
                            containBullet = true;
                            break;
                        } else if (type == 1) {
                            containBullet = false;
                            break;
                        }
                        containBullet = false;
                    }
                }
            } else {
                String relatedReminderId = note == null ? null : note.getRelatedReminder();
                NoteElement[] elements = null;
                ContentHandler.DefaultContentHandler handler = new ContentHandler.DefaultContentHandler();
                if (note != null) {
                    elements = handler.findElements(note.getContent().toString(), relatedReminderId);
                }
                if (elements != null) {
                    for (NoteElement e : elements) {
                        if (e.getContent().toString().replaceAll("\\s*", "").length() == 0) {
                            continue;
                        }
                        c = e.getContent();
                        int differenceNumber = checkEnterIndex(c.toString());
                        c = c.subSequence(0, differenceNumber);
                        if (e.getType() == NoteElement.Type.Bullet) {
                            containBullet = true;
                            break;
                        } else if (e.getType() == NoteElement.Type.Text) {
                            containBullet = false;
                            break;
                        }
                        containBullet = false;
                    }
                }
            }
            return containBullet;
        }

        /**
         * Update the date, todo, favourite and reminder views of the item.
         */
        private void updateItemBottonLayout(RemoteViews item, NoteData note) {
            long lastModifiedTime = note.getLastModifiedTime();
            String time;
            // A note changed today shows only its time; any other day shows the date without the
            // year.
            if (DateUtils.isToday(lastModifiedTime)) {
                time = NotePadDateUtils.formatDateTime(mContext, lastModifiedTime,
                        android.text.format.DateUtils.FORMAT_SHOW_TIME);
            } else {
                time = NotePadDateUtils.formatDateTime(mContext, lastModifiedTime,
                        android.text.format.DateUtils.FORMAT_NO_YEAR);
            }
            item.setTextViewText(R.id.widget_date, time);
            boolean hasTodo = note.isHasTodo();
            item.setViewVisibility(R.id.widget_todo, hasTodo ? View.VISIBLE : View.GONE);
            boolean isFavourite = note.isFavorite();
            item.setViewVisibility(R.id.collection, isFavourite ? View.VISIBLE : View.GONE);
            String noteId = note.getRelatedReminder();
            // The reminder icon appears only when the note has a related reminder id and geo
            // reminders were enabled when the factory was built.
            boolean remindGone = TextUtils.isEmpty(noteId) || !mIsGeoFenceEnbale;
            item.setViewVisibility(R.id.widget_reminder, remindGone ? View.GONE : View.VISIBLE);
            if (!remindGone) {
                // Type 2 selects the location icon, 3 the smart-trip icon, and any other value,
                // including 0 for a missing key, the time icon.
                int type = mReminderStatus.getInt(noteId);
                int reminderId;
                // 2: location reminder, 3: smart trip reminder, otherwise time reminder
                if (type == 2) {
                    reminderId = R.drawable.ic_public_gps_widget;
                } else if (type == 3) {
                    reminderId = R.drawable.ic_notepad_smart_trip_widget;
                } else {
                    reminderId = R.drawable.ic_notepad_time_reminder_widget;
                }
                item.setImageViewResource(R.id.widget_reminder, reminderId);
            }
        }

        /**
         * Show the thumbnail of the first attachment.
         */
        private void updateAttachment(RemoteViews item, NoteData note) {
            boolean hasAttachment = note.isHasAttachment();
            item.setViewVisibility(R.id.widget_attachment,
                    hasAttachment ? View.VISIBLE : View.GONE);
            if (!hasAttachment) {
                return;
            }

            // Without a stored first-attachment name, the name is parsed out of the plain content.
            String firstArrachmentName = note.getFirstAttachName();
            if (TextUtils.isEmpty(firstArrachmentName)) {
                Log.w(TAG, "firstArrachmentName is null");
                firstArrachmentName = getFirstImageName(note.getContent().toString());
            }
            if (TextUtils.isEmpty(firstArrachmentName)) {
                item.setImageViewResource(R.id.widget_attachment, R.drawable.ic_notepad_fail_list);
                return;
            }

            // The image cache is keyed by the attachment file name; a hit is used directly without
            // touching files.
            Bitmap bitmap = NotesUtils.getApplication(mContext).getImageCache()
                    .getBitmap(firstArrachmentName);
            if (bitmap == null) {
                // Thumbnails are stored under the attachment name with a "listitem_" prefix.
                String targetFileName = "listitem_" + firstArrachmentName;
                String path = NotesUtils.getThumbFileByName(mContext, targetFileName);
                if (path != null) {
                    File destFile = new File(path);
                    float density = NotesUtils.getApplication(mContext).getDensity();
                    // Target size is 181 scaled by screen density; for example a density of 2.0
                    // gives 362 by 362 pixels.
                    final int newWidth = (int)(181.0F * density);
                    final int newHeight = (int)(181.0F * density);
                    // An existing thumbnail is decoded but not put into the cache in this branch.
                    if (destFile.exists()) {
                        bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, newWidth, newHeight);
                    } else {
                        File originalDir = NotesUtils.getImageFileDir(mContext);
                        File originalFile = new File(originalDir, firstArrachmentName);
                        // With no thumbnail but an existing original image, a thumbnail is
                        // generated at the thumbnail path, decoded from there, and cached under
                        // the attachment name.
                        if (originalFile.exists()) {
                            NotesUtils.generateThumbnail(mContext, originalFile.getAbsolutePath(),
                                    targetFileName, newWidth, newHeight);
                            bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, newWidth,
                                    newHeight);
                            NotesUtils.getApplication(mContext).getImageCache()
                                    .putBitmap(firstArrachmentName, bitmap);
                        }
                    }
                    // A failed decode, or a missing original, shows the failure icon instead of
                    // leaving an old image.
                    if (bitmap != null) {
                        item.setImageViewBitmap(R.id.widget_attachment, bitmap);
                    } else {
                        item.setImageViewResource(R.id.widget_attachment,
                                R.drawable.ic_notepad_fail_list);
                    }
                } else {
                    item.setImageViewResource(R.id.widget_attachment,
                            R.drawable.ic_notepad_fail_list);
                }
            } else {
                item.setImageViewBitmap(R.id.widget_attachment, bitmap);
            }
        }

        /*
         * Get the first image to get bitmap from the content.
         */
        private String getFirstImageName(String content) {
            if (content != null) {
                // The content is split on a fixed separator string. The first element starting
                // with the attachment type name yields the text after that name plus one separator
                // character, reduced to what follows its last '/'. For example
                // "<type>|dir/pic.jpg" gives "pic.jpg".
                String[] elements = content.split("<>><><<<");
                if (elements.length == 0) {
                    return null;
                }
                for (int i = 0; i < elements.length; i++) {
                    String element = elements[i];
                    if (element != null
                            && element.startsWith(NoteElement.Type.Attachment.toString())) {
                        int len = (NoteElement.Type.Attachment.toString() + "|").length();
                        if (element.length() > len) {
                            String path = element.substring(len);
                            int index = path.lastIndexOf('/');
                            return path.substring(index + 1);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Return the view notes item view
         * @return item notes item view
         */
        private RemoteViews getViewMoreNotesView() {
            Log.v(TAG, "getViewMoreNotesView");
            RemoteViews item = new RemoteViews(mContext.getPackageName(), R.layout.widget_more);
            item.setTextViewText(R.id.loading_text, mContext
                    .getText(R.string.CommandButton_NoteWidget_ViewMore));
            // Opens the notes list with CLEAR_TOP and the VIEW_MORE extra set to true; the fill-in
            // intent is bound to the more button.
            Intent clickIntent = new Intent(Intent.ACTION_MAIN);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setType("vnd.android-dir/notes-list");
            clickIntent.setPackage("com.example.android.notepad");
            clickIntent.putExtra(VIEW_MORE, true);
            item.setOnClickFillInIntent(R.id.more_btn, clickIntent);
            return item;
        }

        /**
         * Get loading view for note.
         */
        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(mContext.getPackageName(), R.layout.widget_loading);
        }

        /**
         * Get view type count
         */
        @Override
        public int getViewTypeCount() {
            // Two row layouts are returned by getViewAt: the note row and the view-more row.
            return 2;
        }

        /**
         * Get item id
         * @param position the item position
         * @return the position as id
         */
        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        /**
         * Stable will return to true
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        private void onLoadComplete(int notesCount) {
            Log.v(TAG, "onLoadComplete");
            // A partial update changes only the visibility of the empty view and the list in the
            // widget's own layout, leaving its other views as they were.
            RemoteViews item = new RemoteViews(mContext.getPackageName(), R.layout.widget);
            item.setViewVisibility(R.id.no_notes, (notesCount == 0) ? View.VISIBLE : View.GONE);
            item.setViewVisibility(R.id.note_list, (notesCount != 0) ? View.VISIBLE : View.GONE);
            mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, item);
        }
    }
}
