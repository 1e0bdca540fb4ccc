/*
 * Lets the user create, recolour and delete note tags. A cursor loader reads the tag view in
 * descending user_order, and onLoadFinished rebuilds three shared lists: tags, tag names and used
 * colours. It then binds a fresh TagsEditAdapter. A header row for a new tag appears when the
 * activity is opened in new-tag mode or from the add menu item; its confirm button inserts the tag
 * on a background task and refreshes those lists. A long press or the delete item switches to
 * delete mode, where taps toggle ids in mSelectIds and confirming deletes the chosen tags and
 * restarts the loader. Mode, selection and the unfinished header survive recreation through the
 * saved-instance bundle.
 */
package com.example.android.notepad.edittags;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.MathUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.ui.AsyncDialog;
import com.example.android.notepad.util.ActionBarUtils;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts both as the loader callback for the tag cursor and as the single click listener for the
 * header controls and the colour-popup swatches; onClick tells them apart by view id.
 */
public class TagsEditActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, Constants, View.OnClickListener {

    public static final String TAG = "TagsEditActivity";
    /**
     * Values of the EDIT_TAGS_TYPE intent extra; NEW_TAGS makes initView add the new-tag header,
     * and a missing extra is read as EDIT_TAGS.
     */
    public static final int EDIT_TAGS = 1;
    public static final int NEW_TAGS = 2;
    public static final String EDIT_TAGS_TYPE = "edit_tags_type";

    /**
     * Result codes that the background step of insertNewTagAndCheck returns and onPostExecute
     * turns into a header reset or a toast.
     */
    private static final int INSERT_TAG_NAME_EXIST_ERROR = 0;
    private static final int INSERT_TAG_COLOR_EXIST_ERROR = 1;
    private static final int INSERT_TAG_NO_ERROR = 2;
    private static final int INSERT_TAG_FAILED_ERROR = 3;
    /**
     * Means "no colour chosen": a new tag still carrying it is refused, and tags with it are left
     * out of mListUseColors.
     */
    public static final String TAG_COLOR_DEFAULT = "#FFFFFF";
    /**
     * The eight-colour palette offered in the popup; collectAllColor converts each entry to ARGB
     * string form so it can be compared with stored tag colours.
     */
    public static final String TAG_COLOR_1 = "#ff3320";
    public static final String TAG_COLOR_2 = "#ffba1b";
    public static final String TAG_COLOR_3 = "#2ed19f";
    public static final String TAG_COLOR_4 = "#c3f500";
    public static final String TAG_COLOR_5 = "#3ed8ff";
    public static final String TAG_COLOR_6 = "#0d82fb";
    public static final String TAG_COLOR_7 = "#cf21ff";
    public static final String TAG_COLOR_8 = "#ff2294";
    /** normal select mode*/
    public static final int ALL_TAGS_MODE = 2;
    /** select to delete*/
    public static final int TAGS_DELETE_MODE = 1;
    /**
     * Result-intent key under which the long[] of deleted tag ids is returned to the caller.
     */
    public static final String KEY_TAGS_FOLD_ID= "fold_id";
    /** bundle data*/
    private static final String KEY_CURRENT_MODE = "save_mode";
    private static final String KEY_SELECT_IDS = "select_ids";
    private static final String KEY_IS_SELECT_ALL = "is_select_all";

    /**
     * Present only when the new-tag header was showing at save time; the name and colour keys
     * below go with it.
     */
    private static final String KEY_IS_SHOW_HEAD = "is_show_head";
    private static final String KEY_NEW_TAG_NAME_SAVED = "key_new_tag_name_saved";
    private static final String KEY_NEW_TAG_COLOR_SAVED = "key_new_tag_color_saved";

