package com.example.android.notepad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.cachepool.CachePool;
import com.example.android.notepad.cachepool.Generator;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.ui.NoteListTextView;
import com.example.android.notepad.util.FastBlurUtil;
import com.example.android.notepad.util.ImageAsyncTask;
import com.example.android.notepad.util.ImageAsyncTaskCallback;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class NotesListAdapterWrapper extends CursorSwipeAdapter {
    private static final String TAG = "NotesAdapterWrapper";

    /**
     * Read once in the constructor from RemindUtils.isGeoReminderEnable; when false the reminder
     * icon is hidden in both styles, whatever the note holds.
     */
    private boolean mReminderEnable = false;

    /**
     * Reminders keyed by the reminder string that list rows read from cursor column 8 and grid
     * rows from NoteData.getRelatedReminder. The map is rebuilt on every changeCursor, so it stays
     * empty unless the cursor is a NotesLoaderResult carrying a map.
     */
    private Map<String, Reminder> mReminderHashMap = new HashMap<>();
    /**
     * Pending swipe actions. The favourite and delete buttons set these flags, together with
     * mNoteId or mIdsList, and the SwipeLayout onClose callback consumes them and resets them to
     * false.
     */
    private boolean mIsFavoriteClicked = false;
    private boolean mIsDeleteClicked = false;
    private ArrayList<Long> mIdsList = new ArrayList<>();
    /**
     * -1 means no favourite toggle is pending. onClose skips the favourite update while it holds
     * -1, and the background task sets it back to -1 after the update.
     */
    private long mNoteId = -1L;

    //The parameter of blurring
    private int radius = 10;
    /**
     * radius is handed to FastBlurUtil.doBlur; scaleRatio divides both sides of the thumbnail
     * strip before blurring, so a 300 x 54 strip becomes 60 x 10 with integer division.
     */
    private int scaleRatio = 5;

    private int gridTodoColor = 1;
    private int checkGridTodo = R.drawable.ic_notepad_todo;
    private int unCheckGridTodo = R.drawable.ic_notepad_wait_todo;
    private int todo_width;
    private int todo_radius;
    private Context mContext;

    /**
     * Line spacing multipliers for grid titles, chosen by font scale in bindGridView: LINE_SPACE
     * below 1.15 and from 1.3 upward, LINE_SPACE_BIG in between.
     */
    private static final float LINE_SPACE = 1.1f;
    private static final float LINE_SPACE_BIG = 1.0f;

    /**
     * Font scale bands: below 1.15 is normal, from 1.15 up to 1.3 is big, from 1.3 is more big.
     * For example 1.0 is normal, 1.2 big and 1.3 more big. The bands pick tag margins, title block
     * heights, max lines and line spacing.
     */
    private float moreBigFontScale = 1.3f;
    private float bigFontScale = 1.15f;

    /**
     * Read once in the constructor; picks the edge the swipe menu is dragged from when rows are
     * inflated.
     */
    private boolean mIsRTL;

    /**
     * Row id that gets the split-mode highlight while mState is 1 and two columns are shown.
     */
    private long mFocusItemID;

    /**
     * Note id mapped to the file name of that note's first image, set by callers. When the map is
     * null or lacks the id, a row with an attachment shows no thumbnail.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, String> mFirstImageNames = null;

    /**
     * Tag data keyed by tag id, filled by setListTagData. A note's fold id looks up here the color
     * drawable shown in the tag view.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, TagViewData> mSparseMap = new HashMap<>();

    private int mState = 0;
    /**
     * 0 binds list rows and 1 grid rows; any other value falls back to the list.
     */
    private int mStyle = 0;
    /**
     * Trimmed search text; null or blank means titles get no search handling.
     */
    private String mSearchText = "";

    // collection of note selected
    private ArrayList<Long> mSeletedIds = new ArrayList<Long>();
    /**
     * Holds the open SwipeLayout. onOpen clears the list before adding, so it never has more than
     * one entry, and onClose removes it again. A non-empty list means some row is open.
     */
    private ArrayList<SwipeLayout> mSwepeLayoutList = new ArrayList<SwipeLayout>();
    private OnSwipeLayoutOpenedListener mOnSwipeLayoutOpenedListener;
    /**
     * Cap applied by both checkEnterIndex overloads to where the shown title ends; a 400-character
     * single-line title shows its first 150 characters.
     */
    private static final int MAX_TITLE_LENGTH = 150;

    /**
     * Child views of one row, stored as the root view's tag so binding skips findViewById. type
     * records which layout built the view, so a recycled view of the other style can be detected.
     */
    private static class AdapterViewHolder {
        public NoteListTextView title;
        public TextView date;
        public ImageView favouriteIcon;
        public CheckBox checkBox;
        /**
         * Only found in the grid layout; list holders leave it null, which
         * NoteOnCheckedChangeListener checks for.
         */
        public View selected_cover;
        public ImageView reminderIcon;
        public ImageView imageThumb;
        public View tagColorView;
        public ImageView todoIcon;
        // List:0  Grid:1
        public int type;

        public SwipeLayout swipelayout;
        public ImageView imgfavorite, imgdelete;
        public SwipeBottomLayout bottomview;
    }

    @TargetApi(11)
    public NotesListAdapterWrapper(Context context, Cursor c) {
        super(context, c, 2);
        mContext = context;
        mReminderEnable = RemindUtils.isGeoReminderEnable(context);
        mIsRTL = NotesUtils.isDeviceUsingRtlLanguage(mContext);
        todo_width = mContext.getResources().getDimensionPixelOffset(R.dimen.list_todo_tab_width);
        todo_radius = mContext.getResources().getDimensionPixelOffset(R.dimen.list_todo_radius);
    }

    /**
     * Calls the base first, then rebuilds the reminder map from the new cursor, so reminders never
     * outlive their cursor. Any other cursor type, or a result without a map, leaves the map
     * empty.
     */
    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        mReminderHashMap.clear();
        if (c instanceof NotesLoaderResult) {
            NotesLoaderResult result = (NotesLoaderResult) c;
            if (result.reminderHashMap != null) {
                mReminderHashMap.putAll(result.reminderHashMap);
            }
        }
    }

    /**
     * Every position in both layouts uses the same SwipeLayout id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipelayout;
    }

    /**
     * Chooses the layout by the current mStyle; all binding happens later in fillValues.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = null;
        switch (mStyle) {
        case 1:
            convertView = newGridItemView(context);
            break;
        case 0:
        default:
            convertView = newListItemView(context);
            break;
        }
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // no_op: view binding is done in fillValues.
    }

    /**
     * Binds the cursor's current row to the view.
     * @param position entry id.
     * @param view the view 
     * @param cursor the db cursor
     * @return the view to show, a fresh one when the recycled view has the other style
     */
    @Override
    public View fillValues(int position, View view, Cursor cursor) {
        // mStyle is read at bind time, so after setStyle the recycled views of the old style are
        // replaced inside getGridItemView or getListItemView rather than reused.
        switch (mStyle) {
        case 1:
            return getGridItemView(view, cursor);
        case 0:
        default:
            return getListItemView(view, cursor);
        }
    }

    /**
     * Bound rows only read mState when they are next bound, so callers must refresh the list for
     * the change to show.
     */
    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Closes any open swipe row and forgets it before the style change, so no row of the old
     * layout stays open.
     */
    public void setStyle(int style) {
        mStyle = style;
        if (getIsItemOpened()) {
            closeAllItems();
            resetSwipeList();
        }
    }

    /**
     * Returns the live list, not a copy. Bound rows check it for their checked state, so changes
     * made by callers show on the next bind.
     */
    public ArrayList<Long> getSelectedIds() {
        return mSeletedIds;
    }

    public long[] getSelectedIdArray() {
        return NotesUtils.changeToArray(mSeletedIds);
    }

    /**
     * Leading and trailing spaces are dropped; null is kept as null, which checkSearchText treats
     * as no search.
     */
    public void setSearchText(String searchText) {
        Log.v(TAG, "setSearchText() searchText is " + searchText);
        if (null != searchText) {
            mSearchText = searchText.trim();
        } else {
            mSearchText = null;
        }
    }

    /**
     * Inflates the grid layout and attaches the bottom menu to the SwipeLayout on the trailing
     * edge: left in RTL, right otherwise. A RevealListener moves the menu's circles with the
     * reveal fraction. All child views are cached in a holder of type 1, stored as the view's tag.
     */
    private View newGridItemView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.notepad_grid_item, null, false);
        SwipeBottomLayout mBottomView = (SwipeBottomLayout) inflate.findViewById(R.id.swip_bottom);
        mBottomView.setIsGrid(true);
        SwipeLayout swipeLayout = (SwipeLayout) inflate.findViewById(R.id.swipelayout);              
        if (mIsRTL) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, mBottomView);
        } else {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, mBottomView);
        }
        mBottomView.setPartentView(swipeLayout);
        RevealListener listener = new RevealListener(mBottomView);
        swipeLayout.addRevealListener(R.id.swip_bottom, (listener instanceof SwipeLayout.OnRevealListener) ? listener : null);
        // Tapping an open row closes it instead of passing the tap on.
        swipeLayout.setClickToClose(true);    
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.swipelayout = swipeLayout;
        holder.bottomview = mBottomView;
        holder.imgfavorite = (ImageView) inflate.findViewById(R.id.img_favorite);
        holder.imgdelete = (ImageView) inflate.findViewById(R.id.img_delete);        
        holder.title = (NoteListTextView) inflate.findViewById(R.id.item_title);
        holder.date = (TextView) inflate.findViewById(R.id.item_date);
        holder.todoIcon = (ImageView) inflate.findViewById(R.id.item_icon_todo);
        holder.favouriteIcon = (ImageView) inflate.findViewById(R.id.item_icon_favourite);
        holder.checkBox = (CheckBox) inflate.findViewById(R.id.checkbox_delete_item);
        holder.selected_cover = inflate.findViewById(R.id.grid_view_selected_cover);
        holder.reminderIcon = (ImageView) inflate.findViewById(R.id.item_icon_reminder);
        holder.imageThumb = (ImageView) inflate.findViewById(R.id.image_thumb);
        holder.tagColorView = inflate.findViewById(R.id.note_tag_icon);
        holder.type = 1;
        inflate.setTag(holder);
        return inflate;
    }

    /**
     * Same wiring as newGridItemView but with the list layout and holder type 0. The list layout
     * has no selected cover, so that holder field stays null.
     */
    private View newListItemView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.notepad_list_item, null, false);   
        SwipeBottomLayout mBottomView = (SwipeBottomLayout) inflate.findViewById(R.id.swip_bottom);
        mBottomView.setIsGrid(false);
        SwipeLayout swipeLayout = (SwipeLayout) inflate.findViewById(R.id.swipelayout);
        if (mIsRTL) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, mBottomView);
        } else {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, mBottomView);
        }
        mBottomView.setPartentView(swipeLayout);
        RevealListener listener = new RevealListener(mBottomView);
        
        swipeLayout.addRevealListener(R.id.swip_bottom, (listener instanceof SwipeLayout.OnRevealListener) ? listener : null);
        swipeLayout.setClickToClose(true);    
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.swipelayout = swipeLayout;
        holder.bottomview = mBottomView;
        holder.imgfavorite = (ImageView) inflate.findViewById(R.id.img_favorite);
        holder.imgdelete = (ImageView) inflate.findViewById(R.id.img_delete);
        holder.title = (NoteListTextView) inflate.findViewById(R.id.item_title);
        holder.date = (TextView) inflate.findViewById(R.id.item_date);
        holder.todoIcon = (ImageView) inflate.findViewById(R.id.item_icon_todo);
        holder.favouriteIcon = (ImageView) inflate.findViewById(R.id.item_icon_favourite);
        holder.checkBox = (CheckBox) inflate.findViewById(R.id.checkbox_delete_item);
        holder.reminderIcon = (ImageView) inflate.findViewById(R.id.item_icon_reminder);
        holder.imageThumb = (ImageView) inflate.findViewById(R.id.image_thumb);
        holder.tagColorView = inflate.findViewById(R.id.note_tag_icon);
        holder.type = 0;
        inflate.setTag(holder);
        return inflate;
    }

    /**
     * A recycled view whose holder type is not 1 was inflated for the list, so a fresh grid view
     * is built, bound and returned in its place.
     */
    private View getGridItemView(View convertView, Cursor cursor) {
        Log.d(TAG, "get grid item view");
        AdapterViewHolder aHolder = (AdapterViewHolder) convertView.getTag();
        if (aHolder.type != 1) {
            Log.w(TAG, "type is not match in Gird .");
            convertView = newGridItemView(convertView.getContext());
            aHolder = (AdapterViewHolder) convertView.getTag();
        }

        // NoteData reads the cursor's current row; the grid binding works only from this object.
        NoteData note = new NoteData(cursor);
        bindGridView(aHolder, note, convertView.getContext(), convertView);
        return convertView;
    }

    /**
     * Mirror of getGridItemView for the list. The list binding reads both the NoteData and raw
     * cursor columns, so the cursor must still be on the same row.
     */
    private View getListItemView(View convertView, Cursor cursor) {
        Log.d(TAG, "get list item view");
        AdapterViewHolder aHolder = (AdapterViewHolder) convertView.getTag();
        if (aHolder.type != 0) {
            Log.w(TAG, "type is not match in List .");
            convertView = newListItemView(convertView.getContext());
            aHolder = (AdapterViewHolder) convertView.getTag();
        }
        NoteData note = new NoteData(cursor);
        bindListView(aHolder, note, cursor, convertView.getContext(), convertView);
        return convertView;
    }

    public void setFocusItem(long focuseItemID) {
        mFocusItemID = focuseItemID;
    }
    
    public long getFocusItem() {
        return mFocusItemID;
    }

    @TargetApi(16)
    private void bindListView(AdapterViewHolder holder, NoteData note, Cursor cursor, Context context, View convertView) {
        // Rebinds the swipe buttons to this row's id before anything else, since the view may have
        // shown another note.
        updateSwipeLayout(context, holder, cursor.getInt(0));
        Calendar date = Calendar.getInstance();
        long modifyTime = cursor.getLong(4);
        date.setTimeInMillis(modifyTime);      
        updateHolder(holder,  context, cursor);  
        // @ Date
        
        String timeText;
        // Today's notes and older ones go through NotePadDateUtils with different format flags;
        // isTheDateToday decides which.
        if (isTheDateToday(modifyTime)) {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 1);
        } else {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 8);   
        }
        holder.date.setText(timeText);
        // The fold id selects the tag color. Without a matching tag the view becomes INVISIBLE, so
        // it still keeps its space in the row.
        long foldId = cursor.getLong(9);
        TagData data = mSparseMap.get(foldId);
        if (data != null) {
            holder.tagColorView.setVisibility(View.VISIBLE);
            holder.tagColorView.setBackground(data.getHomeColorDrawable(context));
        } else {
            holder.tagColorView.setVisibility(View.INVISIBLE);
        }
        
        String noteTitle = cursor.getString(1);

        String title = "";
        if (noteTitle != null) {
            noteTitle = noteTitle.trim();
            int enterIndex = checkEnterIndex(noteTitle);
            title = noteTitle.substring(0, enterIndex);
        }

        // @ Leading todo marker, if any
        String todaChar = "";
        if (title.length() >= 2) {
            todaChar = title.substring(0, 2);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(title);

        // @ Processing title for the length is 1
        RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.content);
        // A one-character title can only match a marker without its space, so this branch compares
        // against the trimmed markers '√' and '-'.
        if (content != null && title.length() == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
            boolean isNeedToCheck = false;
            if (note.isHasTodo() || (TextUtils.isEmpty(note.getHtmlContent()) && NotesUtils.hasTodo(note.getContent().toString()))) {

                if ("\u221a ".trim().equals(title)) {
                    isNeedToCheck = true;
                    ssb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);

                    int enterIndex = checkEnterIndex(ssb.toString());
                    ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
                    holder.tagColorView.setVisibility(View.GONE);
                    params.setMarginStart(0);
                    // Density is cast to int before multiplying, so density 3.0 gives 60 px and
                    // density 2.75 gives 40 px.
                    params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);

                    holder.date.requestLayout();
                    content.requestLayout();

                } else if ("- ".trim().equals(title)) {
                    isNeedToCheck = true;
                    SpannableStringBuilder todoSsb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);

                    int enterIndex = checkEnterIndex(todoSsb.toString());
                    ssb = (SpannableStringBuilder) todoSsb.subSequence(0, enterIndex);
                    holder.tagColorView.setVisibility(View.GONE);
                    params.setMarginStart(0);
                    params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);
                    holder.date.requestLayout();
                    content.requestLayout();

                }

            } else {
                params.setMarginStart((int) context.getResources().getDisplayMetrics().density * 8);
                params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 0);

                holder.date.requestLayout();
                content.requestLayout();
            }
            holder.title.setText(ssb);
            // Called on every bind so the title's tag points at this note. The HTML rebuild only
            // runs when a marker title was replaced.
            doTitleAnalysisAsync(isNeedToCheck, note, holder.title, 1);
        }
        /*
         * @ Processing title
         * When the title starts with a todo marker, the first todo line of the content is shown
         * and the content and date are shifted; otherwise the plain title is shown.
         */
        if (content != null && title.length() != 1) {
            // Same marker handling for longer titles, this time matching '√ ' or '- ' with the
            // space, as in the title '√ buy milk'.
            boolean isNeedCheck = false;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();

            boolean isStyle = false;
            if (note.isHasTodo() || (TextUtils.isEmpty(note.getHtmlContent()) && NotesUtils.hasTodo(note.getContent().toString()))) {
                if ("\u221a ".equals(todaChar)) {
                    isNeedCheck = true;
                    ssb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);
                    int enterIndex = checkEnterIndex(ssb.toString());
                    ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
                    holder.tagColorView.setVisibility(View.GONE);
                    params.setMarginStart(0);
                    params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);

                    holder.date.requestLayout();
                    content.requestLayout();
                    isStyle = true;
                } else if ("- ".equals(todaChar)) {
                    isNeedCheck = true;
                    ssb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);
                    int enterIndex = checkEnterIndex(ssb.toString());
                    ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
                    holder.tagColorView.setVisibility(View.GONE);
                    params.setMarginStart(0);
                    params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);

                    holder.date.requestLayout();
                    content.requestLayout();
                    isStyle = true;
                }
            } else {
                params.setMarginStart((int) context.getResources().getDisplayMetrics().density * 8);
                params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 0);

                holder.date.requestLayout();
                content.requestLayout();
            }
            holder.title.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            holder.title.setText(ssb);
            doTitleAnalysisAsync(isNeedCheck, note, holder.title, 1);
            // With search text, the view gets the text as its regex and the built title through
            // setCustomTextNoGenerate. The shown text is then whatever the shared pool returns for
            // the key made of the view's max width, the built title and the search text.
            if (checkSearchText()) {
                holder.title.setRegex(mSearchText);
                holder.title.setCustomTextNoGenerate(ssb.toString());
                holder.title.setText(sCachePool.get(holder.title, 3,
                        new Object[]{holder.title.getMaxWidth(), ssb, mSearchText}));
                if (isStyle) {
                    params.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);

                    params1.setMarginStart(0);
                    holder.date.requestLayout();
                    content.requestLayout();

                } else {
                    params.setMarginStart((int) context.getResources().getDisplayMetrics().density * 8);
                    params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 0);

                    holder.date.requestLayout();
                    content.requestLayout();
                }
            } else {
                holder.title.setCustomTextNoGenerate(null);
            }
        }
        
        
        // @ Collection
        if (cursor.getInt(5) == 1) {
            // A value of exactly 1 in column 5 shows the favourite icon and gives the swipe
            // favourite button the cancel image; any other value uses the collect image.
            holder.favouriteIcon.setVisibility(View.VISIBLE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_cancel_collect));
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_collect));
        }
        
        // @ Check box
        holder.checkBox.setVisibility(3 == mState ? View.VISIBLE : View.GONE);
        // Checkboxes show only while mState is 3, and a row is checked when its id is in
        // mSeletedIds. Unlike the grid, no change listener is set here.
        holder.checkBox.setChecked(mSeletedIds.contains(cursor.getLong(0)));
        
        // @ The thumbnail
        Long id = cursor.getLong(0);
        // Any non-zero column 6 counts as an attachment. The thumbnail also needs an entry in
        // mFirstImageNames; otherwise it is hidden with GONE.
        boolean hasAttachment = cursor.getInt(6) != 0 ? true : false;
        if (hasAttachment) {
            if (mFirstImageNames != null && mFirstImageNames.get(id) != null) {
                String thumbFileName = mFirstImageNames.get(id);
                // isGrid false: the list thumbnail gets no blurred background, and on failure it
                // shows the list failure image.
                loadThumbnail(thumbFileName, holder.imageThumb, false, null); 
            } else {
                holder.imageThumb.setVisibility(View.GONE);       
            }
        } else {
            holder.imageThumb.setVisibility(View.GONE);  
        }
        
        // In split mode with two columns, the row whose id equals mFocusItemID gets a translucent
        // background (alpha 0x1A) while mState is 1. All other rows are reset to transparent
        // because views are recycled between rows.
        if (Utils.isEnterSplitModel(context) && Utils.getColumnsNumber(context) == 2) {
            if (1 == mState && (id == mFocusItemID)) {
                convertView.setBackgroundColor(Color.parseColor("#1A007DFF"));    
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT); 
            }
        }
    }

    private void updateHolder(AdapterViewHolder holder, Context context, Cursor cursor) {
        // Column 8 holds the reminder key. The icon shows when it is non-empty and geo reminders
        // are enabled, and the map entry picks the image: type 2 the GPS image, 3 the trip image,
        // any other type the time reminder image.
        String source = cursor.getString(8);
        // bind remindar icon
        if (!TextUtils.isEmpty(source) && mReminderEnable) {
            holder.reminderIcon.setVisibility(View.VISIBLE);  
            Reminder r = mReminderHashMap.get(source);
            if (r != null) {
                if (r.type == 2) {           
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_gps));
                } else if (r. type == 3) {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notepad_smart_trip));
                } else {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notepad_time_reminder_grid));
                }
            }          
        } else {
            holder.reminderIcon.setVisibility(View.GONE);            
        }
        
        if (cursor.getInt(17) != 1) {
            holder.todoIcon.setVisibility(View.GONE);
        } else {
            holder.todoIcon.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns where the first line ends: the index of the first newline, else the text length,
     * capped at 150. 'ab\ncd' gives 2, and a 200-character text with no newline gives 150.
     */
    private int checkEnterIndex(String noteTitle) {
        int enterIndex = noteTitle.indexOf('\n');
        if (enterIndex == -1) {
            enterIndex = noteTitle.length();
        }

        if (enterIndex > MAX_TITLE_LENGTH) {
            enterIndex = MAX_TITLE_LENGTH;
        }
        return enterIndex;
    }

    /**
     * Returns the end index of the first maxLines lines by walking from newline to newline.
     * 'a\nb\nc' with maxLines 2 gives 3, so 'a\nb' is shown. A text without any newline gives its
     * length. Null text or a negative maxLines gives 0, and maxLines 0 gives the full length.
     * Every result is capped at 150.
     */
    private int checkEnterIndex(String noteTitle, int maxLines) {
        int startIndex = -1;
        if (noteTitle == null || maxLines < 0) {
            return 0;
        }
        for (int i = 0; i < maxLines; i++) {
            int nextIndex = noteTitle.indexOf('\n', startIndex + 1);
            // Only the first pass treats a missing newline as the end of the whole text. Later
            // passes keep the end of the last line found, so 'a\nb' with maxLines 3 gives 1.
            if (nextIndex == -1 && i == 0) {
                startIndex = noteTitle.length();
                break;
            } else if (nextIndex == -1) {
                break;
            } else {
                startIndex = nextIndex;
            }   
        }
        if (startIndex == -1) {
            startIndex = noteTitle.length();            
        }

        if (startIndex > MAX_TITLE_LENGTH) {
            startIndex = MAX_TITLE_LENGTH;            
        }
        return startIndex;
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }

    /**
     * True only for text that is non-null and not blank after trimming.
     */
    private boolean checkSearchText() {
        return (!(mSearchText == null || "".equals(mSearchText.trim()))) ? true : false;
    }

    /**
     * Get bullet sub title string content for grid list
     * @param str the text of the todo line, starting with its todo marker
     * @param mTagColor the color flag passed on to the todo span
     * @param mCheckIcon check tag id
     * @param mUnCheckIcon uncheck tag icon id
     * @param mWidth todo width of grid list
     * @param mRadius radius of check tag
     * @return processed string
     */
    private SpannableStringBuilder getBulletStringAppendTitle(Context mContext, String str, int mTagColor, int mCheckIcon, int mUnCheckIcon, int mWidth, int mRadius, Drawable tagColor) {
        // Works on a new builder over str; an empty string comes back as an empty builder without
        // spans.
        SpannableStringBuilder title = new SpannableStringBuilder(str);

        if (title.length() < 1) {
            return title;
        }
        int index = checkEnterIndex(str);
        String todoFirst = str.substring(0, index);
        boolean isNullTodo = false;
        // A todo line without text only has its marker removed
        if ("\u221a ".equals(todoFirst) || "- ".equals(todoFirst)) {
            isNullTodo = true;
        }
        String todaChar = str.substring(0, 1);
        if ("\u221a ".trim().equalsIgnoreCase(todaChar)) {
            int end = 2;
            if (isNullTodo) {
                end = 1;
            }
            title.replace(0, end, "");
            RTUtils.createTodoSpan(mContext, title, 0, true, mTagColor, mCheckIcon, mUnCheckIcon, mWidth, mRadius);

        } else if ("- ".trim().equalsIgnoreCase(todaChar)) {
            int end = 2;
            if (isNullTodo) {
                end = 1;
            }
            title.replace(0, end, "");
            RTUtils.createTodoSpan(mContext, title, 0, false, mTagColor, mCheckIcon, mUnCheckIcon, mWidth, mRadius);

        }
        return title;
    }

    /**
     * Turns tab positions into grid tab spans. TabSpanHelper gives an index list from position 1
     * to the text length; the last entry is dropped, and the rest are applied from the end
     * backwards.
     */
    private SpannableStringBuilder getTextStringAppendTitle(Context mContext, String str) {
        SpannableStringBuilder title = new SpannableStringBuilder(str);

        if (title.length() < 1) {
            return title;
        }

        // @ Turn the tab positions into tab spans
        Integer[] indexList = TabSpanHelper.getIndexList(title.toString(), 1, title.length());
        Integer[] arrs = Arrays.copyOfRange(indexList, 0, indexList.length - 1);
        for (int i = arrs.length - 1; i >= 0; i--) {
            RTUtils.createGridTabSpan(mContext, title, arrs[i]);
        }
        return title;
    }
   
    /**
     * Builds up to lineCount display lines from plain note content. Each non-blank text element
     * and each bullet element becomes one line ending in a newline, so a non-empty result always
     * ends with one. Null elements and blank text are skipped without counting, and the loop stops
     * once lineCount lines are added.
     */
    public SpannableStringBuilder todoTitleFromContentForGrid(String content, Context context, NoteData note, int lineCount) {
        // @ The color of the label.
        TagData data = mSparseMap.get(note.getFoldId());
        Drawable tagColor = null;
        if (null != data) {
            tagColor = data.getHomeColorDrawable(context);
        }
        String relatedReminder = note.getRelatedReminder();
        // @ Receives the processed lines
        SpannableStringBuilder title = new SpannableStringBuilder();

        ContentHandler.DefaultContentHandler contentHandler = new ContentHandler.DefaultContentHandler();
        // Null content is parsed as an empty string. The note's reminder string is passed to the
        // parser with it, and a null element array returns the empty builder.
        NoteElement[] elements = contentHandler.
                findElements(content == null ? "" : content, relatedReminder);

        // @ Return the empty result if there are no elements
        if (elements == null) {
            return title;
        }
        // @ Number of lines added so far
        int count = 0;

        for (NoteElement element : elements) {
            if (count >= lineCount) {
                break;
            }
            if (element == null) {
                continue;
            }
            CharSequence charsequence = element.getContent().toString().trim();
            if (element.getType() == NoteElement.Type.Text) {

                // Text made only of whitespace is skipped and does not count toward lineCount.
                if (0 == charsequence.toString().replaceAll("\\s*", "").length()) {
                    continue;
                }
                // A space is appended before processing and the last character is dropped
                // afterward, so the appended space does not reach the line.
                SpannableStringBuilder ssb = getTextStringAppendTitle(context, charsequence.toString() + " ");
                title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                count++;
            } else if (element.getType() == NoteElement.Type.Bullet) {
                // @ Replace the leading check state with the todo marker
                if (charsequence.toString().startsWith("0")) {
                    // Bullet content begins with a state digit: '0' becomes the '- ' marker and
                    // '1' the '√ ' marker, which getBulletStringAppendTitle maps to spans created
                    // with false and true. '1buy milk' becomes '√ buy milk '.
                    charsequence = "- " + charsequence.subSequence(1, charsequence.length()) + " ";

                } else if (charsequence.toString().startsWith("1")) {
                    charsequence = "\u221a " + charsequence.subSequence(1, charsequence.length()) + " ";
                }

                SpannableStringBuilder ssb = getBulletStringAppendTitle(context, charsequence.toString(), gridTodoColor, checkGridTodo, unCheckGridTodo, todo_width, todo_radius, tagColor);
                title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                count++;
            }
        }

        return title;
    }

    public SpannableStringBuilder todoTitleFromHtmlForGrid(String content, Context context, NoteData note, int lineCount) {
        ArrayList<ElementSpan> spanList = new ArrayList<ElementSpan>();

        // @ The color of the label.
        TagData data = mSparseMap.get(note.getFoldId());
        Drawable tagColor = null;
        if (null != data) {
            tagColor = data.getHomeColorDrawable(context);
        }

        // @ Receives the processed lines
        SpannableStringBuilder title = new SpannableStringBuilder();

        // @ Parse the HTML content
        Spanned sp = Html.fromHtml(content);

        // @ Collect all element spans
        ElementSpan[] allSpan = sp.getSpans(0, sp.length(), ElementSpan.class);

        if (allSpan == null) {
            return null;
        }

        // @ Re sorting the ElementSpan
        for (ElementSpan span : allSpan) {
            int spanStart = sp.getSpanStart(span);
            // The start is stored on each span because mElementSpanComparator reads it from the
            // span, not from the Spanned.
            span.setSpanStart(spanStart);
            spanList.add(span);
        }
        if (spanList.size() > 0) {
            Collections.sort(spanList, mElementSpanComparator);
        }

        // @ Return NULL if there is no result
        if (spanList.size() <= 0) {
            return null;
        }
        // @ Number of lines added so far
        int count = 0;

        for (ElementSpan span : spanList) {
            if (count >= lineCount) {
                break;
            }
            int type = span.mType;
            int start = sp.getSpanStart(span);
            int end = sp.getSpanEnd(span);
            CharSequence c = sp.subSequence(start, end);
            // 1: text fragment, 3: todo fragment
            if (type == 1) {
 
                if (0 == c.toString().replaceAll("\\s*", "").length()) {
                    continue;
                }
                SpannableStringBuilder ssb = getTextStringAppendTitle(context, c.toString() + " ");
                title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                count++;
                
            } else if (type == 3) {
                // @ Replace the leading check state with the todo marker
                if (c.toString().startsWith("0")) {
                    c = "- " + c.subSequence(1, c.length()) + " ";

                } else if (c.toString().startsWith("1")) {
                    c = "\u221a " + c.subSequence(1, c.length()) + " ";
                }

                SpannableStringBuilder ssb = getBulletStringAppendTitle(context, c.toString(), gridTodoColor, checkGridTodo, unCheckGridTodo, todo_width, todo_radius, tagColor);
                title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                count++;
            }
        }

        return title;
    }

    /**
     * Binds a grid cell from NoteData. The thumbnail step runs before the title because
     * adjustLayout sets the title's max lines (1 when a thumbnail exists), and the title code
     * reads that value to decide how many lines to show.
     */
    private void bindGridView(AdapterViewHolder holder, NoteData note, Context context, View convertView) {
        // @ Rebind the swipe actions to this note
        updateSwipeLayout(context, holder, note.getId());
        // The title is cut to 200 characters before its lines are counted; checkEnterIndex then
        // caps the shown part at 150.
        String noteTitle = note.getTitle().toString();
        if (noteTitle.length() > 200) {
            noteTitle = noteTitle.substring(0, 200);
        }
        TagData data = mSparseMap.get(note.getFoldId());
        // When a tag exists, its view's top margin follows the font scale band before it is shown
        // with the tag color; without a tag the view turns INVISIBLE.
        if (data != null) {
            LinearLayout.LayoutParams holderParams = (LinearLayout.LayoutParams) holder.tagColorView.getLayoutParams();
            float size = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (size < bigFontScale) {
                holderParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_normalfontsize);       
            } else if (size < moreBigFontScale) {
                holderParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_bigfontsize);          
            } else {
                holderParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_morebigfontsize);               
            }
            holder.tagColorView.requestLayout();
            holder.tagColorView.setVisibility(View.VISIBLE);
            holder.tagColorView.setBackground(data.getHomeColorDrawable(context));
        } else {
            holder.tagColorView.setVisibility(View.INVISIBLE);
        }
        RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.date_icon_layout);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        
        // With an attachment and a known first image, loadThumbnail shows the image and adjusts
        // the layout. In every other case the thumbnail stays INVISIBLE and the cell uses the
        // layout for cells without a thumbnail.
        if (note.isHasAttachment()) {
            if (mFirstImageNames != null && mFirstImageNames.get(note.getId()) != null) {
                String thumbFileName = mFirstImageNames.get(note.getId());
                loadThumbnail(thumbFileName, holder.imageThumb, true, convertView); 
            } else {
                holder.imageThumb.setVisibility(View.INVISIBLE);
                adjustLayout(null, convertView, false, context);
            }
        } else {
            holder.imageThumb.setVisibility(View.INVISIBLE);  
            adjustLayout(null, convertView, false, context);
        }
        if (!note.isHasTodo() && (!TextUtils.isEmpty(note.getHtmlContent()) || !NotesUtils.hasTodo(note.getContent().toString()))) {
            
            int end = checkEnterIndex(noteTitle, holder.title.getMaxLines());
            holder.title.setText(noteTitle.subSequence(0, end));
            doTitleAnalysisAsync(false, note, holder.title, holder.title.getMaxLines());
            params1.setMarginStart(0);
            params2.setMarginStart((int) context.getResources().getDisplayMetrics().density * 8);

            titleLayout.requestLayout();
            holder.date.requestLayout();
        } else {
            holder.tagColorView.setVisibility(View.GONE);
            params1.setMarginStart((int) context.getResources().getDisplayMetrics().density * 20);
            params2.setMarginStart((int) context.getResources().getDisplayMetrics().density * 6);

            titleLayout.requestLayout();
            holder.date.requestLayout();

            SpannableStringBuilder titleString = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, holder.title.getMaxLines());
            holder.title.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            holder.title.setText(titleString);
            doTitleAnalysisAsync(true, note, holder.title, holder.title.getMaxLines());
        }
        // @ Todo icon
        if (note.isHasTodo() && 3 != mState) {
            holder.todoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.todoIcon.setVisibility(View.GONE);
        }

        // @ Change line spacing under large font size
        float size = context.getApplicationContext().getResources().getConfiguration().fontScale;
        // Font scale is read from the application context so every cell uses the same band.
        if (size < bigFontScale) {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE);
        } else if (size < moreBigFontScale) {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE_BIG);
        } else {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE);
        }

        // @ Date
        long modifyTime = note.getLastModifiedTime();
        
        String timeText = null;
        
        if (isTheDateToday(modifyTime)) {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 1);
        } else {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 8);
        }
        holder.date.setText(timeText);
        
        // @ Collection
        if (note.isFavorite() && 3 != mState) {
            // The favourite icon shows only for favourites while mState is not 3; the swipe button
            // image follows the same condition.
            holder.favouriteIcon.setVisibility(View.VISIBLE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_cancel_collect));
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_collect));
        }
        
        // @ Check box
        if (3 == mState) {
            // The listener is set before setChecked, so restoring the checked state also shows or
            // hides the selected cover. Outside state 3 the box is unchecked and the cover hidden
            // directly.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(new NoteOnCheckedChangeListener(holder));
            holder.checkBox.setChecked(mSeletedIds.contains(note.getId()));          
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.selected_cover.setVisibility(View.GONE);
        }

        // @ Reminder icon
        boolean visible = true;
        // The reminder icon needs a reminder key, geo reminders enabled and mState other than 3.
        // Its image then follows the reminder type as in updateHolder.
        if (TextUtils.isEmpty(note.getRelatedReminder()) || !mReminderEnable || 3 == mState) {
            visible = false;
        }
        if (!visible) {
            holder.reminderIcon.setVisibility(View.GONE);
        } else {
            holder.reminderIcon.setVisibility(View.VISIBLE);
            Reminder r = mReminderHashMap.get(note.getRelatedReminder());
            if (r != null) {
                if (r.type == 2) {           
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_gps));
                } else if (r. type == 3) {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notepad_smart_trip));  
                } else {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notepad_time_reminder_grid));        
                }
            }
        }
    }

    /**
     * Shows the bitmap cached under thumbFileName at once. On a miss, an ImageAsyncTask loads it,
     * and onFinished shows it and stores it in the app image cache, or shows the failure image.
     * For grid cells onFinished also redraws the blurred background; the grid failure image is
     * decoded into a bitmap for that.
     */
    private void loadThumbnail(final String thumbFileName, final ImageView imageThumb, final boolean isGrid, final View convertView) {
        Bitmap rawImage = NotesUtils.getApplication(mContext).getImageCache().getBitmap(thumbFileName);
        if (rawImage == null) {
            new ImageAsyncTask(mContext, thumbFileName, isGrid, new ImageAsyncTaskCallback() {
                @Override
                public void onFinished(Bitmap thumbBitmap) {
                    if (thumbBitmap != null) {
                        imageThumb.setImageBitmap(thumbBitmap);
                        NotesUtils.getApplication(mContext).getImageCache().putBitmap(thumbFileName, thumbBitmap);
                    } else {
                        if (isGrid) {
                            imageThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notepad_fail_grid));
                            thumbBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notepad_fail_grid);
                        } else {
                            imageThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notepad_fail_list));   
                        }
                    }

                    if (isGrid) {
                        // @ Blur the thumbnail as the text background
                        adjustLayout(thumbBitmap, convertView, true, mContext);   
                    }
                }
            }).execute();
        } else {
            imageThumb.setImageBitmap(rawImage);
        }
        
        // The thumbnail is made visible right away, before any async load ends. For the grid,
        // adjustLayout gets the cached bitmap or null, and null sets the thumbnail layout without
        // a background until the task completes.
        imageThumb.setVisibility(View.VISIBLE); 
        if (isGrid) {
            adjustLayout(rawImage, convertView, true, mContext);   
        }    
    }

    /**
     * Lays out the grid text block with or without a thumbnail. With one, the block is
     * bottom-aligned, its height follows the font scale band, the title gets one line, and a
     * non-null bitmap gives it a blurred background. Without one, the block is 182 dp high, loses
     * any background, and gets its max lines from an integer resource by font scale.
     */
    private void adjustLayout(Bitmap bitmap, View convertView, boolean hasThumbnail, Context context) {
        LinearLayout textIconsContainer = (LinearLayout) convertView.findViewById(R.id.text_icons_container);
        TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        if (hasThumbnail) {
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            float size = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (size < bigFontScale) {
                lparams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height);
            } else if (size < moreBigFontScale) {
                lparams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height_bigfontsize);
            } else {
                lparams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height_morebigfontsize);
            }
            textIconsContainer.setLayoutParams(lparams);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The strip starts at 64/91 of the height and is 27/91 high. Height 182 gives
                // startY 128 and a 54-row strip that reaches the last row (128 + 54 = 182). The
                // strip is then shrunk by scaleRatio and blurred with radius.
                int startY = height * 64 / 91;
                int endY = height * 27 / 91;

                Bitmap backgroundpic = Bitmap.createBitmap(bitmap, 0, startY, width, endY);
                backgroundpic = Bitmap.createScaledBitmap(backgroundpic, backgroundpic.getWidth() / scaleRatio, backgroundpic.getHeight() / scaleRatio, false);
                // @ Blur filter
                backgroundpic = FastBlurUtil.doBlur(backgroundpic, radius, true, mContext);
                textIconsContainer.setBackground(new BitmapDrawable(textIconsContainer.getResources(), backgroundpic));
            } 
            itemTitle.setMaxLines(1);
        } else {
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textIconsContainer.setBackground(null);

            // 182 dp converted with the density reported by the application, for example 546 px at
            // density 3.
            lparams.height = (int) (182 * NotesUtils.getApplication(mContext).getDensity());
            textIconsContainer.setLayoutParams(lparams);

            float size = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (size < moreBigFontScale) {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_small_font_max_lines));
            } else {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_big_font_max_lines));
            }
        }
    }

    /**
     * @param timeStamp the time to check
     * @return whether the time is today
     */
    private boolean isTheDateToday(long timeStamp) {
        // DateUtils.isToday compares the timestamp with the current day in the device's time zone.
        return DateUtils.isToday(timeStamp);
    }


    /**
     * Cache pool building factory class.
     */
    static CachePool<SpannableString> sCachePool = new CachePool<SpannableString>(new Generator<SpannableString>() {
        @Override
        public SpannableString generate(Object[] arg) {
            return null;
        }

        // Keys are three objects, matching the array bindListView passes: the view's max width,
        // the built title and the search text.
        @Override
        public int getKeysLength() {
            return 3;
        }
    }, 3);

    /**
     * Static method can be used to empty the pool cache.
     */
   public static void clearCache() {
        // The pool is a static field, so this empties it for every adapter instance at once.
        sCachePool.clear();
   }

    public HashMap<Long, String> getmFirstImageNames() {
        return mFirstImageNames;
    }

    /**
     * Stores the map itself; rows read it only when they are next bound.
     */
    public void setFirstImageNames(HashMap<Long, String> mFirestImageNames) {
        this.mFirstImageNames = mFirestImageNames;
    }

    /**
     * Replaces all tags. If two entries share an id, the later one wins.
     */
    public void setListTagData(ArrayList<TagViewData> listTagData) {
        this.mSparseMap.clear();
        for (TagViewData tagData : listTagData) {
            this.mSparseMap.put(tagData.getId(), tagData);
        }
    }

    /**
     * True while some row's swipe menu is open, as tracked by onOpen and onClose.
     */
    public boolean getIsItemOpened() {
        return (null != mSwepeLayoutList && mSwepeLayoutList.size() > 0) ? true : false;
    }

    public void resetSwipeList() {
        if (mSwepeLayoutList != null && mSwepeLayoutList.size() > 0) {
            mSwepeLayoutList.clear();
        }
    }

    /**
     * The swipe listener is added only once per layout, guarded by hasUserSetSwipeListener, and it
     * captures that view's holder and the context. The two button listeners are replaced on every
     * bind, so they always carry the note id of the current row.
     */
    private void updateSwipeLayout(final Context context, final AdapterViewHolder holder, final long noteId) {
        if (!holder.swipelayout.hasUserSetSwipeListener()) {
            holder.swipelayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }
    
                public void onStartOpen(SwipeLayout layout) {
                }
    
                public void onStartClose(SwipeLayout layout) {
            
                }
    
                // Tracks the single open layout, tells the owner a row opened and reports the
                // slide event.
                public void onOpen(SwipeLayout layout) {
                    mSwepeLayoutList.clear();
                    mSwepeLayoutList.add(layout);
                    if (mOnSwipeLayoutOpenedListener != null) {
                        mOnSwipeLayoutOpenedListener.onSwipeLayoutOpened();
                    }
                    NotePadReporter.reportSlideShortcutMenu(context);
    
                }
    
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
    
                public void onDragThenClose(SwipeLayout layout, float current) {
    
                }
    
                // Carries out what the buttons recorded. A favourite calls
                // NotesDataHelper.favoriteNote on a background task, passing true when the row's
                // favourite icon is not visible, so it flips what the row shows, and then resets
                // mNoteId. A delete removes the notes in mIdsList and clears the list. Finally the
                // bottom view is told that it closed.
                public void onClose(SwipeLayout layout) {
                    mSwepeLayoutList.remove(layout);
                    if (mIsFavoriteClicked && mNoteId != -1L) {
                        mIsFavoriteClicked = false;
                        new AsyncTask<Void, Void, Void>() {
                            protected Void doInBackground(Void... params) {
                                new NotesDataHelper(context).favoriteNote(mNoteId, 
                                        holder.favouriteIcon.getVisibility() != View.VISIBLE); 
                                // @ Reset after the update
                                mNoteId = -1L;
                                return null;
                            }
                        }.execute();
                    }
                    if (mIsDeleteClicked) {
                        mIsDeleteClicked = false;
                        new AsyncTask<Void, Void, Void>() {
                            protected Void doInBackground(Void... params) {
                                new NotesDataHelper(context).deleteNotes(mIdsList);
                                // @ Reset after the deletion
                                mIdsList.clear();
                                return null;
                            }
                        }.execute();
                    }
                    holder.bottomview.onCloseSwipeBottomView();
    
                }
            });
        }
        // Closes open rows, records this note for onClose, notifies the owner and reports the
        // event.
        holder.imgfavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAllItems();
                mIsFavoriteClicked = true;
                mNoteId = noteId;
                if (mOnSwipeLayoutOpenedListener != null) {
                    mOnSwipeLayoutOpenedListener.onSwipeFavoriteClick();
                }
                NotePadReporter.reportShortcutMenuFavorite(context);
            }
        });
        // Replaces the pending delete list with this single note; the deletion itself happens in
        // onClose.
        holder.imgdelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAllItems();
                mIsDeleteClicked = true;
                mIdsList.clear();
                mIdsList.add(noteId);
                NotePadReporter.reportShortcutMenuDelete(context);
            }
        });
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchType(int mSearchType) {
        this.mSearchType = mSearchType;
    }

    private int mSearchType = 0;

    public void setOnSwipeLayoutOpenedListener(OnSwipeLayoutOpenedListener sol) {
        mOnSwipeLayoutOpenedListener = sol;
    }

    /**
     * Forwards each reveal fraction to the bottom menu so its circles move with the drag.
     */
    private static class RevealListener implements SwipeLayout.OnRevealListener {
        private SwipeBottomLayout mSwipeBottomLayout;

        public RevealListener(SwipeBottomLayout swipeBottomLayout) {
            mSwipeBottomLayout = swipeBottomLayout;
        }

        public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {
            mSwipeBottomLayout.updateCirclesPosition(fraction);
        }
    }

    /**
     * Tags the title view with the note on every call. When asked, and when the note has HTML
     * content, it rebuilds the title from that HTML on a background thread using the same max
     * lines.
     */
    private void doTitleAnalysisAsync(boolean isNeedAsync, final NoteData note, final TextView title, final int maxLines) {
        title.setTag(R.id.item_title, note);
        if (isNeedAsync && note != null && note.getHtmlContent() != null) {
            try {
                new AsyncTask<Void, Void, SpannableStringBuilder>() {
                    @Override
                    protected SpannableStringBuilder doInBackground(Void... params) {
                        return todoTitleFromHtmlForGrid(note.getHtmlContent(), mContext, note, maxLines);
                    }

                    @Override
                    public void onPostExecute(SpannableStringBuilder result) {
                        // A null result, or a tag that is no longer the same NoteData object
                        // because the view was rebound to another row, leaves the current text
                        // alone.
                        if (result == null || title.getTag(R.id.item_title) != note) {
                            return;
                        }
                        title.setText(result);
                    }

                }.execute();
            } catch (RejectedExecutionException e) {
                // If the executor refuses the task, the content-built title simply stays.
                Log.w(TAG, "the number of AsyncTask is too much!", e);
            }
        }
    }

    /**
     * Shows the grid selected cover while the box is checked and hides it otherwise; it does
     * nothing for holders without a cover.
     */
    static class NoteOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private AdapterViewHolder mHolder;

        public NoteOnCheckedChangeListener(AdapterViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mHolder == null || mHolder.selected_cover == null) {
                return;
            }

            if (isChecked) {
                mHolder.selected_cover.setVisibility(View.VISIBLE);
            } else {
                mHolder.selected_cover.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Callbacks to the owner: a row's swipe menu opened, and the swipe favourite button was
     * tapped.
     */
    public interface OnSwipeLayoutOpenedListener {
        public void onSwipeLayoutOpened();

        public void onSwipeFavoriteClick();
    }

    @SuppressWarnings("rawtypes")
    private static final Comparator<ElementSpan> mElementSpanComparator = new Comparator<ElementSpan>() {
        // Orders spans by the start stored through setSpanStart. Span offsets are never negative,
        // so the subtraction cannot overflow.
        public int compare(ElementSpan first, ElementSpan second) {
            return (first.getSpanStart() - second.getSpanStart());
        }
    };
}
