/*
 * Runs the main notes screen: a navigation drawer plus either one list layout or a two-pane
 * container with the note list on the left and an editor fragment on the right. Drawer callbacks
 * set the list fragment's content type, title, tag and query parameters and then rerun its search.
 * List and editor callbacks update mLastId and push a new intent to the editor pane. When cloud
 * sync is supported, the drawer header runs the network-permission, account-install and login flow
 * through HwIdManager. onCreate must build the container and fragments first, because later
 * callbacks dereference them; in the one-list layout mContainer and mEditorFragment stay null.
 */
package com.example.android.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.account.HwIdUtils;
import com.example.android.notepad.cloud.CloudSyncManager;
import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

import huawei.com.android.internal.widget.HwFragmentContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for the drawer, list and editor fragments, so those fragments
 * change each other's state only through this activity; the split-mode checks in many methods keep
 * editor calls away from the one-list layout.
 */
@SuppressLint("ValidFragment")
public class NotePadActivity extends Activity implements
        Constants, NavigationDrawerFragment.NavigationDrawerCallbacks, NotePadFragment.CallBacks,
        EditorFragment.CallBacks {
    /**
     * Values passed to the container's setSelectedContainer; only the left value is used in this
     * class, when the single-column view returns to the list.
     */
    public static final int SELECT_LEFT_LAYOUT = 0;
    public static final int SELECT_RIGHT_LAYOUT = 1;
    private static final String TAG = "NotePadActivity";
    private static final String LAST_ID = "lastId";
    /**
     * Message code posted after the full-screen editor is launched in single-column mode, so the
     * right pane is hidden again.
     */
    private static final int PORT_QUIT_EDITOR = 1;
    /**
     * Delay in milliseconds between starting NoteEditor and hiding the right pane through
     * PORT_QUIT_EDITOR.
     */
    private static final int DELAY_TIME = 200;
    /**
     * Note chosen during onCreate: the first note by time, or the id restored from the bundle;
     * setLastId resets it to 0 when the list reports no note, and onSaveInstanceState saves it
     * when mLastId is 0.
     */
    private long mStatusId = 0;// mLastId = mStatusId
    /**
     * Id of the note the editor pane shows or should show; 0 means none, and openNewEditor then
     * falls back to the first note.
     */
    private long mLastId = 0;
    /**
     * True only when onCreate received saved state; setLastId clears it after applying the
     * restored selection once, and onRestart reloads the list while it is still set.
     */
    private boolean mIsFromSaveInstance = false;
    /**
     * Set by isFavoriteNoteRefresh and consumed by the next setLastId, which then keeps mLastId
     * and only refreshes the editor pane.
     */
    private boolean mIsFavorite = false;
    /**
     * Set by setQuitPicturePreview; the next setLastId call clears it and returns without changing
     * the selection.
     */
    private boolean mQiutPreview = false;
    private InputMethodManager imm = null;
    /**
     * Bundle received by onCreate, null on a fresh launch; it is handed out through
     * getSaveInstanceState and gets a "foldId" entry in split mode when the shown tag changes.
     */
    Bundle mSaveNotePad = null;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;
    private View mAccountContainer;
    private HwIdNetworkDialog mDialogFragment;
    private HwFragmentContainer mContainer;
    private NotePadFragment mNotePadFragment;
    private EditorFragment mEditorFragment;
    private NotesDataHelper mDataHelper;
    /**
     * Decided once in onCreate; it gates listener and receiver registration, the header area, and
     * restartLoad.
     */
    private boolean mIsSupportCloudSync = false;
    private boolean mHideHwIdDialog = true;
    private ImageView mHeadPictureImageView;
    private TextView mNickNameTextView;
    private TextView mLoginNameTextView;
    // register account listener
    HwIdManager.HwIdAccountListener hwIdAccountListener = new HwIdManager.HwIdAccountListener() {
        @Override
        public void onAccountChanged() {
            Log.i(TAG, "onAccountChanged");
            updateAccountInfo();
        }
    };

    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideoffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Closes any list rows that were swiped open, so none stays open behind the drawer;
            // the adapter can be null before the list has loaded.
            if (mNotePadFragment.getAdapter() != null) {
                mNotePadFragment.getAdapter().closeAllItems();
                mNotePadFragment.getAdapter().resetSwipeList();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Runs on the main thread, so the delayed pane switch touches views safely; it handles only
     * PORT_QUIT_EDITOR and ignores any other code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PORT_QUIT_EDITOR:
                    // Hides the editor and shows the list, the same pane switch judgeQuit makes,
                    // but without unlocking the drawer.
                    mContainer.getRightLayout().setVisibility(View.GONE);
                    mContainer.getLeftLayout().setVisibility(View.VISIBLE);
                    mContainer.setSelectedContainer(SELECT_LEFT_LAYOUT);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Last state given to changeStateModel, 1 at start; refreshLayoutOnFrament reapplies it once
     * the editor cover view exists.
     */
    int mSelectState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Kept so fragments can read restored values such as "foldId" through
        // getSaveInstanceState.
        mSaveNotePad = savedInstanceState;
        setContentView(R.layout.notepadmain_split);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().
                findFragmentById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.note_pad_root_view);
        mDrawerLayout.setDrawerListener(mDrawerListener);
        if (null != mNavigationDrawerFragment) {
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
        }
        initDrawer();
        // Split mode builds a container and both fragments here; otherwise the list fragment comes
        // from the inflated layout.
        if (Utils.isEnterSplitModel(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // The float given to the container is 0.5 only when choiceSplitModel returns 2 and the
            // screen is portrait; every other case uses 0.4.
            if (Utils.choiceSplitModel(this) == 2) {
                if (Utils.isLandScape(this)) {
                    mContainer = new HwFragmentContainer(this, 0.4F, fragmentManager);
                } else {
                    mContainer = new HwFragmentContainer(this, 0.5F, fragmentManager);
                }
            } else {
                mContainer = new HwFragmentContainer(this, 0.4F, fragmentManager);
            }
            // Index 0 places the container below the drawer, because DrawerLayout expects the main
            // content as its first child.
            mDrawerLayout.addView(mContainer.getFragmentLayout(), 0);
            mDataHelper = new NotesDataHelper(this);
            if (null == mNotePadFragment) {
                mNotePadFragment = new NotePadFragment();
            }
            if (null == mEditorFragment) {
                mEditorFragment = new EditorFragment();
            }
            mEditorFragment.setBacks(this);
            openLeftContainer(mNotePadFragment);
            // The first note by time is the default selection; a restored id on the next lines
            // overrides it, and Bundle.getLong gives 0 when no id was saved.
            if (getNoteCounts() != 0) {
                mStatusId = getFirstNoteId();
            }
            mIsFromSaveInstance = (null != savedInstanceState);
            if (null != savedInstanceState) {
                mStatusId = savedInstanceState.getLong(LAST_ID);
            }
            // Example: a restored bundle holding lastId 42 sets both ids to 42 and opens note 42;
            // with no notes and no bundle both stay 0 and the editor gets the empty-detail intent.
            mLastId = mStatusId;
            if (0 != mStatusId) {
                Log.i(TAG, "mStatusId===" + mStatusId);
                mEditorFragment.setIntent(mNotePadFragment.openNoteDetailsForFragment(mStatusId, this));
                initRightContainer(mEditorFragment);
            } else {
                mEditorFragment.setIntent(showEmptyDetail());
                initRightContainer(mEditorFragment);
            }
        } else {
            // One-list layout: the list fragment is declared in the inflated layout under id
            // container, and mContainer, mEditorFragment and mDataHelper stay null.
            View view = DrawerLayout.inflate(this, R.layout.notepadmain, null);
            mDrawerLayout.addView(view, 0);
            mNotePadFragment = (NotePadFragment) getFragmentManager().
                    findFragmentById(R.id.container);
        }
        // cloud sync needs the account apk and its external login page
        mIsSupportCloudSync = HwIdManager.getInstance(this).isInstallHuaweiAccount()
                ? HwIdManager.isIntentExisting(getApplicationContext(), "com.huawei.hicloud.action.EXTERNAL_LOGIN")
                : false;
        // The receiver registered here is unregistered in onDestroy under the same flag.
        if (mIsSupportCloudSync) {
            // support cloud sync
            // register account change broadcast receiver
            HwIdManager.getInstance(this).registerAccountReceiver();
            // sync data when notepad opened
            if (CloudSyncManager.getInstance(getApplicationContext()).getSwitchState()) {
                // Only when the sync switch is on; the service gets a note-and-tag sync request
                // with no delay.
                syncDataWhenNotepadOpened();
            }
        }
    }

    public HwFragmentContainer getFragmentContainer() {
        return mContainer;
    }

    /**
     * Used while the editor fills the screen in one column, or while the list is in delete state,
     * so a swipe cannot open the drawer.
     */
    private void lockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unLockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Header views may be absent from the layout, so the click listener is attached only when the
     * header is found; the drawer starts closed.
     */
    private void initDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mHeadPictureImageView = (ImageView) mDrawerLayout.findViewById(R.id.login_imageView);
        mNickNameTextView = (TextView) mDrawerLayout.findViewById(R.id.login_name);
        mLoginNameTextView = (TextView) mDrawerLayout.findViewById(R.id.login_email);
        mAccountContainer = mDrawerLayout.findViewById(R.id.header);
        if (mAccountContainer != null) {
            mAccountContainer.setOnClickListener(new AccountClickListener());
        }
    }

    /**
     * Runs on every onStart. When cloud sync is unsupported, the header is hidden and the notes
     * layout gets a 24dp top padding instead of 0. Otherwise account details are refreshed only
     * when network use is allowed, the account app is installed and a login exists; checkLogin
     * runs only when the user name is not yet known.
     */
    private void checkLoginInfo() {
        Log.i(TAG, "check the hw accountInfo");
        View noteLayout = findViewById(R.id.notes_layout);
        if (!isSupportCloudSync()) {
            mAccountContainer.setVisibility(View.GONE);
            noteLayout.setPadding(noteLayout.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen
                            .dimen_24dp), noteLayout.getPaddingRight(),
                    noteLayout.getPaddingBottom());
            return;
        }
        mAccountContainer.setVisibility(View.VISIBLE);
        noteLayout.setPadding(noteLayout.getPaddingLeft(), 0, noteLayout.getPaddingRight(), noteLayout.getPaddingBottom
                ());
        HwIdManager manager = HwIdManager.getInstance(this);
        if (HwIdUtils.isAllowUseNetwork() && manager.isInstallHuaweiAccount()
                && manager.hasLoginHwId()) {
            Log.i(TAG, "checkLoginInfo");
            updateAccountInfo();
            if (HwIdManager.getInstance(this).getLoginUserName() == null) {
                Log.i(TAG, "checkLogin");
                HwIdManager.getInstance(this).checkLogin();
            }
        }
    }

    /**
     * Static, so the network dialog can run the same flow again with only a Context. The order is:
     * network-permission gate, then account-app install check, then either opening the switch page
     * for a logged-in user or the login page.
     */
    static void onAccountAreaClicked(Context context) {
        HwIdManager manager = HwIdManager.getInstance(context);
        Log.i(TAG, "isAllowUseNetwork:" + HwIdUtils.isAllowUseNetwork());
        if (!HwIdUtils.isAllowUseNetwork()) {
            // When network use is not allowed but the user opted out of the prompt, the flow falls
            // through to the install and login steps instead of stopping.
            if (HwIdUtils.noTipNetWork(context)) {
                // the user chose not to be asked again
            } else {
                // Only this activity can show the prompt, and it always uses TYPE_GET_INTO; with
                // any other context nothing is shown, but the method still returns here.
                if (context instanceof NotePadActivity) {
                    ((NotePadActivity) context).showNetWorkDialog(HwIdNetworkDialog.TYPE_GET_INTO);
                }
                return;
            }
        }
        // hw account not installed
        if (!manager.isInstallHuaweiAccount()) {
            // connect to internet
            if (RemindUtils.isNetworkConnected(context)) {
                // Without the account app, a connected device goes to its install page; otherwise
                // a long toast reports the missing network.
                Log.i(TAG, "hw account apk not installed, go to download page.");
                // pull up install apk page
                manager.initialHwAccount();
            } else {
                // connect to no internet
                Log.i(TAG, "HwAccount apk not installed and network is not available.");
                // hw account is not installed, show the toast: no network
                Toast.makeText(context, context.getString(R.string.network_dialog_title), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // A logged-in user first gets the user name checked and the header refreshed, then the
        // switch page opens.
        if (manager.hasLoginHwId()) {
            // swiching page
            if (HwIdManager.getInstance(context).getLoginUserName() == null) {
                HwIdManager.getInstance(context).checkLogin();
            }
            if (context instanceof NotePadActivity) {
                ((NotePadActivity) context).updateAccountInfo();
            }
            // go to account page
            manager.openHiCloudSwitchPage();
        } else {
            // go to login page
            Log.i(TAG, "go to login hw account.");
            manager.loginHwAccount();
        }
    }

    /**
     * True when at least one activity declares the action with the default category, which is what
     * MATCH_DEFAULT_ONLY requires.
     */
    public static boolean isIntentExisting(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Each header view is filled only if it was found. The picture falls back to a default
     * drawable, and the nickname falls back to a login prompt string. The login-name line is
     * hidden while the sync switch is on.
     */
    private void updateAccountInfo() {
        HwIdManager manager = HwIdManager.getInstance(this);
        if (mHeadPictureImageView != null) {
            Bitmap pic = manager.getHeadPicture();
            if (pic != null) {
                mHeadPictureImageView.setImageBitmap(pic);
            } else {
                mHeadPictureImageView.setImageResource(R.drawable.ic_notepad_default_list);
            }
        }
        if (mNickNameTextView != null) {
            if (TextUtils.isEmpty(manager.getmNickName())) {
                mNickNameTextView.setText(R.string.login_huawei_account);
            } else {
                mNickNameTextView.setText(manager.getmNickName());
            }
        }
        if (mLoginNameTextView != null) {
            if (CloudSyncManager.getInstance(getApplicationContext()).getSwitchState()) {
                mLoginNameTextView.setVisibility(View.GONE);
            } else {
                mLoginNameTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void addHwIdAccountListener() {
        HwIdManager.getInstance(this).addHwIdAccountListener(hwIdAccountListener);
    }

    public void removeHwIdAccountListener() {
        HwIdManager.getInstance(this).removeHwIdAccountListener(hwIdAccountListener);
    }

    public NotePadFragment getNotePadFragment() {
        return mNotePadFragment;
    }

    public EditorFragment getEditorFragment() {
        return mEditorFragment;
    }

    /**
     * no note data show
     *
     */
    private Intent showEmptyDetail() {
        // Extras emptyDetail=true and mode=2 tell the editor fragment there is no note to show; it
        // is used when no note is selected or the list reports id 0.
        Intent intent = new Intent();
        intent.putExtra("emptyDetail", true);
        intent.putExtra("mode", 2);
        return intent;
    }

    /**
     * sync notes and tags when notepad opened
     */
    private void syncDataWhenNotepadOpened() {
        // Handled by CloudSyncService: the data type asks for both notes and tags, and a delaytime
        // of 0 requests no delay.
        Intent mIntent = new Intent(getApplicationContext(), CloudSyncService.class);
        mIntent.putExtra("EXTRA_DATA_TYPE", "SYNC_NOTE_AND_TAG");
        mIntent.putExtra("delaytime", 0);
        startService(mIntent);
    }

    /**
     * get note conut
     */
    private long getNoteCounts() {
        // Reads mDataHelper, which exists only in split mode; onCreate calls this only on that
        // path.
        return mDataHelper.getNoteCounts();
    }

    /**
     * get first note Id
     */
    private long getFirstNoteId() {

        // Takes the head of the time-ordered list; an empty list gives 0, which callers treat as
        // "no note selected".
        ArrayList<Noteable> list = mDataHelper.queryNotesByTime();
        if (list.size() == 0) {
            return 0;
        }
        return list.get(0).getId();
    }

    /**
     * if app support hw account function
     */
    private boolean isSupportCloudSync() {
        return mIsSupportCloudSync;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listener registration depends on cloud-sync support, but checkLoginInfo runs either way,
        // because it also hides the header when sync is unsupported.
        if (isSupportCloudSync()) {
            addHwIdAccountListener();
        }
        checkLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and listener registration made in onCreate and onStart under the
        // same flag.
        if (isSupportCloudSync()) {
            // unregister account change broadcast receiver
            HwIdManager.getInstance(this).unRegisterAccountReceiver();
            removeHwIdAccountListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
        // The list reloads only after a restore or when no note is selected (mLastId <= 0), so a
        // normal return keeps the current list position.
        if (mNotePadFragment != null && (mIsFromSaveInstance || mLastId <= 0)) {
            mNotePadFragment.onRestart();
        }
        // In split mode the editor always restarts and gets the activity's current intent again.
        if (Utils.isEnterSplitModel(this) && mEditorFragment != null) {
            mEditorFragment.onRestart();
            mEditorFragment.setIntent(getIntent());
        }
        Log.i(TAG, "onrestart lastid = " + mLastId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mNotePadFragment must already exist; in split mode the editor also gets the intent.
        mNotePadFragment.onNewIntent(intent);
        if (Utils.isEnterSplitModel(this) && mEditorFragment != null) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When only the editor pane is visible, the back key goes to the editor fragment and
            // its return value is the result; otherwise default handling follows.
            if (isOnlyRightLayout()) {
                return mEditorFragment.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back handling takes the first matching case: leaving batch delete, closing the drawer,
        // closing swiped rows, dropping search focus, then the pane container.
        mNotePadFragment.judgeBackPress();
        if (mNotePadFragment.isBatchDelete) {
            mNotePadFragment.isBatchDelete = false;
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mNotePadFragment.getAdapter().getIsItemOpened()) {
            mNotePadFragment.getAdapter().closeAllItems();
            mNotePadFragment.getAdapter().resetSwipeList();
        } else if (mNotePadFragment.isSearchType()) {
            mNotePadFragment.mSearchView.clearFocus();
        } else if (mContainer != null) {
            // The activity finishes only when the container reports the back press as final; the
            // drawer is unlocked in both cases, because leaving the editor pane ends the lock set
            // in showNoteDetail.
            if (mContainer.isBackPressed()) {
                finish();
            }
            unLockDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isOnlyRightLayout() {
        // True only in split mode when the left pane is hidden and the right one is visible, which
        // is the full-screen editor state.
        return mContainer != null && !isViewVisibility(mContainer.getLeftLayout()) &&
                (isViewVisibility(mContainer.getRightLayout()));
    }

    private boolean isViewVisibility(View view) {
        // A null view counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mNotePadFragment.saveInstance(outState);
        // The note id is saved only in split mode, preferring mLastId; example: mLastId 0 and
        // mStatusId 7 saves 7, which onCreate later reopens.
        if (Utils.isEnterSplitModel(this)) {
            Log.i(TAG, "mLastId===" + mLastId);
            if (0 != mLastId) {
                outState.putLong(LAST_ID, mLastId);
            } else {
                outState.putLong(LAST_ID, mStatusId);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list fragment gets the restored bundle after the framework has restored its own
        // views.
        mNotePadFragment.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState   NotePadActivity");
    }

    @Override
    public void onNavigationDrawerItemSelected(int id) {
        // update the mCurrentContentType content by selecting menu item
        mNotePadFragment.mCurrentContentType = id;
        // Drawer ids 2, 3 and 4 select reminders, to-dos and favorites; any other id is forced to
        // content type 1, all notes. mParam.numbers always mirrors the chosen type.
        switch (id) {
            /** Reminders */
            case 2:
                mNotePadFragment.mTitle = getString(R.string.drawer_item_reminder);
                NotePadReporter.reportDrawerItemReminders(NotePadActivity.this);
                mNotePadFragment.mParam.numbers = 2;
                break;
            /** To-Do Lists */
            case 3:
                mNotePadFragment.mTitle = getString(R.string.drawer_items_to_dos);
                NotePadReporter.reportDrawerItemToDo(NotePadActivity.this);
                mNotePadFragment.mParam.numbers = 3;
                break;
            /** Favorites */
            case 4:
                mNotePadFragment.mTitle = getString(R.string.drawer_item_favorite);
                NotePadReporter.reportDrawerItemFavorite(NotePadActivity.this);
                mNotePadFragment.mParam.numbers = 4;
                break;
            /** All note */
            default:
                mNotePadFragment.mCurrentContentType = 1;
                mNotePadFragment.mTitle = getString(R.string.Toolbar_All_notes_text);
                NotePadReporter.reportDrawerItemAllNotes(NotePadActivity.this);
                mNotePadFragment.mParam.numbers = 1;
                break;
        }
        // The current query is kept, so switching sections reruns the search inside the new
        // section instead of clearing it.
        String searchText = mNotePadFragment.mSearchView.getQueryText();
        mNotePadFragment.handleSearchNotes(searchText);
        // init mTagType
        mNotePadFragment.mTagType = 0;
        mNotePadFragment.initSearchViewPosition();
    }

    @Override
    public void onNavigationDrawerTagItemSelect(TagViewData item) {
        // Content type 5 is a tag view: the tag id becomes mFoldId, and the tag's own type
        // replaces mTagType.
        mNotePadFragment.mCurrentContentType = 5;
        mNotePadFragment.mFoldId = item.getId();
        mNotePadFragment.mTitle = item.getTagName(this);
        // init mTagType
        mNotePadFragment.mTagType = item.getType();
        String searchText = mNotePadFragment.mSearchView.getQueryText();
        mNotePadFragment.handleSearchNotes(searchText);
        // Recorded in the creation bundle only in split mode, and only when that bundle exists, so
        // later fragment reads see the new tag.
        if (Utils.isEnterSplitModel(this) && mSaveNotePad != null) {
            Log.i(TAG, "onNavigationDrawerTagItemSelect --> mNotePadFragment.mFoldId = " + mNotePadFragment.mFoldId);
            mSaveNotePad.putLong("foldId", mNotePadFragment.mFoldId);
        }
        mNotePadFragment.mParam.getCategoryId = mNotePadFragment.mFoldId;
        mNotePadFragment.mParam.numbers = 5;
        mNotePadFragment.initSearchViewPosition();
    }

    @Override
    public void onNavigationDrawerTagDelete(long[] ids) {
        // A null array is ignored and an empty array changes nothing; only the first deleted id
        // that matches the shown tag is acted on.
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (mNotePadFragment.mFoldId == ids[i]) {
                mNotePadFragment.mCurrentContentType = 5;
                // If the shown tag was deleted, the view moves to tag id 1 with the untagged title
                // and reruns the search with the current query.
                mNotePadFragment.mFoldId = 1L;
                mNotePadFragment.mTitle = getString(R.string.default_tag_name_untagged);
                // init mTagType
                mNotePadFragment.mTagType = 0;
                String searchText = mNotePadFragment.mSearchView.getQueryText();
                mNotePadFragment.handleSearchNotes(searchText);
                if (Utils.isEnterSplitModel(this) && mSaveNotePad != null) {
                    Log.i(TAG, "onNavigationDrawerTagDelete --> mNotePadFragment.mFoldId = "
                            + mNotePadFragment.mFoldId);
                    mSaveNotePad.putLong("foldId", mNotePadFragment.mFoldId);
                }
                mNotePadFragment.mParam.getCategoryId = mNotePadFragment.mFoldId;
                mNotePadFragment.mParam.numbers = 5;
                break;
            }
        }
    }

    @Override
    public void onNavigationDrawerTagChange() {
        // A tag change can alter any list's contents, so the list fragment reloads fully.
        mNotePadFragment.onRestart();
    }

    /**
     * navigation toolbar click
     */
    public void appBarOnclick(View view) {
        // Toggles the drawer either way, then hides the keyboard and drops search focus, so the
        // search field does not keep the keyboard open over the drawer; the report call runs on
        // both open and close.
        if (null == mDrawerLayout) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
        if (mNotePadFragment.mSearchView != null) {
            imm.hideSoftInputFromWindow(mNotePadFragment.mSearchView.getWindowToken(), 0);
            mNotePadFragment.mSearchView.clearFocus();
        }
        NotePadReporter.reportOperDrawerMenu(NotePadActivity.this);
    }

    /**
     * add note button click, create a new note of edit note page showing
     *
     */
    public void appBarCreateNote(View view) {
        mNotePadFragment.appBarCreateNote(view);
    }

    /**
     * notepad all button listener
     *
     */
    public void onClick(final View view) {
        // Every button click is routed to the list fragment, which dispatches on the view.
        mNotePadFragment.onClick(view);
    }

    public void openLeftContainer(Fragment fragment) {
        // All three container helpers dereference mContainer, so they work only in split mode.
        mContainer.openLeftClearStack(fragment);
    }

    public void initRightContainer(Fragment fragment) {
        // Used once, in onCreate, for the first editor; later note selections go through
        // openRightContainer, which clears the right stack.
        mContainer.initRightContainer(fragment);
    }

    public void openRightContainer(Fragment fragment) {
        mContainer.openRightClearStack(fragment);
    }

    @Override
    public void showNoteDetail(long id) {
        // Each selection builds a new editor fragment that replaces the right pane; mLastId and
        // the list's focused row are updated first, so both panes agree.
        mLastId = id;
        mNotePadFragment.updateListFocusItem(mLastId);
        mEditorFragment = new EditorFragment();
        mEditorFragment.setBacks(this);
        mEditorFragment.setIntent(mNotePadFragment.openNoteDetailsForFragment(id, this));
        openRightContainer(mEditorFragment);
        // In single column, the editor shows its own action bar with the default folder title, and
        // the drawer is locked until judgeQuit or the back press unlocks it.
        if (Utils.getColumnsNumber(this) == 1) {
            Log.i(TAG, "(!Utils.isLandScape(this)");
            mEditorFragment.mSplitActionBar.setVisibility(View.VISIBLE);
            mEditorFragment.mTvTitle.setText(getResources().getString(R.string.Default_fold_name));
            lockDrawer();
        }
    }

    @Override
    public void judgeQuit() {
        // Reverses the single-column editor state set by showNoteDetail: the list comes back, the
        // left pane is selected and the drawer is unlocked.
        mContainer.getLeftLayout().setVisibility(View.VISIBLE);
        mContainer.getRightLayout().setVisibility(View.GONE);
        mContainer.setSelectedContainer(SELECT_LEFT_LAYOUT);
        unLockDrawer();
    }

    public void deleteReminder() {
        // Editor calls are forwarded only in split mode, where mEditorFragment is a live pane.
        if (mEditorFragment != null && Utils.isEnterSplitModel(this)) {
            mEditorFragment.deleteReminder();
        }
    }

    public void requestAddOrUpdateReminder(Reminder reminder) {
        if (mEditorFragment != null && Utils.isEnterSplitModel(this)) {
            mEditorFragment.requestAddOrUpdateReminder(reminder);
        }
    }

    public int getEditorStats() {
        // Returns -1 when there is no editor pane to ask.
        if (mEditorFragment != null && Utils.isEnterSplitModel(this)) {
            return mEditorFragment.getEditorStats();
        } else {
            return -1;
        }
    }

    @Override
    public void openNewEditor(int focusElementIndex) {
        // With nothing selected, the first note by time is used; if the note cannot be loaded,
        // nothing is launched.
        if (mLastId == 0) {
            mLastId = getFirstNoteId();
        }
        Log.i(TAG, "mLastId==========" + mLastId);
        NotesDataHelper mDataHelper = new NotesDataHelper(this);
        Noteable note = mDataHelper.querySepecifiedNote(mLastId);
        if (note == null) {
            return;
        }
        // Launch notepadnote.
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        // Opens NoteEditor in mode 1 with the note as a parcel, its folder id and the element to
        // focus.
        intent.setClass(this, NoteEditor.class);
        intent.putExtra("mode", 1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        intent.putExtra("foldId", note.getFoldId());
        intent.putExtra("focus_element_index", focusElementIndex);
        startActivity(intent);
        // In single column the right pane is hidden after DELAY_TIME, so the list shows when the
        // user returns from NoteEditor.
        if (Utils.getColumnsNumber(this) == 1) {
            mHandler.sendEmptyMessageDelayed(PORT_QUIT_EDITOR, DELAY_TIME);
        }
        NotePadReporter.reportViewOneNoteSubscription(NotePadActivity.this);
    }

    @Override
    public void deleteNotesOnMore() {
        // In single column, deleting the open note returns the view to the list; in two columns
        // the panes stay as they are.
        if (Utils.getColumnsNumber(this) == 1) {
            // Switch to onlyleft.
            mContainer.getRightLayout().setVisibility(View.GONE);
            mContainer.getLeftLayout().setVisibility(View.VISIBLE);
        }
    }

    public void setLastId(int count, long notesId) {
        // Called by the list with its item count and the id it would select. After a restore, the
        // first call with a restored id and a non-empty list keeps that note, not the list's pick,
        // and then clears the flag; example: mLastId 42 and count 3 refocuses 42 and refreshes the
        // editor.
        if (mIsFromSaveInstance && mLastId > 0 && count > 0) {
            mNotePadFragment.updateListFocusItem(mLastId);
            refreshSearchResult();
            mIsFromSaveInstance = false;
            return;
        }
        Log.i(TAG, "notesId==" + notesId);
        // A pending favorite refresh outside the favorites view keeps the selection and only
        // reloads the editor in two columns; in the favorites view the flag stays set and the new
        // id is taken.
        if (mIsFavorite && mNotePadFragment.mCurrentContentType != 4) {
            mIsFavorite = false;
            if (mContainer.getColumnsNumber() == 2) {
                // Refresh right note detail fragment
                refreshRightFragment();
            }
            return;
        } else if (mQiutPreview) {
            mQiutPreview = false;
            return;
        } else {
            mLastId = notesId;
        }
        // Id 0 means the list is empty, so the startup selection is cleared too.
        if (notesId == 0) {
            mStatusId = 0;
        }
        // A single column has no editor pane beside the list to update.
        if (Utils.getColumnsNumber(this) == 1) {
            return;
        }
        mNotePadFragment.updateListFocusItem(mLastId);
        // The editor gets the note intent, or the empty-detail intent when notesId is not
        // positive, only while it is attached in a two-column container.
        if (isInSplitMode() && mEditorFragment != null && mEditorFragment.isAdded()) {
            if (notesId > 0) {
                Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId, getBaseContext());
                mEditorFragment.onNewIntent(intent);
            } else {
                Intent intent = showEmptyDetail();
                mEditorFragment.onNewIntent(intent);
            }
        }
    }

    private void refreshSearchResult() {
        Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId, this);
        // A null intent means no details were built for mLastId, so the editor keeps its current
        // content.
        if (intent != null) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    @Override
    public void refreshLayoutOnFrament() {
        changeStateModel(mSelectState);
    }

    @Override
    public void changeStateModel(int state) {
        // The state is stored before the null checks, so refreshLayoutOnFrament can apply it once
        // the cover view exists. State 1 hides the cover and state 3 shows it; other states change
        // nothing.
        mSelectState = state;
        if (mEditorFragment == null || mEditorFragment.mConverLayout == null) {
            return;
        }
        switch (mSelectState) {
            case 1:
                mEditorFragment.mConverLayout.setVisibility(View.GONE);
                mEditorFragment.mContainer.setmIsCover(false);
                break;
            case 3:
                mEditorFragment.mConverLayout.setVisibility(View.VISIBLE);
                mEditorFragment.mContainer.setmIsCover(true);
                break;
            default:
                break;
        }
    }

    private boolean isInSplitMode() {
        // Two columns means both panes are shown side by side, unlike the single-column mode,
        // which swaps panes.
        return mContainer != null && mContainer.getColumnsNumber() == 2;
    }

    @Override
    public Bundle getSaveInstanceState() {
        // Null unless the activity was recreated from saved state.
        return mSaveNotePad;
    }

    @Override
    public void isFavoriteNoteRefresh() {
        // Consumed by the next setLastId call.
        mIsFavorite = true;
    }

    @Override
    public void setQuitPicturePreview() {
        // Makes the next setLastId call keep the current selection.
        mQiutPreview = true;
    }

    /**
     * refresh EditorFragment
     */
    public void refreshRightFragment() {
        // Reloads the editor pane with mLastId; it does nothing when there is no list fragment, no
        // intent or no editor.
        if (mNotePadFragment == null) {
            return;
        }
        Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId,
                getBaseContext());
        if (intent != null) {
            if (mEditorFragment != null) {
                mEditorFragment.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlocks the drawer after a configuration change unless the list's mParam.mState is 3.
        if (mNotePadFragment.mParam.mState != 3) {
            unLockDrawer();
        }
        Log.i(TAG, "NotePadActivity   onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // Only request codes 101 and 103 are forwarded, with the first permission and its result;
        // an empty permissions array returns early.
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        switch (requestCode) {
            case 101:
            case 103:
                CompatManager.getInstance().executePermissionCallback(permissions[0], grantResults[0]);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the editor pane when one exists.
        if (mEditorFragment != null) {
            mEditorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshNavigationDrawerFragment(Loader<Cursor> loader) {
        // Assumes the loader is a WrappedCursorLoader and hands its tag list to the drawer.
        mNavigationDrawerFragment.updateAllTAG(((WrappedCursorLoader) loader).getListTagData());
    }

    @Override
    public void restartLoad() {
        Log.i(TAG, "restartLoad");
        // Runs checkLogin only when sync is supported, the network is available, the account app
        // is installed, the no-prompt setting is on, a login exists and the user name is still
        // unknown.
        if (!isSupportCloudSync()) {
            return;
        }
        HwIdManager manager = HwIdManager.getInstance(this);
        if (manager.isNetworkAvailable()
                && manager.isInstallHuaweiAccount() && HwIdUtils.noTipNetWork(this) && manager.hasLoginHwId()) {
            if (HwIdManager.getInstance(this).getLoginUserName() == null) {
                Log.i(TAG, "restartLoad checkLogin.");
                HwIdManager.getInstance(this).checkLogin();
            }
        }
    }

    @Override
    public void setDrawerState(boolean isDeleteState) {
        // Delete state locks the drawer closed, so a swipe cannot interrupt batch selection.
        if (isDeleteState) {
            lockDrawer();
        } else {
            unLockDrawer();
        }
    }

    /**
     * Static, so it holds no reference to the activity; the dialog path works only when the view's
     * context is this activity.
     */
    private static class AccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (context == null) {
                return;
            }
            NotePadActivity.onAccountAreaClicked(context);
        }
    }

    /**
     * show dialog
     *
     */
    private void showNetWorkDialog(int type) {
        // Reuses any dialog already tagged "HwIdNetWork", so repeated taps do not stack dialogs; a
        // reused dialog keeps its original type.
        Log.i(TAG, "showNetWorkDialog-->");
        FragmentManager fmanager = getFragmentManager();
        if (fmanager != null) {
            mDialogFragment = (HwIdNetworkDialog) fmanager.findFragmentByTag("HwIdNetWork");
        }
        if (mDialogFragment == null) {
            mDialogFragment = HwIdNetworkDialog.newInstance(type);
        }
        // show commits a fragment transaction, which throws IllegalStateException after the state
        // has been saved; the exception is logged and the dialog is skipped.
        try {
            if (!mDialogFragment.isAdded()) {
                mDialogFragment.show(getFragmentManager(), "HwIdNetWork");
            }
        } catch (IllegalStateException ie) {
            Log.w(TAG, "IllegalStateException catched " + ie.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Exception catched " + e.getMessage());
        }
    }

    /**
     * Asks whether network use is allowed and stores the answer in two preference flags. Public,
     * static and with an empty constructor, so the framework can recreate it after a configuration
     * change.
     */
    public static class HwIdNetworkDialog extends DialogFragment {
        /**
         * TYPE_CLICK makes Agree rerun the account-area flow; any other type makes Agree only
         * check the login.
         */
        public static final int TYPE_GET_INTO = 0;
        public static final int TYPE_CLICK = 1;
        private static final String KEY_DIALOG_TYPE = "type";
        int mType;
        Context mContext = null;

        public HwIdNetworkDialog() {

        }

        /**
         * The type goes into the arguments, so it survives recreation.
         */
        public static HwIdNetworkDialog newInstance(int type) {
            HwIdNetworkDialog dialog = new HwIdNetworkDialog();
            Bundle args = new Bundle();
            args.putInt(KEY_DIALOG_TYPE, type);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns null when detached, since the builder and inflater need an activity context.
            mContext = getActivity();
            if (mContext == null) {
                Log.w("HwIdNetworkDialog", "onCreateDialog->has no context");
                return null;
            }
            // A type saved by onSaveInstanceState takes precedence over the original arguments.
            if (savedInstanceState != null) {
                mType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
            } else {
                mType = getArguments().getInt(KEY_DIALOG_TYPE);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = View.inflate(mContext, R.layout.prompt_dialog_view, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk);
            checkBox.setChecked(false);
            builder.setTitle(R.string.eu3_notepad_dialog_connectpermit_title)
                    .setView(view)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agree stores the checkbox as the no-reminder choice and allows
                            // network use, so a rerun of onAccountAreaClicked passes its network
                            // gate.
                            HwIdUtils.setBoolean(mContext, "network_use_not_reminded", checkBox.isChecked());
                            HwIdUtils.setBoolean(mContext, "allow_use_network", true);
                            if (HwIdNetworkDialog.TYPE_CLICK == mType) {
                                NotePadActivity.onAccountAreaClicked(mContext);
                            } else {
                                HwIdManager.getInstance(mContext).checkLogin();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mContext == null) {
                                Log.w("HwIdNetworkDialog", "onCancel->has no context");
                                return;
                            }
                            Log.i("HwIdNetworkDialog", "onCancel->");
                            // Cancel clears both flags, so the prompt appears again on the next
                            // account tap.
                            HwIdUtils.setBoolean(mContext, "network_use_not_reminded", false);
                            HwIdUtils.setBoolean(mContext, "allow_use_network", false);
                        }
                    });
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Keeps the type across recreation; onCreateDialog reads it back first.
            outState.putInt(KEY_DIALOG_TYPE, mType);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing by back press or outside touch clears the flags the same way the Cancel
            // button does.
            super.onCancel(dialog);
            if (mContext == null) {
                Log.w("HwIdNetworkDialog", "onCancel->has no context");
                return;
            }
            Log.i("HwIdNetworkDialog", "onCancel->");
            HwIdUtils.setBoolean(mContext, "network_use_not_reminded", false);
            HwIdUtils.setBoolean(mContext, "allow_use_network", false);
        }
    }
}
