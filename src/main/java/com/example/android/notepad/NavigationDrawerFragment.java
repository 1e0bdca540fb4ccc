/*
 * Drawer fragment that lists fixed note filters (all notes, to-dos, an optional reminder row,
 * favorites) with a live note count, plus a tag list that the host supplies through updateAllTAG.
 * The host activity must implement NavigationDrawerCallbacks and receives item, tag, tag-change
 * and tag-delete events. onAttach builds the labels and icons, registers one observer on the notes
 * and tag URIs and queries the count; onCreateView must come later because it sizes the list from
 * mNoteDrawables, and setUp works only once that view exists. Content changes are debounced on
 * mHandler, and taps close the drawer before the selection is delivered 200 later.
 */
package com.example.android.notepad;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.edittags.TagsEditActivity;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.settings.SettingsActivity;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment
  implements View.OnClickListener
{
  public static final int CODE_REQUEST_EDIT_TAG = 3;
  /**
   * Filter types handed to onNavigationDrawerItemSelected through convertoType, which never
   * returns ITEM_TYPE_TAG.
   */
  public static final int ITEM_TYPE_ALL = 1;
  public static final int ITEM_TYPE_FAVORITE = 4;
  public static final int ITEM_TYPE_REMINDER = 2;
  public static final int ITEM_TYPE_TAG = 5;
  public static final int ITEM_TYPE_TODO = 3;
  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
  private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
  private static final String TAG = "NavigationDrawerFragment";
  private BaseAdapter mDrawerAdapter;
  private View mDrawerGroup;
  private DrawerLayout mDrawerLayout;
  private ListView mDrawerListView;
  private View mFragmentContainerView;
  /**
   * Header and row heights in dp, turned into pixels in initItemsData and used to size both lists
   * so every row shows without scrolling.
   */
  private float mHeadViewHeight = 32.0F;
  private boolean mIsReminderEnable;
  /**
   * Tag rows shown by mTagAdapter; updateAllTAG replaces the list with the caller's own instance.
   */
  private ArrayList<TagViewData> mListData = new ArrayList();
  private NavigationDrawerCallbacks mCallbacks;
  private ContentResolver mContentResolver;
  private Handler mHandler = new Handler();
  private float mCellItemHeight = 48.0F;
  /**
   * One observer serves both URIs; since mHandler was created with no looper given, onChange runs
   * on the looper of the thread that built the fragment.
   */
  private ContentChangeHandle mNoteChange = new ContentChangeHandle(this.mHandler);
  /**
   * Icon ids for the fixed rows, parallel by index to mNoteText; null until initItemsData runs
   * from onAttach.
   */
  private int[] mNoteDrawables = null;
  private ArrayList<String> mNoteText = new ArrayList();
  /**
   * Debounced refresh shared by ContentChangeHandle and onDetach: it requeries the note count,
   * then tells the host that tags may have changed.
   */
  private Runnable mNotesChange = new Runnable()
  {
    @Override
    public void run()
    {
      NavigationDrawerFragment.this.queryNotesCount();
      if (NavigationDrawerFragment.this.mCallbacks != null)
        NavigationDrawerFragment.this.mCallbacks.onNavigationDrawerTagChange();
    }
  };
  private TagAdapter mTagAdapter;
  private ListView mTagListView;
  private boolean mUserLearnedDrawer;

  private void closeDrawer()
  {
    if (this.mDrawerLayout != null)
      this.mDrawerLayout.closeDrawer(this.mFragmentContainerView);
  }

  private void initItemsData()
  {
    // The first label is formatted with 0 as a placeholder; queryNotesCount later replaces index 0
    // with the real count.
    String str = getResources().getString(R.string.drawer_item_all_notes, new Object[] { Integer.valueOf(0) });
    Log.e("NavigationDrawerFragment", "initItemsData == " + str);
    if (this.mIsReminderEnable)
    {
      // With geo reminders on there are four rows, with the reminder third; otherwise three rows,
      // and mNoteText stays in the same order as the icons.
      this.mNoteDrawables = new int[] { R.drawable.ic_notepad_all_notes, R.drawable.ic_notepad_todo_drawer, R.drawable.ic_public_drawer_ring, R.drawable.ic_public_collect };
      this.mNoteText.clear();
      this.mNoteText.add(str);
      this.mNoteText.add(getResources().getString(R.string.drawer_items_to_dos));
      this.mNoteText.add(getResources().getString(R.string.drawer_item_reminder));
      this.mNoteText.add(getResources().getString(R.string.drawer_item_favorite));
    }
    else
    {
      this.mNoteDrawables = new int[] { R.drawable.ic_notepad_all_notes, R.drawable.ic_notepad_todo_drawer, R.drawable.ic_public_collect };
      this.mNoteText.clear();
      this.mNoteText.add(str);
      this.mNoteText.add(getResources().getString(R.string.drawer_items_to_dos));
      this.mNoteText.add(getResources().getString(R.string.drawer_item_favorite));
    }
    Log.d("NavigationDrawerFragment", "mNoteText == " + this.mNoteText.size());
    // Converts dp to pixels in place: at density 3, 48 becomes 144 and 32 becomes 96.
    this.mCellItemHeight *= getResources().getDisplayMetrics().density;
    this.mHeadViewHeight *= getResources().getDisplayMetrics().density;
  }

  private void openSettingsActivity()
  {
    Intent intent = new Intent(getActivity(), SettingsActivity.class);
    startActivity(intent);
  }

  private void queryNotesCount()
  {
    // The resolver is null until onAttach, so earlier calls do nothing.
    if (this.mContentResolver == null)
      return;
    int count = 0;
    // Only _id is projected because only the row count is used; a null cursor leaves the count at
    // 0.
    Cursor cursor = this.mContentResolver.query(DBConstants.NotesTable.CONTENT_URI, new String[] { "_id" }, null, null, null);
    if (cursor != null)
    {
      count = cursor.getCount();
      IoUtils.closeQuietly(cursor);
    }
    updateAllNotesCount(count);
  }

  /**
   * Maps a row's icon id to its ITEM_TYPE value, e.g. ic_public_collect gives 4 (favorite); any
   * unknown id falls back to 1 (all notes).
   */
  public int convertoType(int id)
  {
    if (id == R.drawable.ic_notepad_all_notes)
      return 1;
    if (id == R.drawable.ic_public_drawer_ring)
      return 2;
    if (id == R.drawable.ic_notepad_todo_drawer)
      return 3;
    if (id == R.drawable.ic_public_collect)
      return 4;
    return 1;
  }

  public boolean isDrawerOpen()
  {
    // Returns false until setUp has supplied a DrawerLayout.
    if (this.mDrawerLayout != null)
      return this.mDrawerLayout.isDrawerOpen(this.mFragmentContainerView);
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("NavigationDrawerFragment", "onActivityResult requestCode = " + requestCode);
    // Only tag-editing results (request code 3) are handled; the result code is not checked, so
    // any returned fold_id array goes to onNavigationDrawerTagDelete.
    if (3 == requestCode)
    {
      Log.d("NavigationDrawerFragment", "back from edit tag .");
      if (data == null)
        return;
      long[] ids = data.getLongArrayExtra("fold_id");
      if (ids == null)
        return;
      if (this.mCallbacks != null)
        this.mCallbacks.onNavigationDrawerTagDelete(ids);
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // A host without the callbacks fails right away with a clearer message.
      this.mCallbacks = ((NavigationDrawerCallbacks)activity);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
    // Must be set before initItemsData, which picks three or four rows from it.
    this.mIsReminderEnable = RemindUtils.isGeoReminderEnable(activity);
    initItemsData();
    this.mContentResolver = activity.getContentResolver();
    // Registered with descendants, so changes to single notes or tags also reach mNoteChange.
    this.mContentResolver.registerContentObserver(DBConstants.NotesTable.CONTENT_URI, true, this.mNoteChange);
    this.mContentResolver.registerContentObserver(DBConstants.NotesTable.TAG_URI, true, this.mNoteChange);
    queryNotesCount();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.tag_header_edit:
    {
      Intent editIntent = new Intent(getActivity(), TagsEditActivity.class);
      // Type 1 opens tag editing and the new-tag branch below passes 2; both use request code 3 so
      // their result comes back through onActivityResult.
      editIntent.putExtra("edit_tags_type", 1);
      Log.i("NavigationDrawerFragment", "onActivityResult tag_header_edit");
      startActivityForResult(editIntent, 3);
      // The drawer is closed after the launch, so it is shut when the user returns.
      closeDrawer();
      NotePadReporter.reportEditTagsFromDrawer(getActivity());
      break;
    }
    case R.id.drawer_newtag:
    {
      Intent newIntent = new Intent(getActivity(), TagsEditActivity.class);
      newIntent.putExtra("edit_tags_type", 2);
      Log.i("NavigationDrawerFragment", "startActivityForResult drawer_newtag");
      startActivityForResult(newIntent, 3);
      closeDrawer();
      NotePadReporter.reportAddTagsFromDrawer(getActivity());
      break;
    }
    case R.id.settings:
      openSettingsActivity();
      closeDrawer();
      NotePadReporter.reportDrawerSettings(getActivity());
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When the flag is false, setUp opens the drawer at start; this class only reads the flag.
    this.mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mDrawerGroup = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    this.mDrawerListView = ((ListView)this.mDrawerGroup.findViewById(R.id.listview));
    // Header is added before setAdapter, as older ListView versions require, so row positions are
    // offset by the header count.
    View headView = inflater.inflate(R.layout.drawer_notes_header, this.mDrawerListView, false);
    this.mDrawerListView.addHeaderView(headView);
    // The adapter shares the mNoteText list, so the edits in updateAllNotesCount show once it is
    // invalidated.
    this.mDrawerAdapter = new DrawerItemAdapter(this.mNoteText, this.mNoteDrawables);
    this.mDrawerListView.setAdapter(this.mDrawerAdapter);
    this.mDrawerListView.setDividerHeight(0);
    // -1 is MATCH_PARENT; the height fits the header plus one cell per row, e.g. 96 + 144 * 4 =
    // 672 px at density 3 with reminders on.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int)(this.mHeadViewHeight + this.mCellItemHeight * this.mNoteDrawables.length));
    this.mDrawerListView.setLayoutParams(layoutParams);
    this.mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (NavigationDrawerFragment.this.mCallbacks == null)
          return;
        // Subtracts the header so the position becomes an adapter index; the item is cast to
        // Integer and used as an icon id, and only a positive id counts as a selection.
        final int drawableId = ((Integer)NavigationDrawerFragment.this.mDrawerAdapter.getItem(position - NavigationDrawerFragment.this.mDrawerListView.getHeaderViewsCount())).intValue();
        if (drawableId > 0)
        {
          NavigationDrawerFragment.this.closeDrawer();
          // The selection is delivered 200 later; mCallbacks is checked again because onDetach may
          // have cleared it meanwhile.
          NavigationDrawerFragment.this.mHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (NavigationDrawerFragment.this.mCallbacks != null)
                NavigationDrawerFragment.this.mCallbacks.onNavigationDrawerItemSelected(NavigationDrawerFragment.this.convertoType(drawableId));
            }
          }
          , 200L);
        }
      }
    });
    this.mTagListView = ((ListView)this.mDrawerGroup.findViewById(R.id.tag_listview));
    View tagHeader = inflater.inflate(R.layout.drawer_tag_header, this.mTagListView, false);
    ImageView tagHeaderEdit = (ImageView)tagHeader.findViewById(R.id.tag_header_edit);
    tagHeaderEdit.setOnClickListener(this);
    this.mTagListView.addHeaderView(tagHeader);
    this.mTagAdapter = new TagAdapter(getActivity(), this.mListData);
    this.mTagAdapter.setType(1);
    this.mTagListView.setAdapter(this.mTagAdapter);
    this.mTagListView.setDividerHeight(0);
    this.mTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Position 0 is the tag header; tapping it only asks the parent not to intercept touches.
        if (position == 0)
        {
          view.getParent().requestDisallowInterceptTouchEvent(true);
          return;
        }
        if (NavigationDrawerFragment.this.mCallbacks == null)
          return;
        // position - 1 skips the one tag header.
        final TagViewData tagData = NavigationDrawerFragment.this.mTagAdapter.getItem(position - 1);
        if (tagData != null)
        {
          NavigationDrawerFragment.this.closeDrawer();
          NavigationDrawerFragment.this.mHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (NavigationDrawerFragment.this.mCallbacks != null)
                NavigationDrawerFragment.this.mCallbacks.onNavigationDrawerTagItemSelect(tagData);
            }
          }
          , 200L);
        }
      }
    });
    // The new-tag and settings views share onClick with the tag header edit icon.
    View newTagView = this.mDrawerGroup.findViewById(R.id.drawer_newtag);
    newTagView.setOnClickListener(this);
    View settingView = this.mDrawerGroup.findViewById(R.id.settings);
    settingView.setOnClickListener(this);
    return this.mDrawerGroup;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // The pending refresh is cancelled before the observer is removed and the callbacks are
    // cleared, so no refresh runs after detach.
    this.mHandler.removeCallbacks(this.mNotesChange);
    if (this.mContentResolver != null)
      this.mContentResolver.unregisterContentObserver(this.mNoteChange);
    this.mCallbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  public void setUp(int fragmentId, DrawerLayout drawerLayout)
  {
    // Needs onCreateView to have run; if not, it logs and leaves the drawer unset, so closeDrawer
    // does nothing and isDrawerOpen returns false.
    if (this.mDrawerGroup == null)
    {
      Log.w("NavigationDrawerFragment", "mDrawerGroup is null.");
      return;
    }
    this.mFragmentContainerView = this.mDrawerGroup.findViewById(fragmentId);
    this.mDrawerLayout = drawerLayout;
    // 8388611 is Gravity.START, so the shadow is drawn on the start edge.
    this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
    this.mDrawerLayout.setScrimColor(getResources().getColor(R.color.nav_right_side));
    // The drawer opens at setup every time until the learned flag is true.
    if (!this.mUserLearnedDrawer)
      this.mDrawerLayout.openDrawer(this.mFragmentContainerView);
  }

  private void updateAllNotesCount(int count)
  {
    // Stops early when detached, because getResources would fail; the try block covers the same
    // case by catching IllegalStateException.
    if (!isAdded())
    {
      Log.w("NavigationDrawerFragment", "not attach activity.");
      return;
    }
    Resources resources = null;
    try
    {
      resources = getResources();
    }
    catch (IllegalStateException e)
    {
    }
    if (resources == null)
    {
      Log.w("NavigationDrawerFragment", "resource is null , not attach activity");
      return;
    }
    // Rebuilds the first label, e.g. count 5 formats drawer_item_all_notes with 5; relies on
    // initItemsData having filled index 0.
    String str = resources.getString(R.string.drawer_item_all_notes, new Object[] { Integer.valueOf(count) });
    this.mNoteText.remove(0);
    this.mNoteText.add(0, str);
    // notifyDataSetInvalidated makes the list rebuild its rows from the changed text.
    if (this.mDrawerAdapter != null)
      this.mDrawerAdapter.notifyDataSetInvalidated();
  }

  /**
   * Keeps the caller's list and resizes the tag list to the header plus one cell per tag, e.g. 96
   * + 144 * 2 = 384 px for two tags at density 3.
   */
  public void updateAllTAG(ArrayList<TagViewData> data)
  {
    this.mListData = data;
    if (this.mTagAdapter != null)
    {
      this.mTagAdapter.setData(this.mListData);
      this.mTagAdapter.notifyDataSetInvalidated();
    }
    if (this.mTagListView != null)
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int)(this.mHeadViewHeight + this.mCellItemHeight * this.mListData.size()));
      this.mTagListView.setLayoutParams(layoutParams);
    }
  }

  /**
   * Host contract: a filter type from convertoType, a notice that notes or tags changed, the ids
   * returned by tag editing, and the tapped tag.
   */
  public static abstract interface NavigationDrawerCallbacks
  {
    public abstract void onNavigationDrawerItemSelected(int type);

    public abstract void onNavigationDrawerTagChange();

    public abstract void onNavigationDrawerTagDelete(long[] ids);

    public abstract void onNavigationDrawerTagItemSelect(TagViewData tagData);
  }

  /**
   * Coalesces bursts of changes: each onChange cancels the pending refresh and posts it again, so
   * one refresh runs 200 after the last change.
   */
  private class ContentChangeHandle extends ContentObserver
  {
    public ContentChangeHandle(Handler handler)
    {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      NavigationDrawerFragment.this.mHandler.removeCallbacks(NavigationDrawerFragment.this.mNotesChange);
      NavigationDrawerFragment.this.mHandler.postDelayed(NavigationDrawerFragment.this.mNotesChange, 200L);
    }
  }
}
