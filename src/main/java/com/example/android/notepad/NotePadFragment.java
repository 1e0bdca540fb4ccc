/*
 * Runs the main notes screen. It inflates a drawer layout and shows notes from a cursor loader in
 * either a list or a grid, and both views share one NotesListAdapterWrapper. It also drives a
 * pull-down search bar, a batch-delete selection mode and the bottom toolbar. A search text and a
 * content type go through handSearchWithType into a SQL selection and restartLoader, and the
 * results come back through onLoadFinished, which picks the empty, no-result or notes layout. UI
 * state that must survive recreation lives in the Parcelable Param held by mParam. init must run
 * after initDrawer, because the loader callbacks and toolbar helpers assume that mAdapter and
 * mDrawerLayout already exist.
 */
package com.example.android.notepad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.settings.Settings;
import com.example.android.notepad.ui.AsyncDialog;
import com.example.android.notepad.ui.NoteGridView;
import com.example.android.notepad.ui.NoteListView;
import com.example.android.notepad.ui.SearchViewWrapper;
import com.example.android.notepad.util.DownloadSyncedImageAsyncTask;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Note pad fragment, manage note items for Note pad.
 *
 */
public class NotePadFragment extends Fragment implements Constants {
    /**
     * Layout style values kept in mParam.mStyle and compared with Settings' layout mode;
     * changeShowingStyle treats every value other than STYLE_GRID as a list.
     */
    public static final int STYLE_LIST = 0;

    public static final int STYLE_GRID = 1;

    /**
     * Selection states kept in mParam.mState; changeStateModel and judgeBackPress act only on
     * these two values, and any other value falls into their empty default branches.
     */
    public static final int STATE_ALL_NOTES = 1;

    public static final int STATE_BATCH_DELETE_NOTES = 3;

    /**
     * Used both as the fade length and as the fade-in start offset in changeShowingStyle, so the
     * incoming view starts appearing exactly when the outgoing one has faded out.
     */
    public static final int ONE_HUNDRED_MILLISECONDS = 100;

    public static final int ANIMATOR_DURATION = 300;

    private static final String TAG = "NotePadFragment";

    /**
     * Bundle key under which saveInstance parcels mParam and from which initParamsAndTools reads
     * it back.
     */
    private static final String EXTRA_KEY_SAVEDINSTANCE_STATE = "extra_savedinstance_state";

    /**
     * Intent extra holding a note id to open directly; EXTRA_INVALID_ID is the default from
     * getLongExtra, so an intent without the extra opens nothing.
     */
    private static final String EXTRA_ID = "id";

    private static final int EXTRA_INVALID_ID = -1;

    /**
     * Request code checked in onActivityResult, which only logs when it matches.
     */
    private static final int CODE_REQUEST_SELECT_MOVE_FOLD = 2;

    private static final int CODE_REQUEST_PERMISSION = 1;

    /**
     * Set to true by judgeBackPress just before the batch-delete mode is closed by a back press.
     */
    protected boolean isBatchDelete;

    /**
     * The host activity captured in onAttach; used as the context for the search length toast and
     * for inflating the delete dialog layout.
     */
    private Activity mcontext;

    /**
     * Y of the last ACTION_DOWN and the baseline for the pull-down distance in
     * handleTouchMoveEvent; ACTION_UP resets it to 0.
     */
    private int mTouchY = 0;

    /**
     * Becomes true on the first move that qualifies for a pull-down, which re-bases mTouchY to
     * that move's Y; this class never sets it back to false.
     */
    private boolean mIsSetStartY = false;

    /**
     * Whether every note counts as selected in batch-delete mode; it chooses the select-all or
     * deselect-all icon and label, and it is saved under "isSelectAll".
     */
    private boolean mIsAllNotesSelected = false;

    private RelativeLayout mEmptyView = null;

    /**
     * Whichever of the list or grid changeShowingStyle last made current; the empty, no-result and
     * search paths hide or show this view rather than a fixed one.
     */
    private AbsListView mCurrentShowingAbsListView = null;

    private LinearLayout mSearchViewLayout = null;

    private NoteListView mNotesListView = null;

    private NoteGridView mNotesGridView = null;

    protected SearchViewWrapper mSearchView = null;

    private View mNoSearchedNotesLayout = null;

    private TextView mSelectNumTextView = null;

    private TextView mSelectTitleTextView = null;

    /**
     * Animator that slides the search bar in or out; it is null while idle, and onAnimationEnd
     * sets it back to null so the next pull builds a fresh one.
     */
    private ValueAnimator mSearchViewAnimator = null;

    private OnNotesItemClickListener mOnItemClickListener = new OnNotesItemClickListener();

    private OnNotesItemLongClickListener mOnItemLongClickListener = new OnNotesItemLongClickListener();

    /**
     * One adapter serves both the list and the grid; changeShowingStyle hands it to whichever view
     * is being shown and the outgoing view drops it after its fade.
     */
    private NotesListAdapterWrapper mAdapter = null;

    private AlertDialog mDeleteDialog = null;

    private InputMethodManager imm = null;

    private NotesDataHelper mDataHelper = null;

    private static final int NOTE_PAD_LOADER_ID = 1;

    /**
     * Created once in initLoaderCallBackAndStart; it carries the current selection, its arguments
     * and a type, 0 for plain browsing and 1 for a search.
     */
    private NotesCursorLoader.NotesCursorLoaderCallback mLoaderCallbacks = null;

    /**
     * All UI state that saveInstance parcels; initParamsAndTools may replace this instance with
     * the restored one.
     */
    protected Param mParam = new Param();

    /**
     * Fold used as the fold_id filter when mCurrentContentType is 5 and passed to the editor for
     * new notes in that mode; it defaults to 1 and is saved as "foldId".
     */
    protected long mFoldId = 1L;

    protected String mTitle = "";

    /**
     * refreshTitle picks the work, life, personal or travel tag titles only while this equals 1.
     */
    public int mTagType = 0;

    /**
     * Ids of every row from the last non-empty load as reported by WrappedCursorLoader; select-all
     * prefers this over walking the adapter.
     */
    private ArrayList<Long> mAllIDs = new ArrayList<Long>();

    private boolean mScrolling;

    private boolean mIs24H = false;

    /**
     * Which subset of notes is queried: handSearchWithType filters on 5 (fold), 3 (to-dos), 2
     * (reminders) and 4 (favorites), and treats any other value as all notes.
     */
    protected int mCurrentContentType = 1;

    private TextView toolBarName = null;

    /**
     * Set by a long click so that the item click which can follow the same press is swallowed once
     * instead of opening or toggling the note.
     */
    private boolean mIsHandlerClick = false;

    private AsyncDialog mAsyncDialog;

    /**
     * Blank footer of the list view; it is hidden while the empty view shows and shown again with
     * the notes layout.
     */
    private View mFooterView = null;

    /**
     * Touch listener that hides the soft input and clears the search focus when the list is touched
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        // Returns false so that the list or grid still gets the touch for scrolling and clicks
        // after the keyboard is hidden.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mSearchView != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                mSearchView.clearFocus();
            }

            return false;
        }
    };

    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

        // Returning false leaves the SearchView's own submit handling in place; the query itself
        // already runs on every text change.
        @Override
        public boolean onQueryTextSubmit(String searchText) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            mSearchView.clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String searchText) {
            Log.d(TAG, "onQueryTextChange ; searchText = " + searchText);
            // A null query is treated as empty so that the trim and comparison below work.
            if (null == searchText) {
                searchText = "";
            } else if (searchText.length() >= 100) {
                Toast toast = Toast.makeText(mcontext.getBaseContext(),
                        R.string.Toast_maximum_limit, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                mSearchView.setQuery(searchText.substring(0, 99), false);
                toast.show();
            }
            // Changes that trim to the current text do not reload; typing "abc " after "abc" is
            // ignored, so whitespace edits never restart the loader.
            if (TextUtils.equals(mParam.mSearchText, searchText.trim())) {
                return false;
            }
            mParam.mSearchText = searchText.trim();

            // The adapter's static cache is emptied before each new search so that rows are
            // rebuilt for the new query.
            NotesListAdapterWrapper.clearCache();
            handleSearchNotes(mParam.mSearchText);
            return false;
        }
    };

    AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // mIsSearchShowed flips only when the slide ends, so the update listener reads the old
            // value for the whole run and from it knows whether to slide in or out.
            mParam.mIsSearchShowed = !mParam.mIsSearchShowed;
            mSearchViewLayout.setVisibility(mParam.mIsSearchShowed ? View.VISIBLE : View.GONE);
            // The listeners are detached and the animator is dropped so that
            // startSearchViewAnimator can attach them again without adding them twice.
            mSearchViewAnimator.removeListener(mAnimatorListenerAdapter);
            mSearchViewAnimator.removeUpdateListener(mAnimatorUpdateListener);
            mSearchViewAnimator = null;
            // Both views are shifted, not just the visible one, so that whichever is shown later
            // sits below or under the bar correctly.
            updateViewPosition(mNotesListView);
            updateViewPosition(mNotesGridView);
        }
    };

    /**
     * Adds the bar height to the view's top margin when the bar is now shown and subtracts it when
     * hidden; the float height is truncated into the int margin, so a margin of 0 with a 48.0 bar
     * becomes 48. Views that are not yet inflated are skipped.
     */
    private void updateViewPosition(AbsListView listview) {
        if (listview == null) {
            return;
        }
        MarginLayoutParams listParams = (MarginLayoutParams) listview.getLayoutParams();
        float searchBarHeight = getResources().getDimension(R.dimen.searchview_layout_height);
        if (mParam.mIsSearchShowed) {
            listParams.topMargin += searchBarHeight;
        } else {
            listParams.topMargin -= searchBarHeight;
        }
        // The layout request goes to the currently shown view, which is the one the user sees
        // move.
        mCurrentShowingAbsListView.requestLayout();
    }

    ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener
        = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1 over the slide; a null value is taken as 0.
                float value = (Float) (animation.getAnimatedValue() ==
                        null ? 0 : animation.getAnimatedValue());

