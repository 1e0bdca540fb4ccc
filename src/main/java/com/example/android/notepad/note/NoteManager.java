/*
 * Keeps one note as an ordered list of NoteElement blocks (text, bullet, attachment and a reminder
 * at index 0), edits that list in response to element events, and keeps the Noteable record, the
 * on-screen views and a host listener in step. A typical edit arrives as an element callback or an
 * image-resize result. It splits, merges or replaces entries in mElementLists and sets
 * mCurrentFocusdElement. Then placeView redraws through the DisplayPolicy and reportConentChange
 * switches to edit mode and marks the note as changed. Saving destroys queued removed elements,
 * writes the list back into the Noteable through the ContentHandler, stores it with
 * NotesDataHelper and links the reminder id. tryDoSave is the separate step that registers
 * reminder additions, changes and deletions with GeoAlarmContract against the mReminder baseline.
 * Text length and image count are tracked incrementally against MAX_TEXT_LENGTH and
 * MAX_IMAGE_COUNT.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.widget.EditText;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.note.NoteElement.Type;
import com.example.android.notepad.print.NotesPrintHelper;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.RTManager;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.RichEditorSelectCallback;
import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.ui.DisplayPolicy;
import com.example.android.notepad.ui.NoteContentView;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the core class of Notepad ,it holds the data ,operate the data and
 * interroperate with view layer. Note: all the operation to this class's
 * correspend data must through this class, invoking the note data's
 * corresponed method directly will get unknown results.
 */
