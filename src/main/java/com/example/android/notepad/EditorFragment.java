/*
 * Loads one note into a NoteManager and switches the pane's tools between reading and editing as
 * the manager reports mode changes. loadNote picks the intent (mIntent, else the NoteEditor host's
 * own intent), works out the note and the mode from its extras, data uri or share action, and then
 * applies saved state, reminder extras, focus and shared content in a fixed order. The back key,
 * the done item and onNewIntent all pass through saveIfNeeded or a direct save before leave either
 * finishes the phone activity or returns the split pane to reading and tells the host. Menu items,
 * tool views and popups all meet in handleMenuItem, and dialogs go through NotesDialogFragment
 * under one tag. setBacks and setIntent take effect at the next loadNote, which onCreateView runs
 * with the state stored in onCreate.
 */
package com.example.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.ui.HwDateClickableSpan;
import com.example.android.notepad.ui.NoteContentView;
import com.example.android.notepad.ui.NoteRichContentLayout;
import com.example.android.notepad.ui.SpanUtils;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor pane: shows one note through NoteManager, in insert (0), edit (1) or detail (2)
 * mode. Hosted by NoteEditor on phones and by NotePadActivity in split mode.
 */
public class EditorFragment extends Fragment implements Constants,
        NoteManager.NoteManagerEventListener, NoteRichContentLayout.RichEditorToolCallback {
    private static final String TAG = "EditorFragment";
    private static final String DIALOG_TAG = "notes_dialog";
    /**
     * Only this message code makes mHandler act; any other what value that reaches it is ignored,
     * and so is this one once the fragment has no activity.
     */
    private static final int MSG_REQUEST_STORAGE = 104;
    /**
     * Share types read by doNoteShareOperation: 0 sends the note text, 1 a single image uri from
     * the manager, and 2 the text together with the note's photos; any other value returns without
     * sharing.
     */
    private static final int SHARE_TEXT = 0;
    private static final int SHARE_IMAGE = 1;
    private static final int SHARE_ALL = 2;

    /**
     * Host hooks, taken from setBacks or from the activity in onAttach; every call made to them in
     * this class checks mBacks for null first.
     */
    public interface CallBacks {
        /**
         * Called from leave in split mode, after a stored note has been switched back to reading.
         */
        void judgeQuit();

        /**
         * Called from onEditorModeChange when the split preview moves from detail to edit mode,
         * with the index of the focused element.
         */
        void openNewEditor(int focusElementIndex);

        /**
         * Called at the end of doNoteDeleteOperation, after mIsDeleted has been set.
         */
        void deleteNotesOnMore();

        void refreshLayoutOnFrament();

        /**
         * Called after the favourite menu action has flipped the flag and updated the tool view.
         */
        void isFavoriteNoteRefresh();

        /**
         * Called when the gallery opened for an attachment returns, once the copy made for it has
         * been deleted.
         */
        void setQuitPicturePreview();
    }

    /**
     * Title bar that receives mDoneMenuView; initBars shows it only when the host is a NoteEditor.
     */
    public View mSplitActionBar;
    public TextView mTvTitle;
    public View mConverLayout;
    /**
     * The inflated root itself; NoteManager.initView builds the note's views inside it.
     */
    public NoteContentView mContainer;

    /**
     * Stays null when neither setBacks nor the activity supplies callbacks.
     */
    private CallBacks mBacks;
    /**
     * Intent that the next loadNote reads; onNewIntent and onRestart replace it before reloading.
     */
    private Intent mIntent;
    /**
     * Null before the first load, while the pane shows the empty detail, and after onDestroy;
     * nearly every handler returns early on null.
     */
    private NoteManager mNoteManager;
    private NoteRichContentLayout mRichLayout;
    private View mToolBar;
    private View mToolShare;
    private View mToolFavorite;
    private View mToolMore;
    private ImageView mFavoriteImage;
    private TextView mFavoriteText;
    private TextView mNoteTag;
    /**
     * The edit tools, placed in the bottom bar, and the single done item, placed in the title bar;
     * both are inflated from the same menu resource.
     */
    private ActionMenuView mEditMenuView;
    private ActionMenuView mDoneMenuView;
    /**
     * Tracks whether openMenu or closeMenu last showed mToolBar; it starts true because the
     * toolbar starts out visible.
     */
    private boolean mMenuOpened = true;
    /**
     * True while no note is shown; openMenu then keeps the toolbar hidden, and onSaveInstanceState
     * stores nothing.
     */
    private boolean mIsEmptyDetail = false;
    /**
     * Set by doNoteDeleteOperation so that the save and leave paths skip the deleted note;
     * loadNote clears it on every load.
     */
    private boolean mIsDeleted = false;
    /**
     * State from onCreate that onCreateView passes to loadNote once and then drops, so a view
     * created again later starts from the intent alone.
     */
    private Bundle mSavedState;

    /**
     * Main-thread handler shared with the image resizing helpers and with the posts made in this
     * class; onDestroy clears all of its messages and callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // NotesUtils.resizeImageAsync asks for the storage permission of a file uri.
            if (msg.what == MSG_REQUEST_STORAGE && getActivity() != null) {
                CompatManager.getInstance().doRequestPermission(getActivity(),
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CompatManager.REQUEST_SHARE);
            }
        }
    };

    /**
     * Calendar requests from date spans in the note text arrive here; the long array is handed to
     * startCalendar, which reads its first value as the begin time and an optional second value as
     * the end time.
     */
    private final BroadcastReceiver mCalendarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] times = intent.getLongArrayExtra(HwDateClickableSpan.ADD_CALENDAR_TIME);
            // Nothing happens with no note loaded or with an empty or missing array, since
            // startCalendar reads times[0].
            if (mNoteManager != null && times != null && times.length > 0) {
                startCalendar(mNoteManager.getBundle(), times);
            }
        }
    };

    /**
     * Empty public constructor, which the framework needs in order to recreate the fragment.
     */
    public EditorFragment() {
    }

    /**
     * Takes priority over the activity: onAttach only falls back to the activity when nothing has
     * been set here.
     */
    public void setBacks(CallBacks backs) {
        mBacks = backs;
    }

    /**
     * Takes effect at the next loadNote, which is onCreateView, onNewIntent or onRestart.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mBacks == null && activity instanceof CallBacks) {
            mBacks = (CallBacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
        // Lets onCreateOptionsMenu and onPrepareOptionsMenu take part in the activity's options
        // menu.
        setHasOptionsMenu(true);
        // sent by HwDateClickableSpan to this package only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver can be marked as not exported, so only broadcasts from this
            // app reach it; older versions register it without the flag.
            getActivity().registerReceiver(mCalendarReceiver, new IntentFilter(SpanUtils.CALENDAR_NOTIFY),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mCalendarReceiver, new IntentFilter(SpanUtils.CALENDAR_NOTIFY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is itself the NoteContentView that mContainer holds.
        View root = inflater.inflate(R.layout.layout_notecontent_container, container, false);
        mContainer = (NoteContentView) root;
        mSplitActionBar = root.findViewById(R.id.layout_split_action_bar);
        mTvTitle = (TextView) root.findViewById(R.id.editor_title);
        mConverLayout = root.findViewById(R.id.cover_layout);
        mRichLayout = (NoteRichContentLayout) root.findViewById(R.id.richContent);
        mToolBar = root.findViewById(R.id.split_editor_tool_bar);
        mToolShare = root.findViewById(R.id.tool_bar_share);
        mToolFavorite = root.findViewById(R.id.tool_bar_favorite);
        mToolMore = root.findViewById(R.id.tool_bar_more);
        mFavoriteImage = (ImageView) root.findViewById(R.id.toolbar_img_favorite);
        mFavoriteText = (TextView) root.findViewById(R.id.toolbar_txt_favorite);
        mNoteTag = (TextView) root.findViewById(R.id.note_tag);
        // initBars must run before loadNote, because loadNote ends in updateModeViews and
        // showEmptyDetail, and both use the menu views that initBars creates.
        initBars(root);
        loadNote(mSavedState);
        // Cleared so the same saved state is not applied a second time if the view is created
        // again.
        mSavedState = null;
        return root;
    }

    /**
     * A single click listener serves the quit, share, favourite, more and tag views by their ids;
     * share and favourite go through handleMenuItem, so the tool views and the menu items behave
     * the same way.
     */
    private void initBars(View root) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.quit_bar:
                        // The quit view behaves like the back key, so it also saves before
                        // leaving.
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        break;
                    case R.id.tool_bar_share:
                        handleMenuItem(R.id.menu_share);
                        break;
                    case R.id.tool_bar_favorite:
                        handleMenuItem(R.id.menu_favourite);
                        break;
                    case R.id.tool_bar_more:
                        showMorePopup(v);
                        break;
                    case R.id.note_tag:
                        showTagDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // The quit view may be missing from the layout and is checked for null; the other views
        // are used without a check.
        View quit = root.findViewById(R.id.quit_bar);
        if (quit != null) {
            quit.setOnClickListener(listener);
        }
        mToolShare.setOnClickListener(listener);
        mToolFavorite.setOnClickListener(listener);
        mToolMore.setOnClickListener(listener);
        mNoteTag.setOnClickListener(listener);
        // The phone editor has no window action bar, so its own bar is always shown; in split
        // mode NotePadActivity shows it for the single-column layout only.
        mSplitActionBar.setVisibility(getActivity() instanceof NoteEditor ? View.VISIBLE : View.GONE);
        if (mConverLayout != null) {
            mConverLayout.setVisibility(View.GONE);
        }

        // Both action menu views send their items to handleMenuItem, the same handler that the
        // options menu uses.
        ActionMenuView.OnMenuItemClickListener menuListener = new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item.getItemId());
            }
        };
        // Edit tools sit in the bottom bar, the done item in the title bar.
        mEditMenuView = new ActionMenuView(getActivity());
        mEditMenuView.setOnMenuItemClickListener(menuListener);
        // The edit bar hides the done and share items; the done bar below hides every item except
        // done.
        getActivity().getMenuInflater().inflate(R.menu.note_editor_menu, mEditMenuView.getMenu());
        mEditMenuView.getMenu().findItem(R.id.menu_note_editor).setVisible(false);
        mEditMenuView.getMenu().findItem(R.id.menu_share).setVisible(false);
        ((ViewGroup) mToolBar).addView(mEditMenuView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDoneMenuView = new ActionMenuView(getActivity());
        mDoneMenuView.setOnMenuItemClickListener(menuListener);
        getActivity().getMenuInflater().inflate(R.menu.note_editor_menu, mDoneMenuView.getMenu());
        Menu done = mDoneMenuView.getMenu();
        // Each item in the done bar is visible only when its id is menu_note_editor.
        for (int i = 0; i < done.size(); i++) {
            done.getItem(i).setVisible(done.getItem(i).getItemId() == R.id.menu_note_editor);
        }
        ((ViewGroup) mSplitActionBar).addView(mDoneMenuView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the NoteManager from the current intent (and the saved state), then shows it.
     */
    private void loadNote(Bundle saved) {
        // The intent comes from mIntent, or else from the NoteEditor host; in split mode with no
        // mIntent, the empty detail is shown.
        Intent intent = mIntent;
        if (intent == null && getActivity() instanceof NoteEditor) {
            intent = getActivity().getIntent();
        }
        mIsDeleted = false;
        // No intent, or an intent with the empty-detail flag, leaves the pane blank and drops any
        // manager.
        if (intent == null || intent.getBooleanExtra(EMPTY_DETAIL, false)) {
            showEmptyDetail();
            return;
        }
        mIsEmptyDetail = false;
        mRichLayout.setVisibility(View.VISIBLE);
        mToolBar.setVisibility(View.VISIBLE);
        String action = intent.getAction();
        // SEND and SEND_MULTIPLE count as sharing, and shared content always starts a new note.
        boolean isShare = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        int mode = intent.getIntExtra(INTENT_EXTRA_KEY_MODE, NoteManager.EDITOR_MODE_INSERT);
        Noteable note = null;
        // The note travels as a Parcelable inside a "bundle" extra; the class loader has to be set
        // before a custom Parcelable can be read from it.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            bundle.setClassLoader(getActivity().getClassLoader());
            note = bundle.getParcelable(INTENT_EXTRA_KEY_NOTE_DATA);
        }
        if (note == null && intent.getData() != null && !isShare) {
            // search suggestions open a note by its uri
            note = new NotesDataHelper(getActivity()).querySepecifiedNote(intent.getData());
            // A note found through its uri always opens in detail mode, whatever mode the extras
            // gave.
            mode = NoteManager.EDITOR_MODE_SHOW_DETAIL;
        }
        // A share, a SENDTO action or a note that was not found resets to a blank note in insert
        // mode; for example, SEND with a note bundle still produces a new note.
        if (note == null || isShare || Intent.ACTION_SENDTO.equals(action)) {
            note = null;
            mode = NoteManager.EDITOR_MODE_INSERT;
        }
        String query = intent.getStringExtra(INTENT_EXTRA_KEY_NOTE_QUERY);
        long foldId = intent.getLongExtra(KEY_FOLD_ID, DEFAULT_FOLD_ID);
        // A reload replaces the manager, so the old one is cleared before the new one is built.
        if (mNoteManager != null) {
            mNoteManager.clear();
        }
        RelativeSizeSpanHelper.resetSize();
        mNoteManager = new NoteManager(note, new ContentHandler.Builder().build(), getActivity(),
                query, foldId, 0);
        mNoteManager.setNoteManagerEventListener(this);
        // After recreation the saved mode wins over the intent's mode, so a note that was being
        // edited reopens in edit mode.
        if (saved != null) {
            mNoteManager.restoreFormBundle(saved);
            mode = saved.getInt(BUNDLE_KEY_STATUS, mode);
        }
        mNoteManager.changeNoteEditMode(mode);
        mNoteManager.setRichEditorSelectCallback(mRichLayout);
        mRichLayout.setCallback(this);
        mRichLayout.setShowDetail(mode == NoteManager.EDITOR_MODE_SHOW_DETAIL);
        // handleReminderExtras calls into the manager, so it has to follow the manager's creation.
        handleReminderExtras(intent);
        mNoteManager.initView(mContainer);
        mNoteManager.addOriginAutoLinks();
        int focusIndex = intent.getIntExtra(NoteManager.SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX, -1);
        // -1 means there is no element to focus; the index is applied only on a fresh load, not
        // when saved state was restored.
        if (saved == null && focusIndex != -1) {
            mNoteManager.restoreFocus(focusIndex);
        }
        // Shared content is applied only on a fresh load, so a recreated fragment does not insert
        // it a second time.
        if (saved == null && isShare) {
            handleShareIntent(intent);
        }
        if (saved == null) {
            // Reported once per fresh load; isNew holds when no existing note was found or a new
            // note was forced.
            reportOpen(intent, note == null);
        }
        // Brings the tools, the favourite view and the tag label in line with the loaded note and
        // its mode.
        updateModeViews();
        updateFavoriteView();
        updateTagView();
    }

    /**
     * Blank pane: the manager is cleared and set to null so handlers that check it do nothing; the
     * rich layout becomes invisible while the toolbar and the done bar are removed.
     */
    private void showEmptyDetail() {
        mIsEmptyDetail = true;
        if (mNoteManager != null) {
            mNoteManager.clear();
            mNoteManager = null;
        }
        mRichLayout.setVisibility(View.INVISIBLE);
        mToolBar.setVisibility(View.GONE);
        mDoneMenuView.setVisibility(View.GONE);
    }

    /**
     * New notes are reported by source, widget or not; an existing note is reported only when it
     * was viewed from the widget. Missing extras default to ENTER_FROM_NOTES.
     */
    private void reportOpen(Intent intent, boolean isNew) {
        Context context = getActivity();
        if (isNew) {
            if (intent.getIntExtra(COMPOSE_FROM, ENTER_FROM_NOTES) == ENTER_FROM_WIDGET) {
                NotePadReporter.reportAddNoteFromWidgetSubscription(context);
            } else {
                NotePadReporter.reportAddNoteSubscription(context);
            }
        } else if (intent.getIntExtra(VIEW_FROM, ENTER_FROM_NOTES) == ENTER_FROM_WIDGET) {
            NotePadReporter.reportViewOneNoteFromWidgetSubscription(context);
        }
    }

    /**
     * Opened from a reminder notification: 1003 shows the route recommendation, 1004 only the
     * note; an overdue reminder is marked as reminded.
     */
    private void handleReminderExtras(Intent intent) {
        // Without this extra the intent does not come from a reminder, and nothing in this method
        // changes.
        if (!intent.hasExtra(LOOK_AT_TYPE)) {
            return;
        }
        int lookAt = intent.getIntExtra(LOOK_AT_TYPE, 0);
        // Only RECOMMENDATEORY turns on the reminder headers along with the recommendation text;
        // any other value, the default 0 included, clears both.
        if (lookAt == RECOMMENDATEORY) {
            mNoteManager.setRecommendInfo(intent.getStringExtra(RECOMEND_INFO));
            mNoteManager.setShowingReminderHeadersEnable(true);
        } else {
            mNoteManager.setRecommendInfo(null);
            mNoteManager.setShowingReminderHeadersEnable(false);
        }
        // An overdue reminder is switched off here, so it does not remind again.
        if (mNoteManager.checkRemindIsOverdue()) {
            mNoteManager.setReminderIsNeedToRemind(getActivity(), false);
        }
    }

    /**
     * Applies the text and the streams of a SEND or SEND_MULTIPLE intent to the new note; the text
     * goes in at once, while the images are resized on a separate thread.
     */
    @SuppressWarnings("unchecked")
    private void handleShareIntent(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        ArrayList<Uri> uris = null;
        // SEND_MULTIPLE carries a list of streams and SEND carries at most one, which is wrapped
        // in a list so that both follow a single path.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris = new ArrayList<Uri>();
                uris.add(uri);
            }
        }
        if (!TextUtils.isEmpty(text)) {
            mNoteManager.handleShareText(text);
        }
        if (uris != null && !uris.isEmpty()) {
            // Uris that are not images are dropped here, and no thread starts if none remain.
            final ArrayList<Uri> images = NotesUtils.filterImageUri(getActivity(), uris, true);
            if (images != null && !images.isEmpty()) {
                // The application context is used because the background thread may outlive the
                // fragment.
                final Context context = getActivity().getApplicationContext();
                // oneNote is true when at most MAX_IMAGE_COUNT images arrived; with 12 images and
                // the limit of ten it is false, and indices 10 and 11 are passed with the overflow
                // flag.
                final boolean oneNote = images.size() <= NoteManager.MAX_IMAGE_COUNT;
                // Captured as a local, so the thread keeps working with this manager even if the
                // field is later replaced or set to null.
                final NoteManager manager = mNoteManager;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = images.size();
                        // the first ten show in this note; NoteManager saves the rest as further notes
                        for (int i = 0; i < count; i++) {
                            NotesUtils.resizeImage(context, images.get(i), mHandler, manager,
                                    i >= NoteManager.MAX_IMAGE_COUNT, count, oneNote);
                        }
                    }
                }, "EditorFragment.share").start();
            }
        }
        // Runs straight away, without waiting for the image thread.
        mNoteManager.addDefaultElement(getActivity());
        mNoteManager.resetFocusElementForShareIfNeeded();
    }

    // ---- leaving and saving

    /**
     * Saves the note if it was edited. Returns false when the save waits for the user (the quit
     * confirm dialog is shown).
     */
    private boolean saveIfNeeded() {
        // Nothing needs saving for no note, a deleted note or reading mode; returning true lets
        // the caller leave.
        if (mNoteManager == null || mIsDeleted
                || mNoteManager.getCurrentMode() == NoteManager.EDITOR_MODE_SHOW_DETAIL) {
            return true;
        }
        // A note counts as empty when it is empty, or when it is empty apart from a reminder and
        // no reminder is actually set.
        if (mNoteManager.isEmpty() || (mNoteManager.isEmptyWithoutReminder()
                && mNoteManager.getRelatedReminder() == null)) {
            // an empty note is not kept; one emptied by the user is removed
            mNoteManager.doCancelSave();
            // Only a note stored earlier, with an id above 0, is deleted together with its
            // calendar record; a new note that is still empty is simply not saved.
            if (mNoteManager.getRelatedNote() != null && mNoteManager.getRelatedNote().getId() > 0) {
                mNoteManager.doDeleteOperation();
                deleteSpNoteId();
            }
            return true;
        }
        // An unchanged note leaves without writing.
        if (!mNoteManager.isContentChange()) {
            return true;
        }
        // Any result other than SAVE_NO_ERROR shows the quit dialog with its save and discard
        // buttons, and the caller has to wait.
        if (mNoteManager.tryDoSave() != NoteManager.SAVE_NO_ERROR) {
            showDialog(R.string.dialog_notedetail_quit_confirm_message, 0);
            return false;
        }
        doSave();
        return true;
    }

    /**
     * Writes the note and reports the save; for a note that now exists, a time reminder is offered
     * to the calendar and the modified time is updated.
     */
    private void doSave() {
        mNoteManager.doSaveOperation();
        NotePadReporter.reportSave(getActivity());
        if (mNoteManager.getRelatedNote() != null) {
            autoAddToCalendar();
            mNoteManager.updateModifiedTime();
        }
    }

    /**
     * The phone editor closes its activity; the split pane keeps the fragment, switches a stored
     * note that is being edited back to reading, and then tells the host.
     */
    private void leave() {
        if (getActivity() instanceof NoteEditor) {
            getActivity().finish();
            return;
        }
        // split view: the pane stays, showing the saved note for reading
        if (mNoteManager != null && !mIsDeleted && mNoteManager.getRelatedNote() != null
                && mNoteManager.getRelatedNote().getId() > 0
                && mNoteManager.getCurrentMode() != NoteManager.EDITOR_MODE_SHOW_DETAIL) {
            mNoteManager.endEdit();
        }
        if (mBacks != null) {
            mBacks.judgeQuit();
        }
    }

    /**
     * Done: saves first, and does nothing more while the quit dialog is waiting. A stored note
     * that was not deleted stays in the pane in reading mode; any other note leaves.
     */
    private void onDone() {
        if (!saveIfNeeded()) {
            return;
        }
        Noteable note = mNoteManager != null ? mNoteManager.getRelatedNote() : null;
        if (note == null || note.getId() <= 0 || mIsDeleted) {
            leave();
            return;
        }
        mNoteManager.endEdit();
    }

    /**
     * Called from outside this class; runs tryDoSave(false), then saves and leaves whatever that
     * call returns.
     */
    void savedIfNoError() {
        if (mNoteManager == null) {
            return;
        }
        // the reminder could not be stored; the note itself is still saved
        mNoteManager.tryDoSave(false);
        doSave();
        leave();
    }

    /**
     * Drops the edits through the manager, reports the cancel and leaves the pane.
     */
    void cancelSave() {
        if (mNoteManager != null) {
            mNoteManager.doCancelSave();
        }
        NotePadReporter.reportCancel(getActivity());
        leave();
    }

    /**
     * Handles only the back key, and it returns true for back even while the quit dialog holds the
     * user, so the back press is treated as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // An open font style panel is closed first, and that back press ends there.
        if (mRichLayout != null && mRichLayout.getVisibility() == View.VISIBLE
                && mRichLayout.findViewById(R.id.pop_layout).getVisibility() == View.VISIBLE) {
            mRichLayout.closeFontStyleLayout();
            return true;
        }
        if (saveIfNeeded()) {
            leave();
        }
        return true;
    }

    public void onNewIntent(Intent intent) {
        // The edited note is saved without asking before the new intent replaces it; a checked
        // save that fails is retried with tryDoSave(false) and then written anyway.
        if (mNoteManager != null && !mIsDeleted
                && mNoteManager.getCurrentMode() != NoteManager.EDITOR_MODE_SHOW_DETAIL
                && !mNoteManager.isEmptyWithoutReminder() && mNoteManager.isContentChange()) {
            if (mNoteManager.tryDoSave() != NoteManager.SAVE_NO_ERROR) {
                // the reminder could not be stored; the note itself is still saved
                mNoteManager.tryDoSave(false);
            }
            doSave();
        }
        mIntent = intent;
        // Without a view yet, onCreateView loads the stored intent later.
        if (getView() != null) {
            loadNote(null);
        }
    }

    /**
     * For a note being read in the pane, the note is queried again by its id and reloaded through
     * an intent built here; a note that is no longer found turns into the empty detail.
     */
    public void onRestart() {
        // The note may have been edited in the full-screen editor meanwhile.
        if (mNoteManager == null || mIsEmptyDetail
                || mNoteManager.getCurrentMode() != NoteManager.EDITOR_MODE_SHOW_DETAIL) {
            return;
        }
        Noteable old = mNoteManager.getRelatedNote();
        if (old == null || old.getId() <= 0) {
            return;
        }
        Noteable note = new NotesDataHelper(getActivity()).querySepecifiedNote(old.getId());
        // The built intent mirrors what loadNote reads: the note in the "bundle" extra, its fold
        // id, and detail mode.
        Intent intent = new Intent(ACTION_NOTE_EDITOR);
        if (note == null) {
            intent.putExtra(EMPTY_DETAIL, true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(INTENT_EXTRA_KEY_NOTE_DATA, note);
            intent.putExtra("bundle", bundle);
            intent.putExtra(KEY_FOLD_ID, note.getFoldId());
        }
        intent.putExtra(INTENT_EXTRA_KEY_MODE, NoteManager.EDITOR_MODE_SHOW_DETAIL);
        mIntent = intent;
        if (getView() != null) {
            loadNote(null);
        }
    }

    void restoreFocus(int focusElementIndex) {
        if (mNoteManager != null) {
            mNoteManager.restoreFocus(focusElementIndex);
        }
    }

    /**
     * EDITOR_MODE_INVALIDATE when no manager exists, for example in the empty detail.
     */
    public int getEditorStats() {
        return mNoteManager != null ? mNoteManager.getCurrentMode() : NoteManager.EDITOR_MODE_INVALIDATE;
    }

    // ---- menus

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menu resources go into the activity menu; onPrepareOptionsMenu then shows the
        // subset that fits the current mode.
        inflater.inflate(R.menu.note_editor_menu, menu);
        inflater.inflate(R.menu.editor_more_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean detail = getEditorStats() == NoteManager.EDITOR_MODE_SHOW_DETAIL;
        for (int i = 0; i < menu.size(); i++) {
            // Every item is hidden while no note is loaded.
            menu.getItem(i).setVisible(mNoteManager != null && isItemShown(menu.getItem(i).getItemId(), detail));
        }
    }

    /**
     * Share, favourite, delete and print are shown only while reading, and every other id only
     * while editing; menu_bullet, for example, is hidden in detail mode.
     */
    private static boolean isItemShown(int id, boolean detail) {
        switch (id) {
            case R.id.menu_share:
            case R.id.menu_favourite:
            case R.id.menu_delete:
            case R.id.menu_print:
                return detail;
            default:
                return !detail;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids fall through to the framework's handling.
        return handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * The more popup inflates only editor_more_menu, and its items go to the same handler.
     */
    private void showMorePopup(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.inflate(R.menu.editor_more_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItem(item.getItemId());
            }
        });
        popup.show();
        NotePadReporter.reportClickMenuSubscription(getActivity());
    }

    /**
     * Shared handler for the action bar, the tool views, the popup and both menu views; it returns
     * false with no manager or for an unknown id.
     */
    private boolean handleMenuItem(int id) {
        if (mNoteManager == null) {
            return false;
        }
        Activity activity = getActivity();
        switch (id) {
            case R.id.menu_note_editor:
                onDone();
                return true;
            case R.id.menu_bullet:
                mNoteManager.openOrCloseBullet();
                NotePadReporter.reportAddBulletSubscription(activity);
                return true;
            case R.id.menu_attachment:
                // selectImage returns false when no image picker is available; the tap is reported
                // either way.
                if (!NotesUtils.selectImage(this, REQUESTCODE_ADD_IMAGE)) {
                    Log.w(TAG, "no gallery to pick an image");
                }
                NotePadReporter.reportAddImageSubscription(activity);
                return true;
            case R.id.take_picture:
                NotesUtils.takePicture(this, REQUESTCODE_TAKE_PICTURE);
                NotePadReporter.reportTakePhotoSubscription(activity);
                return true;
            case R.id.font_style:
                mRichLayout.openFontStyleLayout();
                NotePadReporter.reportClickOpenFontStyleLayout(activity);
                return true;
            case R.id.add_remind:
                showReminderTypeDialog();
                NotePadReporter.reportAddReminderSubscription(activity);
                return true;
            case R.id.menu_share:
                showShareDialog();
                return true;
            case R.id.menu_favourite:
                // A stored note changes its flag through the manager, while a note without a
                // stored id only gets the flag set on its object.
                boolean favorite = !mNoteManager.isFavorite();
                if (mNoteManager.getRelatedNote() != null && mNoteManager.getRelatedNote().getId() > 0) {
                    mNoteManager.favoriteNote(favorite);
                } else {
                    mNoteManager.getRelatedNote().setFavorite(favorite);
                }
                updateFavoriteView();
                NotePadReporter.reportMarkSubscription(activity);
                if (mBacks != null) {
                    mBacks.isFavoriteNoteRefresh();
                }
                return true;
            case R.id.menu_delete:
                // Type 1 is the delete confirmation in NotesDialogFragment.
                showDialog(1, 0);
                return true;
            case R.id.menu_print:
                mNoteManager.doPrintOperation(activity);
                NotePadReporter.reportPrint(activity);
                return true;
            default:
                return false;
        }
    }

    // ---- dialogs

    private void showDialog(int type, int titleType) {
        // Only one dialog at a time: if a fragment already holds DIALOG_TAG, no second dialog is
        // shown.
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        NotesDialogFragment dialog = NotesDialogFragment.newInstance(this, type, titleType);
        try {
            dialog.show(fm, DIALOG_TAG);
        } catch (IllegalStateException e) {
            // show throws IllegalStateException once the state has been saved; the dialog is then
            // skipped and only logged.
            Log.w(TAG, "showDialog " + e.getMessage());
        }
    }

    private void showShareDialog() {
        // without text the "text" entry is left out (title type 1); without pictures the last
        // ("text and pictures") entry is left out
        int titleType = TextUtils.isEmpty(mNoteManager.getTxt().trim()) ? 1 : 0;
        showDialog(R.array.menu_share_type, titleType);
    }

    void doNoteDeleteOperation() {
        if (mNoteManager == null) {
            return;
        }
        // Pending edits are cancelled first so that nothing is written back; only a note with a
        // stored id reaches doDeleteOperation.
        mNoteManager.doCancelSave();
        Noteable note = mNoteManager.getRelatedNote();
        if (note != null && note.getId() > 0) {
            mNoteManager.doDeleteOperation();
        }
        // From here on the save and leave paths skip this note until the next load.
        mIsDeleted = true;
        NotePadReporter.reportDelete(getActivity());
        if (mBacks != null) {
            mBacks.deleteNotesOnMore();
        }
    }

    /** Drops the note's entry from the automatic calendar records. */
    void deleteSpNoteId() {
        if (mNoteManager == null || mNoteManager.getRelatedNote() == null || getActivity() == null) {
            return;
        }
        // The key is the note id as text, the same key that autoAddToCalendar writes.
        getCalendarPreferences().edit()
                .remove(String.valueOf(mNoteManager.getRelatedNote().getId())).apply();
    }

    void doNoteShareOperation(int shareType) {
        if (mNoteManager == null || getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        NotesUtils.removeTempExShareTemp(activity);
        Intent intent;
        switch (shareType) {
            case SHARE_TEXT:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mNoteManager.getTxt());
                NotePadReporter.reportShareTypeText(activity);
                break;
            case SHARE_IMAGE:
                Uri uri = mNoteManager.getBitmap(activity);
                // If no image uri is available, the share ends silently without opening the
                // chooser.
                if (uri == null) {
                    return;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                NotePadReporter.reportShareTypeImage(activity);
                break;
            case SHARE_ALL:
                ArrayList<Uri> photos = toContentUris(mNoteManager.getPhotosUri());
                // With no photos the share falls back to a plain-text SEND; otherwise it sends
                // SEND_MULTIPLE with the image type, the photos and the text.
                intent = new Intent(photos.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
                intent.setType(photos.isEmpty() ? "text/plain" : "image/*");
                intent.putExtra(Intent.EXTRA_TEXT, mNoteManager.getTxt());
                if (!photos.isEmpty()) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
                }
                NotePadReporter.reportShareTypeAll(activity);
                break;
            default:
                return;
        }
        // Lets the receiving app read the content uris it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        NotePadReporter.reportShareNoteSubscription(activity);
        try {
            // The chooser is shown under the share-to title; with no app to receive the share, the
            // failure is only logged.
            startActivity(Intent.createChooser(intent, getString(R.string.Dialog_NoteDetail_ShareTo)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app to share with");
        }
    }

    /** The note's images are private files: they are shared through the FileProvider. */
    private ArrayList<Uri> toContentUris(ArrayList<Uri> uris) {
        // File uris become content uris from FileProvider under NotesUtils.AUTHORITIES, other
        // schemes pass through unchanged, and null entries are dropped; the result is never null.
        ArrayList<Uri> result = new ArrayList<Uri>();
        if (uris == null) {
            return result;
        }
        for (Uri uri : uris) {
            if (uri != null && "file".equals(uri.getScheme())) {
                try {
                    result.add(FileProvider.getUriForFile(getActivity(), NotesUtils.AUTHORITIES,
                            new File(uri.getPath())));
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "image not shareable: " + e.getMessage());
                }
            } else if (uri != null) {
                result.add(uri);
            }
        }
        return result;
    }

    /**
     * Offers every tag as a single choice, preselecting the tag whose id equals the note's fold
     * id; when none matches, checked stays -1 and nothing is preselected.
     */
    private void showTagDialog() {
        if (mNoteManager == null || mNoteManager.getRelatedNote() == null) {
            return;
        }
        final ArrayList<TagData> tags = new NotesDataHelper(getActivity()).queryAllTag();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        String[] names = new String[tags.size()];
        int checked = -1;
        long foldId = mNoteManager.getRelatedNote().getFoldId();
        for (int i = 0; i < tags.size(); i++) {
            names[i] = tags.get(i).getTagName(getActivity());
            if (tags.get(i).getId() == foldId) {
                checked = i;
            }
        }
        NotePadReporter.reportEnterAddTagForNote(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.editor_add_tag)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Guards against the manager having gone, or an index outside the tag
                        // list, while the dialog was open.
                        if (mNoteManager == null || which < 0 || which >= tags.size()) {
                            return;
                        }
                        TagData tag = tags.get(which);
                        // Moves the note to the chosen fold by its id and uuid, then refreshes the
                        // tag label.
                        mNoteManager.updateFoldId(tag.getId(), tag.getUuid());
                        NotePadReporter.reportMoveToFold(getActivity());
                        updateTagView();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateTagView() {
        if (mNoteTag == null || mNoteManager == null || mNoteManager.getRelatedNote() == null) {
            return;
        }
        // The label shows the name of the tag for the note's fold id, or the add-tag text when no
        // tag matches.
        TagData tag = new NotesDataHelper(getActivity()).queryTagById(mNoteManager.getRelatedNote().getFoldId());
        mNoteTag.setText(tag != null ? tag.getTagName(getActivity()) : getString(R.string.editor_add_tag));
    }

    private void updateFavoriteView() {
        if (mNoteManager == null || mFavoriteImage == null) {
            return;
        }
        // The icon and the text show the action the next tap will take: the checked icon goes with
        // the cancel-favourite text.
        boolean favorite = mNoteManager.isFavorite();
        mFavoriteImage.setImageResource(favorite ? R.drawable.ic_notepad_favorite_check
                : R.drawable.ic_notepad_favorite);
        mFavoriteText.setText(favorite ? R.string.ToolBar_NoteDetail_Favorites_cancel
                : R.string.ToolBar_NoteDetail_Favorites_880);
    }

    /** Shows the detail tools (share, favourite, more) or the edit tools, after the mode. */
    private void updateModeViews() {
        if (mToolShare == null || mNoteManager == null) {
            return;
        }
        // Detail mode shows share, favourite and more; edit mode shows the edit tools and the done
        // bar instead.
        boolean detail = mNoteManager.getCurrentMode() == NoteManager.EDITOR_MODE_SHOW_DETAIL;
        int detailVisibility = detail ? View.VISIBLE : View.GONE;
        mToolShare.setVisibility(detailVisibility);
        mToolFavorite.setVisibility(detailVisibility);
        mToolMore.setVisibility(detailVisibility);
        mEditMenuView.setVisibility(detail ? View.GONE : View.VISIBLE);
        mDoneMenuView.setVisibility(detail ? View.GONE : View.VISIBLE);
        // The reminder item is shown only when geo reminders are enabled.
        mEditMenuView.getMenu().findItem(R.id.add_remind).setVisible(RemindUtils.isGeoReminderEnable(getActivity()));
        if (mTvTitle != null) {
            mTvTitle.setText(detail ? R.string.Default_fold_name : R.string.ActionBar_EditNote_EditNote_514);
        }
        if (getActivity() != null) {
            // Rebuilds the options menu so that onPrepareOptionsMenu applies the new mode.
            getActivity().invalidateOptionsMenu();
        }
    }

    // ---- reminders

    private void showReminderTypeDialog() {
        String[] items = {getString(R.string.to_time_remind), getString(R.string.to_place_remind),
                getString(R.string.intelligent_out_remind)};
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.note_reminder)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Reminder r = mNoteManager != null ? mNoteManager.getRelatedReminder() : null;
                        // The setup screen gets a Reminder built from the note's current one, or
                        // an empty one; only its type is set here.
                        r = r != null ? new Reminder(r) : new Reminder();
                        // type 1 time, 2 place, 3 smart
                        r.type = which + 1;
                        NotePadReporter.reportAddReminderType(getActivity(), r.type);
                        startReminderSetup(r);
                    }
                })
                .show();
    }

    /**
     * Type 2 goes to place setup and type 3 to smart setup, while every other type, type 1
     * included, goes to time setup; each has its own request code, which onActivityResult routes
     * to handleReminderResult.
     */
    private void startReminderSetup(Reminder reminder) {
        if (mNoteManager == null || reminder == null) {
            return;
        }
        String action;
        int requestCode;
        switch (reminder.type) {
            case 2:
                action = RemindUtils.ACTION_LOCATION_SETUP;
                requestCode = PLACE_REQUEST;
                break;
            case 3:
                action = RemindUtils.ACTION_REMINDER_SETUP;
                requestCode = INTELLIGENT_REQUEST;
                break;
            default:
                action = RemindUtils.ACTION_TIME_SETUP;
                requestCode = TIME_REQUEST;
                break;
        }
        Intent intent = new Intent(action);
        // Setting the package limits resolution of the setup action to this app.
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra(INTENT_EXTRA_KEY_CURRENT_REMINDER, reminder);
        Reminder lastSaved = mNoteManager.getLastSavedReminder();
        // The last saved reminder is sent only when one exists.
        if (lastSaved != null) {
            intent.putExtra(INTENT_EXTRA_KEY_LAST_SAVED_REMINDER, lastSaved);
        }
        // In detail mode the setup screen saves an updated reminder itself (mode 2); a new one is
        // added here and saved with the note.
        int mode = mNoteManager.getCurrentMode();
        if (mode == NoteManager.EDITOR_MODE_SHOW_DETAIL && mNoteManager.getRelatedReminder() == null) {
            mode = NoteManager.EDITOR_MODE_EDIT;
        }
        intent.putExtra(INTENT_EXTRA_KEY_MODE, mode);
        try {
            // If no screen handles the action, the failure is only logged.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no reminder setup screen for " + action);
        }
    }

    /**
     * Public entry point into the same setup flow used by the reminder type dialog.
     */
    public void requestAddOrUpdateReminder(Reminder reminder) {
        startReminderSetup(reminder);
    }

    public void deleteReminder() {
        if (mNoteManager != null) {
            // Passes no reminder with request type 1, whereas handleReminderResult passes the
            // reminder with 0.
            mNoteManager.handleReminderRequest(null, 1);
        }
    }

    private void handleReminderResult(Intent data) {
        // A result without a reminder extra, or with no manager, is ignored.
        Reminder reminder = data != null ? (Reminder) data.getParcelableExtra(INTENT_EXTRA_KEY_CURRENT_REMINDER) : null;
        if (reminder == null || mNoteManager == null) {
            return;
        }
        // Both flags are read before handleReminderRequest, so they describe the state as it was
        // before the result arrived.
        boolean wasDetail = mNoteManager.getCurrentMode() == NoteManager.EDITOR_MODE_SHOW_DETAIL;
        boolean isNew = mNoteManager.getRelatedReminder() == null;
        mNoteManager.handleReminderRequest(reminder, 0);
        if (wasDetail && isNew) {
            // a reminder added while reading is stored at once
            if (mNoteManager.tryDoSave() == NoteManager.SAVE_NO_ERROR) {
                doSave();
            }
            // endEdit runs even when the save did not succeed.
            mNoteManager.endEdit();
        }
    }

    // ---- calendar

    private SharedPreferences getCalendarPreferences() {
        // Private preferences file that holds the on/off setting under AURO_ADD_CALENDAR and one
        // start time per note id.
        return getActivity().getSharedPreferences(AURO_ADD_CALENDAR, Context.MODE_PRIVATE);
    }

    /** A saved time reminder goes to the calendar once per start time, when the setting is on. */
    private void autoAddToCalendar() {
        Reminder r = mNoteManager.getLastSavedReminder();
        Noteable note = mNoteManager.getRelatedNote();
        // Only a time reminder, type 1, on a stored note qualifies.
        if (r == null || r.type != 1 || note == null || note.getId() <= 0) {
            return;
        }
        SharedPreferences sp = getCalendarPreferences();
        String key = String.valueOf(note.getId());
        // The setting defaults to on; the start time stored for each note blocks a repeat, so
        // saving twice with the same start time opens the calendar only the first time.
        if (!sp.getBoolean(AURO_ADD_CALENDAR, true) || sp.getLong(key, 0) == r.startTime) {
            return;
        }
        Bundle bundle = mNoteManager.getAutoBundle();
        if (bundle != null) {
            // The time is recorded before the calendar starts, so a failed start is not retried on
            // the next save.
            sp.edit().putLong(key, r.startTime).apply();
            startCalendar(bundle, new long[] {r.startTime});
        }
    }

    /**
     * Builds the calendar insert intent from the note bundle; times[0] becomes beginTime and an
     * optional times[1] becomes endTime. Callers pass at least one value.
     */
    private void startCalendar(Bundle bundle, long[] times) {
        if (bundle == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(CALENDAR_ACTION);
        intent.setType(CALENDAR_TYPE);
        intent.putExtras(bundle);
        intent.putExtra("beginTime", times[0]);
        if (times.length > 1) {
            intent.putExtra("endTime", times[1]);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no calendar to add the event");
        }
    }

    // ---- results and lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        switch (requestCode) {
            case REQUESTCODE_ADD_IMAGE:
                // A picked image needs a result of OK and a data uri, and it is inserted through
                // resizeImageAsync.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && mNoteManager != null) {
                    NotesUtils.resizeImageAsync(activity, data.getData(), mHandler, mNoteManager, false);
                }
                break;
            case REQUESTCODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK && mNoteManager != null) {
                    // Camera output goes to the temp file from NotesUtils, so the data of the
                    // result intent is not used.
                    File file = NotesUtils.getTempPictureFile(this);
                    NotesUtils.resizeImageAsync(activity, Uri.fromFile(file), mHandler, mNoteManager, false);
                }
                break;
            case REQUESTCODE_CLICKATTACHMENT:
                // After an attachment has been viewed, the copy made for the gallery is deleted
                // whatever the result code.
                NotesUtils.deleteImageFileInSDcard(activity);
                if (mBacks != null) {
                    mBacks.setQuitPicturePreview();
                }
                break;
            case TIME_REQUEST:
            case PLACE_REQUEST:
            case INTELLIGENT_REQUEST:
                // A cancelled reminder setup changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    handleReminderResult(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The empty detail stores nothing, so after recreation loadNote starts again from the
        // intent.
        if (mNoteManager != null && !mIsEmptyDetail) {
            mNoteManager.saveToBundle(outState);
            // loadNote reads this mode back in preference to the intent's mode.
            outState.putInt(BUNDLE_KEY_STATUS, mNoteManager.getCurrentMode());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mNoteManager != null) {
            mNoteManager.onConfigurationChange(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws IllegalArgumentException when the receiver is not registered;
            // that case is only logged.
            getActivity().unregisterReceiver(mCalendarReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver not registered");
        }
        // Drops queued messages and posts so that none of them runs after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mNoteManager != null) {
            // The manager's bitmaps are recycled and the manager is cleared and set to null, so
            // late callbacks that check it do nothing.
            mNoteManager.recycleBitmap();
            mNoteManager.clear();
            mNoteManager = null;
        }
    }

    // ---- NoteManager events

    @Override
    public void onEditorModeChange(int oldMode, int newMode, int lastFocusedIndex) {
        // The split preview hands editing to the full-screen editor and stays a preview.
        if (oldMode == NoteManager.EDITOR_MODE_SHOW_DETAIL && newMode == NoteManager.EDITOR_MODE_EDIT
                && !(getActivity() instanceof NoteEditor) && mBacks != null) {
            // The host opens the full-screen editor at the focused element, and this pane returns
            // to reading.
            mBacks.openNewEditor(lastFocusedIndex);
            // endEdit is posted so that it runs after this mode-change callback has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNoteManager != null) {
                        mNoteManager.endEdit();
                    }
                }
            });
        }
        // A NullPointerException from setShowDetail is caught and logged, so the mode change still
        // goes on to update the views.
        if (mRichLayout != null && mNoteManager != null) {
            try {
                mRichLayout.setShowDetail(newMode == NoteManager.EDITOR_MODE_SHOW_DETAIL);
            } catch (NullPointerException e) {
                Log.w(TAG, "font style panel not ready");
            }
        }
        if (newMode == NoteManager.EDITOR_MODE_SHOW_DETAIL && mRichLayout != null
                && mRichLayout.findViewById(R.id.pop_layout) != null) {
            // Reading mode hides the font style panel.
            mRichLayout.findViewById(R.id.pop_layout).setVisibility(View.GONE);
        }
        updateModeViews();
    }

    @Override
    public void onNoteConentChange() {
    }

    @Override
    public void onOneImageFinished() {
    }

    /**
     * Once shared attachments are shown, focus is reset for the shared note.
     */
    @Override
    public void onShareAttachmentShowFinished() {
        if (mNoteManager != null) {
            mNoteManager.resetFocusElementForShareIfNeeded();
        }
    }

    /**
     * The checked state of the bullet item shows whether the cursor sits in a bullet list.
     */
    @Override
    public void onBulletStatusChange(boolean isFocusdOnBullet) {
        if (mEditMenuView == null) {
            return;
        }
        MenuItem bullet = mEditMenuView.getMenu().findItem(R.id.menu_bullet);
        if (bullet != null) {
            bullet.setChecked(isFocusdOnBullet);
        }
    }

    /**
     * Copies the image to shared storage and opens it in a gallery; when that returns with
     * REQUESTCODE_CLICKATTACHMENT, the copy is deleted.
     */
    @Override
    public void onAttachmentClickedInDetail(String attachmentPath) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(attachmentPath)) {
            return;
        }
        // the element holds the absolute path, or only the file name for images synced in
        File source = new File(attachmentPath);
        if (!source.exists()) {
            source = new File(NotesUtils.getImageFileDir(activity), source.getName());
        }
        String copy = NotesUtils.copyImageFileToSdCard(activity, source);
        // If no copy could be made, a toast is shown and the gallery is not opened.
        if (copy == null) {
            Toast.makeText(activity, R.string.Toast_EditNote_PictureNotAvailable, Toast.LENGTH_SHORT).show();
            return;
        }
        NotesUtils.viewImagesInGallery(activity, new File(copy), REQUESTCODE_CLICKATTACHMENT);
    }

    @Override
    public void onInsertImageFinishedInBack(final long costTime) {
        // The toast is posted to the main-thread handler, so the thread that calls this does not
        // matter.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.toast_for_share_many_pictures, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // ---- RichEditorToolCallback

    @Override
    public void setRTTextSize(int size) {
        // Each rich text tool call is passed on to the manager and does nothing while no note is
        // loaded.
        if (mNoteManager != null) {
            mNoteManager.setRTTextSize(size);
        }
    }

    @Override
    public <T> void setBulletSpan(Class<T> t) {
        if (mNoteManager != null) {
            mNoteManager.setBulletSpan(t);
        }
    }

    @Override
    public void addTabSpan() {
        if (mNoteManager != null) {
            mNoteManager.addTabSpan();
        }
    }

    @Override
    public void deleteTabSpan() {
        if (mNoteManager != null) {
            mNoteManager.deleteTabSpan();
        }
    }

    @Override
    public void openMenu() {
        // called on every measure pass: only a real change touches the views
        if (!mMenuOpened && mToolBar != null && !mIsEmptyDetail) {
            mMenuOpened = true;
            mToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeMenu() {
        // Closes only on a real change, so repeated calls leave the views alone.
        if (mMenuOpened && mToolBar != null) {
            mMenuOpened = false;
            mToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSpanChange() {
        if (mNoteManager != null) {
            mNoteManager.onSpanChanged();
        }
    }

    /**
     * Confirm dialogs of the editor: delete (type 1), share type (R.array.menu_share_type) and
     * quit (R.string.dialog_notedetail_quit_confirm_message). Buttons go to
     * NotesDialogFragmentClickListener.
     */
    public static class NotesDialogFragment extends DialogFragment {
        private static final String KEY_TYPE = "type";
        private static final String KEY_TITLE_TYPE = "title_type";
        /**
         * Set directly by newInstance; after recreation it is found again through the target
         * fragment in onCreateDialog.
         */
        EditorFragment mFragment;
        int mType;
        int mTitleType;

        public NotesDialogFragment() {
        }

        /**
         * The type and title type go into the arguments so that they survive recreation, and the
         * editor is set as the target fragment.
         */
        static NotesDialogFragment newInstance(EditorFragment fragment, int type, int titleType) {
            NotesDialogFragment dialog = new NotesDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_TYPE, type);
            args.putInt(KEY_TITLE_TYPE, titleType);
            dialog.setArguments(args);
            dialog.setTargetFragment(fragment, 0);
            dialog.mFragment = fragment;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mType = getArguments().getInt(KEY_TYPE);
            mTitleType = getArguments().getInt(KEY_TITLE_TYPE);
            // A recreated dialog has no mFragment until it is taken from the target fragment here.
            if (mFragment == null && getTargetFragment() instanceof EditorFragment) {
                mFragment = (EditorFragment) getTargetFragment();
            }
            NotesDialogFragmentClickListener listener = new NotesDialogFragmentClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            switch (mType) {
                // Type 1 is the delete confirmation; both buttons go to the listener.
                case 1:
                    builder.setTitle(R.string.Dialog_DeleteNote_title)
                            .setPositiveButton(R.string.Dialog_NoteDetail_Delete, listener)
                            .setNegativeButton(R.string.cancel, listener);
                    break;
                case R.array.menu_share_type:
                    String[] all = getResources().getStringArray(R.array.menu_share_type);
                    // Drops the first mTitleType entries: an array of n entries with title type 1
                    // gives n-1 items, starting at the second entry.
                    String[] items = new String[all.length - mTitleType];
                    System.arraycopy(all, mTitleType, items, 0, items.length);
                    builder.setTitle(R.string.Dialog_NoteDetail_ShareTo)
                            .setItems(items, listener)
                            .setNegativeButton(R.string.cancel, null);
                    break;
                default:
                    // Any other type, the quit confirm message among them, shows save and discard
                    // buttons.
                    builder.setMessage(R.string.dialog_notedetail_quit_confirm_message)
                            .setPositiveButton(R.string.dialog_notedetail_savechange, listener)
                            .setNegativeButton(R.string.Dialog_NoteDetail_DiscardChange, listener);
                    break;
            }
            return builder.create();
        }
    }
}
