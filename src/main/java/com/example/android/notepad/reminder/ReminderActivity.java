/*
 * Shows a note reminder when started with an intent that carries a Reminder parcel, a note, a cost
 * time and a dialog type. onCreate reads those extras, builds the display text from the note, and
 * posts a message to the handler. The handler marks the reminder expired and, for dialog type 4,
 * shows a cover-screen item, an alert dialog and a status notification. Two receivers close the
 * screen when the cover state changes or when the current note is deleted. The exit paths go
 * through finishActivity, which dismisses the dialog, removes the cover item and finishes; most of
 * them also cancel the notification whose id is the note id cast to int.
 */
package com.example.android.notepad.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.IWindowManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

/**
 * Activity of reminder
 */
public class ReminderActivity extends Activity implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Intent extra read by awakenScreenOn; when it is true the turn-screen-on and allow-lock flags
     * are not added.
     */
    protected static final String SCREEN_OFF = "screen_off";

    /**
     * The only message code the handler acts on; other codes are ignored.
     */
    private static final int NOTIFI_TO_DISPLAY = 123;

    private static final String TAG = "ReminderActivity";

    /**
     * Set by showRemindDailog and cleared by dismissDialog once the dialog has been dismissed.
     */
    Dialog mDialog;

    /**
     * Copied from the "dialog_type" extra, default 0; only the value 4 makes
     * displayNotifiAndDialog show anything.
     */
    private int mDialogType = 0;

    /**
     * Inflated once in init and reused as the custom view of the alert dialog, so init must run
     * before showRemindDailog.
     */
    View mView;

    TextView mContentOne;

    Button mLookat;

    Button mNavigation;

    Button mCloseButton;

    LinearLayout mNavigationLayout;

    /**
     * Read from the "notePad_content" extra; its id cast to int is the notification id cancelled
     * on the close paths.
     */
    private Noteable mCurrentNote;

    /**
     * Copied from the "costtime" extra, default 0, and handed to showSmartNotifi for formatting.
     */
    private long mCostTime;

    private int mNotifiIdTired;

    /**
     * Copied from the reminder in onCreate and passed to navigation by the navigation button; both
     * stay 0.0 when no reminder was supplied.
     */
    private double lat, lon;

    /**
     * Text shown in the dialog, the cover item and the notification; trimmed, and made empty when
     * no text could be built, but left null when the intent carried no note.
     */
    private String mContentString;

    /**
     * Both receivers are registered in registerBroadcastReceiver and unregistered and nulled in
     * onDestroy; the null checks there cover the early finish in onCreate, where they are never
     * registered.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    private BroadcastReceiver mBroadcastDeleteReceiver = null;

    /**
     * Obtained in onCreate; every use checks it for null.
     */
    private CoverItemController mController;

    public static final String COVER_STATE_CHANGED_ACTION = "com.huawei.android.cover.STATE";

    /**
     * Boolean extra of the cover broadcast; when it is missing the cover counts as open.
     */
    public static final String COVER_STATE = "coverOpen";

    /**
     * Processes the posted display message on the activity's looper, so the reminder is shown only
     * after onCreate has returned and mContentString has been built.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFI_TO_DISPLAY:
                    Reminder reminder = null;
                    if (msg.obj != null) {
                        reminder = (Reminder) msg.obj;
                    }
                    // Marks the reminder expired before anything is displayed; a null reminder
                    // skips this but still reaches displayNotifiAndDialog.
                    if (reminder != null) {
                        Reminder.expired(ReminderActivity.this, reminder);
                    }
                    // Only ActivityNotFoundException is caught and printed; other exceptions from
                    // the display path propagate.
                    try {
                        displayNotifiAndDialog(reminder, mCostTime);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();//NOSONAR
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Filled by showSmartNotifi and forwarded as "recommend_info" by the look-at button; it stays
     * empty for other reminder types.
     */
    private String mSmartInfo = "";

    /**
     * Check is the note has been deleted already
     *
     * @param deleteNoteid The note id which is going to be deleted
     * @return true if the deleted id is the id of current note,else false
     */
    private boolean isDeleteNotifi(long deleteNoteid) {
        // An id of 0 never matches, so a broadcast without the "delete_dialog_id" extra (read with
        // default 0) is ignored; with current note id 42, only a broadcast carrying 42 closes this
        // screen.
        return deleteNoteid != 0 && mCurrentNote != null && deleteNoteid == mCurrentNote.getId();
    }

    private void registerBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An open cover with a controller only removes the cover item and keeps the
                // dialog; a closed cover, or no controller, cancels the notification and finishes.
                if (null != intent && COVER_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    boolean coverOpen = intent.getBooleanExtra(COVER_STATE, true);
                    if (mController != null && coverOpen) {
                        mController.removeCoverItem();
                    } else {
                        if (mCurrentNote != null) {
                            deletNotification((int) mCurrentNote.getId());
                        }
                        finishActivity();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(COVER_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Create the receiver for deleted note
        mBroadcastDeleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again inside onReceive, so an intent with any other action
                // does nothing.
                if (null != intent && "android.notePad.intent.action.DeteDialog".equals(intent.getAction())) {
                    long deleteNoteId = intent.getLongExtra("delete_dialog_id", 0L);
                    if (isDeleteNotifi(deleteNoteId)) {
                        finishActivity();
                        deletNotification((int) deleteNoteId);
                    }
                }
            }
        };
        // Registered with a permission string, so only broadcasters holding that permission reach
        // this receiver.
        registerReceiver(mBroadcastDeleteReceiver, new IntentFilter("android.notePad.intent.action.DeteDialog"),
                "com.huawei.notepad.provider.readPermission", null);
    }

    /**
     * Order matters: the geo check may finish at once, window attributes are set before any view
     * is shown, init creates the dialog views, and the display message is posted last so the note
     * text is ready when the handler runs.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the geo reminders are not enable,finish the activity
        if (!RemindUtils.isGeoReminderEnable(ReminderActivity.this)) {
            // Returning here skips receiver registration and the display message.
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Assigning flags replaces every existing window flag with keep-screen-on, and alpha 0
        // makes the activity window itself transparent; awakenScreenOn runs afterwards and adds
        // its flags on top.
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.alpha = 0;
        window.setAttributes(lp);
        awakenScreenOn();
        Intent intent = getIntent();
        mController = CoverItemController.getInstance(this);
        init();
        registerBroadcastReceiver();
        Reminder reminder = null;
        if (intent != null) {
            reminder = intent.getParcelableExtra("alarmid");
            mCurrentNote = intent.getParcelableExtra("notePad_content");
            mCostTime = intent.getLongExtra("costtime", 0);
            mDialogType = intent.getIntExtra("dialog_type", 0);
            if (mCurrentNote != null) {
                if (mCurrentNote.isHasTodo() || (TextUtils.isEmpty(mCurrentNote.getHtmlContent())
                        && NotesUtils.hasTodo(mCurrentNote.getContent().toString()))) {
                    mContentString = titleForRemindDialog(mCurrentNote);
                } else {
                    CharSequence title = mCurrentNote.getTitle();
                    if (title != null) {
                        mContentString = title.toString();
                    }
                }
                // mContentString is still null here when the title was null or the body builder
                // returned null; the text is then empty.
                mContentString = mContentString == null ? "" : mContentString.trim();
            }
        }

        // Without a reminder nothing is displayed; the transparent activity stays until a
        // broadcast or destroy closes it.
        if (reminder != null) {
            lat = reminder.latitude;
            lon = reminder.longitude;
            Message msg = mHandler.obtainMessage(NOTIFI_TO_DISPLAY, reminder);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * To: get the corresponding title according to the Noteable
     *
     * @param currentNote Noteable
     * @return the corresponding title
     */
    public String titleForRemindDialog(Noteable currentNote) {
        // A null note gives null; a note with HTML content goes to the HTML builder, otherwise its
        // plain content goes to the element builder.
        String body = null == currentNote ? null : currentNote.getHtmlContent();
        return null == currentNote ? null
                : body != null ? titleFromHtmlForRemindDialog(currentNote
                        .getHtmlContent(), currentNote) : titleFromContentForRemindDialog(
                        currentNote.getContent().toString(), currentNote);
    }

    /**
     * To: get the corresponding title according to the content
     *
     * @param content M: content
     * @param currentNote Noteable
     * @return the corresponding title
     */
    public String titleFromContentForRemindDialog(String content, Noteable currentNote) {
        // Walks the elements found in the content: Text elements that are not whitespace-only are
        // appended trimmed, Bullet elements are appended trimmed with one leading '0' or '1'
        // removed, and each appended item ends with a newline. Other types are skipped. For
        // example, a bullet "1Buy milk" becomes "Buy milk\n". A null element array returns null,
        // and an empty one returns "".
        String relatedReminder = currentNote.getRelatedReminder();
        String title = null;
        ContentHandler.DefaultContentHandler mDefaultContentHandler
        = new ContentHandler.DefaultContentHandler();
        // A null content is treated as empty before the elements are searched.
        content = null == content ? "" : content;
        NoteElement[] elements = mDefaultContentHandler.findElements(content, relatedReminder);
        if (elements != null) {
            StringBuffer buf = new StringBuffer();
            for (NoteElement e : elements) {
                if (e != null) {
                    CharSequence item = e.getContent().toString();
                    item = item.toString().trim();
                    if (e.getType() == NoteElement.Type.Text) {
                        // Removing all whitespace before the length test drops lines that hold
                        // only spaces or newlines.
                        if (item.toString().replaceAll("\\s*", "").length() != 0) {
                            buf.append(item).append("\n");
                        }
                    } else if (e.getType() == NoteElement.Type.Bullet) {
                        if (item.toString().startsWith("0") || item.toString().startsWith("1")) {
                            item = item.subSequence(1, item.length());
                        }
                        buf.append(item).append("\n");
                    }
                }
            }
            title = buf.toString();
        }
        return title;
    }

    /*
     *  M: Builds the dialog title from the text and todo spans of the html body
    */
    public String titleFromHtmlForRemindDialog(String body, Noteable currentNote) {
        // Uses the ElementSpan order returned by getSpans. Type 1 spans are appended untrimmed
        // when they contain any non-whitespace character, and type 3 spans drop one leading '0' or
        // '1'. Every appended span ends with a newline, and other types are ignored. The result is
        // "" when there are no spans.
        String title = "";

        Spanned html = Html.fromHtml(body);
        ElementSpan[] spans = html.getSpans(0, html.length(), ElementSpan.class);
        if (spans != null) {
            StringBuffer buf = new StringBuffer();
            for (ElementSpan span : spans) {
                int type = span.mType;
                int start = html.getSpanStart(span);
                int end = html.getSpanEnd(span);
                CharSequence content = html.subSequence(start, end);
                if (type == 1) {
                    content = content.toString().replaceAll("\\s*", "");
                    if (content.length() != 0) {
                        buf.append(html.subSequence(start, end)).append("\n");
                    }
                } else if (type == 3) {
                    if (content.toString().startsWith("0") ||
                            content.toString().startsWith("1")) {
                        content = content.subSequence(1, content.length());
                    }
                    buf.append(content).append("\n");
                }
            }
            title = buf.toString();
        }
        return title;
    }
    /**
     * To: turn on the screen.
     */
    private void awakenScreenOn() {
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // A button brightness of 0 turns the window's button backlight off while it is shown.
        params.buttonBrightness = 0;
        win.setAttributes(params);
        Intent intent = getIntent();
        // Reads getIntent() directly, with no null check unlike onCreate.
        boolean screenOff = intent.getBooleanExtra(SCREEN_OFF, false);
        if (!screenOff) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.
                    LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    protected void onResume() {
        super.onResume();
    }


    /**
     * To: add cover screen
     *
     * @param title
     * @param content
     */
    private void addCoverScreen(String title, String content) {
        // Runs only with a controller and a closed cover. Any existing cover item is removed
        // first, so only one is shown. The inflated layout's cover view is positioned and sized to
        // the cover rect, and its button cancels the notification and finishes.
        if (mController != null && !mController.isCoverOpen()) {
            mController.removeCoverItem();
            LayoutInflater inflater = LayoutInflater.from(this);
            Rect mCoverRect = getCoverRect();
            RelativeLayout mRemindLayout = inflateCoverScreen(mCoverRect, inflater);
            CoverRelativeLayout coverView = (CoverRelativeLayout) mRemindLayout
                    .findViewById(R.id.cover_view);
            RelativeLayout.LayoutParams mCoverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            mCoverParams.topMargin = mCoverRect.top;
            mCoverParams.width = mCoverRect.width();
            mCoverParams.height = mCoverRect.height();
            mCoverParams.leftMargin = mCoverRect.left;
            coverView.setLayoutParams(mCoverParams);
            TextView coverTitle = (TextView) mRemindLayout.findViewById(R.id.coverTitle);
            TextView coverContent = (TextView) mRemindLayout.findViewById(R.id.coverContent);
            Button coverButton = (Button) mRemindLayout.findViewById(R.id.coverButton);
            coverTitle.setText(title);
            NotesUtils.setDroidSansChineseslim(coverTitle);
            coverContent.setText(content);
            coverButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCurrentNote != null) {
                        deletNotification((int) mCurrentNote.getId());
                    } else if (mNotifiIdTired != 0) {
                        deletNotification(mNotifiIdTired);
                    }
                    finishActivity();
                }
            });
            mController.addCoverItem(mRemindLayout, true);
        }
    }

    /**
     * To: get the cover screen rect
     *
     * @return cover screen rect
     */
    private Rect getCoverRect() {
        String[] mSmallwindowInfo = null;
        Rect mRet;
        // The property is expected to hold four comma-separated integers, left, top, right and
        // bottom.
        if (SystemProperties.get("ro.config.huawei_smallwindow") != null) {
            mSmallwindowInfo = SystemProperties.get("ro.config.huawei_smallwindow")
                    .split(",");
        }

        // Any other part count, including the single part from splitting an empty value, uses the
        // default rect.
        if (mSmallwindowInfo != null && mSmallwindowInfo.length == 4) {
            mRet = new Rect(Integer.parseInt(mSmallwindowInfo[0]),
                    Integer.parseInt(mSmallwindowInfo[1]),
                    Integer.parseInt(mSmallwindowInfo[2]),
                    Integer.parseInt(mSmallwindowInfo[3]));
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // The default rect is given in dp and scaled by density; at density 3.0 it becomes
            // left 90, top 552, right 990, bottom 1014.
            final int mLeft = ((int) (30 * dm.density));
            final int mRight = (int) (330 * dm.density);
            final int mTop = (int) (184 * dm.density);
            final int mBottom = (int) (338 * dm.density);
            mRet = new Rect(mLeft, mTop, mRight, mBottom);
        }

        // The rect is then rescaled to the rendering resolution if one is configured.
        return checkRectSize(this, mRet);
    }

    /**
     * check rect size
     */
    public static Rect checkRectSize(Context context, Rect inRect) {
        // ROG Get width
        int RogWidth = SystemProperties.getInt("persist.sys.rog.width", 0);
        // Returns the input unchanged when either configured resolution property is 0 or the
        // original display size is unknown.
        if (RogWidth == 0)
            return inRect;

        // ROG Get height
        int RogHeight = SystemProperties.getInt("persist.sys.rog.height", 0);
        if (RogHeight == 0)
            return inRect;

        Point tempPoint = getOriginDisplayPoint(context);
        if (tempPoint == null)
            return inRect;

        // The original size is put into portrait form, x not greater than y, to match the
        // properties.
        Point oPoint = resetPointWidthHeight(tempPoint);

        Rect outRect = inRect;

        // If Real = ROG, Do nothing
        if (oPoint.x != RogWidth || oPoint.y != RogHeight) {
            // Scale the rect from the original display size to the ROG size
            outRect = new Rect(inRect.left * RogWidth / oPoint.x,
                    inRect.top * RogHeight / oPoint.y,
                    inRect.right * RogWidth / oPoint.x,
                    inRect.bottom * RogHeight / oPoint.y);
        }
        return outRect;
    }

    /**
     * reset point width , height
     */
    private static Point resetPointWidthHeight(Point iPoint) {
         // Swaps in place, so the Point passed in is modified as well as returned; for 2560x1440
         // it becomes 1440x2560.
         if (iPoint.x > iPoint.y) {
            int cacheX = iPoint.x;
            iPoint.x = iPoint.y;
            iPoint.y = cacheX;
            return iPoint;
        }
        return iPoint;
    }

    /**
    * Return android display Point
    */
    public static Point getPoint(Context context) {
        // A null context returns null, which makes checkRectSize keep its input rect.
        if (context == null) {
            Log.w(TAG, "getPoint context is null");
            return null;
        }
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize gives the full display size, including system decoration areas.
        display.getRealSize(size);
        return size;
    }

    /**
    * Return origin display point
    */
    public static Point getOriginDisplayPoint(Context context) {
        // Asks the window manager service for the initial size of display 0; on any exception it
        // falls back to the current real size from getPoint.
        Point point = new Point();
        try {
            IWindowManager.Stub.asInterface(ServiceManager
                    .getService(Context.WINDOW_SERVICE))
                    .getInitialDisplaySize(0, point);
            return point;
        } catch (RemoteException e) {
            Log.e(TAG, "getOriginDisplayPoint Fail");
        } catch (Exception e) {
            Log.e(TAG, "getOriginDisplayPoint Fail");
        }
        return getPoint(context);
    }

    /*
     * M: check screen direction,if is vertical screen, inflate vertical cover screen.
     */
    private RelativeLayout inflateCoverScreen(Rect mCoverRect, LayoutInflater inflater) {
        RelativeLayout remindLayout;
        // A rect narrower than it is tall is checked against two thirds of the screen width; other
        // rects always use cover_remind.
        if (mCoverRect.width() < mCoverRect.height()) {
            WindowManager mWm = getWindowManager();
            Display display = mWm.getDefaultDisplay();
            int screenWidth = display.getWidth();
            // With a screen width of 1080 the threshold is 720, so a 900-wide rect uses
            // cover_remind and a 600-wide rect uses cover_remind_port.
            if (mCoverRect.width() > (screenWidth * 2 / 3)) {
                remindLayout = (RelativeLayout) inflater.inflate(
                        R.layout.cover_remind, null);
            } else {
                remindLayout = (RelativeLayout) inflater.inflate(
                        R.layout.cover_remind_port, null);
            }
        } else {
            remindLayout = (RelativeLayout) inflater.inflate(R.layout.cover_remind, null);
        }
        return remindLayout;
    }

    /**
     * To: display the notifications according to different type
     *
     * @param reminder The reminder instance
     * @param costTime Since the reminder generate time
     */
    private void displayNotifiAndDialog(Reminder reminder, long costTime) {
        // Only dialog type 4 shows anything: reminder types 1 and 2 go to showTimeOrPlaceNotifi
        // and type 3 to showSmartNotifi. Other types, or a null reminder, do nothing.
        switch (mDialogType) {
            case 4:
                if (reminder != null) {
                    if (reminder.type == 1 || reminder.type == 2) {
                        showTimeOrPlaceNotifi(reminder);
                    } else if (reminder.type == 3) {
                        showSmartNotifi(reminder, costTime);
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * To: display the notifications according to reminder type
     *
     * @param reminder The reminder instance
     */
    private void showTimeOrPlaceNotifi(Reminder reminder) {
        // Uses the same title for the cover item and the dialog, shows a type 5 dialog with
        // look-at and close buttons, and posts a notification whose second text is the formatted
        // time for type 1 or the formatted address for type 2, with 1004 as its last argument.
        Resources mRes = getResources();
        String title = mRes.getString(R.string.note_reminder);
        addCoverScreen(title, mContentString);
        showRemindDailog(5, title, mContentString);
        if (reminder.type == 1) {
            RemindUtils.notifyRemind(this, mContentString, reminder.formatTimeInfo(this),
                    mCurrentNote, 1004);
        } else if (reminder.type == 2) {
            RemindUtils.notifyRemind(this, mContentString, reminder.formattedAddress,
                    mCurrentNote, 1004);
        } else {
            RemindUtils.notifyRemind(this, title, mContentString, mCurrentNote,
                    1004);
        }
    }

    /**
     * To: display the notifications according to reminder type
     *
     * @param reminder The reminder instance
     * @param costTime Since the reminder generate time
     */
    private void showSmartNotifi(Reminder reminder, long costTime) {
        Resources mRes = getResources();
        // The format resource takes three values: the reminder's formatted time, its address and
        // the formatted cost time.
        String notifiString = String.format(mRes
                .getString(R.string.smart_info), reminder.formatTimeInfo(this),
                reminder.formattedAddress, RemindUtils.formatTime(this, costTime));
        // Kept so that the dialog's look-at button can forward the same text.
        mSmartInfo = notifiString;
        String smartTitle = mRes.getString(R.string.intelligent_out_remind);
        addCoverScreen(smartTitle, notifiString);
        // Type 3 shows the navigation button layer instead of dialog buttons; the notification's
        // second text is the time and the address joined by two spaces.
        showRemindDailog(3, smartTitle, notifiString);
        RemindUtils.notifyRemind(this, notifiString, reminder.formatTimeInfo(this) +
                "  " + reminder.formattedAddress, mCurrentNote,
                1003);
    }

    /**
     * To: get the ahead time information
     */
    public String getAheadTimeInfo(Reminder reminder, Context context,
                                   long costTime) {
        if (reminder == null) {
            return "";
        }
        // Remaining time is the start time minus the current time less the cost time; with
        // startTime 10000, now 9000 and costTime 500 it is 10000 - 8500 = 1500 ms.
        long remaintime = reminder.startTime
                - (System.currentTimeMillis() - costTime);
        return RemindUtils.formatTime(this, remaintime);
    }

    /**
     * To: Delete notification
     *
     * @param notificationId The notification id which to be deleted
     */
    private void deletNotification(int notificationId) {
        NotificationManager deleteRedar = (NotificationManager)
        	getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under this id by this app; an id with nothing posted has
        // no effect.
        deleteRedar.cancel(notificationId);
    }

    /**
     * To: Initialize the remind dialog's instance
     */
    private void init() {
        // Builds the dialog content once. The navigation button is visible only when RemindUtils
        // reports that the navigation app is installed. One listener serves all three buttons, and
        // after handling any of them it cancels the note's notification and finishes.
        mView = getLayoutInflater().inflate(R.layout.remind_dialog, null);
        mNavigationLayout = (LinearLayout) mView.findViewById(R.id.navigation_layer);
        mContentOne = (TextView) mView.findViewById(R.id.note_one);
        mLookat = (Button) mView.findViewById(R.id.lookout);
        mNavigation = (Button) mView.findViewById(R.id.navigation);
        mCloseButton = (Button) mView.findViewById(R.id.close_remind);

        if (RemindUtils.isGaodeApkExits(this)) {
            mNavigation.setVisibility(View.VISIBLE);
        } else {
            mNavigation.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == mLookat.getId()) {
                    // The edit intent is limited to this package; the note bundle and fold id are
                    // added only when a note is present, and "recommend_info" carries mSmartInfo.
                    Intent intent = new Intent("android.huawei.intent.action.note.edit");
                    intent.setPackage(getPackageName());
                    intent.putExtra("mode", 2);
                    intent.putExtra("look_at_type", 1003);
                    intent.putExtra("recommend_info", mSmartInfo);
                    if (mCurrentNote != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("notedata", mCurrentNote);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("foldId", mCurrentNote.getFoldId());
                    }
                    startActivity(intent);
                } else if (v.getId() == mNavigation.getId()) {
                    RemindUtils.beginNagivation(v.getContext(), lat, lon);
                } else if (v.getId() == mCloseButton.getId()) {
                    finish();
                }
                if (mCurrentNote != null) {
                    deletNotification((int) mCurrentNote.getId());
                }
                finishActivity();
            }
        };
        mLookat.setOnClickListener(listener);
        mNavigation.setOnClickListener(listener);
        mCloseButton.setOnClickListener(listener);
    }

    /**
     * To: Show the remind dialog
     *
     * @param type The remind type
     * @param strTitle The dialog title
     * @param contentOne The dialog content
     */
    private void showRemindDailog(int type, String strTitle, String contentOne) {
        // Type 5 adds dialog buttons handled by onClick(DialogInterface, int), and type 3 reveals
        // the navigation layer. Touches outside do not cancel the dialog, but a cancel, such as
        // the back key, reaches onCancel and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ReminderActivity.this);
        builder.setTitle(strTitle);
        mContentOne.setText(contentOne);
        switch (type) {
            case 5:
                builder.setPositiveButton(R.string.look_at, this);
                builder.setNegativeButton(R.string.close_remind, this);
                break;
            case 3:
                mNavigationLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        builder.setView(mView);
        builder.setOnCancelListener(this);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Unregistering and nulling keeps a second destroy pass from unregistering twice.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mBroadcastDeleteReceiver != null) {
            unregisterReceiver(mBroadcastDeleteReceiver);
            mBroadcastDeleteReceiver = null;
        }
        // Dismisses the dialog and removes the cover item even when destruction was not started by
        // finishActivity.
        finishActivity();
        if (mCurrentNote != null) {
            deletNotification((int) mCurrentNote.getId());
        }
        super.onDestroy();
    }

    public void onCancel(DialogInterface dialog) {
        finishActivity();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button opens the note editor with look_at_type 1004; any button then closes
        // the screen and cancels the note's notification.
        Intent it;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                it = new Intent("android.huawei.intent.action.note.edit");
                it.setPackage(getPackageName());
                it.putExtra("mode", 2);
                it.putExtra("look_at_type", 1004);
                if (mCurrentNote != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("notedata", mCurrentNote);
                    it.putExtra("bundle", bundle);
                    it.putExtra("foldId", mCurrentNote.getFoldId());
                }
                startActivity(it);
                break;
            default:
                break;
        }
        finishActivity();
        if (mCurrentNote != null) {
            deletNotification((int) mCurrentNote.getId());
        }
    }

    /**
     * Reached from many paths, including onDestroy, so it can run more than once; the dialog is
     * dismissed before finish so it does not outlive the activity window.
     */
    private void finishActivity() {
        dismissDialog();
        if (mController != null) {
            mController.removeCoverItem();
        }
        finish();
    }

    /**
     * The dialog is dismissed and the field cleared only when it is showing; a dialog that is not
     * showing is left as it is.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

}