public class NoteManager implements NoteElement.NoteElementEventListener,
        NotesUtils.ResizeImageResultCallback {
    /**
     * Callbacks the manager sends to its host screen. onEditorModeChange receives the previous
     * mode, the new mode and the index of the focused element in the element list, which is -1
     * when nothing is focused.
     */
    public interface NoteManagerEventListener {
        void onEditorModeChange(int oldMode, int newMode, int lastFocusedIndex);

        void onNoteConentChange();
        void onOneImageFinished();
        void onShareAttachmentShowFinished();
        void onBulletStatusChange(boolean isFocusdOnBullet);
        void onAttachmentClickedInDetail(String attachmentPath);

        // image insert finished in background
        void onInsertImageFinishedInBack(long costTime);
    }

    private static final String TAG = "NoteManager";
    /**
     * Fixed name of the cache file that getBitmap writes the share snapshot to, so each share
     * overwrites the file left by the previous one.
     */
    public static final String SHARE_TEMP_PICTURE_NAME = "DADKKWPOGJKA.png";
    /**
     * Bundle keys shared by saveToBundle and restoreFormBundle. Both methods must use the same
     * keys, or a restored screen loses its edits, focus or reminder.
     */
    private static final String SAVEINSTANCE_RESTORE_NOTEABLE_CURRENT = "restore_note_data_current";
    private static final String SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED = "restore_note_data_lastsaved";
    public static final String SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX = "focus_element_index";
    private static final String SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION = "focus_element_selection";
    private static final String SAVEINSTANCE_RESTORE_EDITOR_MODE = "editor_mode";
    private static final String SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE = "note_content_changed";
    private static final String SAVEINSTANCE_RESTORE_NOTE_REMINDER = "current_reminder";
    /**
     * Result codes of tryDoSave. The failure code is only returned when the caller asks for errors
     * to be handled.
     */
    public static final int SAVE_NO_ERROR = 0;
    public static final int SAVE_REMINDER_OPERATION_FAILED = 1;
    /**
     * Editor modes. INVALIDATE is only the starting value, so the first real mode change always
     * notifies the listener. changeNoteEditMode keeps INSERT when EDIT is requested.
     */
    public static final int EDITOR_MODE_INSERT = 0;
    public static final int EDITOR_MODE_EDIT = 1;
    public static final int EDITOR_MODE_SHOW_DETAIL = 2;
    public static final int EDITOR_MODE_INVALIDATE = -1;
    /**
     * Keys of the bundle that getBundle builds from the note text and the time-reminder fields.
     */
    public static final String NOTEPAD_TO_CALENDAR_TITLE = "title";
    public static final String NOTEPAD_TO_CALENDAR_DESCRIPTION = "description";
    public static final String NOTEPAD_TO_CALENDAR_REMINDER_TIME = "reminderTime";
    public static final String NOTEPAD_TO_CALENDAR_REMINDER_TEXT = "reminderText";
    /**
     * Key under which getBundle stores the application package name.
     */
    private static final String NOTEPAD_TO_CALENDAR_PACKAGENAME = "mutators";

    /**
     * Limit on the total text characters counted in mTextCharCount. onConentChange refuses growth
     * past it, and handleShareText cuts shared text to it.
     */
    public static final int MAX_TEXT_LENGTH = 8000;

    /**
     * Running text length of all non-attachment elements. It is rebuilt from the list in the
     * constructor and in restoreFormBundle, and adjusted by onConentChange and onEnterInput in
     * between.
     */
    private int mTextCharCount = 0;
    /**
     * Attachment count checked against MAX_IMAGE_COUNT. onResizeResult increments it before
     * checking and rolls it back on refusal or failure; reportElementDestory decrements it for
     * each removed attachment.
     */
    private int mAttathmentCount = 0;
    /**
     * Also the batch size for shared images: onResizeResultForShare keeps the first ten in this
     * note and stores every further ten as a separate note.
     */
    public static final int MAX_IMAGE_COUNT = 10;
    /**
     * Static, so it is shared by every manager. tryDoSave fills both fields for a baseline
     * reminder of type 1, and getBundle reads them.
     */
    private static String mStartReminder = ""; // the mutators info of reminder
    private static long mStartReminderTime; // the  mutators time of reminder
    private ContentHandler mContentHandler;
    private DisplayPolicy mDisplayPolicy;

    /**
     * The note record. Each save replaces it with the object returned by
     * NotesDataHelper.insertOrUpdateNote.
     */
    private Noteable mData;
    // this is a cache for builded NoteElement
    private List<NoteElement> mElementLists = new ArrayList<NoteElement>();
    /**
     * Elements taken out of mElementLists but not yet destroyed. doDestoryPendingElements destroys
     * them at save time, and only those that are no longer in the list.
     */
    private List<NoteElement> mPendingDestoryElementLists = new ArrayList<NoteElement>();

    private NoteElementFactory mNoteElementFactory = new NoteElementFactory();

    private NoteManagerEventListener mNoteManagerEventListener;
    /**
     * Current editor mode, changed only through changeNoteEditMode.
     */
    private int mCurrentEditMode = EDITOR_MODE_INVALIDATE;

    /**
     * Element that holds the cursor. Structural edits set it before placeView, because placeView
     * refocuses whatever it holds at call time.
     */
    private NoteElement mCurrentFocusdElement;
    private NoteElement mCurrentLastElement;

    /**
     * Unsaved-change flag. reportConentChange sets it, and doSaveOperationIgnoreStorageFull clears
     * it.
     */
    private boolean mIsContentChange = false;
    /**
     * Query highlighted in detail mode. addDisplayColorSpanForQuery returns early when asked for
     * the query already stored here.
     */
    private String mQuery;
    /**
     * Set by initView. setRecommendInfo redraws only once this is true.
     */
    private boolean mViewInit = false;
    /**
     * Copy of the reminder as last registered or loaded. tryDoSave compares it with the reminder
     * now at index 0 to decide whether to add, delete or update, and then refreshes it.
     */
    private Reminder mReminder;
    /**
     * Read once in the constructor. When false, syncElements drops reminder elements and tryDoSave
     * skips all reminder registration for this manager.
     */
    private boolean mIsGeoReminderEnable = false;

    /**
     * Created on first use and shown again on later overflows, so repeated over-limit input reuses
     * one Toast.
     */
    private Toast mMaxLengthToast = null;

    // paths of the temp image files added since the last save, deleted when saving is canceled
    private ArrayList<String> mAddImagePaths = new ArrayList<String>();

    private Context mContext;
    /**
     * Attachment elements built by onResizeResultForShare. They accumulate across calls until
     * every shared image has arrived.
     */
    private List<NoteElement> mShareElementLists = new ArrayList<NoteElement>();
    /**
     * Number of shared images displayed so far. It is reset to zero once it reaches the expected
     * image count.
     */
    private int mImagesShowingNum = 0;

    /**
     * Copied from the append flag of onResizeResult. While true, insertAttachmenIntoElement keeps
     * a text element even when the text before the cursor is empty.
     */
    private boolean mIsNeedDefaultText = false;

    /**
     * Item type value that makes the constructor mark a newly created note as favorite.
     */
    private int ITEM_TYPE_FAVORITE = 4;

    // to record the bitmap for share in order to recycle easyly
    private Bitmap mBitmap = null;
    // when in save/delete operation, can not focus on any controller's views
    // such as , when press the attachment view to preview the attachment , we must
    // confirm the time save/delete be finished first, and then open the activity etc;
    private boolean mIsCurrentFocusNoteElementLocked = false;


    /**
     * Main-thread handler. onBulletCheckedStatusChanges posts the fast save through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /** Runnable used to fast save the note */
    private Runnable mFastSaveRunnable = new Runnable() {

        @Override
        public void run() {
            // Saves without the storage-full check. updateFoldId runs this on a new thread, and
            // bullet toggles in detail mode post it to the main handler.
            doSaveOperationIgnoreStorageFull();
        }

    };
    /** Flags returned by mergeElementIfNeed @{ */
    public static final int FLAG_MERGE_NONE = 0x00000000;
    /**
     * Bit flags that can be combined: merging with both neighbours returns 0x3.
     */
    public static final int FLAG_MERGE_BEFORE = 0x00000001;
    public static final int FLAG_MERGE_AFTER = 0x00000002;
    /** @} */

    private RichEditorSelectCallback mRichEditorSelectCallback;

    /**
     * Sets up the manager for an existing note, or for a new note when note is null. A new note
     * starts as one empty text element written into a fresh Noteable that gets the folder id and,
     * for the favorite item type, the favorite flag. An existing note has its elements loaded from
     * the content handler. The text and image counters are then computed from the resulting list.
     */
    public NoteManager(Noteable note, ContentHandler handler, Context context,
            String query, long foldId, int itemType) {
        mContentHandler = handler;
        mContext = context;
        // maybe origin context is Activity,reduce the memory leak of activity
        if (mContext != null) {
            // Only the application context is kept, so the manager never holds on to a caller's
            // Activity.
            mContext = context.getApplicationContext();
        }
        mDisplayPolicy = generateDispolicy();
        mIsGeoReminderEnable = RemindUtils.isGeoReminderEnable(mContext);

        mQuery = query;
        mData = note;
        if (mData == null) {
            buildEmptyNote();
            syncNoteDataFromCurrentElementList();
            Log.d(TAG, " NoteManager foldId = " + foldId);
            if (mData != null) {
                mData.setFoldId(foldId);
                if (itemType == ITEM_TYPE_FAVORITE) {
                    mData.setFavorite(true);
                }
            }
        } else {
            syncElements();
        }

        // for text limit , get the text count;
        mTextCharCount = getCurrentTextCount();
        mAttathmentCount = getImageNoteElementCount();
    }

    /**
     * Moves the note to another folder and marks it dirty, but only when the folder id actually
     * differs. In detail mode the note is written at once on a new thread. In the edit modes the
     * change is only flagged, and the next save writes it.
     */
    public void updateFoldId(long foldId, String uuid) {
        if (mData == null) {
            Log.w(TAG, "mData is null");
            return;
        }
        if (mData.getFoldId() != foldId) {
            mData.setFoldId(foldId);
            mData.setTagId(uuid);
            mData.setDirty(true);
            // quickly save the new folder id when only showing the note
            if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
                new Thread(mFastSaveRunnable).start();
            } else {
                reportConentChange();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes bypass the counters and focus
     * this manager keeps.
     */
    public List<NoteElement> getmElementLists() {
        return mElementLists;
    }

    /**
     * Sums the title lengths of every element that is not an attachment. Reminder elements are
     * counted too, by their titles.
     */
    private int getCurrentTextCount() {
        int textCount = 0;
        for (NoteElement e : mElementLists) {
            if (e.getType() == NoteElement.Type.Attachment) {
                // do nothing, the count should be text, not attach
                continue;
            }
            textCount += TextUtils.isEmpty(e.getTitle()) ? 0 :
                    e.getTitle().length();
        }
        return textCount;
    }

    private int getTextNoteCount() {
        int count = 0;
        for (NoteElement e : mElementLists) {
            if (e.getType() == NoteElement.Type.Text) {
                count++;
            }
        }
        return count;
    }

    /**
     * Compares the number of Text elements with the list size, so an empty list counts as all
     * text. isAllImageNote works the same way for attachments.
     */
    public boolean isAllTextNote() {
        return getTextNoteCount() == mElementLists.size();
    }

    public boolean isAllImageNote() {
        return getImageNoteElementCount() == mElementLists.size();
    }

    public void initView(NoteContentView view) {
        initView(view, false);
    }

    /**
     * Binds the views and lays out the elements. In detail mode it highlights any pending query
     * once and drops focus unless the search view keeps it; any other mode starts editing.
     */
    public void initView(NoteContentView view, boolean isSearchViewFocus) {
        mViewInit = true;
        mDisplayPolicy.initView(view);
        mDisplayPolicy.setDisplayTime(mData.getLastModifiedTime());
        mDisplayPolicy.setShowInputWhenCreate(mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL);
        placeViewWhenLoading();
        // the query string is only highlighted in the show detail mode
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL && !TextUtils.isEmpty(mQuery)) {
            // mQuery is cleared before the call because addDisplayColorSpanForQuery does nothing
            // when it is asked for the query it already holds.
            String queString = mQuery;
            mQuery = null;
            addDisplayColorSpanForQuery(queString);
        }
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            if (!isSearchViewFocus) {
                mDisplayPolicy.clearFocus();
            }
        } else {
            // beginEdit switches INVALIDATE or detail mode to EDIT and puts focus on the first
            // non-reminder element.
            beginEdit();
        }

    }

    /**
     * Keeps the rendered bitmap so that recycleBitmap can free it later.
     */
    public Bitmap getShareBitmap() {
        mBitmap = mDisplayPolicy.getShareBitmap();
        return mBitmap;
    }

    public void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Rebuilds mElementLists from the content handler's elements for mData, skipping nulls. A
     * reminder element is kept only when geo reminders are enabled: it is then initialised, and a
     * copy of its reminder becomes the mReminder baseline. Otherwise it is removed right after
     * being added. Each element gets this manager as its listener through
     * addDefaultSupportToElement.
     */
    private void syncElements() {
        if (mContentHandler != null) {
            NoteElement[] elements = this.mContentHandler.findElements(mData);
            mElementLists.clear();
            boolean isGeoReminderEnable = mIsGeoReminderEnable;
            if (elements != null) {
            for (NoteElement e : elements) {
                    if (e != null) {
                    mElementLists.add(e);
                        if (e instanceof ReminderNote) {
                            if (isGeoReminderEnable) {
                                ((ReminderNote) e).initReminder(mContext);
                                Reminder r = ((ReminderNote) e).mReminder;
                                // A copy, so later edits to the element's reminder do not move the
                                // baseline that tryDoSave compares against.
                                mReminder = r == null ? null : new Reminder(r);
                            } else {
                                mElementLists.remove(e);
                            }
                        }
                        addDefaultSupportToElement(e);
                    }
                }
            }
        }
    }

    public void setNoteManagerEventListener(NoteManagerEventListener listener) {
        this.mNoteManagerEventListener = listener;
    }

    /**
     * Lays out the whole list again and refocuses the element that was focused when the call
     * started. The elapsed time is logged.
     */
    private void placeView() {
        long begin = System.currentTimeMillis();
        final NoteElement e = mCurrentFocusdElement;
        mDisplayPolicy.placeNoteElement(mElementLists);
        mDisplayPolicy.focusIn(e);
        Log.i(TAG, "Place view usage " + (System.currentTimeMillis() - begin));
    }

    /**
     * Loading variant of placeView. It uses the two-argument placement overload, and refocuses
     * only when not in detail mode, so the detail view opens without a cursor.
     */
    private void placeViewWhenLoading() {
        long begin = System.currentTimeMillis();
        final NoteElement e = mCurrentFocusdElement;
        mDisplayPolicy.placeNoteElement(mElementLists, 15);
        if (mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL) {
            mDisplayPolicy.focusIn(e);
        }
        Log.i(TAG, "usage " + (System.currentTimeMillis() - begin));
    }

    private DisplayPolicy generateDispolicy() {
        return new DisplayPolicy.LinearDisplayImpl();
    }

    /**
     * Queues an element for destruction at the next save, at most once. Every call for an
     * attachment also lowers the image count, freeing a slot for onResizeResult.
     */
    public void reportElementDestory(NoteElement element) {
        if (element != null) {
            if (!mPendingDestoryElementLists.contains(element)) {
                mPendingDestoryElementLists.add(element);
            }
            if (element.getType() == Type.Attachment) {
                mAttathmentCount--;
            }
        }
    }

    /**
     * Toggles bullet status of the focused element. The element is replaced at its position by the
     * one to three elements that convertNoteElementByBulletStatus returns; when it is not found,
     * the entry at index 0 is replaced. A former bullet comes back as a Text element, so it is
     * merged with neighbouring text before the list is redrawn.
     */
    public void openOrCloseBullet() {
        final NoteElement element = mCurrentFocusdElement;
        if (element != null) {
            
            final List<NoteElement> result = convertNoteElementByBulletStatus(element, element.getCurrentSelection());
            int index = indexOfElement(element);
            index = index != -1 ? index : 0;
            if (mElementLists.size() > 0) {
                mElementLists.remove(index);
                element.interceptTextChangeWatcher();
                mElementLists.addAll(index, result);
                /* if current element is Bullet we should check this element need merge*/
                if (Type.Bullet == element.getType()) {
                    // The element at index is the Text element made from the bullet. Merging joins
                    // it with adjacent Text elements so that no two text blocks stay side by side.
                    mergeElementIfNeed(mElementLists.get(index)); 
                }
                placeView();
            }
            reportConentChange();
        }
    }

    private int indexOfElement(NoteElement element) {
        return mElementLists.indexOf(element);
    }

    /**
     * Starts a new note with one empty Text element that holds focus, and writes it into mData at
     * once.
     */
    private void buildEmptyNote() {
        this.mCurrentFocusdElement = createNoteElement(Type.Text, "");
        mElementLists.add(this.mCurrentFocusdElement);
        syncNoteDataFromCurrentElementList();
    }

    private void syncNoteDataFromCurrentElementList() {
        mData = mContentHandler.writeElementsBackToNote(mData, mElementLists);
    }

    /**
     * Handles backspace at the very start of an element. For text, the first backspace only
     * removes a title span when BulletSpanHelper finds one; otherwise the element is merged into
     * the previous one. For an attachment, a cursor before the image removes or merges the
     * element, and a cursor after it deletes the image. A bullet becomes plain text with the same
     * title. Focus is locked while elements are rebuilt so that focus events fired meanwhile are
     * ignored.
     */
    @Override
    public boolean onDeleteInputToStart(NoteElement element) {
        boolean isDeleteSuccess = false;
        if (element != null) {
            switch (element.getType()) {
                case Text:
                    if (!BulletSpanHelper.deleteSpanIfNeed((EditText) element.getContentView())) {
                        lockFocus();
                        isDeleteSuccess = removeElement(element);
                        unLockFocus();
                    }
                    break;
                case Attachment:
                    lockFocus();
                    // Selection start 0 means the cursor sits before the image. Any other position
                    // means after it, and then the image itself is deleted in favour of an empty
                    // text element.
                    if (element.getCurrentSelection()[0] == 0) {
                        removeElement(element);
                    } else {
                        replaceAttachment(element, createNoteElement(Type.Text, ""));
                    }
                    unLockFocus();
                    break;
                case Bullet:
                    // replace the bullet element with a text element
                    final NoteElement e = createNoteElement(Type.Text, element.getTitle());
                    isDeleteSuccess = replaceBullet(element, e);
                    break;
            }
        }
        // Focus and the bullet-status callback run after every branch, because each branch may
        // have moved mCurrentFocusdElement.
        if (mCurrentFocusdElement != null) {
            mDisplayPolicy.focusIn(mCurrentFocusdElement);
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.
                        onBulletStatusChange(mCurrentFocusdElement.getType() == Type.Bullet);
            }
        }
        reportConentChange();
        return isDeleteSuccess;
    }

    /**
     * Handle an enter input: an empty bullet is turned into text, otherwise
     * the content after the index goes into a new bullet element.
     */
    @Override
    public boolean onEnterInput(NoteElement element,Editable s,int index) {
        // An empty bullet is turned back into empty text. subSequence(0, 0) keeps the title's
        // CharSequence type at zero length.
        if (element != null && element.getType() == Type.Bullet && element.isEmptyContent()) {
            final NoteElement e = createNoteElement(Type.Text,
                    element.getTitle().subSequence(0, 0));
            return replaceBullet(element, e);
        }
        int length = s.length();
        CharSequence content = ""; // the content for new Bullet element
        // The new bullet takes the characters after index. For example, with s = "0buy milk"
        // (length 9) and index 4, the content is s.subSequence(5, 9) = "milk". When index equals
        // the length, the content stays empty.
        if (index < length) {
            content = s.subSequence(index+1, length);
        }
        // Bullet contents start with a leading "0" character; insertAttachmenIntoElement likewise
        // keeps the first character of a bullet's content.
        final NoteElement e = createNoteElement(Type.Bullet,
                new SpannableStringBuilder(content).insert(0,"0"));
        int elementIndex = indexOfElement(element);
        // When the element is not in the list, the bullet goes in at index 1, right after whatever
        // is first.
        if (elementIndex < 0) {
            elementIndex = 0;
        }
        mElementLists.add(elementIndex + 1, e);
        placeView();
        /* Should update text count as this is new bullet element */
        mTextCharCount += content.length();
        // The new bullet becomes the focused element only if the display policy accepts focus on
        // it.
        if (mDisplayPolicy.focusIn(e)) {
            mCurrentFocusdElement = e;
        }
        return true;
    }

    /**
     * convert the element to bullet element or text element by the Bullet status. 
     * @param element the focusd element.
     * @param selection the selection of the new text and bullet element focus on, 
     * the array length must be 2 or invalidate.
     * @return the new elements insted of the origin elements.
     */
    private List<NoteElement> convertNoteElementByBulletStatus(NoteElement element, int[] selection) {
        List<NoteElement> elementList = new ArrayList<NoteElement>();
        if (element == null) {
            mCurrentFocusdElement = createNoteElement(Type.Text, "");
            elementList.add(mCurrentFocusdElement);
        } else {
            // check the selection status,maybe did not right
            if (checkSelection(selection)) {
                return elementList;
            }
            final Type originType = element.getType();
            final int[] enterPosition = new int[2];
            /* handle the position of Bullet element's enter position and text element */
            SpannableStringBuilder text = new SpannableStringBuilder();
            // For text and bullets the selected range is first deleted from the title in place.
            // enterPosition[0] becomes the line break before the cursor (-1 at the start or when
            // there is none), and enterPosition[1] the line break at or after it (-1 when none).
            if (originType == Type.Text || originType == Type.Bullet) {
                CharSequence s = element.getTitle();
                NotesUtils.checkAndLegalizeSelectionRange(selection, s);
                if (s instanceof SpannableStringBuilder) {
                    text = (SpannableStringBuilder) s;
                    text.delete(selection[0], selection[1]);
                    enterPosition[0] = selection[0] > 0 ? 
                            text.toString().lastIndexOf('\n',selection[0] - 1) : -1;
                    enterPosition[1] = text.toString().indexOf('\n',selection[0]);
                }
            }
            // An attachment gets a new empty bullet placed before it when the cursor is at 0, and
            // after it otherwise. The bullet takes focus.
            switch (originType) {
                case Attachment:
                    final NoteElement ea = createNoteElement(Type.Bullet,
                            "0");
                    mCurrentFocusdElement = ea;
                    if (selection[0] == selection[1] && selection[0] == 0) {
                        elementList.add(ea);
                        elementList.add(element);
                        break;
                    }
                    elementList.add(element);
                    elementList.add(ea);
                    break;
                // A bullet becomes a Text element with the same title, cursor at the end.
                case Bullet:
                    // do not need to modify the spans ,just convert the element type
                    CharSequence content = element.getTitle();
                    NoteElement eb = createNoteElement(Type.Text, content);
                    mCurrentFocusdElement = eb;
                    mCurrentFocusdElement.setCurrentSelection(content.length(), content.length());
                    elementList.add(eb);
                    break;
                // Splits text around the cursor's line. For example, "ab\ncd\nef" with selection
                // [4,4] gives break positions 2 and 5. The original element keeps "ab", a new
                // bullet gets "0cd", and a new Text element gets "ef".
                case Text:
                    /* handle the origin text's content, maybe need cut */
                    if (enterPosition[0] != -1) {
                        element.setContent(text.subSequence(0, enterPosition[0]));
                        element.setCurrentSelection(enterPosition[0], enterPosition[0]);
                        elementList.add(element);
                    }
                    // The line runs from just after the previous break, or 0, up to the next
                    // break, or the end of the text.
                    final int start = enterPosition[0] == -1 ? 0 : enterPosition[0] + 1;
                    final int end = enterPosition[1] == -1 ? text.length() : enterPosition[1];
                    // Level information for the line is recorded before tab spans are stripped
                    // from the bullet copy, so that checkLevels can apply it to the trailing text.
                    final SparseIntArray levelArray = new SparseIntArray();
                    TabSpanHelper.getCheckLevelMap(text, start, end, levelArray);
                    final SpannableStringBuilder newContent = new SpannableStringBuilder(
                            text.subSequence(start, end));
                    TabSpanHelper.removeSpans(newContent, TabSpan.class);
                    CharSequence content1 = newContent.insert(0,"0");
                    final NoteElement e = createNoteElement(Type.Bullet, content1);
                    e.setCurrentSelection(content1.length(), content1.length());
                    mCurrentFocusdElement = e;
                    elementList.add(e);
                   
                    if (enterPosition[1] != -1) {
                        content1 = text.subSequence(enterPosition[1] + 1, text.length());
                        NoteElement et = createNoteElement(Type.Text, content1);
                        elementList.add(et);
                        TabSpanHelper.checkLevels((SpannableStringBuilder) et.getContent(), levelArray);
                        levelArray.clear();
                        TabSpanHelper.checkTabSpan((SpannableStringBuilder) et.getContent(), 0);
                    }
                    break;
            }
        }
        return elementList;
    }

    /**
     * Returns true when the selection is unusable, meaning null, not of length 2, or with start
     * after end.
     */
    private boolean checkSelection(int[] selection) {
        return selection == null || selection.length != 2
                || selection[0] > selection[1];
    }

    /**
     * add one image element into the text element,this will generate two
     * elements either by the selection.
     * 
     * @param attachment
     *            the new attachment element
     * @param element
     *            the text element
     * @param selection
     * @return two elements or three elements
     */
    private List<NoteElement> insertAttachmenIntoElement(NoteElement element, 
            int[] selection, NoteElement attachment) {
        if (attachment == null || attachment.getType() != Type.Attachment) {
            throw new IllegalArgumentException("insertAttachmenIntoElement "
                    + " attachment is wrong ");
        }
        List<NoteElement> elementList = new ArrayList<NoteElement>();
        if (element == null) {
            mCurrentFocusdElement = attachment;
            elementList.add(attachment);
            return elementList;
        }
        if (selection == null || selection.length != 2
                || selection[0] > selection[1]) {
            return elementList;
        }
        mCurrentFocusdElement = attachment; // set the new current focus
        // Selection (1, 1) on an attachment places the cursor after the image;
        // onDeleteInputToStart reads a non-zero start this way.
        attachment.setCurrentSelection(1, 1);
        Type originType = element.getType();
        switch (originType) {
            case Bullet:
            case Text:
                // do the cut operation,then get three new elements
                CharSequence s = element.getTitle();
                NotesUtils.checkAndLegalizeSelectionRange(selection, s);
                CharSequence prefix = s.subSequence(0, selection[0]);
                CharSequence suffix = s.subSequence(selection[1], s.length());
                // With nothing before the cursor, and no default text wanted, a text element is
                // dropped entirely. A bullet is kept, reduced to the first character of its
                // content.
                if (prefix.length() == 0 && !mIsNeedDefaultText) {
                    if (originType == Type.Bullet) {
                        /** delete the BulletSpan @{ */
                        element.setContent(element.getContent().subSequence(0, 1).toString());
                        /** delete the BulletSpan @} */
                        elementList.add(element);
                    }
                } else {
                    // The prefix comes from getTitle, while the first character of the bullet's
                    // content is put back in front of it.
                    if (originType == Type.Bullet) {
                        prefix = element.getContent().subSequence(0, 1).toString() + prefix;
                    }
                    element.setContent(prefix);
                    element.setCurrentSelection(selection[0], selection[0]);
                    elementList.add(element);
                }
                elementList.add(attachment);
                // One leading line break of the suffix is dropped. For example, "hello\nworld"
                // split at 5 gives "hello", the image and "world".
                if (suffix.length() != 0) {
                    if (suffix.charAt(0) == '\n') {
                        suffix = suffix.subSequence(1, suffix.length());
                    }
                    NoteElement newELement = createNoteElement(Type.Text,
                            suffix);
                    elementList.add(newELement);
                }
                break;
            // When the target is itself an attachment, the new image goes before it when the
            // cursor is at 0, and after it otherwise.
            case Attachment:
                if (selection[0] == 0) {
                    elementList.add(attachment);
                    elementList.add(element);
                    break;
                }
                elementList.add(element);
                elementList.add(attachment);
                break;
            default:
                break;
        }
        return elementList;
    }

    /**
     * Makes sure the attachment has a Text or Bullet element on both sides, inserting an empty
     * Text element where one is missing. At the end of the list the filler holds "\n". Focus moves
     * to the last filler inserted. For example, a lone image becomes ["", image, "\n"].
     */
    private void checkAttachmentBorder(List<NoteElement> elementList,
            NoteElement attachment) {
        // make sure the attachment has a text or bullet element on both sides
        int index = elementList.indexOf(attachment);
        if (index == -1 || index > elementList.size() - 1) {
            return;
        }
        if (index == 0) {
            NoteElement newElement = createNoteElement(Type.Text, "");
            elementList.add(0, newElement);
            mCurrentFocusdElement = newElement;
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        } else if (Type.Text == elementList.get(index - 1).getType()
                || Type.Bullet == elementList.get(index - 1).getType()) {
            // do nothing ;
        } else {
            NoteElement newElement = createNoteElement(Type.Text, "");
            elementList.add(index, newElement);
            mCurrentFocusdElement = newElement;
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        }

        // The index is looked up again because a filler inserted before the attachment shifts it
        // by one.
        index = elementList.indexOf(attachment);
        if (index == elementList.size() - 1) {
            NoteElement newElement = createNoteElement(Type.Text, "\n");
            elementList.add(newElement);
            mCurrentFocusdElement = newElement;
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        } else {
            NoteElement next = elementList.get(index + 1);
            if (Type.Text == next.getType() || Type.Bullet == next.getType()) {
                return;
            } else {
                NoteElement newElement = createNoteElement(Type.Text, "");
                elementList.add(index + 1, newElement);
                mCurrentFocusdElement = newElement;
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            }
        }
    }

    /**
     * we replace the origin attachment with the new text element,then
     * merge with the possible text.as the origin attachment could be
     * * begin or end, so we assure after replace and merge,the
     * attachment at least 1 text is around or bullet is around,for example:
     * before attachment,insert a enter or delete a word. or after attachment
     * ,add a string something like that.
     * @param old the orgin attachment element  
     * @param replaceTo the new text element
     */
    private void replaceAttachment(NoteElement old ,NoteElement replaceTo) {
        int index = indexOfElement(old);
        if (index == -1 || replaceTo == null) {
            return;
        }
        if (index == 0 && index == mElementLists.size() - 1) {
            mElementLists.add(replaceTo);
            mCurrentFocusdElement = replaceTo;
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        } else if (index == 0) {
            mCurrentFocusdElement = mElementLists.get(index + 1);
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        } else if (index == mElementLists.size() - 1) {
            /* if old is the last element and it is attachment we should handle it */
            mCurrentFocusdElement = mElementLists.get(index - 1);
            mCurrentFocusdElement.setCurrentSelection(mCurrentFocusdElement.getContent().length(),
                    mCurrentFocusdElement.getContent().length());
        } else {
            NoteElement before = mElementLists.get(index - 1);
            NoteElement after = mElementLists.get(index + 1);
            int select = before.getContent().length();
            if (before.getType() == Type.Text &&
                    after.getType() == Type.Text) { //merge the text element.
                CharSequence beforeContent = before.getContent();
                CharSequence afterContent = after.getContent();
                before.interceptTextChangeWatcher();
                if (beforeContent instanceof SpannableStringBuilder) {
                    // The watcher is held off around the in-place append, and the tab span end at
                    // the join point is checked.
                    beforeContent = ((SpannableStringBuilder) beforeContent).
                            append('\n').append(afterContent);
                    // check wrong tabSpan end position between before and after element
                    TabSpanHelper.checkTabSpanEnd((SpannableStringBuilder) beforeContent, select);
                } else {
                    beforeContent = beforeContent.toString() + afterContent.toString();
                }
                before.setContent(beforeContent);
                before.holdTextChangeWatcher();
                mElementLists.remove(after);
                mCurrentFocusdElement = before;
            }
            mCurrentFocusdElement.setCurrentSelection(select, select);
        }
        mElementLists.remove(old);
        reportElementDestory(old);
        placeView();
    }
    
    /**
     * @param old
     * @param replaceTo
     * @return if replace success return true, else false.
     */
    private boolean replaceBullet(NoteElement old ,NoteElement replaceTo) {
        int index = indexOfElement(old);
        if (index == -1 || replaceTo == null) {
            return false;
        }
        mElementLists.set(index, replaceTo);
        reportElementDestory(old);
        old.interceptTextChangeWatcher();
        mCurrentFocusdElement = replaceTo;
        int flag = mergeElementIfNeed(replaceTo);
        // The selection is read before placeView and applied again after it.
        int[] selection = mCurrentFocusdElement.getCurrentSelection();
        final int start = selection[0];
        final int end = selection[1];
        placeView();
        if ((flag & FLAG_MERGE_BEFORE) == 0) {
            mCurrentFocusdElement.setCurrentSelection(0, 0);
        } else {
            mCurrentFocusdElement.setCurrentSelection(start, end);
        }
        return true;
    }
    
    /**
     * Merges a Text element with the following Text element, then with the preceding one, and
     * returns which merges took place. The offset from the first merge is passed into the second.
     * For example, "ab", focused "cd", "ef": the first merge returns 2, the second returns 2 + 1 +
     * 2 = 5, and the cursor lands after "cd" in "ab\ncd\nef". Non-text or unlisted elements return
     * FLAG_MERGE_NONE and are left unchanged.
     */
    private int mergeElementIfNeed(NoteElement element) {
        int index = indexOfElement(element);
        int select = 0;
        int flag = FLAG_MERGE_NONE;
        if (index == -1 || Type.Text != element.getType()) {
            return flag;
        }
        if (index < mElementLists.size() - 1 
                && Type.Text == mElementLists.get(index + 1).getType()) { //merge the text element.
            select = mergeElementIfNeed(element, mElementLists.get(index + 1), select);
            flag |= FLAG_MERGE_AFTER;
        }
        if (index > 0 
                && Type.Text == mElementLists.get(index - 1).getType()) { //merge the text element.
            select = mergeElementIfNeed(mElementLists.get(index - 1), element, select);
            flag |= FLAG_MERGE_BEFORE;
        }
        mCurrentFocusdElement.setCurrentSelection(select, select);
        return flag;
    }
    
    /**
     * Appends "\n" and after's content to before, removes after from the list and moves focus to
     * before. The return value is the new cursor offset: the old length of before when after was
     * not focused, or that length + 1 + oldSelect when it was, which keeps the cursor at its spot
     * inside the old after text. A pair that is not two Text elements returns 0 and is left
     * unchanged.
     */
    private int mergeElementIfNeed(NoteElement before ,NoteElement after, int oldSelect) {
        if (before == null || after == null) {
            return 0;
        }
        if (Type.Text == before.getType() && Type.Text == after.getType()) { //merge the text element.
            CharSequence beforeContent = before.getContent();
            CharSequence afterContent = after.getContent();
            final int oldBeforeLength = beforeContent.length();
            Log.i(TAG, "mergeElementIfNeed" + " before.getType() = " + before.getType()
                    + "   after.getType() = " + after.getType());
            int select = beforeContent.length();
            String tempString = "\n";
            before.interceptTextChangeWatcher();
            if (beforeContent instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) beforeContent).append(tempString)
                        .append(afterContent);
                // check wrong tabSpan end position between before and after element
                TabSpanHelper.checkTabSpanEnd((SpannableStringBuilder) beforeContent, select);
                TabSpanHelper.checkTabSpan((SpannableStringBuilder) beforeContent, select);
            } else {
                beforeContent = beforeContent.toString() + tempString + afterContent.toString();
            }
            before.setContent(beforeContent);
            before.holdTextChangeWatcher();
            mElementLists.remove(after);
            if (mCurrentFocusdElement == after) {
                mCurrentFocusdElement = before;
                return oldBeforeLength + tempString.length() + oldSelect;
            }
            mCurrentFocusdElement = before;
            return oldBeforeLength;

        }
        return 0;
    }

    /**
     * Remove the element or merge it into the previous one.
     * return false when backspace on the first element.
     */
    private boolean removeElement(NoteElement element) {
        int index = indexOfElement(element);
        if (index <= 0) {
            return false;
        }
        NoteElement previous = mElementLists.get(index - 1);
        // The previous element's cursor goes to its end first, so the saved selection marks the
        // join point where the removed text begins.
        previous.moveSelectionToEnd();
        switch (element.getType()) {
            case Text:
                int[] selection = previous.getCurrentSelection();
                switch (previous.getType()) {
                    case Text:
                    case Bullet:
                        // append the content to the previous element
                        if (previous.getContentView() instanceof EditText) {
                            ((EditText) previous.getContentView()).getText()
                                    .append(element.getContent());
                        } else {
                            previous.setContent(previous.getContent().toString()
                                    + element.getContent());
                        }
                        previous.setCurrentSelection(selection[0], selection[1]);
                        mElementLists.remove(index);
                        reportElementDestory(element);
                        break;
                    case Attachment:
                        // if current is empty deleted it also
                        if (element.isAbsoluteEmptyContent()) {
                            mElementLists.remove(element);
                            reportElementDestory(element);
                        }
                        previous.setCurrentSelection(selection[0], selection[1]);
                        break;
                }
                break;
            case Attachment:
                // Backspace before an image removes an empty Text element in front of it, and the
                // cursor goes to the start of the image.
                if (previous.getType() == Type.Text
                        && previous.isAbsoluteEmptyContent()) {
                    mElementLists.remove(previous);
                    reportElementDestory(previous);
                    previous = element;
                    element.setCurrentSelection(0, 0);
                    mCurrentFocusdElement = element;
                }
                break;
        }
        if (mCurrentFocusdElement == element) {
            NoteElement nextFocus = previous;
            if (mDisplayPolicy.focusIn(nextFocus)) {
                mCurrentFocusdElement = nextFocus;
            }
        }
        placeView();
        mDisplayPolicy.focusIn(mCurrentFocusdElement);
        return true;
    }



    /**
     * add behaviour to support this manager's operation.
     */
    private void addDefaultSupportToElement(NoteElement e) {
        if (e == null || e.getType() == Type.Reminder) {
            return;
        }
        e.moveSelectionToEnd();
        e.setNoteElementEventListener(this);
    }

    @Override
    public void onResizeResultForShare(byte[] data, int[] originSize, Handler handler, 
            boolean isNeedHide, int imageCount, boolean isShowInOneNote) {
        Log.i(TAG, "onResizeResultForShare");
        if (mCurrentFocusdElement == null || mContext == null || mContentHandler == null) {
            return;
        }
        if (data == null || data.length == 0 || originSize == null || originSize.length != 2
                || handler == null) {
            return;
        }
        // The prefix is created once per note, so that every image of the note shares it;
        // checkUpdate later rewrites image paths by this prefix.
        CharSequence prefix = mData.getAttachmentPrefix();
        if (TextUtils.isEmpty(prefix)) {
            prefix = NotesUtils.getUniqueAttachmentPrefix();
            mData.setAttachmentPrefix(prefix);
        }
        final String content = NotesUtils.copyBytesToCache(mContext, data,
                NotesUtils.constructImageFileName(prefix, originSize[0], originSize[1]));
        if (!isNeedHide) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showShareElements(content, isShowInOneNote, imageCount);
                }

            });
        }
        mShareElementLists.add(createNoteElement(Type.Attachment, content));
        // when all shared images are ready, the images beyond the first
        // MAX_IMAGE_COUNT are split into sublists, each saved as a new note
        if (imageCount > MAX_IMAGE_COUNT
                && mShareElementLists.size() == imageCount) {
            long start = System.currentTimeMillis();
            // Number of extra batches minus one. For example, 25 images give (25 - 11) / 10 = 1,
            // so i runs 1..2 over images 10-19 and 20-24, titled as share number 2 and 3. With 20
            // images the result is 0, and only one batch is made.
            int num = (mShareElementLists.size() - MAX_IMAGE_COUNT - 1) / MAX_IMAGE_COUNT;
            List<NoteElement> NewNoteList = new ArrayList<NoteElement>();
            for (int i = 1; i <= num + 1; i++) {
                List<NoteElement> sublist = mShareElementLists.subList(i
                        * MAX_IMAGE_COUNT, (i + 1)
                        * MAX_IMAGE_COUNT > mShareElementLists.size() ? mShareElementLists
                        .size()
                        : (i + 1) * MAX_IMAGE_COUNT);
                NewNoteList.clear();
                NewNoteList.add(createNoteElement(Type.Text, mContext.getResources()
                        .getString(R.string.from_my_share_many, i + 1)));
                NewNoteList.addAll(sublist);
                // insert or update the note into database
                Noteable note = mContentHandler.writeElementsBackToNote(null, NewNoteList);
                note.setFoldId(mData.getFoldId());
                new NotesDataHelper(mContext).insertOrUpdateNote(note);
                NewNoteList.clear(); // clear for reused
            }
            long end = System.currentTimeMillis();
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.onInsertImageFinishedInBack(end - start);
            }
        }
    }
    /**
     * 
     * @param content The path where the image is located
     * @param isShowInOneNote Whether to share the image content inside a note
     * @param imageCount If it is displayed in a note, record how many images to be displayed
     */
    private void showShareElements(String content, boolean isShowInOneNote, int imageCount) {
        Log.i(TAG, "showShareElements");
        if (mContext == null) {
            return;
        }
        if (mElementLists == null || mElementLists.size() < 1) {
            return;
        }
        // if the first text element is empty, set the share title and hint for it
        if (mElementLists.get(0).getType() == Type.Text
                && TextUtils.isEmpty(mElementLists.get(0).getContent())) {
            NoteElement element = mElementLists.get(0);
            // A single-note share gets the one-note title. Otherwise this note is numbered 1,
            // matching the extra notes numbered from 2 by onResizeResultForShare.
            mElementLists.get(0).setContent(
                    isShowInOneNote ? mContext.getResources().getString(R.string.from_my_share_one)
                            : mContext.getResources().getString(R.string.from_my_share_many, 1));
            NoteTextView noteTextView = (NoteTextView) element.getView(mContext);
            noteTextView
                    .setHint(mContext.getResources().getString(R.string.from_my_share_title_hint));
            noteTextView.setHintTextColor(mContext.getResources().getColor(R.color.share_hint_text_color));
            mCurrentFocusdElement = element; // as the show image element will set to current focus not depend on the add orders, change the current focus manually for the title hint text
            mCurrentFocusdElement.moveSelectionToEnd();
            // The added title is counted through onConentChange so that mTextCharCount stays in
            // step with the text.
            onConentChange(element, element.getContent().toString().length());
        }
        addAttachmentElementAndDisplay(content);

        if (mCurrentFocusdElement != null) {
            mCurrentFocusdElement.moveSelectionToEnd();
        }

        mImagesShowingNum += 1;
        if (mImagesShowingNum == imageCount && mNoteManagerEventListener != null) {
            mImagesShowingNum = 0;
            mElementLists.get(0).requestFocus();
            mCurrentFocusdElement = mElementLists.get(0);
            mNoteManagerEventListener.onShareAttachmentShowFinished();
        }
    }

    @Override
    public void onResizeResult(byte[] data, int[] originSize, boolean append) {
        if (mCurrentFocusdElement == null) {
            return;
        }
        if (data == null || data.length == 0 || originSize == null
                || originSize.length != 2) {
            return;
        }
        mIsNeedDefaultText = append;
        if (++mAttathmentCount > MAX_IMAGE_COUNT) {
            mAttathmentCount--;
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.Toast_EditNote_ImageMaximum),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        CharSequence prefix = mData.getAttachmentPrefix();
        if (TextUtils.isEmpty(prefix)) {
            prefix = NotesUtils.getUniqueAttachmentPrefix();
            mData.setAttachmentPrefix(prefix);
        }
        final String content = NotesUtils.copyBytesToCache(mContext, data,
                NotesUtils.constructImageFileName(prefix, originSize[0],
                        originSize[1]));
        // nothing was written (storage full or I/O error): no attachment
        if (content == null) {
            mAttathmentCount--;
            Toast.makeText(mContext, R.string.Dialog_NoteDetail_InsertImage_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The new file path is remembered so that doCancelSave can delete it if the edit is
        // dropped.
        mAddImagePaths.add(content);
        Log.i(TAG, "origin image size : w," + originSize[0] + " h,"
                + originSize[1]);

        addAttachmentElementAndDisplay(content);
        // when the default hint text is added with one image, keep the focus on the hint text
        if (mIsNeedDefaultText && mNoteManagerEventListener != null) {
            mIsNeedDefaultText = false;
            mNoteManagerEventListener.onOneImageFinished();
            mCurrentFocusdElement.moveSelectionToEnd();
        } else {
            mCurrentFocusdElement.requestFocus();
        }
    }

    /**
     * Replaces the focused element with its split around the new image and pads the image with
     * text on both sides. It then releases the focus lock, marks the change and redraws. It does
     * nothing when the focused element is not in the list.
     */
    private void addAttachmentElementAndDisplay(String content) {
        Log.i(TAG, "addAttachmentElementAndDisplay");
        NoteElement element = mCurrentFocusdElement;
        int index = indexOfElement(element);
        if (index >= 0) {
            mElementLists.remove(index);
            NoteElement attachment = createNoteElement(Type.Attachment,
                    content);
            mElementLists.addAll(index,
                    insertAttachmenIntoElement(element,
                            element.getCurrentSelection(), attachment));
            checkAttachmentBorder(mElementLists, attachment);
            unLockFocus();
            reportConentChange();
            mDisplayPolicy.placeNoteElement(mElementLists);
        }
    }

    @Override
    public void onFocusGain(NoteElement element, Context context) {
        if (isFocusLocked()) {
            Log.i(TAG, "foucs in element: " + element
                    + ", while focus locked");
            return;
        }
        if (indexOfElement(element) == -1) {
            Log.e(TAG, "The element " + element + " has not been attached to this manager, but gain the foucs!");
            if (!mElementLists.isEmpty()) {
                mElementLists.get(0).requestFocus();
            }
            return;
        }
        mCurrentFocusdElement = element;
        if (mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onBulletStatusChange(mCurrentFocusdElement.getType() == Type.Bullet ? true : false);
        }
        beginEdit();
        Log.i(TAG, "beginEdit end ");
    }

    /**
     * Refuses to save, with a toast, when storage is full.
     */
    public void doSaveOperation() {
        if (NotesUtils.isStorageFull(mContext)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.Toast_EditNote_FullStorage_344),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        doSaveOperationIgnoreStorageFull();
    }
    /**
     * Returns null when a reminder of any type other than 1 is set.
     */
    public Bundle getAutoBundle() {
        Log.d(TAG, "getAutoBundle->");
        // only notes without a reminder or with a time reminder give a bundle
        if (mReminder != null && mReminder.type != 1) {
            return null;
        }
        return getBundle();
    }
     /** notepad to calendar: build the bundle of the note's title, text and reminder */
    public Bundle getBundle() {
        Log.d(TAG, "getBundle->");
        Bundle bundle = new Bundle();
        if (mContentHandler == null) {
            return null;
        }
        String note = mContentHandler.getTxt(mElementLists);
        if (note == null) {
            Log.w(TAG, "getBundle : note is null");
            return null;
        }
        int enterIndex = checkEnterIndex(note);
        String title = note.substring(0, enterIndex);
        /**Get out the title with the content*/
        try {
            if ("".equals(title)) {
                String note2 = note.substring(enterIndex + 1);
                enterIndex = checkEnterIndex(note2);
                title = note2.substring(0, enterIndex);
            }
        } catch (StringIndexOutOfBoundsException sIOFBE) {
            Log.d(TAG, "get the Title of NotePad is fail !! exception ::" + sIOFBE);
            return null;
        }
        bundle.putString(NOTEPAD_TO_CALENDAR_TITLE, title);
        bundle.putCharSequence(NOTEPAD_TO_CALENDAR_DESCRIPTION, note);
        bundle.putString(NOTEPAD_TO_CALENDAR_PACKAGENAME, mContext.getPackageName());
        bundle.putLong(NOTEPAD_TO_CALENDAR_REMINDER_TIME, mStartReminderTime);
        bundle.putString(NOTEPAD_TO_CALENDAR_REMINDER_TEXT, mStartReminder);
        return bundle;
    }

    /**
     * Returns the index of the first line break, or the length when there is none, capped at 150.
     */
    private static int checkEnterIndex(String noteTitle) {
        int enterIndex = noteTitle.indexOf("\n");
        if (enterIndex == -1) {
            enterIndex = noteTitle.length();
        }
        //Limit the length of title
        if (enterIndex > 150) {
            enterIndex = 150;
        }
        return enterIndex;
    }

    /**
     * Order of a save: forget the temp image paths, since they now belong to the note and cancel
     * must not delete them; destroy removed elements; write the list into mData; clear the change
     * flag; fill an empty title from the reminder type; store the note; link the reminder id. The
     * title check reads the related-reminder id already stored on mData, and the new id is only
     * set by the final call. An empty id is passed when there is no reminder.
     */
    private void doSaveOperationIgnoreStorageFull() {
        mAddImagePaths.clear();

        doDestoryPendingElements();
        syncNoteDataFromCurrentElementList();
        mIsContentChange = false;
        // operate reminder
        Reminder reminder = getRelatedReminder();
        if (reminder != null && TextUtils.isEmpty(mData.getTitle()) && !TextUtils.isEmpty(mData.getRelatedReminder())) {
            /*reminder type to tilte*/
            mData.setTitle(reminderTitle(reminder.type));
        }
        
        if (mData != null && !TextUtils.isEmpty(mData.getRelatedReminder())) {
            mData.setNeedRminder(true);
        }
        mData = new NotesDataHelper(mContext).insertOrUpdateNote(mData);
        Log.i(TAG, "r == null" + (reminder != null ? reminder.uuid : null) );
        fastOperateReminderNote(reminder == null ? "" : reminder.uuid);
    }
    /**
     * Delete the temp image files added since the last save.
     */
    public void doCancelSave() {
        if (mAddImagePaths.size() <= 0) {
            return;
        }
        Iterator<String> pathIterator = mAddImagePaths.iterator();
        while (pathIterator.hasNext()) {
            String path = pathIterator.next();
            File file = new File(path);
            boolean deteted = file.delete();
            if (!deteted) {
                Log.w(path, path + " delete fail.");
            }
        }
        mAddImagePaths.clear();
    }
/**
 * the default note title for the reminder type
 * @param type
 * @return
 */
    private String  reminderTitle(int type) {
        String remindTitle = "";
        switch (type) {
            case 1:
                remindTitle = mContext.getResources().getString(R.string.title_time_remidner);
                break;
            case 2:
                remindTitle = mContext.getResources().getString(R.string.notpad_postion_remind_title);
                break;
            case 3:
                remindTitle = mContext.getResources().getString(R.string.notepad_smart_remind_title);
                break;
             default:
                 break;
        }
        return remindTitle;
    }
    /**
     * Destroys queued elements that did not come back into the list, then empties the queue.
     */
    private void doDestoryPendingElements() {
        if (mPendingDestoryElementLists == null) {
            return;
        }
        for (NoteElement e : mPendingDestoryElementLists) {
            if (e != null) {
                if (!mElementLists.contains(e)) {
                    e.onDestory();
                }
            }
        }
        mPendingDestoryElementLists.clear();
    }

    public void doDeleteOperation() {
        new NotesDataHelper(mContext).deleteNotes(mData);
    }
    /** write the share bitmap to a temp file and return its content uri */
    public Uri getBitmap(Context context) {
        if(context == null){
            Log.w(TAG, "context is null.");
            return null;
        }
        recycleBitmap();
        FileOutputStream mFileOutPutStream = null;
        Bitmap bitmap = getShareBitmap();
        File file = new File(context.getExternalCacheDir(), SHARE_TEMP_PICTURE_NAME);
        try {
            mFileOutPutStream = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
                        mFileOutPutStream);
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "getBitmap " + e.getMessage());
        } catch (Exception exception) {
            Log.w(TAG, "getBitmap " + exception.getMessage());
        }

        if (mFileOutPutStream != null) {
            try {
                mFileOutPutStream.flush();
                mFileOutPutStream.close();
            } catch (IOException e) {
                Log.w(TAG, "getBitmap " + e.getMessage());
            }
        }
        recycleBitmap();
        if (file.exists()) {
            return FileProvider.getUriForFile(context, "com.example.android.notepad.files", file);
        }
        return null;
    }

    /**
     * The reminder's info text, when there is a reminder, becomes the first line of the plain
     * text.
     */
    public String getTxt() {
        String resultString = mContentHandler.getTxt(mElementLists);
        if (mReminder != null) {
            resultString = mReminder.getReminderInfo(mContext) + "\n" + resultString;
        }
        return resultString;
    }

    public ArrayList<Uri> getPhotosUri() {
        return mContentHandler.getPhotosUri(mElementLists);
    }

    /**
     * EDIT requested while in INSERT keeps INSERT, because both count as editing. On a real
     * change, the listener gets the old mode, the new mode and the focus index, the reminder view
     * refreshes, and auto links are turned off when leaving detail mode or on when entering it.
     */
    public void changeNoteEditMode(int mode) {
        if (mode == EDITOR_MODE_EDIT
                && mCurrentEditMode == EDITOR_MODE_INSERT) {
            Log.i(TAG, "changeNoteEditMode --> mode has no changed");
            return;
        }

        if (mode != mCurrentEditMode) {
            Log.i(TAG, "changeNoteEditMode --> the mode has changed");
            int old = mCurrentEditMode;
            mCurrentEditMode = mode;
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.onEditorModeChange(old, mCurrentEditMode,
                        mElementLists.indexOf(mCurrentFocusdElement));
            }
            notifyReminderChange();
            if (mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL) {
                stopAutoLinks();
                mQuery = null;
                addDisplayColorSpanForQuery(mQuery);
            } else {
                beginAutoLinks();
            }
        }
    }

    /**
     * Switches to detail mode and drops both the focus and the last-element reference.
     */
    public void endEdit() {
        changeNoteEditMode(EDITOR_MODE_SHOW_DETAIL);
        if (mElementLists != null && mContext != null && mElementLists.size() > 0) {
            mCurrentLastElement = mElementLists.get(mElementLists.size() - 1);
            Log.i(TAG, "Now note edit is ended, the bottom of currently last element is = "
                    + mCurrentLastElement.getView(mContext).getBottom());
        }
        mCurrentFocusdElement = null;
        mCurrentLastElement = null;
        mDisplayPolicy.clearFocus();
    }

    /**
     * Switches to EDIT, or keeps INSERT. With no focus yet, it picks the first element, or the
     * second when the first is the reminder.
     */
    public void beginEdit() {
        Log.i(TAG, "beginEdit()!");
        changeNoteEditMode(EDITOR_MODE_EDIT);
        if (mCurrentFocusdElement == null) {
            int elementCount = mElementLists.size();
            if (elementCount > 0 && mElementLists.get(0).getType() != NoteElement.Type.Reminder) {
                // we should focus on the first element if null
                mCurrentFocusdElement = mElementLists.get(0);
            } else if (elementCount > 1 && mElementLists.get(0).getType() == NoteElement.Type.Reminder) {
                mCurrentFocusdElement = mElementLists.get(1);
            }
        }
        mDisplayPolicy.focusIn(mCurrentFocusdElement);
        if (mElementLists != null && mContext != null && mElementLists.size() > 0) {
            mCurrentLastElement = mElementLists.get(mElementLists.size() - 1);
            Log.i(TAG, "Now note edit is begining, the bottom of currently last element is = "
                    + mCurrentLastElement.getView(mContext).getBottom());
        }
    }

    public int getCurrentMode() {
        return mCurrentEditMode;
    }

    /**
     * Whether the note data is empty , return true is empty data , others
     * return false
     */
    public boolean isEmpty() {
        boolean empty = false;
        if (mElementLists != null && mElementLists.size() > 0) {
            for (NoteElement e : mElementLists) {
                empty = e.isEmptyContent();
                if (empty) {
                    continue;
                } else {
                    break;
                }
            }
        }
        return empty;
    }

    public boolean isContentChange() {
        return mIsContentChange;
    }
    /**
     * Writes the favorite flag to the database at once, outside the normal save.
     */
    public void favoriteNote(boolean favorite) {
        mData.setFavorite(favorite);
        new NotesDataHelper(mContext).favoriteNote(mData);
    }
    public void addOriginAutoLinks() {
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            beginAutoLinks();
        }
    }

    private void beginAutoLinks() {
        for (NoteElement e : mElementLists) {
            e.setAutoLink(true);
        }
    }

    private void stopAutoLinks() {
        for (NoteElement e : mElementLists) {
            e.setAutoLink(false);
        }
    }

    public boolean isFavorite() {
        return mData != null ? mData.isFavorite() : false;
    }

    @Override
    public int onConentChange(NoteElement element, int changedSize) {
        Log.w(TAG, "oncontent change count: " + mTextCharCount + " changedSize: " + changedSize);
        mTextCharCount += changedSize;
        Log.d(TAG, "mTextCharCount" + " " + mTextCharCount);
        if (mTextCharCount > MAX_TEXT_LENGTH && changedSize > 0) {
            mTextCharCount -= changedSize; // prevent this change
            if (mMaxLengthToast == null) {
                mMaxLengthToast = Toast.makeText(mContext, mContext.getString(
                        R.string.Toast_EditNote_ContentMaximum), Toast.LENGTH_SHORT);
            }
            mMaxLengthToast.show();
            return MAX_TEXT_LENGTH - mTextCharCount;
        }
        // An element that changes while nothing is focused becomes the focused element, with the
        // cursor at its end.
        if (mCurrentFocusdElement == null) {
            mCurrentFocusdElement = element;
            mDisplayPolicy.focusIn(mCurrentFocusdElement);
            element.moveSelectionToEnd();
        }
        reportConentChange();
        if (element.getType() == Type.Attachment) {
            return MAX_TEXT_LENGTH + 1; // let the onTextChange filter this.
        }
        return changedSize;
    }

    /**
     * Any content change forces edit mode, which keeps INSERT, before setting the change flag and
     * telling the listener.
     */
    private void reportConentChange() {
        changeNoteEditMode(EDITOR_MODE_EDIT);
        this.mIsContentChange = true;
        if (mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onNoteConentChange();
        }
    }

    @Override
    public boolean onTextInputToAttachment(NoteElement element, CharSequence text) {
        Log.i(TAG, "onTextInputToAttachment");
        if (element == null || element.getType() != Type.Attachment) {
            return false;
        }
        int index = indexOfElement(element);
        index = index == -1 ? 0 : index;
        // a single enter input gives an empty text element
        text = text == null ? "" : (TextUtils.equals(text, "\n") ? "" : text);
        Log.i(TAG, "onTextInputToAttachment  createNoteElement(Type.Text, text)");
        NoteElement newElement = createNoteElement(Type.Text, text);
        mCurrentFocusdElement = newElement;
        if (element.getCurrentSelection()[0] == 0) {
            mElementLists.add(index, newElement);
        } else {
            mElementLists.add(index + 1, newElement);
        }
        index = mElementLists.indexOf(newElement);
        int select = 0;
        if (index < mElementLists.size() - 1
                && Type.Text == mElementLists.get(index + 1).getType()) {
            select = mergeElementIfNeed(newElement, mElementLists.get(index + 1), select);
        }
        if (index > 0
                && Type.Text == mElementLists.get(index - 1).getType()) {
            select = mergeElementIfNeed(mElementLists.get(index - 1), newElement, select);
        }
        mCurrentFocusdElement.setCurrentSelection(select, select);
        placeView();
        return true;
    }
    
    /**
     * Every element made here gets a null content replaced by "" and this manager attached as its
     * listener.
     */
    private NoteElement createNoteElement(Type type, CharSequence content) {
        NoteElement newElement = mNoteElementFactory.getNoteElement(type,
                content == null ? "" : content);
        addDefaultSupportToElement(newElement);
        return newElement;
    }

    /**
     * Add color for query string highLight
     */
    public void addDisplayColorSpanForQuery(String query) {
        // Returns early when the query has not changed, so no spans are rebuilt.
        if (TextUtils.equals(mQuery, query)) {
            return;
        }
        mQuery = query;
        for (NoteElement e : mElementLists) {
            e.addSpanForSpecifiedQuery(query);
        }
    }

    public final int getImageNoteElementCount() {
        int count = 0;
        for (NoteElement e : mElementLists) {
            if (e.getType() == Type.Attachment) {
                count += 1;
            }
        }
        return count;
    }

    public Noteable getRelatedNote() {
        return mData;
    }

    /**
     * While the currentFocusNoteElement is locked, the onFocusGain event
     * is ignored.
     * 
     * @{
     */
    public void lockFocus() {
        mIsCurrentFocusNoteElementLocked = true;
    }

    public void unLockFocus() {
        mIsCurrentFocusNoteElementLocked = false;
    }
    /** @}*/
    public boolean isFocusLocked() {
        return mIsCurrentFocusNoteElementLocked;
    }
    /**
     * the note data, current, not saved last time.
     */
    public Noteable getEditedNoSaveDataTranscient() {
        return mContentHandler.writeElementsBackToNote(mData, mElementLists);
    }

    /**
     * Stores the edited note, the last saved note, the mode, the change flag and the focus
     * position. The reminder is stored only when geo reminders are enabled.
     */
    public void saveToBundle(Bundle saveTo) {
        if (saveTo == null) {
            return;
        }
        saveTo.putParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_CURRENT,
                getEditedNoSaveDataTranscient());
        saveTo.putParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED, mData);
        saveTo.putInt(SAVEINSTANCE_RESTORE_EDITOR_MODE, mCurrentEditMode);
        saveTo.putBoolean(SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE,
                mIsContentChange);
        if (mCurrentFocusdElement != null) {
            saveTo.putInt(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX,
                    indexOfElement(mCurrentFocusdElement));
            saveTo.putIntArray(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION,
                    mCurrentFocusdElement.getCurrentSelection());
        }

        if (mIsGeoReminderEnable) {
            Reminder r = getRelatedReminder();
            if (r != null) {
                saveTo.putParcelable(SAVEINSTANCE_RESTORE_NOTE_REMINDER, r);
            }
        }
    }

    /**
     * Refresh the displayed modified time and notify the reminder note to
     * update its view.
     */
    public void updateModifiedTime() {
        mDisplayPolicy.setDisplayTime(mData.getLastModifiedTime());
        notifyReminderChange();

    }

    /**
     * call this to inform reminder to update
     */
    public void notifyReminderChange() {
        // A non-null reminder means index 0 holds a ReminderNote, so the cast is covered.
        Reminder r = getRelatedReminder();
        if (r != null) {
            // This time reminder'text is calculated on realtime
            ReminderNote reminderNote = (ReminderNote) mElementLists
                    .get(0);
            reminderNote.notifyReminderChange();
        }
    }

    /**
     * Rebuilds the elements from the edited note carrying the saved note's reminder id, then sets
     * mData back to the last saved note, so that saving and emptiness checks compare against
     * stored data. The reminder element is then reset or re-added, the focus restored with its
     * selection clamped to the text, and both counters recomputed.
     */
    public void restoreFormBundle(Bundle saved) {
        if (saved != null) {
            Noteable note = saved.getParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_CURRENT);
            if (note != null) {
                mData = note;
                note = saved.getParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED);
                if (note != null) {
                    mData.setRelatedReminder(note.getRelatedReminder());
                }
                syncElements();
                mData = note;
                mIsContentChange = saved.getBoolean(SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE);
                if (mIsGeoReminderEnable) {
                    Reminder reminder = saved.getParcelable(SAVEINSTANCE_RESTORE_NOTE_REMINDER);
                    Reminder old = getRelatedReminder();
                    if (old != null) {
                        ReminderNote reminderNote = (ReminderNote) mElementLists.get(0);
                        reminderNote.setReminder(reminder);
                    } else if (reminder != null) {
                        ReminderNote reminderNote = new ReminderNote(reminder);
                        mElementLists.add(0, reminderNote);
                    }
                }
                int index = saved.getInt(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX, -1);
                if (index != -1 && index < mElementLists.size()) {
                    mCurrentFocusdElement = mElementLists.get(index);
                    int[] selection = saved
                            .getIntArray(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION);
                    if (selection != null && selection.length == 2) {
                        NotesUtils.checkAndLegalizeSelectionRange(selection,
                                mCurrentFocusdElement.getTitle());
                        mCurrentFocusdElement.setCurrentSelection(selection[0], selection[1]);
                    }
                }
                mTextCharCount = getCurrentTextCount();
                mAttathmentCount = getImageNoteElementCount();
            }
        }
    }

    /**
     * Focus is restored only for an index inside the list; -1 or an out-of-range index is ignored.
     */
    public void restoreFocus(int focusElementIndex) {
        if (focusElementIndex != -1 && focusElementIndex < mElementLists.size()) {
            mCurrentFocusdElement = mElementLists.get(focusElementIndex);
            mCurrentFocusdElement.requestFocus();
        }
    }

    /**
     * When the stored note's attachment prefix changed, update the
     * attachment paths of the elements and take the stored note.
     */
    public void checkUpdate(long id) {
        if (this.mData != null && this.mData.getId() == id) {
            Noteable note =
                    new NotesDataHelper(mContext).querySepecifiedNote(id);
            if (note != null && !TextUtils.isEmpty(this.mData.getAttachmentPrefix())
                    && !TextUtils.equals(note.getAttachmentPrefix(), this.mData.getAttachmentPrefix())) {
                Log.d(TAG, "update from changed content: old prefex "
                        + this.mData.getAttachmentPrefix() + " new: " + note.getAttachmentPrefix());
                for (NoteElement e : mElementLists) {
                    if (e != null && e.getType() == Type.Attachment) {
                        String content = e.getContent().toString();
                        e.setContent(content.replace(this.mData.getAttachmentPrefix(),
                                note.getAttachmentPrefix()));
                    }
                }
                this.mData = note;
            }
        }
    }

    /**
     * when do orientation change, refresh attachment views.
     */
    public void onConfigurationChange(Context context) {
        // The new application context is kept, and attachment views are told about the orientation
        // change.
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        for (NoteElement e : mElementLists) {
            if (e.getType() == Type.Attachment) {
                e.onOrientationChange(mContext);
            }
        }
    }

    @Override
    public boolean onBulletCheckedStatusChanges(NoteElement element,boolean checked) {
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            if (indexOfElement(element) == -1) {
                Log.w(TAG, "Bullet status changed ,while the bulelt is not attached to "
                                + "this Notemanager");
                return true;
            }
            if (mData != null) {
                mHandler.removeCallbacks(mFastSaveRunnable);
                mHandler.postDelayed(mFastSaveRunnable, 0);
            }
        } else {
            onConentChange(element, 0);
        }
        return true;
    }

    public boolean isBulletElementFocusd() {
        return mCurrentFocusdElement != null
                && mCurrentFocusdElement.getType() == Type.Bullet;
    }

    /**
     * A reminder is recognised only as a ReminderNote at index 0.
     */
    public Reminder getRelatedReminder() {
        if (mElementLists == null || mElementLists.size() == 0) {
            return null;
        }
        if (mElementLists.get(0) instanceof ReminderNote) {
            return ((ReminderNote) mElementLists.get(0)).getReminder();
        }
        return null;
    }

    /**
     * add reminder resquest to the current noteManager
     * 
     * @param reminder
     *            . the source request reminder
     * @param requestType
     *            . the request type of remiders request, 0 adds or updates,
     *            1 deletes.
     */
    public void handleReminderRequest(Reminder reminder, int requestType) {
        // Request type 0 adds a reminder or updates the existing one, 1 deletes it, and any other
        // value is ignored.
        switch (requestType) {
            case 0:
                if (getRelatedReminder() == null) {
                    addReminder(reminder);
                } else {
                    updateReminder(reminder);
                }
                break;
            case 1:
                deleteReminder();
                break;
            default:
                break;
        }
    }

    /**
     * Inserts a copy of the reminder at index 0. It does nothing when a reminder is already
     * present.
     */
    public void addReminder(Reminder source) {
        if (getRelatedReminder() != null) { // reminder is not null ,we can not add new reminder,
                                             // just ignore it
            return;
        }
        if (source != null) {
            Reminder reminder = new Reminder(source);
            ReminderNote reminderNote = new ReminderNote(
                    reminder);
            mElementLists.add(0, reminderNote);
            placeView();
            reportConentChange();
        }
    }

    /**
     * The element gets a copy marked as updated, so that tryDoSave sends an update. In detail mode
     * the flag is cleared on that same copy and the baseline set to match, so no update is sent
     * and no content change is reported.
     */
    public void updateReminder(Reminder source) {
        if (getRelatedReminder() == null) {
            return; // there is no related remdinder ,update nothing
        }
        if (source != null) {
            Log.i(TAG, "update remidner source : " + source);
            Reminder reminder = new Reminder(source);
            ReminderNote reminderNote = (ReminderNote) mElementLists.get(0);
            reminder.isUpdated = true;
            reminderNote.setReminder(reminder);
            if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
                reminder.isUpdated = false;
                mReminder = new Reminder(reminder);
                
            } else {
                reportConentChange();
            }
        }
    }

    public void deleteReminder() {
        Reminder r = getRelatedReminder();
        if (r != null) {
            mElementLists.remove(0);
            placeView();
            reportConentChange();
        }
    }

    @Override
    public boolean onReminderStatusChange() {
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            doSaveOperationIgnoreStorageFull();
        }
        return false;
    }

    public void setShowingReminderHeadersEnable(boolean enable) {
        Reminder r = getRelatedReminder();
        if (r != null) {
            if (enable) {
                Reminder.triggered(mContext, r);
            } else {
                Reminder.disTriggered(mContext, r);
            }
        }
    }

    /**
     * A non-empty string is stored on the reminder without a redraw. An empty one clears the
     * stored string and redraws once the view is initialised.
     */
    public void setRecommendInfo(String stringExtra) {
        if (!TextUtils.isEmpty(stringExtra)) {
            Reminder r = getRelatedReminder();
            if (r != null) {
                r.costTimeString = stringExtra;
            }
        } else {
            Reminder r = getRelatedReminder();
            if (r != null && !TextUtils.isEmpty(r.costTimeString)) {
                r.costTimeString = "";
                if (mViewInit) {
                    placeView();
                }
            }
        }
    }

    /**
     * this method can do fast reminder operation
     * 
     * @param uuid
     *            the uuid of the related reminder
     */
    public void fastOperateReminderNote(String uuid) {
        // Records the reminder id on the note. The reminder operation is sent only for a note
        // already stored, meaning one with a positive id.
        if (mData == null) {
            return;
        }
        NotesDataHelper helper = new NotesDataHelper(mContext);
        mData.setRelatedReminder(uuid);
        if (mData.getId() > 0) {
            helper.fastOperateReminder(mData);
        }

    }

    /**
     * whether the last saved note data is empty.
     */
    public boolean isLastSaveEmptyNow() {
        return mContentHandler.isNoteEmpty(mData);
    }
    /**
     * call this method when you try to do save operation ,it will not do real
     * save operation ,just try to save the reminder and check can save or not.
     */
    public int tryDoSave() {
        return tryDoSave(true);
    }

    public int tryDoSave(boolean handle) {
        return tryDoSave(mContext, this, null, null, handle);
    }

    /**
     * @param context
     * @param manager
     * @param old
     *            the old reminder, used when manager is null.
     * @param newRe
     *            the new reminder, used when manager is null.
     */
    public static final int tryDoSave(Context context, NoteManager manager, Reminder old, Reminder newRe,
            boolean handleErr) {
        if (context == null) {
            return SAVE_NO_ERROR;
        }
        final Context userContext = NotesUtils.createContextForUser(context);
        boolean nonnullManager = manager != null ? true : false;
        boolean enable = nonnullManager ? manager.mIsGeoReminderEnable : true;
        if (enable) {
            Reminder oldR = nonnullManager ? manager.mReminder : old;
            Reminder newR = nonnullManager ? manager.getRelatedReminder() : newRe;
            boolean result = false;
            if (oldR == null && newR != null) {
                result = GeoAlarmContract.addReminder(userContext, newR);
                if (result) {
                    newR.isUpdated = false;
                }
                if (result && nonnullManager) {
                    manager.mReminder = new Reminder(newR);
                }
            } else if (oldR != null && newR == null) {
                GeoAlarmContract.deleteReminder(userContext, oldR.uuid);
                result = true;
                if (nonnullManager) {
                    manager.mReminder = null;
                }
            } else if (oldR != null && newR != null) { // both avaliable
                if (oldR.type != newR.type) {
                    result = GeoAlarmContract.addReminder(userContext, newR);
                    newR.isUpdated = false;
                    if (result) {
                        GeoAlarmContract.deleteReminder(userContext, oldR.uuid);
                    }
                    if (result && nonnullManager) {
                        manager.mReminder = new Reminder(newR);
                    }
                } else if (newR.isUpdated) {
                    newR.uuid = oldR.uuid;
                    result = GeoAlarmContract.updateReminder(userContext, newR);
                    if (result) {
                        newR.isUpdated = false;
                    }
                    if (result && nonnullManager) {
                        manager.mReminder = new Reminder(newR);
                    }
                } else {
                    result = true;
                }
            } else if (oldR == null && newR == null) {
                result = true;
            }
            if (!result && handleErr) {
                return SAVE_REMINDER_OPERATION_FAILED;
            }
        }
        /*
         * Note: gather information for time remidner this is a good place of
         * getting current notemanager's reminde info
         */
        if (manager != null && 
                manager.mReminder != null && 
                manager.mReminder.type == 1) {
            mStartReminderTime = manager.mReminder.startTime;
            String s = DateUtils.formatDateTime(userContext, mStartReminderTime, DateUtils.FORMAT_SHOW_TIME);
            mStartReminder = String.format(userContext.getResources().getString(R.string.time_place_info), s);

        }
        return SAVE_NO_ERROR;
    }

    /**
     * Only types 1 and 3 can be overdue: the start time has passed and Reminder.isExpired is
     * false.
     */
    public boolean checkRemindIsOverdue() {
        Log.i(TAG, "checkRemindIsOverdue");
        Reminder reminder = getRelatedReminder();
        if (reminder != null && (reminder.type == 1 || reminder.type == 3)) {
            boolean startTimeOverdue = reminder.startTime < System.currentTimeMillis();
            /*
             * return true if the start time is earlier than the current time
             * and the reminder is not expired
             */
            return startTimeOverdue && !Reminder.isExpired(mContext, reminder);
        }
        return false;
    }

    /**
     * Persists the remind flag only when a baseline reminder exists.
     */
    public void setReminderIsNeedToRemind(Context context, boolean isNeedToRemind) {
        Log.i(TAG, "setReminderIsNeedToRemind --> isNeedToRemind = " + isNeedToRemind);
        if (context == null || mData == null
                || mReminder == null) {
            return;
        }
        mData.setNeedRminder(isNeedToRemind);
        new NotesDataHelper(context).updateNeedReminder(mData);
    }

    /**
     * Reminder elements are skipped. An empty list returns true, while a list holding only
     * reminders returns false.
     */
    public boolean isEmptyWithoutReminder() {
        if (mElementLists == null || mElementLists.size() < 1) {
            return true;
        }
        boolean isEmpty = false;
        Iterator<NoteElement> elIterator = mElementLists.iterator();
        while (elIterator.hasNext()) {
            final NoteElement el = elIterator.next();
            if (el.getType() == Type.Reminder) {
                continue;
            }
            isEmpty = el.isEmptyContent();
            if (!isEmpty) {
                break;
            }
        }
        return isEmpty;
    }
    
    /**
     * this can NOT call during clear method invoked
     * @return a clone of the last saved reminder
     */
    public Reminder getLastSavedReminder() {
        return mReminder != null ? new Reminder(mReminder) : null;
    }

    /**
     * Prints from the views laid out by the display policy.
     */
    public void doPrintOperation(Context context) {
        NotesPrintHelper helper = NotesPrintHelper.getInstance();
        helper.printDocumentByDisplay(context, "notepad print", null, mDisplayPolicy);
    }

    /**
     * reset all the objects to Null and for gc
     */
    public void clear() {
        mAddImagePaths.clear();
        mDisplayPolicy.clearFocus();
        mPendingDestoryElementLists.clear();
        mPendingDestoryElementLists = null;
        mElementLists.clear();
        mDisplayPolicy = null;
        if (mCurrentFocusdElement != null) {
            mCurrentFocusdElement = null;
        }
    }

    /**
     * Whether the note have attachment
     * @return true if the note has attachments, else false
     */
    public boolean isHasAttachment() {
        // Reads the stored note's flag, not the current element list.
        return this.mData != null ? this.mData.isHasAttachment() : false;
    }

    @Override
    public boolean onAttachmentClicked(NoteElement e) {
        if (e == null) {
            Log.w(TAG, "onAttachmentClicked : the attachment element is null");
            return false;
        }
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL && mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onAttachmentClickedInDetail(e.getContent().toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean onSpanChanged() {
        Log.i(TAG, "onSpanChanged" + " mRichEditorSelectCallback");
        if (mRichEditorSelectCallback == null) {
            return false;
        }
        if (mCurrentFocusdElement == null) {
            mRichEditorSelectCallback.setTabEnableAll(false);
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
            return true;
        }
        if (Type.Text != mCurrentFocusdElement.getType()
                && Type.Bullet != mCurrentFocusdElement.getType()) {
            mRichEditorSelectCallback.setTabEnableAll(false);
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
            return true;
        }
        if (Type.Bullet == mCurrentFocusdElement.getType()) {
            mRichEditorSelectCallback.setTabEnableAll(false);
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
            int index = RelativeSizeSpanHelper.getTextSize(
                     (EditText) mCurrentFocusdElement.getContentView());
            mRichEditorSelectCallback.setFontSizeIndex(index);
            return true;
        }
        boolean[] tabEnabled = TabSpanHelper.getTabEnabled((EditText) mCurrentFocusdElement
                .getContentView());
        Class<? extends TitleSpan> titleClass = BulletSpanHelper.getBulletSpan((EditText) mCurrentFocusdElement
                .getContentView());
        int index = RelativeSizeSpanHelper.getTextSize(
                (EditText) mCurrentFocusdElement.getContentView());
        
        if (tabEnabled.length == 2) {
            mRichEditorSelectCallback.setTabEnable(true, tabEnabled[0]);
            mRichEditorSelectCallback.setTabEnable(false, tabEnabled[1]);
        }
        if (titleClass == null) {
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
        } else {
            mRichEditorSelectCallback.setFontStyleSelected(titleClass, true);
        }
        mRichEditorSelectCallback.setFontSizeIndex(index);
        return true;
    }
    
    public Noteable getmData() {
        return mData;
    }
    
    /**
     * An empty focused text element gets the share-title hint and requests focus.
     */
    public void addDefaultElement(Context context) {
        if (context == null) {
            return;
        }
        if (mElementLists == null || mCurrentFocusdElement == null) {
            return;
        }
        int index = indexOfElement(mCurrentFocusdElement);
        if (index >= 0
                && mCurrentFocusdElement.getType() == NoteElement.Type.Text
                && TextUtils.isEmpty(mCurrentFocusdElement.getContent())) {
            NoteTextView view = (NoteTextView) mCurrentFocusdElement.getView(context);
            view.setHint(context.getResources().getString(
                    R.string.from_my_share_title_hint));
            view.setHintTextColor(context.getResources().getColor(R.color.share_hint_text_color));
            mCurrentFocusdElement.requestFocus();
        }
    }
    
    /**
     * Shared text longer than MAX_TEXT_LENGTH is cut with a toast, appended as a new Text element
     * at the end and counted through onConentChange. Focus then goes back to the first element.
     */
    public void handleShareText(String shareText) {
        Log.i(TAG, " handleShareText");
        if (mElementLists == null || mCurrentFocusdElement == null) {
            return;
        }
        // shared text longer than the limit is cut
        if (shareText.length() > MAX_TEXT_LENGTH) {
            shareText = shareText.substring(0, MAX_TEXT_LENGTH);
            Toast.makeText(mContext, mContext.getString(
                    R.string.Toast_EditNote_ContentMaximum), Toast.LENGTH_SHORT).show();
        }
        mCurrentFocusdElement.moveSelectionToEnd();
        NoteElement element = createNoteElement(Type.Text, shareText);
        mElementLists.add(element);
        mCurrentFocusdElement = element;
        mDisplayPolicy.placeNoteElement(mElementLists);
        onConentChange(element, shareText.length());
        reportConentChange();
        mElementLists.get(0).requestFocus();
        
    }
    /**
     * When the first element is text, focus is reset to it, because the empty text elements added
     * around shared images can leave focus elsewhere.
     */
    public void resetFocusElementForShareIfNeeded() {
        if (mElementLists == null || mElementLists.size() == 0) {
            return;
        }
        if (mCurrentFocusdElement == null) {
            return;
        }
        // as some elements maybe with empty string's text element added,we can
        // ensure the right focusd element not false
        if (mElementLists.get(0).getType() == Type.Text
                && mElementLists.indexOf(mCurrentFocusdElement) != 0) {
            mCurrentFocusdElement = mElementLists.get(0);
        }
    }
    /*set the RichText size*/
    public void setRTTextSize(int index) {
        if (mCurrentFocusdElement == null || 
                (Type.Text != mCurrentFocusdElement.getType() 
                && Type.Bullet != mCurrentFocusdElement.getType())
                || !(mCurrentFocusdElement.getContentView() instanceof EditText)) {
            reportConentChange();
            return;
        }
        RTManager.setRTTextSize((EditText) mCurrentFocusdElement.getContentView(), index);
        if (mCurrentFocusdElement instanceof Bullet) {
            ((Bullet) mCurrentFocusdElement).onTextSizeChange(index);
        }
        refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
        onSpanChanged();
        reportConentChange();
    }
    /*set the RichText title*/
    public <T>void setBulletSpan(Class<T> T) {
        if (mCurrentFocusdElement == null 
                || (Type.Text != mCurrentFocusdElement.getType() 
                && Type.Bullet != mCurrentFocusdElement.getType())
                || !(mCurrentFocusdElement.getContentView() instanceof EditText)) {
            reportConentChange();
            return;
        }
        EditText edit = (EditText) mCurrentFocusdElement.getContentView();
        if (Type.Bullet == mCurrentFocusdElement.getType() && edit.getText().length() == 0) {
            // an empty bullet is turned into text before setting the span
            openOrCloseBullet();
        }
        RTManager.setBulletSpan(T, (EditText) mCurrentFocusdElement.getContentView());
        refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
        if (Type.Bullet == mCurrentFocusdElement.getType() && edit.getText().length() != 0) {
            // a non-empty bullet is turned into text after setting the span
            openOrCloseBullet();
        }
        onSpanChanged();
        reportConentChange();
    }
    /*set the RichText start offset*/
    public void addTabSpan() {
        if (mCurrentFocusdElement == null 
                || Type.Text != mCurrentFocusdElement.getType()
                || !(mCurrentFocusdElement.getContentView() instanceof EditText)) {
            reportConentChange();
            return;
        }
        RTManager.addTabSpan((EditText) mCurrentFocusdElement.getContentView());
        refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
        onSpanChanged();
        reportConentChange();
        
    }
    /*set the RichText end offset*/
    public void deleteTabSpan() {
        if (mCurrentFocusdElement == null 
                || Type.Text != mCurrentFocusdElement.getType()
                || !(mCurrentFocusdElement.getContentView() instanceof EditText)) {
            reportConentChange();
            return;
        }
        RTManager.deleteTabSpan((EditText) mCurrentFocusdElement.getContentView());
        refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
        onSpanChanged();
        reportConentChange();
        
    }
    /*refresh the line space for the view*/
    private void refreshLineSpace(EditText editText) {
        RTUtils.refreshLineSpace(editText);
    }
    public void setRichEditorSelectCallback(
            RichEditorSelectCallback richEditorSelectCallback) {
        mRichEditorSelectCallback = richEditorSelectCallback;
    }
    
    /**
     * Delegates to the display policy's initDisplay; the policy is null after clear.
     */
    public void setDispalyPolicy() {
        mDisplayPolicy.initDisplay();
    }
}