    /**
     * The only loader id used; startLoader, restartLoader and onDestroy all work on this one
     * loader.
     */
    private static final int LOADER_TAG_ID_ALL = 1;
    private TagsEditAdapter mTagsEditAdapter;
    /**
     * Non-default tags from the last load or insert; the adapter receives this same list through
     * its constructor and setListData.
     */
    private ArrayList<TagData> mListTagData = new ArrayList<>();
    /**
     * ARGB strings of colours already taken by tags, kept free of duplicates by addObject;
     * updateNewTagColor reads it to pick an unused colour.
     */
    private ArrayList<String> mListUseColors = new ArrayList<>();
    /**
     * Selected row ids in delete mode; long press and taps add ids from getItemId, and select-all
     * fills it with positions 0 to count - 1.
     */
    private ArrayList<Long> mSelectIds = new ArrayList<>();
    /** save select tags uuids*/
    private ArrayList<String> mDeleteTagIds = new ArrayList<>();
    /**
     * Stays -1 only until initIntentAndBundle reads the intent.
     */
    private int mEditTagsType = -1;
    private int mCurrentMode = ALL_TAGS_MODE;
    /**
     * Display names of all loaded tags; insertNewTagAndCheck refuses a new tag whose name is
     * already in this list.
     */
    private ArrayList<String> mAllTagNames = new ArrayList<>();
    private boolean mIsAllNotesSelected = false;
    private AsyncDialog mAsyncDialog;
    /**
     * Colour of the tag being created, as a colour string; it is reset to TAG_COLOR_DEFAULT
     * whenever the header is removed, so the next header gets a fresh automatic pick.
     */
    private String mColor = TAG_COLOR_DEFAULT;
    /**
     * Palette in ARGB form; updateNewTagColor removes used colours from it temporarily and
     * collectAllColor refills it afterwards.
     */
    public ArrayList<String> mAllColor = new ArrayList<>();
    private View mHeaderView;
    private ListView mListView;
    private NotesDataHelper mDataHelper;
    private ImageView mNewTagHeaderCancel;
    private EditText mNewTagHeaderName;
    private ImageView mNewTagHeaderColor;
    private ImageView mNewTagHeaderOk;
    private PopupWindow mPopupWindow;
    private Menu mMenu;
    /**
     * Header name restored from the bundle; addHeaderViewIfNeeded applies it once and then empties
     * it, so a later header starts blank.
     */
    private String mHeadTagNameSaved = "";
    private RelativeLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.edittags);
        // The palette has to exist before the first load, because updateNewTagColor picks from
        // mAllColor once the tags are known.
        collectAllColor();
        mRootView = (RelativeLayout) findViewById(R.id.edit_tag_root_view);
        mDataHelper = new NotesDataHelper(this);

        // Must run before initView, which checks mEditTagsType to decide whether to add the
        // header; the bundle can force NEW_TAGS to restore a header.
        initIntentAndBundle(savedInstanceState);
        initView();
        // Needs mListView, so it comes after initView.
        changeEditorSpanForPad();
        startLoader(LOADER_TAG_ID_ALL);
    }

    private void collectAllColor() {
        mAllColor.clear();
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_1));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_2));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_3));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_4));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_5));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_6));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_7));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_8));
    }

    private void initIntentAndBundle(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to EDIT_TAGS when the caller sent no type.
            mEditTagsType = intent.getIntExtra(EDIT_TAGS_TYPE, EDIT_TAGS);
            // With the extra removed, a later read of this same intent falls back to EDIT_TAGS.
            intent.removeExtra(EDIT_TAGS_TYPE);
        }

        if (savedInstanceState != null) {
            // saveInstanceState always writes the mode, so a restored activity returns to delete
            // mode if it was in it.
            mCurrentMode = savedInstanceState.getInt(KEY_CURRENT_MODE);
            // The id array is only saved when non-empty, so null here means nothing was selected.
            long[] ids = savedInstanceState.getLongArray(KEY_SELECT_IDS);
            if (ids != null && ids.length > 0) {
                mSelectIds.clear();
                for (int i = 0; i < ids.length; i ++) {
                    mSelectIds.add(ids[i]);
                }
            }
            mIsAllNotesSelected = savedInstanceState.getBoolean(KEY_IS_SELECT_ALL);
            boolean isShowHead = savedInstanceState.getBoolean(KEY_IS_SHOW_HEAD);
            // The header was showing, so NEW_TAGS is forced; initView then re-adds the header with
            // the saved name and colour.
            if (isShowHead) {
                mEditTagsType = NEW_TAGS;
                mHeadTagNameSaved = savedInstanceState.getString(KEY_NEW_TAG_NAME_SAVED);
                mColor = savedInstanceState.getString(KEY_NEW_TAG_COLOR_SAVED, TAG_COLOR_DEFAULT);
            }
        }
    }

    private void startLoader(int id) {
        Log.i(TAG, "startLoader");
        LoaderManager manager = getLoaderManager();
        // initLoader reuses an existing loader with this id, so a recreated activity gets the
        // cursor it already has instead of a new query.
        Loader<Cursor> loder = manager.initLoader(id, null, this);
        loder.startLoading();
    }

    private void restartLoader(int id) {
        Log.i(TAG, "restartLoader");
        LoaderManager manager = getLoaderManager();
        // restartLoader drops the previous data and queries again, so the list shows the state
        // after a delete.
        Loader<Cursor> loder = manager.restartLoader(LOADER_TAG_ID_ALL, null, this);
        loder.startLoading();
    }

    private void setActionBar(boolean isDeleteMode) {
        Log.i(TAG, "setActionBar");
        ActionBar actionBar = getActionBar();
        // The delete-mode title picks its text resource by whether anything is selected and shows
        // the count only when above zero; for example 3 selected shows "3", while none hides the
        // number.
        if (isDeleteMode) {
            ActionBarUtils.setStartIcon(actionBar, true, null, mQuitListener);
            View view = LayoutInflater.from(this).inflate(R.layout.edittags_select_title,
                    null, false);
            TextView mTitle = (TextView) view.findViewById(R.id.tags_select_textView);
            mTitle.setText(mSelectIds.size() > 0
                    ? R.string.ActionBar_MultiSelect_Selected_618
                    : R.string.ActionBar_MultiSelect_NotSelected);
            TextView mNumber = (TextView) view.findViewById(R.id.tags_selected_delete_number);
            mNumber.setVisibility(mSelectIds.size() > 0
                    ? View.VISIBLE
                    : View.GONE);
            mNumber.setText(String.format("%d", mSelectIds.size()));
            ActionBarUtils.setCustomTitle(actionBar, view);
        } else {
            // Normal mode shows a back icon; both modes send the start icon to mQuitListener,
            // which acts like the back key.
            Drawable backIcon = getResources().getDrawable(R.drawable.ic_public_back);
            ActionBarUtils.setStartIcon(actionBar, true, backIcon, mQuitListener);
            ActionBarUtils.setCustomTitle(actionBar, LayoutInflater.from(this).inflate(
                    R.layout.edittags_non_select_title, null, false));
        }
    }

    private void initView() {
        Log.i(TAG, "initView");
        mListView = (ListView) findViewById(R.id.edittags_drag_list);
        // Rows supply their own spacing, so list dividers are turned off.
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        /** when create ,showHeader*/
        if (mEditTagsType == NEW_TAGS) {
            // Replaces the launch intent, so later getIntent calls return an empty intent.
            setIntent(new Intent());
            addHeaderViewIfNeeded();
        }
    }

    private void addHeaderViewIfNeeded() {
        Log.i(TAG, "addHeaderViewIfNeeded");
        // Always inflates a new header; callers guard against adding a second one (initView runs
        // once, and the add item requires a header count of 0).
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.edittags_list_header, null, false);
        mNewTagHeaderCancel = (ImageView) mHeaderView.findViewById(R.id.edittags_cancel_header);
        mNewTagHeaderName = (EditText) mHeaderView.findViewById(R.id.edittags_name_header);
        mNewTagHeaderColor = (ImageView) mHeaderView.findViewById(R.id.edittags_color_header);
        mNewTagHeaderOk = (ImageView) mHeaderView.findViewById(R.id.edittags_confirm_header);

        // Puts back the name typed before recreation with the cursor at its end, then clears the
        // saved copy.
        if (!TextUtils.isEmpty(mHeadTagNameSaved)) {
            mNewTagHeaderName.setText(mHeadTagNameSaved);
            mNewTagHeaderName.setSelection(mHeadTagNameSaved.length());
            mHeadTagNameSaved = "";
        }
        // On first creation the adapter does not exist yet and mListUseColors is empty, so
        // handleNonEmpty picks the colour after the load instead.
        if (mTagsEditAdapter != null) {
            updateNewTagColor();
        }
        mNewTagHeaderCancel.setOnClickListener(this);
        mNewTagHeaderName.setOnClickListener(this);
        mNewTagHeaderColor.setOnClickListener(this);
        mNewTagHeaderOk.setOnClickListener(this);
        // The keyboard action key only hides the keyboard; returning true consumes the action so
        // the default handling does not run.
        mNewTagHeaderName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                NotesUtils.hiddenImm(TagsEditActivity.this);
                textView.requestFocus();
                return true;
            }
        });
        mNewTagHeaderName.requestFocus();
        NotesUtils.showSoftInput(mNewTagHeaderName);
        // Once added, the header count becomes 1, and other methods read that as "new-tag header
        // is showing".
        mListView.addHeaderView(mHeaderView);
    }

    private void updateNewTagColor() {
        // A colour is chosen automatically only while the user has not picked one.
        if (mColor.equals(TAG_COLOR_DEFAULT)) {
            // map old color values onto the current palette
            if (mListUseColors.contains("#ffff5848")) {
                mListUseColors.remove("#ffff5848");
                addObject(mListUseColors, NotesUtils.parseColorToARGB(TAG_COLOR_1));
            }
            if (mListUseColors.contains("#fffdb126")) {
                mListUseColors.remove("#fffdb126");
                addObject(mListUseColors, NotesUtils.parseColorToARGB(TAG_COLOR_2));
            }

            // Example: with 8 palette colours and all 8 in use, a random one is taken. If only
            // TAG_COLOR_1 and TAG_COLOR_3 are used, removing them leaves 6, and the first
            // remaining one, TAG_COLOR_2 in ARGB form, becomes mColor.
            int totalColorSize = mAllColor.size();
            int usedColorSize = mListUseColors.size();
            if (usedColorSize >= totalColorSize){
                // Random.nextInt(n) gives an index from 0 up to n - 1, so the index stays inside
                // the list.
                mColor = mAllColor.get(new java.util.Random().nextInt(totalColorSize));
            } else {
                // Removing the used colours from mAllColor leaves only unused ones at the front.
                Iterator<String> colorIterator = mListUseColors.iterator();
                while (colorIterator.hasNext()) {
                    String color = colorIterator.next();
                    mAllColor.remove(color);
                }
                if (mAllColor.size() > 0) {
                    mColor = mAllColor.get(0);
                    // Restores the full palette after the temporary removals, so mAllColor is
                    // complete again for later calls.
                    collectAllColor();
                }
            }
        }

        // Tints the header colour icon with the chosen colour.
        if (!mColor.equals(TAG_COLOR_DEFAULT)) {
            colorSelectOperation(mNewTagHeaderColor, mColor);
        }
    }

    /**
     * While the header is present, any tap only hides the keyboard. Otherwise, in delete
     * mode the tap toggles the row's id in mSelectIds. In normal mode it makes the row the one
     * being edited.
     */
    private void handleOnItemClick(View view, int position) {
        // Lists the item-click rules for both modes.
        Log.i(TAG, "handleOnItemClick --> position = " + position);
        // A header count of 1 means the new-tag header is showing. That early return also means
        // position needs no header offset below.
        if (mListView.getHeaderViewsCount() == 1) {
            NotesUtils.hiddenImm(this);
            return;
        }
        long id = mTagsEditAdapter.getItemId(position);
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                // In delete mode each tap flips the row's membership in mSelectIds, then refreshes
                // the title count and menu.
                boolean checked = false;
                if (mSelectIds.contains(id)) {
                    mSelectIds.remove(id);
                    checked = false;
                } else {
                    mSelectIds.add(id);
                    checked = true;
                }
                setActionBar(true);
                invalidateOptionsMenu();
                // For example, 4 rows with 4 selected ids sets the flag, and the menu then offers
                // deselect-all.
                mIsAllNotesSelected = (mTagsEditAdapter.getCount() == mSelectIds.size());
                mTagsEditAdapter.setSelectIds(mSelectIds);
                // Updates the tapped row's checkbox directly instead of rebinding the whole list.
                setSelectChecked(view, checked);
                break;
            case ALL_TAGS_MODE:
                // Tapping the row that is already being edited changes nothing.
                if (id == mTagsEditAdapter.getCurrentEditPosition()) {
                    return;
                }
                // Clears any edit state on other rows before the tapped row becomes the edited
                // one.
                mTagsEditAdapter.clearTextFlags();
                mTagsEditAdapter.setCurrentEditPosition(id);
                mTagsEditAdapter.notifyDataSetChanged();
                break;
        }
    }

    private boolean isHandleNotesItemLongClick() {
        Log.i(TAG, "isHandleNotesItemLongClick");
        // Long press only acts outside delete mode.
        return !(mCurrentMode == TAGS_DELETE_MODE);
    }

    private void handleItemLongClick(int position) {
        Log.i(TAG, "handleItemLongClick");
        if (!isHandleNotesItemLongClick()) {
            return;
        }
        Long itemId = mTagsEditAdapter.getItemId(position);
        // The pressed row becomes the first selection, and then the screen enters delete mode.
        mSelectIds.add(itemId);
        mIsAllNotesSelected = (mTagsEditAdapter.getCount() == mSelectIds.size());
        changeStateMode(TAGS_DELETE_MODE);

    }

    private void changeStateMode(int mode) {
        Log.i(TAG, "changeStateMode");
        // Stores the mode first, because the helpers below and the menu refresh read mCurrentMode.
        mCurrentMode = mode;
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                changeDeleteMode();
                break;
            case ALL_TAGS_MODE:
                changeAllTagsMode();
                break;
            default:
                break;
        }
    }

    private void changeDeleteMode() {
        Log.i(TAG, "changeDeleteMode");
        setActionBar(true);
        invalidateOptionsMenu();
        mTagsEditAdapter.setSelectIds(mSelectIds);
        mTagsEditAdapter.setCurrentMode(TAGS_DELETE_MODE);
        mTagsEditAdapter.notifyDataSetChanged();
    }

    private void changeAllTagsMode() {
        Log.i(TAG, "changeAllTagsMode");
        // Leaving delete mode drops every selection.
        mSelectIds.clear();
        setActionBar(false);
        invalidateOptionsMenu();
        mTagsEditAdapter.setSelectIds(mSelectIds);
        mTagsEditAdapter.setCurrentMode(ALL_TAGS_MODE);
        mTagsEditAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i(TAG, "onCreateLoader");
        // Queries all columns of the tag view with no filter, highest user_order first; new tags
        // get the current maximum plus one, so they appear at the top.
        return new CursorLoader(this,
                    DBConstants.NotesTable.TAG_VIEWS,
                    null,
                    null,
                    null,
                    "user_order DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        Log.i(TAG, "onLoadFinished");
        // A null cursor is treated as an unrecoverable error.
        if (cursor != null) {
            handleNonEmpty(cursor);
        } else {
            throw new RuntimeException("tag cursor can not be null.");
        }
    }

    private void handleNonEmpty(Cursor c) {
        Log.i(TAG, "handleNonEmpty");
        // The three lists are cleared before refilling, so a reload replaces their contents
        // instead of adding to them.
        mAllTagNames.clear();
        mListTagData.clear();
        mListUseColors.clear();
        if (null != c) {
            try {
                // With an empty cursor the method returns after closing it, before any adapter is
                // built or the mode reapplied.
                if (!c.moveToFirst()) {
                    return;
                }
                do {
                    // Only rows whose type column is non-zero become tags.
                    if (c.getInt(c.getColumnIndex("type")) != 0) {
                        TagData tagData = new TagData(c);

                        mAllTagNames.add(tagData.getTagName(getApplicationContext()));
                        mListTagData.add(tagData);
                        String color = tagData.getColor();
                        if (!TAG_COLOR_DEFAULT.equals(color)) {
                            // Used colours are stored in ARGB form so they match the entries of
                            // mAllColor.
                            addObject(mListUseColors, NotesUtils.parseColorToARGB(color));
                        }
                    }
                } while (c.moveToNext());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // The cursor is closed here in every case, including the early return for an empty
                // cursor.
                IoUtils.closeQuietly(c);
            }
        } else {
            IoUtils.closeQuietly(c);
            return;
        }

        // A new adapter is built on each load, with the name list and the edit listener that
        // controls long-press blocking.
        mTagsEditAdapter = new TagsEditAdapter(this, mListTagData);
        mTagsEditAdapter.setAllTagNames(mAllTagNames);
        mTagsEditAdapter.setOnTagItemEditListener(mOnTagItemEditListener);
        mListView.setAdapter(mTagsEditAdapter);
        // The blank footer is added only once, and it cannot be selected.
        if (mListView.getFooterViewsCount() < 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footerView = inflater.inflate(R.layout.blank_footer_view, mListView, false);
            mListView.setFooterDividersEnabled(false);
            mListView.addFooterView(footerView, null, false);
        }

        // Reapplies the current mode to the new adapter, so a restored delete mode and its
        // selections appear again.
        changeStateMode(mCurrentMode);

        // The header's automatic colour can only be picked now that mListUseColors has been filled
        // from the cursor.
        if (mEditTagsType == NEW_TAGS) {
            updateNewTagColor();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Log.i(TAG, "onLoaderReset");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Releases the loader and dismisses both popups so none stays attached to the finished
        // window.
        getLoaderManager().destroyLoader(LOADER_TAG_ID_ALL);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        if (mTagsEditAdapter != null) {
            mTagsEditAdapter.closePopupWindow();
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode Back only leaves that mode; in normal mode it hides the keyboard and then
        // finishes as usual.
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                finishDeleteMode();
                return;
            case ALL_TAGS_MODE:
                NotesUtils.hiddenImm(this);
                break;
        }
        super.onBackPressed();
    }

    private void finishDeleteMode() {
        // Returns to normal mode with no selection, no row being edited and long press allowed
        // again.
        mSelectIds.clear();
        mIsNeedToBreakLongClick = false;
        mIsAllNotesSelected = false;
        mCurrentMode = ALL_TAGS_MODE;
        mTagsEditAdapter.setCurrentEditPosition(-1);
        mTagsEditAdapter.setSelectIds(mSelectIds);
        mTagsEditAdapter.setCurrentMode(mCurrentMode);
        setSelectAllChecked(false);
        mTagsEditAdapter.notifyDataSetChanged();
        // mMenu can still be null before the menu is created; refreshMenuItemVisiableState returns
        // early in that case.
        refreshMenuItemVisiableState(mMenu);
        setActionBar(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tags_editor_menu, menu);
        // The menu is kept so the item states can be refreshed outside onPrepareOptionsMenu.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshMenuItemVisiableState(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    private void refreshMenuItemVisiableState(Menu menu) {
        Log.i(TAG, "refreshMenuItemVisiableState");
        if (menu == null)
            return;

        MenuItem addItem = menu.findItem(R.id.tags_menu_add);
        MenuItem deleteItem = menu.findItem(R.id.tags_menu_delete);
        MenuItem selectItem = menu.findItem(R.id.tags_menu_select_all);
        // Does nothing unless all three items are present in the menu.
        if (addItem == null || deleteItem == null || selectItem == null) {
            return;
        }
        Log.i(TAG, "refreshMenuItemVisiableState -- > mCurrentMode = " + mCurrentMode);
        switch (mCurrentMode) {
            // Delete mode hides add, enables delete only when something is selected, and shows
            // select-all or deselect-all according to mIsAllNotesSelected.
            case TAGS_DELETE_MODE:
                addItem.setVisible(false);
                deleteItem.setVisible(true);
                deleteItem.setEnabled(mSelectIds.size() > 0 ? true : false);
                selectItem.setVisible(true);
                if (mIsAllNotesSelected) {
                    selectItem.setIcon(getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_toolbar_03_deselect_all));
                    selectItem.setTitle(R.string.ToolBar_MultiSetect_DeselectAll);
                } else {
                    selectItem.setIcon(getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_toolbar_03_select_all));
                    selectItem.setTitle(R.string.ToolBar_MultiSetect_SelectAll);
                }
                break;
            case ALL_TAGS_MODE:
                addItem.setVisible(true);
                // While the new-tag header is showing, add and delete are disabled until the
                // header is confirmed or cancelled.
                if (mListView.getHeaderViewsCount() > 0) {
                    addItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                } else {
                    addItem.setEnabled(true);
                    deleteItem.setEnabled(true);
                }
                // With no tags there is nothing to delete, so the delete item is hidden.
                if (mListTagData.size() < 1) {
                    deleteItem.setVisible(false);
                } else {
                    deleteItem.setVisible(true);
                }
                selectItem.setVisible(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes through mMenuItemClickListener; its return value is not used, and the
        // superclass result is returned instead.
        mMenuItemClickListener.onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    void setSelectAllChecked(boolean checked) {
        View v = null;
        // Only the rows currently attached to the list are touched; setSelectChecked skips any
        // child without the delete checkbox, such as a footer.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            v = mListView.getChildAt(i);
            setSelectChecked(v, checked);
        }
    }

    void setSelectChecked(View view, boolean checked) {
        if (view == null)
            return;
        View tagCheckBoxDel = view.findViewById(R.id.edittags_checkbox_del);
        if (tagCheckBoxDel == null) {
            return;
        }
        ((CheckBox) tagCheckBoxDel).setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each swatch stores its palette colour, reports it, tints the header icon and closes
            // the popup.
            case R.id.select_color1:
                mColor = TAG_COLOR_1;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color2:
                mColor = TAG_COLOR_2;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color3:
                mColor = TAG_COLOR_3;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color4:
                mColor = TAG_COLOR_4;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color5:
                mColor = TAG_COLOR_5;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color6:
                mColor = TAG_COLOR_6;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color7:
                mColor = TAG_COLOR_7;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color8:
                mColor = TAG_COLOR_8;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            // Cancelling throws away the header and its colour and re-enables the add and delete
            // items.
            case R.id.edittags_cancel_header:
                NotePadReporter.reportTagEditCancel(getApplicationContext());
                mColor = TAG_COLOR_DEFAULT;
                NotesUtils.hiddenImm(this);
                mListView.removeHeaderView(mHeaderView);
                mTagsEditAdapter.notifyDataSetChanged();
                refreshMenuItemVisiableState(mMenu);
                break;
            case R.id.edittags_name_header:
                // Only in portrait, the focus is cleared and taken again so the keyboard is shown.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mNewTagHeaderName.clearFocus();
                    if (mNewTagHeaderName.requestFocus() || mNewTagHeaderName.isFocused()) {
                        NotesUtils.showSoftInput(mNewTagHeaderName);
                    }
                }
                break;
            case R.id.edittags_color_header:
                NotePadReporter.reportTagEditColorEdit(getApplicationContext());
                initPopWindow(mNewTagHeaderColor);
                break;
            case R.id.edittags_confirm_header:
                NotePadReporter.reportTagEditConfirm(getApplicationContext());
                // Example: a highest stored order of 5 gives 6, which puts the new tag first in
                // the descending list.
                int userorder = mDataHelper.queryMaxUserOrder() + 1;
                // The name is trimmed, so a name of only spaces becomes empty.
                TagData newTag = new TagData(mNewTagHeaderName.getText().toString().trim(),
                        mColor, userorder);
                insertNewTagAndCheck(newTag);
                break;
        }
    }

    private void initPopWindow(View view) {
        Log.i(TAG, "initPopWindow ");
        View popupView = LayoutInflater.from(this).inflate(R.layout.color_selected, null, false);

        ImageView tagColor1 = (ImageView) popupView.findViewById(R.id.select_color1);
        ImageView tagColor2 = (ImageView) popupView.findViewById(R.id.select_color2);
        ImageView tagColor3 = (ImageView) popupView.findViewById(R.id.select_color3);
        ImageView tagColor4 = (ImageView) popupView.findViewById(R.id.select_color4);
        ImageView tagColor5 = (ImageView) popupView.findViewById(R.id.select_color5);
        ImageView tagColor6 = (ImageView) popupView.findViewById(R.id.select_color6);
        ImageView tagColor7 = (ImageView) popupView.findViewById(R.id.select_color7);
        ImageView tagColor8 = (ImageView) popupView.findViewById(R.id.select_color8);

        // The popup takes focus and closes when the user touches outside it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int tagSize = getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        int popWindowPadingStart = getResources().getDimensionPixelSize(
                R.dimen.pop_window_padding_start_or_end);
        int colorLayoutWidth = getResources().getDimensionPixelSize(R.dimen.pop_color_layout_width
        );
        int endDeviation = getResources().getDimensionPixelSize(R.dimen.pop_window_end_deviation);
        int topDeviation = getResources().getDimensionPixelSize(
                R.dimen.pop_window_top_deviation);

        boolean isRtl = NotesUtils.isDeviceUsingRtlLanguage(getApplicationContext());
        // In left-to-right layouts the popup's end lines up with the icon's end. For example, an
        // icon at x 900 with deviation 8, icon size 24, layout width 300 and padding 16 gives
        // 900+8+24-300-16 = 616. In RTL layouts it starts at the icon's left minus padding and
        // deviation.
        int x = (location[0] + endDeviation) + tagSize - colorLayoutWidth
                - popWindowPadingStart;
        int i = location[0] - popWindowPadingStart - endDeviation;
        // Places the popup below the icon; for example a top of 200, icon size 24 and deviation 10
        // gives y = 234.
        int y = location[1] + tagSize + topDeviation;

        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, !isRtl ? x : i, y);

        // All eight swatches report to this activity's onClick, which matches them by id.
        tagColor1.setOnClickListener(this);
        tagColor2.setOnClickListener(this);
        tagColor3.setOnClickListener(this);
        tagColor4.setOnClickListener(this);
        tagColor5.setOnClickListener(this);
        tagColor6.setOnClickListener(this);
        tagColor7.setOnClickListener(this);
        tagColor8.setOnClickListener(this);
    }

    private void colorSelectOperation(View v, String color) {
        Log.d(TAG, "colorSelectOperation");
        // Parses the stored string; Color.parseColor accepts both the #RRGGBB palette form and the
        // #AARRGGBB form.
        Drawable colorDrawable = getColorDrawable(getApplicationContext(), Color.parseColor(color));
        v.setBackground(colorDrawable);

        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private Drawable getColorDrawable(Context context, int color) {
        Log.d(TAG, "getColorDrawable");
        Drawable drawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
        // mutate() gives this drawable its own state, so tinting it does not recolour other uses
        // of the same resource.
        drawable = drawable.mutate();
        drawable.setTint(color);
        return drawable;
    }

    private void insertNewTagAndCheck(final TagData tagData) {
        Log.d(TAG, "insertNewTagAndCheck");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The checks run in order. A duplicate name comes first, and an empty name returns
                // success without inserting, so the header just closes. A default colour leads to
                // the colour toast, and an out-of-range order to a failure.
                String tagName = tagData.getTagName(
                        TagsEditActivity.this.getApplicationContext());
                if (mAllTagNames.contains(tagName)) {
                    return INSERT_TAG_NAME_EXIST_ERROR;
                }
                if (TextUtils.isEmpty(tagName)) {
                    return INSERT_TAG_NO_ERROR;
                }
                if (tagData.getColor().equalsIgnoreCase(TAG_COLOR_DEFAULT)) {
                    return INSERT_TAG_COLOR_EXIST_ERROR;
                }

                // Example: a highest order of Integer.MAX_VALUE - 1 gives exactly MAX_VALUE, and a
                // highest order of MAX_VALUE wraps to a negative value; both are refused.
                if (tagData.getUserOrder() <= 0 || tagData.getUserOrder() == Integer.MAX_VALUE) {
                    return INSERT_TAG_FAILED_ERROR;
                }

                Uri uri = mDataHelper.insertTag(tagData);
                if (uri == null) {
                    return INSERT_TAG_FAILED_ERROR;
                } else {
                    // After a successful insert, the lists are refilled from the database, so the
                    // new tag and its colour count for the next duplicate and colour checks.
                    ArrayList<TagData> list = mDataHelper.queryAllTagWithoutDefalutTag();
                    // The lists are replaced only when the fresh query returned at least one tag.
                    if (null != mListTagData && list.size() > 0) {
                        mAllTagNames.clear();
                        mListUseColors.clear();
                        mListTagData.clear();
                        mListTagData.addAll(list);
                        Iterator<TagData> tagDataIterator = list.iterator();
                        while (tagDataIterator.hasNext()) {
                            TagData tagData = tagDataIterator.next();
                            mAllTagNames.add(tagData.getTagName(getApplicationContext()));
                            String color = tagData.getColor();
                            if (!TAG_COLOR_DEFAULT.equals(color)) {
                                addObject(mListUseColors, NotesUtils.parseColorToARGB(color));
                            }
                        }
                        mTagsEditAdapter.setAllTagNames(mAllTagNames);
                    }
                }
                return INSERT_TAG_NO_ERROR;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Success and failure both close the header; a duplicate name or a missing colour
                // leaves it open and shows a toast.
                if (result == INSERT_TAG_NO_ERROR) {
                    resetState();
                    if (!mListTagData.isEmpty()) {
                        // Reports the name of the first tag in the refreshed list.
                        NotePadReporter.reportSaveNewTagName(getApplicationContext(),
                                mListTagData.get(0).getTagName(getApplicationContext()));
                    }

                } else if (result == INSERT_TAG_FAILED_ERROR) {
                    resetState();
                } else if (result == INSERT_TAG_NAME_EXIST_ERROR) {
                    Toast.makeText(getApplicationContext(), R.string.edittags_same_name,
                            Toast.LENGTH_SHORT).show();
                } else if (result == INSERT_TAG_COLOR_EXIST_ERROR) {
                    Toast.makeText(getApplicationContext(), R.string.edittags_no_select_color,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void resetState() {
        NotesUtils.hiddenImm(TagsEditActivity.this);
        mColor = TAG_COLOR_DEFAULT;
        // Removes the header and hands the refreshed list to the adapter; refreshing the menu
        // re-enables add and delete.
        mListView.removeHeaderView(mHeaderView);
        mTagsEditAdapter.setListData(mListTagData);
        mTagsEditAdapter.notifyDataSetChanged();
        refreshMenuItemVisiableState(mMenu);
    }

    private void deleteTags(final long[] foldIds) {
        Log.d(TAG, "deleteTags");
        // The dialog is created on first use and reused after that.
        if (mAsyncDialog == null) {
            mAsyncDialog = new AsyncDialog(this);
        }
        mAsyncDialog.runAsync(new Runnable() {
            @Override
            public void run() {
                // In the background, tags are deleted by uuid, and then the tag ids are passed to
                // removeNotesToALL.
                mDataHelper.deleteTagsByUuids(mDeleteTagIds, false);
                mDataHelper.removeNotesToALL(foldIds);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // After the work finishes: forget the uuids, leave delete mode and reload the tags
                // from the database.
                mDeleteTagIds.clear();
                finishDeleteMode();
                restartLoader(LOADER_TAG_ID_ALL);
            }
        }, R.string.Dialog_EditNote_DeleteNote);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (null != mTagsEditAdapter) {
                // Tells the adapter which position is the first visible one on every scroll.
                mTagsEditAdapter.setCurrentFirstVisiableItemId(firstVisibleItem);
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleOnItemClick(view, position);
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView
            .OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long press does nothing while the header is showing or while a row is being edited.
            if (mListView.getHeaderViewsCount() == 1 || mIsNeedToBreakLongClick) {
                return false;
            }
            boolean result = isHandleNotesItemLongClick();
            handleItemLongClick(position
                    - (mListView.getHeaderViewsCount() == 1 ? 1 : 0));
            return result;
        }
    };

    /**
     * Set by the adapter's edit callbacks and cleared by finishDeleteMode and the add item; true
     * while a row is being renamed.
     */
    private boolean mIsNeedToBreakLongClick = false;

    private TagsEditAdapter.OnTagItemEditListener mOnTagItemEditListener = new TagsEditAdapter.OnTagItemEditListener() {
        @Override
        public void onTagItemEdit(long tagId) {
            // A tag id of -1 means no row is being edited, so long press works again.
            if (tagId != -1) {
                mIsNeedToBreakLongClick = true;
            } else {
                mIsNeedToBreakLongClick = false;
            }
        }

        @Override
        public void onTagItemEditFinished() {
            mIsNeedToBreakLongClick = false;
        }
    };

    private View.OnClickListener mQuitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int itemId = item.getItemId();
            switch (itemId) {
                case R.id.tags_menu_add:
                    // Add only works in normal mode when no header is showing yet; it also clears
                    // the adapter's row states.
                    if (mCurrentMode == ALL_TAGS_MODE && mListView.getHeaderViewsCount() == 0) {
                        addHeaderViewIfNeeded();
                        mTagsEditAdapter.resetAllState();
                        mTagsEditAdapter.notifyDataSetChanged();
                        refreshMenuItemVisiableState(mMenu);
                        mIsNeedToBreakLongClick = false;
                    }
                    break;
                case R.id.tags_menu_delete:
                    // In delete mode this item confirms the deletion; in normal mode it switches
                    // into delete mode.
                    if (mCurrentMode != ALL_TAGS_MODE) {
                        NotePadReporter.reportTagEditDeleteTags(getApplicationContext());
                        // Confirming with nothing selected just leaves delete mode.
                        if (mSelectIds.size() == 0) {
                            finishDeleteMode();
                            break;
                        }
                        mDeleteTagIds.clear();
                        long[] foldIds = new long[mSelectIds.size()];
                        for (int i = 0; i < mSelectIds.size(); i++) {
                            // Each selected id is used as an adapter position to find its TagData;
                            // for example id 2 reads getItem(2). The uuid is collected for
                            // deletion and the row id goes into foldIds.
                            TagData deleteTag = (TagData) mTagsEditAdapter.getItem(
                                    Integer.parseInt(String.valueOf(mSelectIds.get(i))));
                            mDeleteTagIds.add(deleteTag.getUuid());
                            foldIds[i] = deleteTag.getId();
                        }
                        deleteTags(foldIds);
                        Intent intent = new Intent();
                        intent.putExtra(KEY_TAGS_FOLD_ID, foldIds);
                        // The deleted tag ids are returned to the caller in the result intent
                        // under KEY_TAGS_FOLD_ID.
                        setResult(3, intent);
                        Log.i(TAG, "setResult");
                    } else {
                        NotesUtils.hiddenImm(TagsEditActivity.this);
                        // Any open new-tag header is discarded before delete mode starts.
                        if (mListView.getHeaderViewsCount() > 0) {
                            mListView.removeHeaderView(mHeaderView);
                            mColor = TAG_COLOR_DEFAULT;
                            mTagsEditAdapter.notifyDataSetChanged();
                        }
                        changeStateMode(TAGS_DELETE_MODE);
                    }
                    break;
                case R.id.tags_menu_select_all:
                    // Select-all toggles: if everything is already selected the selection is
                    // emptied, otherwise it is filled.
                    if (mIsAllNotesSelected) {
                        mSelectIds.clear();
                        mTagsEditAdapter.setCurrentMode(mCurrentMode);
                        mTagsEditAdapter.setSelectIds(mSelectIds);
                        setSelectAllChecked(false);
                    } else {
                        mSelectIds.clear();
                        for (int i = 0; i < mTagsEditAdapter.getCount(); i++) {
                            // Select-all uses positions as ids; for example 4 tags gives [0, 1, 2,
                            // 3].
                            mSelectIds.add((long) i);
                        }
                        mTagsEditAdapter.setCurrentMode(mCurrentMode);
                        mTagsEditAdapter.setSelectIds(mSelectIds);
                        setSelectAllChecked(true);
                    }
                    mIsAllNotesSelected = !mIsAllNotesSelected;
                    setActionBar(true);
                    refreshMenuItemVisiableState(mMenu);
                    break;
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        if (mTagsEditAdapter != null) {
            // Popups are closed before the layout changes, and the list margins are recalculated
            // for the new configuration.
            mTagsEditAdapter.closePopupWindow();
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        changeEditorSpanForPad();
        super.onConfigurationChanged(newConfig);
    }

    private void changeEditorSpanForPad() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Multi-window mode uses the portrait margin resource and full-screen mode the regular
        // one; both sides get the same value.
        int portraitMargin = isInMultiWindowMode()
                ? getResources().getDimensionPixelSize(R.dimen.edit_tag_margin_portrait)
                : getResources().getDimensionPixelSize(R.dimen.edit_tag_margin);

        params.leftMargin = portraitMargin;
        params.rightMargin = portraitMargin;
        mListView.setLayoutParams(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_MODE, mCurrentMode);
        // The id array is written only when there is a selection, which matches the null check on
        // restore.
        if (mSelectIds.size() > 0) {
            long[] ids = new long[mSelectIds.size()];
            for (int i = 0; i < mSelectIds.size(); i++) {
                ids[i] = mSelectIds.get(i);
            }
            outState.putLongArray(KEY_SELECT_IDS, ids);
        }
        outState.putBoolean(KEY_IS_SELECT_ALL, mIsAllNotesSelected);

        // The header's name and colour are saved only while the header is showing, so recreation
        // can rebuild it.
        if (mListView != null && mListView.getHeaderViewsCount() > 0 && mNewTagHeaderName != null) {
            outState.putBoolean(KEY_IS_SHOW_HEAD, true);
            outState.putString(KEY_NEW_TAG_NAME_SAVED, mNewTagHeaderName.getText().toString().trim());
            outState.putString(KEY_NEW_TAG_COLOR_SAVED, mColor);
        }
    }

    private void addObject(ArrayList<String> list,String object) {
        // Keeps the list free of duplicates; adding an existing string does nothing.
        if (!list.contains(object)) {
            list.add(object);
        }
    }
}