                MarginLayoutParams searchBarParams = (MarginLayoutParams) mSearchViewLayout
                        .getLayoutParams();
                float searchBarHeight = getResources().getDimension(R.dimen.searchview_layout_height);
                Log.v(TAG, "searchBarParams.topMargin = " + searchBarParams.topMargin);

                // While the bar is shown it slides up: with a 56 px bar and a value of 0.5 the
                // margin is -28 and the alpha is 0.5. Otherwise it slides down from -56 to 0, so a
                // value of 0.25 gives -56 + 14 = -42 with an alpha of 0.25.
                if (mParam.mIsSearchShowed) {
                    searchBarParams.topMargin = -(int) (value * searchBarHeight);
                    mSearchViewLayout.requestLayout();
                    mSearchViewLayout.setAlpha(1 - value);
                } else {
                    searchBarParams.topMargin = (int) (-searchBarHeight + value * searchBarHeight);
                    mSearchViewLayout.requestLayout();
                    mSearchViewLayout.setAlpha(value);
                }

            }
        };

    /*callbacks of the host activity*/
    CallBacks backs = null;

    /*close the opened swipe items when the searchview is clicked*/
    private SearchViewWrapper.OnSearchViewClickedListener mOnSearchViewClickedListener
        = new SearchViewWrapper.OnSearchViewClickedListener() {

            // Tapping the search field closes every swiped-open row and forgets which rows were
            // swiped.
            @Override
            public void onSearchTextViewClicked() {
                if (mAdapter != null) {
                    mAdapter.closeAllItems();
                    mAdapter.resetSwipeList();
                }
            }
        };

    /**
     * Get Adapter.
     *
     * @return Notes list adapter.
     */
    public NotesListAdapterWrapper getAdapter() {
        // Returns the single adapter shared by the list and the grid; it is null until init has
        // run.
        return mAdapter;
    }

    /**
     * Records the activity; backs stays null when the host does not implement CallBacks, and every
     * use of backs in this class checks for null first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mcontext = activity;
        // Keep the callbacks only if the container activity implements them
        if (activity instanceof NotePadFragment.CallBacks) {
            backs = (NotePadFragment.CallBacks) activity;
        }
    }

    private DrawerLayout mDrawerLayout;

    /**
     * Positive button of the delete dialog; the dialog is cancelled before the selected notes are
     * deleted.
     */
    private DialogInterface.OnClickListener mDeleteListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            deleteSelectedNotes();

        }
    };

    /**
     * Builds the screen. Without a launch intent the activity is finished and no view is returned.
     * The order matters: initDrawer must set mDrawerLayout and mStyleCheckBox before init, which
     * reads both through the toolbar and content setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() == null) {
            getActivity().finish();
            return null;
        }
        setTranslucentStatus(true, getActivity());
        Log.d(TAG, "onCreateView : savedInstanceState = " + (savedInstanceState == null));
        View view;
        // A separate landscape split layout is used only when the split model is on and the device
        // is in landscape.
        if (Utils.isEnterSplitModel(getActivity()) &&
                Utils.isLandScape(getActivity())) {
            view = inflater.inflate(R.layout.notepad_split_land, container, false);
        } else {
            view = inflater.inflate(R.layout.notepad, container, false);
        }
        Log.d(TAG, "onCreateView inflater view end.");
        initDrawer(view);
        // The 24-hour setting is remembered so that onResume can detect a change and redraw the
        // item times.
        mIs24H = DateFormat.is24HourFormat(getActivity());
        mDataHelper = new NotesDataHelper(getActivity());
        init(savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        boolean widgetViewMore = getActivity().getIntent().getBooleanExtra("widgetViewMore", false);
        if (widgetViewMore) {
            NotePadReporter.reportWidgetViewMore(getActivity());
        }
        // When the intent names a note, that note's editor is opened and the host activity is
        // finished; the view built above is still returned.
        long notesId = getActivity().getIntent().getLongExtra(EXTRA_ID, EXTRA_INVALID_ID);
        if (EXTRA_INVALID_ID != notesId) {
            openNoteDetails(notesId);
            getActivity().finish();
        }
        // Clears cached image files on a background thread so that startup does not wait on
        // storage.
        clearImageCacheFileInSdcard();
        return view;
    }

    private TextView mAppBarAdd;

    private TextView mAppBarSelectAll;

    private TextView mAppBarDelete;

    private CheckBox mStyleCheckBox;

    /**
     * Binds the drawer and the layout style switch. In split model 1 with two columns the switch
     * is hidden, because setupNoteContent forces the list style there. An unchecked switch means
     * list and a checked one means grid.
     */
    private void initDrawer(View view) {
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mStyleCheckBox = (CheckBox) view.findViewById(R.id.app_bar_style);
        setTextSize(view);
        if (Utils.choiceSplitModel(getActivity()) == 1) {
            if (Utils.getColumnsNumber(getActivity()) == 2) {
                mStyleCheckBox.setVisibility(View.INVISIBLE);
            } else {
                mStyleCheckBox.setVisibility(View.VISIBLE);
            }
        }
        mStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Resets the search bar's translation before the views are swapped so that it does
                // not keep an offset from the previous view's scrolling.
                initSearchViewPosition();
                if (!isChecked) {
                    NotePadReporter.reportViewTypeTimeLine(getActivity());
                } else {
                    NotePadReporter.reportViewTypeGrid(getActivity());
                }
                // The switch state is written to Settings and the stored mode is read back; the
                // views are rebuilt only when no search text is active, since search results
                // always show as a list.
                Settings.getInstance(getActivity()).modifyLayoutMode(!isChecked);
                int style = Settings.getInstance(getActivity()).getLayoutMode();
                if (mParam.mStyle != style) {
                    mParam.mStyle = style;
                    if (TextUtils.isEmpty(mParam.mSearchText)) {
                        setupNoteContent();
                    }
                }
            }
        });
    }

    /**
     * Sets the title and the note count; a negative count hides the count view. For example, a
     * load of 12 notes shows "12", and init first shows 0 until the loader reports.
     */
    private void updateToolbar(String name, int validNotesCount){
        toolBarName = (TextView)mDrawerLayout.findViewById(R.id.app_bar_title);
        toolBarName.setText(name);
        TextView countView = (TextView) mDrawerLayout.findViewById(R.id.title_count);
        if(validNotesCount < 0){
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.format("%d",validNotesCount));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an image download task on every start of the fragment.
        new DownloadSyncedImageAsyncTask(getActivity(), null).execute();
    }

    /**
     * Fragment has no onRestart callback, so this runs only when the host calls it; it shows the
     * search bar again if notes were loaded and rebuilds from the current mParam, or from the
     * host's bundle in split mode.
     */
    protected void onRestart() {
        Log.d(TAG, "onRestart ");
        Log.i(TAG, "onrestart");
        if (mAllIDs.size() > 0 && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }
        init(null);
    }

    protected void onNewIntent(Intent intent) {
        // The new intent is stored first so that initParamsAndTools sees a fresh ACTION_SEARCH
        // query in it.
        getActivity().setIntent(intent);
        Log.d(TAG, "onNewIntent");
        init(null);
    }

    /**
     * Re-reads the layout mode from Settings on every call. setChecked can fire the style
     * listener, but that listener rebuilds only when mParam.mStyle differs, and it has just been
     * made equal, so there is no loop. A two-column split forces the list, and any search text
     * shows the list even in grid mode.
     */
    private void setupNoteContent() {
        mParam.mStyle = Settings.getInstance(getActivity()).getLayoutMode();
        mStyleCheckBox.setChecked(mParam.mStyle == STYLE_GRID);
        if (Utils.choiceSplitModel(getActivity()) == 1) {
            if (Utils.getColumnsNumber(getActivity()) == 2) {
                mParam.mStyle = STYLE_LIST;
            }
        }
        mAdapter.setState(mParam.mState);
        if (mParam.mStyle == STYLE_GRID && !TextUtils.isEmpty(mParam.mSearchText)) {
            changeShowingStyle(STYLE_LIST);
        } else {
            changeShowingStyle(mParam.mStyle);
        }
    }

    /**
     * Swaps between the list and the grid. It returns at once if the target is already visible,
     * and it inflates the target's ViewStub only the first time. The old view fades out over 100
     * ms and drops the adapter when the fade ends, while the target gets the adapter and fades in
     * after a 100 ms offset. It ends by making the target mCurrentShowingAbsListView.
     */
    private void changeShowingStyle(int style) {
        mAdapter.setStyle(style);
        // Same easing curve for both fades.
        PathInterpolator i = new PathInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
        final Animation animationOut = new AlphaAnimation(1, 0);
        animationOut.setDuration(ONE_HUNDRED_MILLISECONDS);
        animationOut.setInterpolator(i);
        Animation animatedIn = new AlphaAnimation(0, 1);
        animatedIn.setDuration(ONE_HUNDRED_MILLISECONDS);
        animatedIn.setStartOffset(ONE_HUNDRED_MILLISECONDS);
        animatedIn.setInterpolator(i);
        switch (style) {
        case STYLE_GRID:
            if (mNotesGridView != null && mNotesGridView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (mNotesGridView == null) {
                initGridView();
            }
            if (mNotesListView != null && mNotesListView.getVisibility() == View.VISIBLE) {
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNotesListView.setVisibility(View.GONE);
                        mNotesListView.setAdapter(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mNotesListView.invalidate();
                mNotesListView.startAnimation(animationOut);
            }
            if (mNotesGridView != null) {
                mNotesGridView.setAdapter(mAdapter);
                mNotesGridView.setCurrentContentAdapter(mAdapter);
                mNotesGridView.setAnimation(animatedIn);
                mNotesGridView.setVisibility(View.VISIBLE);
                // A blank footer is added only once per view, so calling this repeatedly does not
                // stack footers.
                if (mNotesGridView.getFooterViewCount() < 1){
                    LayoutInflater mInflater = LayoutInflater.from(getActivity());
                    View footerViewForGrid = mInflater.inflate(R.layout.blank_footer_view, mNotesGridView, false);
                    mNotesGridView.addFooterView(footerViewForGrid, null, false);
                }
            }
            mCurrentShowingAbsListView = mNotesGridView;
            break;
        default:
            if (mNotesListView != null && mNotesListView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (mNotesListView == null) {
                initListView();
            }

            if (mNotesGridView != null && mNotesGridView.getVisibility() == View.VISIBLE) {
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNotesGridView.setVisibility(View.GONE);
                        mNotesGridView.setAdapter(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mNotesGridView.invalidate();
                mNotesGridView.startAnimation(animationOut);
            }
            if (mNotesListView != null) {
                mNotesListView.setAdapter(mAdapter);
                mNotesListView.setCurrentContentAdapter(mAdapter);
                mNotesListView.setAnimation(animatedIn);
                mNotesListView.setVisibility(View.VISIBLE);
                if (mNotesListView.getFooterViewsCount() < 1) {
                    LayoutInflater mInflater = LayoutInflater.from(getActivity());
                    // The list footer is kept in mFooterView so that the empty and notes layouts
                    // can hide or show it later.
                    mFooterView = mInflater.inflate(R.layout.blank_footer_view_listview, mNotesListView, false);
                    mNotesListView.setFooterDividersEnabled(false);
                    mNotesListView.addFooterView(mFooterView, null, false);
                }
            }
            mCurrentShowingAbsListView = mNotesListView;
            break;
        }
    }

    public void init(Bundle savedInstanceState) {
        // In split mode the host's bundle replaces the one passed in, so state survives even when
        // the caller passes null. The steps must run in this order: params create mAdapter and
        // mParam, the loader uses mParam.mSearchText, and the content view needs both.
        if (null != backs && Utils.isEnterSplitModel(getActivity())) {
            savedInstanceState = backs.getSaveInstanceState();
        }
        initParamsAndTools(savedInstanceState);
        initLoaderCallBackAndStart(savedInstanceState);
        initActionBar();
        initContentView();
    }

    /**
     * Creates the loader callbacks once; later calls only restart the query with the current
     * search text.
     */
    private void initLoaderCallBackAndStart(Bundle savedInstanceState) {
        Log.i(TAG, "initLoaderCallBackAndStart");
        if (mLoaderCallbacks == null) {
            mLoaderCallbacks = new NotesCursorLoader.NotesCursorLoaderCallback(
                    getActivity()) {
                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    Log.w(TAG, "mLoader reset!");
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    Log.d(TAG, "loadmanager--->" + "onLoadFinished");
                    int validNotesSize = 0;
                    if (null != cursor && cursor.getCount() > 0) {
                        validNotesSize = cursor.getCount();
                        if (loader instanceof WrappedCursorLoader) {
                            mAllIDs = ((WrappedCursorLoader)loader).getAllIds();
                            mAdapter.setFirstImageNames(((WrappedCursorLoader) loader).getmFirestImageNames());
                        }
                        // mType is the callback's own type, set through setType: 0 for browsing
                        // and 1 for a search.
                        handleNonEmptyLoadedResult(cursor, mType);
                        updateToolbarVisibility(View.VISIBLE);
                    } else {
                        handleEmptyLoadedResult(mType, this);
                    }
                    Activity notePadActivity = getActivity();
                    // In split mode the activity gets the count and the first row's _id so it can
                    // choose a detail to show; an empty result reports an id of 0.
                    if (null != notePadActivity && notePadActivity instanceof NotePadActivity
                            && Utils.isEnterSplitModel(notePadActivity)) {
                        long id = 0;
                        if (validNotesSize > 0) {
                            cursor.moveToFirst();
                            id = cursor.getLong(cursor.getColumnIndex("_id"));
                        }
                        ((NotePadActivity) notePadActivity).setLastId(validNotesSize, id);
                    }
                    updateToolbar(mTitle, validNotesSize);

                    mAdapter.setListTagData(((WrappedCursorLoader) loader).getListTagData());
                    if (null != backs) {
                        backs.refreshNavigationDrawerFragment(loader);
                    }
                }
            };
        }
        String searchText = mParam.mSearchText;
        handleSearchNotes(searchText);
    }

    /**
     * A search that found nothing while the whole database is also empty is turned back into plain
     * browsing: the text is cleared, the bar is closed and all notes are reloaded. For example,
     * searching "abc" with no notes at all restarts the loader with type 0, and the next load
     * shows the empty view. Otherwise the cursor is dropped, and browsing shows the empty view
     * while searching hides the bottom toolbar and shows the no-result state.
     */
    private void handleEmptyLoadedResult(int type, NotesCursorLoader.NotesCursorLoaderCallback callBack) {
        if (type != 0 && isDataBaseEmpty()) {
            mParam.mSearchText = "";
            callBack.setType(0);
            closeSearchView();
            mAdapter.setSearchText(mParam.mSearchText);
            changeToAllState(true);
            return;
        }
        mAdapter.changeCursor(null);
        if (type == 0) {
            showEmptyView();
            updateToolbarVisibility(View.VISIBLE);
        } else {
            updateToolbarVisibility(View.GONE);
            handleSearchViewStatus();
        }
    }

    /**
     * The bottom toolbar may be absent from the inflated layout, in which case nothing changes.
     */
    private void updateToolbarVisibility(int visibility) {
        View bottomMenu = mDrawerLayout.findViewById(R.id.app_main_toolbar_bottom);
        if(bottomMenu != null){
            bottomMenu.setVisibility(visibility);
        }
    }

    /**
     * Shows a non-empty result. The no-result layout is hidden unless the bar is showing, the
     * cursor is swapped into the adapter, browsing clears the highlight and shows the notes, and
     * searching refreshes the bar state. Saved scroll state is applied only on the first load
     * after a restore.
     */
    private void handleNonEmptyLoadedResult(Cursor cursor, int type) {
        if (mNoSearchedNotesLayout != null && !mParam.mIsSearchShowed) {
            mNoSearchedNotesLayout.setVisibility(View.GONE);
        }
        if (null != mSearchViewLayout && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }

        mAdapter.changeCursor(cursor);
        mAdapter.setSearchType(type);
        if (type == 0) {
            mAdapter.setSearchText("");
            refreshNonEmptyNotesOnLoadFinished();
        }

        if (type == 1) {
            handleSearchViewStatus();
        }
        if (mParam.mRestored) {
            restoreGridOrListStatus();
            mParam.mRestored = false;
        }
    }

    /**
     * Applies the saved grid state only when there is no search text and the style is not a list,
     * which matches the rule saveInstance used to store it. Both entries are removed whether or
     * not they were applied, so a restore happens once.
     */
    private void restoreGridOrListStatus() {
        if (null != mAdapter && mAdapter.getCount() > 0) {
            SparseArray<Parcelable> conList = mParam.mViewStatus.get(ListView.class.getName());
            SparseArray<Parcelable> conGrid = mParam.mViewStatus.get(GridView.class.getName());
            if (TextUtils.isEmpty(mParam.mSearchText) && mParam.mStyle != STYLE_LIST) {
                if (null != conGrid && null != mNotesGridView) {
                    mNotesGridView.restoreHierarchyState(conGrid);
                }
            } else {
                if (null != conList && null != mNotesListView) {
                    mNotesListView.restoreHierarchyState(conList);
                }
            }
        }
        mParam.mViewStatus.remove(ListView.class.getName());
        mParam.mViewStatus.remove(GridView.class.getName());
    }

    /**
     * Counts all notes with a separate query and closes the cursor; a null cursor is reported as
     * not empty, so the caller takes the normal empty-result path.
     */
    private boolean isDataBaseEmpty() {
        boolean showEmpty = false;
        Cursor c = mDataHelper.queryAllNotesCursor();
        if (null != c) {
            if (c.getCount() == 0) {
                showEmpty = true;
            } else {
                showEmpty = false;
            }
            try {
                c.close();
            } catch (Exception e) {
                Log.i(TAG, "close cursor failed message: " + e.getMessage());
            }
        }
        return showEmpty;
    }

    /**
     * Lets the host react first, then stores the new selection and type on the callbacks before
     * restarting the single loader, so the new query uses them.
     */
    private void restartLoader(String selection, String[] selectionArgs, int type) {
        if (null != backs) {
            backs.restartLoad();
        }
        mLoaderCallbacks.setSelectionAndArgs(selection, selectionArgs);
        mLoaderCallbacks.setType(type);
        getLoaderManager().restartLoader(NOTE_PAD_LOADER_ID, null, mLoaderCallbacks).startLoading();
    }

    private void initActionBar() {
        Log.d(TAG, "initActionBar");
        setupActionBar();
    }

    /**
     * Rebuilds the content area. When the bar is shown it is pinned fully open with a top margin
     * of 0, and the keyboard is hidden if the field was not focused when saved or the text is
     * empty. A saved batch-delete state is entered again before the notes are laid out.
     */
    private void initContentView() {
        if (mParam.mIsSearchInited) {
            initSearchView();
        }
        if (mParam.mIsSearchShowed && mParam.mIsSearchInited) {
            MarginLayoutParams searchBarParams = (MarginLayoutParams) mSearchViewLayout.getLayoutParams();
            searchBarParams.topMargin = 0;
            mSearchViewLayout.requestLayout();
            if (!mParam.mSearchViewFocusd) {
                hideSoftInputAndClearFocus();
            }
            if (TextUtils.isEmpty(mParam.mSearchText)) {
                hideSoftInputAndClearFocus();
            }
        }

        if (mParam.mState == STATE_BATCH_DELETE_NOTES) {
            changeStateModel(mParam.mState);
        }
        setupNoteContent();
    }

    /**
     * Inflates the grid from its ViewStub; a stub inflates only once, so callers check
     * mNotesGridView for null first. The grid closes swiped rows as soon as any scroll starts, and
     * it raises its search bar update flag during scrolling and clears it when the scroll state
     * changes.
     */
    private void initGridView() {
        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.grid_stub);
        mNotesGridView = (NoteGridView) searchViewStub.inflate();
        mNotesGridView.setOnItemClickListener(mOnItemClickListener);
        mNotesGridView.setOnItemLongClickListener(mOnItemLongClickListener);
        mNotesGridView.setOnTouchListener(mTouchListener);
        mNotesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, whether touch scrolling or flinging, counts as scrolling.
                mScrolling = scrollState != SCROLL_STATE_IDLE;
                if (mScrolling) {
                    mAdapter.closeAllItems();
                }
                mNotesGridView.mNeedUpdateSearchViewY = false;
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mNotesGridView.mNeedUpdateSearchViewY = true;
            }
        });
        mNotesGridView.setSearchViewWrap(mSearchViewLayout);
    }

    /**
     * Builds the list view the same way as the grid, from its own stub, with the same listeners
     * and scroll handling.
     */
    private void initListView() {
        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.list_stub);
        mNotesListView = (NoteListView) searchViewStub.inflate();
        mNotesListView.setOnItemClickListener(mOnItemClickListener);
        mNotesListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mNotesListView.setOnTouchListener(mTouchListener);
        mNotesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrolling = scrollState != SCROLL_STATE_IDLE;
                if (mScrolling) {
                    mAdapter.closeAllItems();
                }
                mNotesListView.mNeedUpdateSearchViewY = false;
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mNotesListView.mNeedUpdateSearchViewY = true;
            }
        });
        mNotesListView.setSearchViewWrap(mSearchViewLayout);
    }

    /**
     * Puts the search bar back at zero translation; this does nothing before the bar has been
     * inflated.
     */
    public void initSearchViewPosition() {
        if (mSearchViewLayout == null){
            return;
        }
        mSearchViewLayout.setTranslationY(0);
    }

    /**
     * Inflates the search bar at most once, since the layout is checked first. It restores a saved
     * query without submitting it and then installs the text and click listeners.
     */
    private void initSearchView() {
        if (mSearchViewLayout != null) {
            return;
        }
        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.search_layout);
        mSearchViewLayout = (LinearLayout) searchViewStub.inflate();
        mSearchView = (SearchViewWrapper) mSearchViewLayout.findViewById(R.id.searchview);
        mNoSearchedNotesLayout = mSearchViewLayout.findViewById(R.id.no_search_notes_layout);
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            mSearchView.setQuery(mParam.mSearchText, false);
        }
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setOnSearchViewClickedListener(mOnSearchViewClickedListener);
        mParam.mIsSearchInited = true;
    }

    /**
     * Slides the search bar from 0 to 1 over 300 ms. A kept animator first loses its listeners so
     * they are not attached twice, and the keyboard is hidden before the bar slides in.
     */
    private void startSearchViewAnimator() {
        Log.d(TAG, "start animator");
        if (mSearchViewLayout == null) {
            initSearchView();
        }
        if (mSearchViewAnimator == null) {
            mSearchViewAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        } else {
            mSearchViewAnimator.removeListener(mAnimatorListenerAdapter);
            mSearchViewAnimator.removeUpdateListener(mAnimatorUpdateListener);
        }
        if (!mParam.mIsSearchShowed) {
            hideSoftInputAndClearFocus();
        }
        mSearchViewAnimator.addListener(mAnimatorListenerAdapter);
        mSearchViewAnimator.addUpdateListener(mAnimatorUpdateListener);
        mSearchViewAnimator.start();
    }

    /**
     * Keeps the search view expanded but hides the keyboard and removes the focus; mSearchView
     * must already be inflated.
     */
    private void hideSoftInputAndClearFocus() {
        mSearchView.setIconified(false);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    protected void handleSearchNotes(String searchText) {
        // A null text becomes empty; mParam keeps the trimmed text, while handSearchWithType
        // receives the text as given along with the current content type.
        if (null == searchText) {
            searchText = "";
        }
        mParam.mSearchText = searchText.trim();
        handSearchWithType(searchText, mCurrentContentType);
    }

    /**
     * Makes the bar visible, then shows either the no-result layout in place of the notes or the
     * notes with search styling, depending on whether a non-blank search came back empty.
     */
    private void handleSearchViewStatus() {
        if (null != mSearchViewLayout && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }

        if (isShowNoSearchResultText(mParam.mSearchText)) {
            mCurrentShowingAbsListView.setVisibility(View.GONE);
            if (mNoSearchedNotesLayout != null) {
                mNoSearchedNotesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoSearchedNotesLayout != null) {
                mNoSearchedNotesLayout.setVisibility(View.GONE);
            }
            mCurrentShowingAbsListView.setVisibility(View.VISIBLE);
            showSearchResults(mParam.mSearchText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Log.i(TAG, "onResume");
        // If the 24-hour setting changed while the fragment was paused, the adapter redraws so the
        // item times use the new format.
        boolean temp24H = DateFormat.is24HourFormat(getActivity());
        if (temp24H != mIs24H) {
            mIs24H = temp24H;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // In the all-notes state the list is redrawn on every resume as well.
        if (mAdapter != null && mParam.mState == STATE_ALL_NOTES) {
            mAdapter.notifyDataSetChanged();
        }

        refreshTitle();
    }

    /**
     * Maps mParam.numbers to a title: 1 all notes, 2 reminders, 3 to-dos, 4 favorites, and 5 a tag
     * chosen by getCategoryId, where ids 2 to 5 also need mTagType 1. Any number other than 1 to 5
     * falls back to all notes and sets both numbers and category to 7; the default 0 does this.
     * For example, 5 with category 3 and mTagType 1 gives the life tag title. A 5 with no matching
     * category keeps the old mTitle.
     */
    private void refreshTitle() {
        if(1 == mParam.numbers){
            mTitle =  getString(R.string.Toolbar_All_notes_text);
        }else if(4 == mParam.numbers){
            mTitle =  getString(R.string.drawer_item_favorite);
        }else if(2 == mParam.numbers){
            mTitle =  getString(R.string.drawer_item_reminder);
        }else if(3 == mParam.numbers){
            mTitle =  getString(R.string.drawer_items_to_dos);
        }else if(5 == mParam.numbers && mParam.getCategoryId == 1L){
            mTitle =  getString(R.string.default_tag_name_untagged);
        }else if(5 == mParam.numbers && 1 == mTagType && mParam.getCategoryId == 2L){
            mTitle =  getString(R.string.default_tag_name_work);
        }else if(5 == mParam.numbers && 1 == mTagType && mParam.getCategoryId == 3L){
            mTitle =  getString(R.string.default_tag_name_life);
        }else if(5 == mParam.numbers && 1 == mTagType && mParam.getCategoryId == 4L){
            mTitle =  getString(R.string.default_tag_name_personal);
        }else if(5 == mParam.numbers && 1 == mTagType && mParam.getCategoryId == 5L){
            mTitle = getString(R.string.default_tag_name_travel);
        }else if(5 != mParam.numbers){
            mTitle =  getString(R.string.Toolbar_All_notes_text);
            mParam.numbers = 7;
            mParam.getCategoryId = 7L;
        }
        toolBarName.setText(mTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The views are adjusted before the framework handles the configuration change.
        handleConfigurationChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Makes sure the empty view exists and saves and restores each view's hierarchy so the scroll
     * position survives; the list also gets the adapter again before its restore.
     */
    private void handleConfigurationChange(Configuration newConfig) {
        if (mEmptyView == null) {
            Log.w(TAG, "onconfiguration while mEmptyView is null");
            initEmptyView();
        }
        if (mNotesGridView != null) {
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            mNotesGridView.saveHierarchyState(con);
            mNotesGridView.restoreHierarchyState(con);
        }
        if (mNotesListView != null) {
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            mNotesListView.saveHierarchyState(con);
            mNotesListView.setAdapter(mAdapter);
            mNotesListView.restoreHierarchyState(con);
        }

        // Sizes the empty view by the display height in pixels: 640 or less shows no icon with a
        // 53 dp margin, 641 to 1099 an icon and 53 dp, 1100 to 1499 an icon and 100 dp, and 1500
        // or more an icon and 131 dp. The density is truncated to an int before multiplying, so a
        // density of 2.75 gives 2 × 53 = 106 px.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        if (mEmptyView == null) {
            return;
        }
        TextView emptyTextView = (TextView) mEmptyView
                .findViewById(R.id.no_notes_textview);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();

        if (height <= 640) {
            emptyTextView.setCompoundDrawables(null, null, null, null);
            params1.topMargin = (int) getActivity().getResources().getDisplayMetrics().density * 53;
        } else if (height > 640 && height < 1100) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_notepad_no_note);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            emptyTextView.setCompoundDrawables(null, drawable, null, null);
            params1.topMargin = (int) getActivity().getResources().getDisplayMetrics().density * 53;
        } else if (height >= 1100 && height < 1500) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_notepad_no_note);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            emptyTextView.setCompoundDrawables(null, drawable, null, null);
            params1.topMargin = (int) getActivity().getResources().getDisplayMetrics().density * 100;
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_notepad_no_note);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            emptyTextView.setCompoundDrawables(null, drawable, null, null);
            params1.topMargin = (int) getActivity().getResources().getDisplayMetrics().density * 131;
        }
        emptyTextView.requestLayout();
        emptyTextView.setText(R.string.EmptyInterface_AllList_NoNotes_389);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstance(outState);
    }

    /**
     * save some important data of the UI.
     *
     * @param outState
     *            the Bundle to save
     */
    public void saveInstance(Bundle outState) {
        // Does nothing for a null bundle. Scroll state is saved from the grid only when the style
        // is grid and there is no search text, and otherwise from the list, the same rule
        // restoreGridOrListStatus applies. Focus, content type and title are copied into mParam
        // before it is parceled, while the fold and select-all flag go in as separate keys.
        if (outState == null) {
            return;
        }

        if (null != mAdapter && mAdapter.getCount() > 0) {
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            if (mParam.mStyle == STYLE_GRID && TextUtils.isEmpty(mParam.mSearchText)
                    && mNotesGridView != null) {
                mNotesGridView.saveHierarchyState(con);
                mParam.mViewStatus.put(GridView.class.getName(), con);
            } else if (mNotesListView != null) {
                mNotesListView.saveHierarchyState(con);
                mParam.mViewStatus.put(ListView.class.getName(), con);
            }
        }
        mParam.mSearchViewFocusd = (null == mSearchView ? false : mSearchView.isFocused());
        mParam.mShowType = mCurrentContentType;
        mParam.mTitle = mTitle;
        outState.putParcelable(EXTRA_KEY_SAVEDINSTANCE_STATE, mParam);
        outState.putLong("foldId", mFoldId);
        outState.putBoolean("isSelectAll", mIsAllNotesSelected);
        Log.i(TAG,"saveInstance mIsAllNotesSelected = " + mIsAllNotesSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed so it does not outlive the fragment, and the loader and the
        // static adapter cache are released.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        getLoaderManager().destroyLoader(NOTE_PAD_LOADER_ID);
        NotesListAdapterWrapper.clearCache();
    }

    /***
     * judge backPressed;
     */
    protected void judgeBackPress() {
        // Back in the all-notes state clears any query, which reloads through the text listener;
        // back in batch-delete mode leaves the selection.
        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (!TextUtils.isEmpty(mParam.mSearchText)) {
                mSearchView.setQuery("", false);
            }
            break;
        case STATE_BATCH_DELETE_NOTES:
            isBatchDelete = true;
            finishBatchDeleteState();
            break;
        }
    }

    /**
     * A ViewStub inflates only once, so callers call this only while mEmptyView is null.
     */
    private void initEmptyView() {
        ViewStub emptyViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.empty_view_stub);
        mEmptyView = (RelativeLayout) emptyViewStub.inflate();
    }

    /**
     * Both the top and bottom bars swap between their normal and selection versions according to
     * whether batch delete is active.
     */
    private void setupActionBar() {
        updateAppTitle(mParam.mState == STATE_BATCH_DELETE_NOTES);
        updateBottomMenu(mParam.mState == STATE_BATCH_DELETE_NOTES);
    }

    private void updateBottomMenu(boolean isDelete) {
        final View app_bar_menu = mDrawerLayout.findViewById(R.id.app_bar_menu);
        final View app_main_edit_bar = mDrawerLayout.findViewById(R.id.app_bar_menu_editor);
        if (null != app_bar_menu) {
            app_bar_menu.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        }

        if (null != app_main_edit_bar) {
            app_main_edit_bar.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the normal or selection title bar and caches the selection title and count views the
     * first time the selection bar is found, so setBatchDeleteStateTitle can use them.
     */
    private void updateAppTitle(boolean isDelete) {
        final View app_bar_menu = mDrawerLayout.findViewById(R.id.app_main_bar);
        final View app_main_edit_bar = mDrawerLayout.findViewById(R.id.app_main_edit_bar);

        if (null != app_bar_menu) {
            app_bar_menu.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        }

        if (null != app_main_edit_bar) {
            app_main_edit_bar.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (null == mSelectNumTextView) {
                mSelectNumTextView = (TextView) app_main_edit_bar.findViewById(R.id.selected_delete_number);
            }
            if (null == mSelectTitleTextView) {
                mSelectTitleTextView = (TextView) app_main_edit_bar.findViewById(R.id.title_select_textView);;
            }
        }
    }

    /**
     * Fragment has no such callback, so this runs only when the host calls it; it puts the query
     * listener back on an already inflated search view.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(mQueryTextListener);
        }
    }

    /***
     * track touch moves to pull down the search view;
     *
     * @param ev
     */
    public void handleOnTouchEvent(MotionEvent ev) {
        // The host forwards raw touches here: a press records Y, a move may open the search bar,
        // and a release resets the baseline to 0.
        int actionType = ev.getAction();
        switch (actionType) {
        case MotionEvent.ACTION_DOWN:
            mTouchY = (int) ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            handleTouchMoveEvent(ev);
            break;
        case MotionEvent.ACTION_UP:
            mTouchY = 0;
            break;
        default:
            break;
        }
    }

    /**
     * Opens the search bar by pulling down only when there are notes, the state is all notes,
     * there is no search text and the view is scrolled to its very top. The pull must exceed the
     * bar height. Since mIsSetStartY is never cleared here, only the first qualifying move ever
     * re-bases mTouchY; for example, with a 144 px bar, a press at 300 and a move to 460 gives
     * 160, which is more than 144, and starts the slide.
     */
    private void handleTouchMoveEvent(MotionEvent ev) {
        if (null == mAdapter) {
            return;
        }
        int totalCount = mAdapter.getCount();
        if (totalCount == 0) {
            return;
        }
        if (STATE_ALL_NOTES != mParam.mState) {
            return;
        }
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            return;
        }
        int y = (int) ev.getY();
        if (!isUpTopOrDownBottom()) {
            return;
        }
        if (!mIsSetStartY) {
            mIsSetStartY = true;
            mTouchY = y;
        }

        int searchViewHeight = getResources().getDimensionPixelSize(R.dimen.searchview_layout_height);
        int deltaY = y - mTouchY;

        if (deltaY > searchViewHeight && !mParam.mIsSearchShowed) {
            startSearchViewAnimator();
        }
    }

    /**
     * Returns true only when the view for the current style shows position 0 with its first
     * child's top exactly at the list padding, meaning it is scrolled fully to the top. An empty
     * or missing view returns false.
     */
    private boolean isUpTopOrDownBottom() {

        boolean upsPinned = false;
        int firstVisiblePosition = 0;
        int firstChildTop = 0;
        int listPaddingTop = 0;
        switch (mParam.mStyle) {
        case STYLE_GRID:
            if (null == mNotesGridView || mNotesGridView.getChildCount() == 0) {
                return false;
            }
            firstVisiblePosition = mNotesGridView.getFirstVisiblePosition();
            firstChildTop = mNotesGridView.getChildAt(0).getTop();
            listPaddingTop = mNotesGridView.getListPaddingTop();
            break;
        default:
            if (null == mNotesListView || mNotesListView.getChildCount() == 0) {
                return false;
            }
            firstVisiblePosition = mNotesListView.getFirstVisiblePosition();
            firstChildTop = mNotesListView.getChildAt(0).getTop();
            listPaddingTop = mNotesListView.getListPaddingTop();
            break;
        }
        if (firstVisiblePosition == 0 && firstChildTop == listPaddingTop) {
            upsPinned = true;
        }
        return upsPinned;
    }

    private class OnNotesItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The click that follows a handled long press only clears the flag.
            if (mIsHandlerClick) {
                mIsHandlerClick = false;
            } else {
                handleOnNotesItemClick(position);
            }
        }
    }

    private class OnNotesItemLongClickListener implements
            AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            // If a swiped row is open, the long press just closes it and is consumed. Otherwise
            // the result is computed before handling, because handling switches to batch delete,
            // after which isHandleNotesItemLongClick would return false.
            mIsHandlerClick = true;
            NotePadReporter.reportMultiSelect(getActivity());
            if (mAdapter.getIsItemOpened()) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();
                return true;
            } else {
                boolean result = isHandleNotesItemLongClick();
                handleOnNotesItemLongClick(position);
                return result;
            }
        }
    }

    /**
     * Ignores clicks while the adapter is empty. In the all-notes state it closes open swiped rows
     * first; otherwise it opens the editor, or the host shows the detail in a multi-column split.
     * In batch delete it toggles the note: remove gets a Long, so it removes by value, not by
     * index. The all-selected flag is recomputed, so with 5 notes and 4 selected, tapping the
     * fifth makes 5 equal 5 and sets it true.
     */
    private void handleOnNotesItemClick(int position) {
        if (mAdapter.getCount() == 0) {
            return;
        }
        Log.d(TAG, "note item click");
        Long id = mAdapter.getItemId(position);
        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (mAdapter.getIsItemOpened()) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();
            } else {
                if (Utils.getColumnsNumber(getActivity()) == 1 || !Utils.isEnterSplitModel(getActivity())) {
                    openNoteDetails(id);
                } else if (null != backs && Utils.isEnterSplitModel(getActivity())) {
                    backs.showNoteDetail(id);
                }
            }
            break;
        case STATE_BATCH_DELETE_NOTES:
            if (mParam.mSelectedNotesIds.contains(id)) {
                mParam.mSelectedNotesIds.remove(id);
            } else {
                mParam.mSelectedNotesIds.add(id);
            }
            setBatchDeleteStateTitle();
            setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);
            mIsAllNotesSelected = (mAdapter.getCount() != mParam.mSelectedNotesIds.size()) ? false : true;
            setSelectAllView();
            mAdapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
    }

    /**
     * With nothing selected the title says so and the count is hidden; otherwise the count shows
     * the number of selected notes. mSelectTitleTextView must already have been found by
     * updateAppTitle.
     */
    private void setBatchDeleteStateTitle() {
        if (mSelectNumTextView == null) {
            mSelectNumTextView = (TextView) mDrawerLayout.findViewById(R.id.selected_delete_number);
        }

        if (mParam.mSelectedNotesIds.size() == 0) {
            mSelectTitleTextView.setText(R.string.ActionBar_MultiSelect_NotSelected);
            mSelectNumTextView.setVisibility(View.GONE);

        } else {
            mSelectNumTextView.setVisibility(View.VISIBLE);
            mSelectTitleTextView.setText(R.string.ActionBar_MultiSelect_Selected_618);
            mSelectNumTextView.setText(String.format("%d", mParam.mSelectedNotesIds.size()));
        }
    }

    /**
     * Enters batch delete with only the pressed note selected and remembers the current state so
     * that leaving returns to it. A list holding one note starts with everything selected.
     */
    private void handleOnNotesItemLongClick(int position) {
        if (!isHandleNotesItemLongClick()) {
            return;
        }

        Log.d(TAG, "note item long click");
        Long noteId = mAdapter.getItemId(position);
        mParam.mSelectedNotesIds.clear();
        mParam.mSelectedNotesIds.add(noteId);
        mParam.mLastState = mParam.mState;
        mIsAllNotesSelected = (mAdapter.getCount() == mParam.mSelectedNotesIds.size());
        changeStateModel(STATE_BATCH_DELETE_NOTES);
    }

    /**
     * A long press starts a selection in every state except batch delete itself.
     */
    private boolean isHandleNotesItemLongClick() {
        boolean result = true;
        switch (mParam.mState) {
        case STATE_BATCH_DELETE_NOTES:
            result = false;
            break;
        }
        return result;
    }

    /**
     * True only when the adapter has no rows and the text has something other than whitespace, so
     * a blank query never shows the no-result layout.
     */
    private boolean isShowNoSearchResultText(String searchText) {
        return (mAdapter == null || mAdapter.getCount() == 0)
                && searchText != null && !"".equals(searchText.trim());
    }

    /**
     * Shows the empty view in place of the notes and the no-result layout, and closes an open
     * search bar in the all-notes state. The footer is hidden so it does not show under the empty
     * view.
     */
    private void showEmptyView() {
        if (mEmptyView == null) {
            initEmptyView();
        }

        if (mEmptyView == null) {
            return;
        }
        TextView emptyTextView = (TextView) mEmptyView
                .findViewById(R.id.no_notes_textview);
        mEmptyView.setVisibility(View.VISIBLE);
        if (mNoSearchedNotesLayout != null) {
            mNoSearchedNotesLayout.setVisibility(View.GONE);
        }
        mCurrentShowingAbsListView.setVisibility(View.GONE);

        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (mParam.mIsSearchShowed)
                closeSearchView();
            emptyTextView.setText(R.string.EmptyInterface_AllList_NoNotes_389);
            break;
        default:
            break;
        }
        if(null != mFooterView){
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the empty and no-result layouts, restores the preferred style and makes the notes and
     * footer visible.
     */
    private void showNotesListLayout() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mNoSearchedNotesLayout != null) {
            mNoSearchedNotesLayout.setVisibility(View.GONE);
        }
        changeShowingStyle(mParam.mStyle);
        if (mCurrentShowingAbsListView != null) {
            mCurrentShowingAbsListView.setVisibility(View.VISIBLE);
        }
        if(null != mFooterView){
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-blank search always shows the list with matches highlighted; otherwise the preferred
     * style returns and the highlight is cleared with null.
     */
    private void showSearchResults(String searchText) {
        Log.v(TAG, "showSearchResults()");
        if (searchText != null
                && !"".equals(searchText.trim())) {
            changeShowingStyle(STYLE_LIST);
            mAdapter.setSearchText(searchText);
        } else {
            changeShowingStyle(mParam.mStyle);
            mAdapter.setSearchText(null);
        }
    }

    /**
     * start the interface to add new notes
     */
    private void addNote() {
        // Opens the editor for a new note with mode 0; the fold is passed only when browsing a
        // fold, content type 5, so the note can be placed in it.
        NotePadReporter.reportAddNoteSubscription(getActivity());
        Intent intent = new Intent();
        intent
                .setAction("android.huawei.intent.action.note.edit");
        intent.setClass(getActivity(), NoteEditor.class);
        intent.putExtra("mode", 0);
        intent.putExtra("transit", 1);
        if (mCurrentContentType == 5) {
            intent.putExtra("foldId", mFoldId);
        }
        startActivity(intent);
    }

    /**
     * Looks the note up first and only logs when it no longer exists. The editor gets mode 2, the
     * note parceled in a bundle, the note's own fold and, if present, the current search text.
     */
    private void openNoteDetails(long id) {

        Noteable note = mDataHelper.querySepecifiedNote(id);
        if (null == note) {
            Log.w(TAG, "openNoteDetails note not exists, id = " + id);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.huawei.intent.action.note.edit");
        intent.setClass(getActivity(), NoteEditor.class);
        intent.putExtra("mode",
                2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            intent.putExtra("query", mParam.mSearchText);
        }
        intent.putExtra("foldId", note.getFoldId());
        startActivity(intent);
        //report view one note event
        NotePadReporter.reportViewOneNoteSubscription(getActivity());
    }
    /**
     * Marks the focused note and redraws only when it actually changes.
     */
    public void updateListFocusItem(long id) {
        if (mAdapter != null && id != mAdapter.getFocusItem()) {
            mAdapter.setFocusItem(id);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds, but does not start, an intent to NotePadActivity for a note, with the same extras as
     * openNoteDetails; returns null if the note is missing. It replaces mDataHelper with one built
     * on the given context.
     */
    public Intent openNoteDetailsForFragment(long id, Context context) {
        mDataHelper = new NotesDataHelper(context);
        Noteable note = mDataHelper.querySepecifiedNote(id);
        if (null == note) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction("android.huawei.intent.action.note.edit");
        intent.setClass(context, NotePadActivity.class);
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            intent.putExtra("query", mParam.mSearchText);
        }
        intent.putExtra("foldId", note.getFoldId());
        Log.i(TAG, "note.getFoldId() = " + note.getFoldId());
        return intent;
    }


    private void changeStateModel(int targetState) {
        // The state is stored before dispatch because both branches read mParam.mState when they
        // configure the adapter, and the host is told in split mode.
        mParam.mState = targetState;
        switch (targetState) {
        case STATE_ALL_NOTES:
            changeToAllState(false);
            break;

        case STATE_BATCH_DELETE_NOTES:
            changeToBatchDeleteState();
            break;

        default:
            break;
        }
        if (Utils.isEnterSplitModel(getActivity()) && null != backs) {
            backs.changeStateModel(targetState);
        }
    }

    /**
     * Resets to all notes with no filter and browsing type 0 and reloads. When called from the
     * load path with reload true, the options menu is not invalidated.
     */
    private void changeToAllState(boolean reload) {
        Log.d(TAG, "change to all notes model");
        setupActionBar();
        if (!reload) {
            getActivity().invalidateOptionsMenu();
        }
        mAdapter.setState(mParam.mState);
        mLoaderCallbacks.setSelectionAndArgs(null, null);
        mLoaderCallbacks.setType(0);
        getLoaderManager().restartLoader(NOTE_PAD_LOADER_ID, null, mLoaderCallbacks)
                .startLoading();
    }

    /**
     * Switches the bars, the adapter state, the title, the delete button and the select-all view
     * into selection mode.
     */
    private void changeToBatchDeleteState() {
        Log.d(TAG, "change to batch delete notes model");
        startBatchDeleteState();
        mAdapter.setState(mParam.mState);
        mAdapter.notifyDataSetChanged();
        setBatchDeleteStateTitle();
        setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);
        setSelectAllView();
    }

    /**
     * Tells the host about the selection mode and swaps the bars; an open search bar keeps showing
     * but its text cannot be edited during the selection.
     */
    private void startBatchDeleteState() {
        Log.d(TAG, "open action mode");
        if (null != backs) {
            backs.setDrawerState(true);
        }
        setupActionBar();
        if (mParam.mIsSearchShowed) {
            if (mSearchView == null) {
                initSearchView();
            }
            if (mSearchView == null) {
                return;
            }
            mSearchView.setSearchTextEnable(false);
        }
    }

    /**
     * Leaves batch delete: the select-all flag is cleared, the previous state is restored, search
     * editing is enabled again, and the bars and select-all view are refreshed before the host is
     * told about the all-notes state.
     */
    private void finishBatchDeleteState() {
        mIsAllNotesSelected = false;
        if (null != backs) {
            backs.setDrawerState(false);
        }
        closeBatchDeleteMode();
        if (mParam.mIsSearchShowed) {
            mSearchView.setSearchTextEnable(true);
        }
        setupActionBar();
        setSelectAllView();
        if (Utils.isEnterSplitModel(getActivity())
                && null != backs) {
            backs.changeStateModel(STATE_ALL_NOTES);
        }
    }


    /**
     * Returns to the state saved in mLastState when the selection began, not always to all notes.
     */
    private void closeBatchDeleteMode() {
        clearSelectedState();
        mParam.mState = mParam.mLastState;
        mAdapter.setState(mParam.mState);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After initParamsAndTools this list is the adapter's own selected-ids list, so clearing it
     * also clears the adapter's selection.
     */
    private void clearSelectedState() {
        mParam.mSelectedNotesIds.clear();
    }

    /**
     * Prefers every id from the last load; when none were reported it falls back to the ids of the
     * adapter rows one by one.
     */
    private void setAllNotesSelectState() {
        int length = mAdapter.getCount();
        mParam.mSelectedNotesIds.clear();
        if (mAllIDs.size() > 0) {
            mParam.mSelectedNotesIds.addAll(mAllIDs);
        } else {
            for (int i = 0; i < length; i++) {
                mParam.mSelectedNotesIds.add(mAdapter.getItemId(i));
            }
        }
    }

    /**
     * Creates the progress dialog helper once and reuses it.
     */
    private AsyncDialog getAsyncDialog() {
        if (null == mAsyncDialog) {
            mAsyncDialog = new AsyncDialog(getActivity());
        }
        return mAsyncDialog;
    }

    /**
     * The first Runnable deletes the selected notes and removes each one's key from the calendar
     * switch preferences with a synchronous commit. The second clears the selection and leaves
     * batch delete. The string is the message the dialog shows.
     */
    private void deleteSelectedNotes() {
        getAsyncDialog().runAsync(new Runnable() {
            @Override
            public void run() {
                mDataHelper.deleteNotes(mParam.mSelectedNotesIds);
                SharedPreferences sp = getActivity().getSharedPreferences(
                        "addCalendarSwitch_default",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                for (int i = 0; i < mParam.mSelectedNotesIds.size(); i++) {
                    // Each key is the note id as a decimal string, so id 42 removes the key "42".
                    editor.remove(String.valueOf(mParam.mSelectedNotesIds.get(i)));
                }
                editor.commit();
            }
        }, new Runnable() {
            @Override
            public void run() {
                clearSelectedState();
                finishBatchDeleteState();
            }
        }, R.string.Dialog_EditNote_DeleteNote);
    }

    private void selectAllNotes() {
        setAllNotesSelectState();
        Log.d(TAG, "select all notes");
    }

    private void cancelSelectAllNotes() {
        clearSelectedState();
        Log.d(TAG, "unselect all notes");
    }

    /**
     * Shows one of two delete views and hides the other; when enabled, the view that onClick
     * handles, app_bar_delete_icon, is the visible one. If either view is missing from the layout,
     * nothing changes.
     */
    private void setDeleteMenuEnable(boolean enabled) {
        View deleteView = mDrawerLayout.findViewById(R.id.app_bar_delete_icon);
        View deleteViewEnabled = mDrawerLayout.findViewById(R.id.app_bar_delete_icon_enabled);
        if(deleteView == null || deleteViewEnabled == null){
            return;
        }
        if(enabled){
            deleteView.setVisibility(View.VISIBLE);
            deleteViewEnabled.setVisibility(View.GONE);
        }else{
            deleteView.setVisibility(View.GONE);
            deleteViewEnabled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A TextView item gets a 24 dp top icon and a select-all or deselect-all label; any other item
     * is treated as an ImageView and gets the icon as its background.
     */
    private void setSelectAllView() {
        Log.d(TAG, "setSelectAllView mIsAllNotesSelected = " + mIsAllNotesSelected);
        View item = mDrawerLayout.findViewById(R.id.app_bar_select_all);
        if(item == null){
            return;
        }
        Drawable able = getResources().getDrawable(mIsAllNotesSelected ?
                R.drawable.ic_toolbar_03_deselect_all : R.drawable.ic_toolbar_03_select_all);
        if(item instanceof TextView){
            able.setBounds(0,0,(int)getResources().getDimension(R.dimen.dimen_24dp),
                    (int)getResources().getDimension(R.dimen.dimen_24dp));
            ((TextView)item).setText(mIsAllNotesSelected ?
                    R.string.ToolBar_MultiSetect_DeselectAll :
                    R.string.ToolBar_MultiSetect_SelectAll);
            ((TextView)item).setCompoundDrawables(null, able, null, null);
        }else{
            ((ImageView)item).setBackground(able);
        }
    }

    private void showDeleteNotesDialog() {
        Log.d(TAG, "show delete notes dialog");

        // The message uses the "all notes" wording when every adapter row is selected, and
        // otherwise the plural form with the count, for example 3 of 10 selected.
        View v = LayoutInflater.from(mcontext).inflate(R.layout.dialog_notepad_delete, null, false);
        TextView content = (TextView) v.findViewById(R.id.confirm_delete);
        String deleteString = null;
        int count = mParam.mSelectedNotesIds.size();
        boolean isSelectAll = (count == mAdapter.getCount());
        content.setText(isSelectAll ? getString(R.string.Dialog_MultiSelect_DeleteOneNote_title_all) :
            getResources().getQuantityString(R.plurals.Dialog_MultiSelect_DeleteOneNote_title, count, count));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        deleteString =  getResources().getString(R.string.Dialog_MultiSelect_Delete);

        builder.setView(v);
        builder.setNegativeButton(R.string.Dialog_NoteDetail_DiscardChange, null).setPositiveButton(
                    deleteString, mDeleteListener);
        mDeleteDialog = builder.create();
        if (!mDeleteDialog.isShowing()) {
            mDeleteDialog.show();
        }

        // The positive button exists only after show, so it is coloured afterwards, and a null
        // check guards it.
        Button button = mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.dialog_delete_color));
        }
    }

    /**
     * Opens the bar without animation; a top margin of 0 means it is already shown. If the field
     * already holds the saved text, setting it again would hit the equal-text early return in
     * onQueryTextChange, so the state is refreshed directly instead.
     */
    private void showSearchView() {
        Log.d(TAG, "show search view");
        if (mSearchViewLayout == null) {
            initSearchView();
        }
        if (mSearchViewLayout == null) {
            return;
        }
        MarginLayoutParams params = (MarginLayoutParams) mSearchViewLayout.getLayoutParams();
        boolean isAlreadyShowing = params.topMargin == 0;
        if (!isAlreadyShowing) {
            params.topMargin = 0;
            mSearchViewLayout.requestLayout();
        }
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            String searchViewText = mSearchView.getQueryText();
            if (mParam.mSearchText.equals(searchViewText))
                handleSearchViewStatus();
            else
                mSearchView.setQuery(mParam.mSearchText, false);
        }

        // The keyboard and focus are handled only when the bar was just opened, leaving an already
        // open bar as it was.
        if (!isAlreadyShowing) {
            mSearchView.setIconified(false);
            hideSoftInputAndClearFocus();
        }
    }

    /**
     * Hides the bar at once, if it has been set up, by moving it up by its layout height. It
     * collapses the view, hides the keyboard and clears any query, which reloads through the text
     * listener.
     */
    private void closeSearchViewTransient() {
        Log.d(TAG, "close search view");
        if (!mParam.mIsSearchInited || mSearchViewLayout == null) {
            return;
        }

        MarginLayoutParams params = (MarginLayoutParams) mSearchViewLayout.getLayoutParams();
        final float searchBarHeight = getResources().getDimension(R.dimen.search_view_layout_layout_height);

        params.topMargin = (int) -searchBarHeight;
        mSearchViewLayout.requestLayout();
        mSearchView.setIconified(true);
        hideSoftInputAndClearFocus();
        if (!TextUtils.isEmpty(mParam.mSearchText)){
            mSearchView.setQuery("", false);
        }
        mSearchViewLayout.setVisibility(View.GONE);
    }

    private void closeSearchView() {
        closeSearchViewTransient();
        mParam.mIsSearchShowed = true;
    }

    /**
     * Shows the notes and reopens the search bar in the all-notes state, or in batch delete when
     * that selection started from all notes.
     */
    private void refreshNonEmptyNotesOnLoadFinished() {
        showNotesListLayout();
        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (mParam.mIsSearchShowed) {
                showSearchView();
            }
            break;

        case STATE_BATCH_DELETE_NOTES:
            if(STATE_ALL_NOTES == mParam.mLastState) {
                if (mParam.mIsSearchShowed) {
                    showSearchView();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Prepares the state for init. The adapter is created once, and a restored Param replaces
     * mParam along with its content type and title; getParcelable returns null when the key is
     * missing, and a fresh Param is then used. A search intent supplies the "search" query
     * parameter only when not restoring.
     */
    private void initParamsAndTools(Bundle savedInstance) {
        if (mAdapter == null) {
            mAdapter = new NotesListAdapterWrapper(getActivity(), null);
            mAdapter.setOnSwipeLayoutOpenedListener(mOnSwipeLayoutOpenedListener);
        }

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (savedInstance != null) {
            mParam = (Param) savedInstance.getParcelable(EXTRA_KEY_SAVEDINSTANCE_STATE);
            Log.e(TAG,"initParamsAndTools mParam = " + mParam);
            if (mParam != null) {
                mParam.mRestored = true;
                mCurrentContentType = mParam.mShowType;
                mTitle = mParam.mTitle;
            }
            Log.e(TAG,"initParamsAndTools mTitle = " + mTitle);
            mIsAllNotesSelected = savedInstance.getBoolean("isSelectAll");
            Log.d(TAG,"initParamsAndTools mIsAllNotesSelected = " + mIsAllNotesSelected);
            mFoldId = savedInstance.getLong("foldId", 1L);
        }

        if (mParam == null) {
            mParam = new Param();
        }

        mParam.mIsSearchInited = true;
        mParam.mIsSearchShowed = true;

        if (Intent.ACTION_SEARCH.equals(getActivity().getIntent().getAction()) && !mParam.mRestored) {
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                mParam.mSearchText = uri
                        .getQueryParameter("search");
            }
            // The intent is replaced with an empty one so that a later init does not apply the
            // same search again.
            getActivity().setIntent(new Intent());
        }

        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            mParam.mIsSearchInited = true;
            mParam.mIsSearchShowed = true;
        }

        if (mParam.mIsSearchShowed) {
            mParam.mIsSearchInited = true;
        }

        // Restored ids are merged into the adapter's selected list, and mParam then refers to that
        // same list, so the adapter and mParam share one selection.
        if (!mAdapter.getSelectedIds().containsAll(mParam.mSelectedNotesIds)) {
            mAdapter.getSelectedIds().addAll(mParam.mSelectedNotesIds);
        }
        mParam.mSelectedNotesIds = mAdapter.getSelectedIds();
        if(TextUtils.isEmpty(mTitle)){
            mTitle = getString(R.string.Toolbar_All_notes_text);
        }
        // The count starts at 0 until the loader reports the real number.
        updateToolbar(mTitle, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs on return from the fold picker.
        if (CODE_REQUEST_SELECT_MOVE_FOLD == requestCode) {
            Log.d(TAG, "back from select fold .");
        }
    }

    /**
     * Runs the file deletion off the main thread so onCreateView returns without waiting for
     * storage.
     */
    private void clearImageCacheFileInSdcard() {
        new Thread() {
            public void run() {
                NotesUtils.deleteImageFileInSDcard(getActivity());
            };
        }.start();
    }

    /**
     * Query notes according to the show type
     *
     * @param searchContext
     *            search text
     * @param type
     *            show type of the notes
     */
    private void handSearchWithType(String searchContext, int type) {
        // Builds the loader query. Types 5, 3, 2 and 4 filter by fold, to-dos, a non-empty
        // reminder and favorites; a search appends that filter to the helper's search selection
        // and passes the value with the text. Other types search all notes, or pass no selection
        // at all when browsing. For example, type 3 without text gives "has_todo= ?" with {"1"}.
        // The loader type is 1 for a search and 0 otherwise.
        boolean isSearch = !TextUtils.isEmpty(searchContext);
        String selection = mDataHelper.getSearchSelection();
        String[] searchSelectionArgs = null;
        switch (type) {
        case 5:
            if (isSearch) {
                selection += " and fold_id = ?";
                searchSelectionArgs = mDataHelper.getSearchSelectionArgs(
                        searchContext, String.valueOf(mFoldId));
            } else {
                selection = "fold_id = ? ";
                searchSelectionArgs = new String[] {
                    String.valueOf(mFoldId)
                };
            }
            break;
        case 3:
            if (isSearch) {
                selection += " and has_todo= ?";
                searchSelectionArgs = mDataHelper.getSearchSelectionArgs(
                        searchContext, "1");
            } else {
                selection = "has_todo= ?";
                searchSelectionArgs = new String[] {
                    "1"
                };
            }
            break;
        case 2:
            if (isSearch) {
                selection += " and remind_id<> ?";
                searchSelectionArgs = mDataHelper.getSearchSelectionArgs(
                        searchContext, "");
            } else {
                selection = "remind_id!= ?";
                searchSelectionArgs = new String[] {
                    ""
                };
            }
            break;
        case 4:
            if (isSearch) {
                selection += " and favorite = ?";
                searchSelectionArgs = mDataHelper.getSearchSelectionArgs(searchContext, "1");
            } else {
                selection = "favorite = ?";
                searchSelectionArgs = new String[] {
                    "1"
                };
            }
            break;
        default:
            // search all notes
            if (isSearch) {
                selection = mDataHelper.getSearchSelection();
                searchSelectionArgs = mDataHelper.getSearchSelectionArgs(searchContext, null);
            } else {
                selection = null;
                searchSelectionArgs = null;
            }
            break;
        }
        restartLoader(selection, searchSelectionArgs, !isSearch ? 0
                : 1);
    }

    public void appBarCreateNote(View view) {
        // Starts a new note; the view argument is ignored.
        addNote();
    }

    /**
     * Toggles between selecting every note and none, then refreshes the title, delete button,
     * select-all view and rows to match.
     */
    private void handleOnSelectAllButtonClick() {
        if (!mIsAllNotesSelected) {
            selectAllNotes();
            mIsAllNotesSelected = true;
        } else {
            cancelSelectAllNotes();
            mIsAllNotesSelected = false;
        }
        setBatchDeleteStateTitle();
        setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);
        setSelectAllView();
        mAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        // Close goes through the activity's back handling and so reaches the same path as the back
        // key; delete opens the confirmation dialog and select-all toggles the selection.
        int id = view.getId();
        switch (id) {
            case R.id.app_bar_close:
                getActivity().onBackPressed();
                break;
            case R.id.app_bar_delete_icon:
                showDeleteNotesDialog();
                NotePadReporter.reportNoteSelectDelete(getActivity());
                break;
            case R.id.app_bar_select_all:
                handleOnSelectAllButtonClick();
                NotePadReporter.reportNoteSelectAll(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Sets or clears only the translucent status bit in the window flags, leaving the other flags
     * as they are, and applies the change with setAttributes.
     */
    public static void setTranslucentStatus(boolean on, Activity context) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Swiped-open rows are closed when the fragment pauses so they are closed on return.
        if(null != mAdapter && mAdapter.getIsItemOpened()){
            mAdapter.closeAllItems();
            mAdapter.resetSwipeList();
        }
        Log.d(TAG, "onPause");
    }

    private NotesListAdapterWrapper.OnSwipeLayoutOpenedListener mOnSwipeLayoutOpenedListener
        = new NotesListAdapterWrapper.OnSwipeLayoutOpenedListener() {

        // Opening a swipe row hides the keyboard so it does not cover the row's actions.
        @Override
        public void onSwipeLayoutOpened() {
            if (mSearchView != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                mSearchView.clearFocus();
            }
        }

        @Override
        public void onSwipeFavoriteClick() {
            Activity activity = getActivity();
            if (null != activity && activity instanceof NotePadActivity) {
                ((NotePadActivity) activity).isFavoriteNoteRefresh();
            }
        }
    };

    /**
     * Reports whether the query text field has focus; it returns false before the search bar is
     * inflated.
     */
    public boolean isSearchViewFocus() {
        if (null != mSearchView && null != mSearchView.getQueryTextView()) {
            return mSearchView.getQueryTextView().isFocused();
        } else {
            return false;
        }
    }

    /**
     * Parcelable holder of the screen state. The constructor must read the fields in exactly the
     * order writeToParcel writes them: states, style, two flags as ints, text, id count then ids,
     * dialog id, two more flags, the view map, type and title. getCategoryId and numbers are not
     * written, so they are 0 after a restore.
     */
    static class Param implements Parcelable {
        int mState = STATE_ALL_NOTES;

        int mLastState = STATE_ALL_NOTES;

        int mStyle = STYLE_LIST;

        boolean mIsSearchShowed = true;

        boolean mIsSearchInited = true;

        String mSearchText = "";

        ArrayList<Long> mSelectedNotesIds = new ArrayList<Long>();

        int mShowingDialogId = -1;

        boolean mRestored = false;

        boolean mSearchViewFocusd = false;

        /**
         * Saved view hierarchy state keyed by the ListView or GridView class name, filled by
         * saveInstance and used once by restoreGridOrListStatus.
         */
        Map<String, SparseArray<Parcelable>> mViewStatus
            = new HashMap<String, SparseArray<Parcelable>>();

        int mShowType;

        long getCategoryId;

        int numbers;

        String mTitle;

        public Param() {
        }

        /**
         * A null parcel leaves every default. The id count is read first so the array handed to
         * readLongArray has the matching length.
         */
        public Param(Parcel in) {
            if (in != null) {
                mState = in.readInt();
                mLastState = in.readInt();
                mStyle = in.readInt();
                mIsSearchShowed = in.readInt() == 1;
                mIsSearchInited = in.readInt() == 1;
                mSearchText = in.readString();
                int size = in.readInt();
                long ids[] = new long[size];
                in.readLongArray(ids);
                mSelectedNotesIds.clear();
                for (int i = 0; i < size; i++) {
                    mSelectedNotesIds.add(ids[i]);
                }
                mShowingDialogId = in.readInt();
                mRestored = in.readInt() == 1;
                mSearchViewFocusd = in.readInt() == 1;
                mViewStatus.clear();
                in.readMap(mViewStatus, null);
                mShowType = in.readInt();
                mTitle = in.readString();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (dest != null) {
                dest.writeInt(mState);
                dest.writeInt(mLastState);
                dest.writeInt(mStyle);
                dest.writeInt(mIsSearchShowed ? 1 : 0);
                dest.writeInt(mIsSearchInited ? 1 : 0);
                dest.writeString(mSearchText);
                int size = mSelectedNotesIds.size();
                long ids[] = new long[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = mSelectedNotesIds.get(i);
                }
                dest.writeInt(size);
                dest.writeLongArray(ids);
                dest.writeInt(mShowingDialogId);
                dest.writeInt(mRestored ? 1 : 0);
                dest.writeInt(mSearchViewFocusd ? 1 : 0);
                dest.writeMap(mViewStatus);
                dest.writeInt(mShowType);
                dest.writeString(mTitle);
            }
        }

        /**
         * Required by Parcelable so that getParcelable can rebuild a Param through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<Param> CREATOR = new Parcelable.Creator<Param>() {

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }

            @Override
            public Param createFromParcel(Parcel source) {
                return new Param(source);
            }
        };
    }

    /**
     * Optional hooks a host activity can implement to mirror state changes, refresh its drawer,
     * show details in split mode and provide saved state; every call site checks backs for null.
     */
    interface CallBacks {
        void changeStateModel(int targetState);

        void refreshNavigationDrawerFragment(Loader<Cursor> loader);

        void showNoteDetail(long noteId);

        void setDrawerState(boolean opened);

        void restartLoad();

        Bundle getSaveInstanceState();
    }

    /**
     * Applies a fixed pixel size from a dimension only when all four toolbar views are TextViews;
     * COMPLEX_UNIT_PX stops the pixel value from being scaled a second time.
     */
    public void setTextSize(View view) {
        View view1 = view.findViewById(R.id.app_bar_select_all);
        View view2 = view.findViewById(R.id.app_bar_delete_icon);
        View view3 = view.findViewById(R.id.app_bar_text_add);
        View view4 = view.findViewById(R.id.app_bar_delete_icon_enabled);
        if(view1 instanceof TextView && view2 instanceof TextView
                && view3 instanceof TextView && view4 instanceof TextView) {
            mAppBarSelectAll = (TextView) view1;
            mAppBarDelete = (TextView) view2;
            mAppBarAdd = (TextView) view3;
            ((TextView)view4).setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarSelectAll.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
        }
    }

    public boolean isSearchType() {
        // True when the adapter's last load was a search, type 1; false before the adapter exists.
        return null != mAdapter && mAdapter.getSearchType() == 1;
    }

}
