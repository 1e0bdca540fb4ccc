/*
 * Backs a list of tags that is drawn in one of two row layouts: delete mode (mode 1), where each
 * row has a checkbox, or edit mode, where the row at mCurrentEditPosition swaps its label for an
 * inline text field. Name edits go through a shared text watcher and flag, and are committed when
 * that field loses focus or gets Done. Color edits open a popup of eight swatches whose clicks
 * come back to this adapter's own onClick. Both paths end in updateTag, which writes the tag on a
 * background task, reloads the list and the known names, then resets edit state, refreshes the
 * rows and tells the listener editing finished. Callers supply the list, mode, selected ids and
 * all tag names through setters; no write happens while the name list is empty.
 */
package com.example.android.notepad.edittags;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.example.android.notepad.R;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;

/**
 * ListView adapter for editing and deleting tags
 */
public class TagsEditAdapter extends BaseAdapter implements OnClickListener{
    private static final String TAG = "TagsEditAdapter";
    private static String TAG_NAME_DEFAULT = "";
    /**
     * -1 means no row is in edit mode; resetAllState puts the position back to this value.
     */
    private static int TAG_EDIT_POSITION_DEFAULT = -1;
    private Activity mContext;
    private NotesDataHelper mNotesDataHelper;
    private ArrayList<TagData> mListData;
    /**
     * Names of all tags, used by saveTagName to reject a name that already exists; rebuilt from
     * the reloaded list after each successful update.
     */
    private ArrayList<String> mAllTagNames = new ArrayList<>();
    private PopupWindow mPopupWindow;
    /**
     * The color icon whose click opened the current popup; the chosen swatch is applied to it, and
     * its tag holds the row position.
     */
    private ImageView mImgColor;
    private OnTagItemEditListener mOnTagItemEditListener;
    // Color chosen in the color popup
    private String mColor = "#FFFFFF";
    // 1 is delete mode, anything else is edit mode
    private int mCurrentMode = 2;
    /**
     * Row position (not a database id) whose label is replaced by the edit field; fillValue
     * compares it against the position being bound.
     */
    private long mCurrentEditPosition = TAG_EDIT_POSITION_DEFAULT;
    private String mCurrentName = TAG_NAME_DEFAULT;
    /**
     * Set on any keystroke in the edit field; decides whether focus loss or Done saves the name or
     * only closes the edit.
     */
    private boolean isTagNameChanged = false;
    /**
     * Matched against row positions in fillValue, since getItemId also returns the position.
     */
    private ArrayList<Long> mSelectIds = new ArrayList<>();

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isTagNameChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the live text so fillValue can restore what was typed when the row is rebound,
            // and so saveTagName has the new name.
            mCurrentName = s.toString();
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.edittags_edit_color:
                NotePadReporter.reportTagEditColorEdit(mContext);
                // The color icon is also passed to onClick later, so it is kept only when it
                // really is an ImageView.
                if(v instanceof ImageView){
                    mImgColor = (ImageView)v;
                    initPopWindow(mImgColor);
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * First visible row, set from outside; initPopWindow uses it to choose whether the popup opens
     * above or below the icon.
     */
    private int mFirstVisibleItem = 0;

    public TagsEditAdapter(Activity context,ArrayList<TagData> list) {
        mNotesDataHelper = new NotesDataHelper(context);
        mContext = context;
        mListData = list;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View finalView;
        // A new row is inflated in the layout for the current mode; a recycled row may come from
        // the other mode and is checked first.
        if (convertView == null) {
            finalView = loadItemLayout(mCurrentMode);
        } else {
            finalView = checkModeItem(convertView);
        }
        bindListView(finalView, position);
        return finalView;
    }

    private View checkModeItem(View v) {
        if (v == null || !(v instanceof ViewGroup)) {
            return v;
        }

        // Only the delete layout contains the delete checkbox, so its presence tells which layout
        // the recycled view uses. A mismatched view is replaced by a freshly inflated one with no
        // holder tag, so bindListView builds a holder for the right mode.
        View containerView = (((ViewGroup) v).findViewById(R.id.edittags_checkbox_del));
        if (containerView == null && 1 == mCurrentMode) {
            v = loadDeleteModeItem();
        } else if (containerView != null && 1 != mCurrentMode) {
            v = loadNormalModeItem();
        }
        return v;
    }

    private void bindListView(View convertView, int position) {
        ViewHolder tagViewHolder;

        // A holder only fills the fields of the mode it was built in; the others stay null, which
        // is why checkModeItem must make the layout match the mode before this point.
        if (convertView.getTag() == null) {
            tagViewHolder = new ViewHolder();

            if (mCurrentMode == 1) {
                tagViewHolder.tagColorDel = (ImageView) convertView
                        .findViewById(R.id.edittags_tag_color_del);
                tagViewHolder.tagNameDel = (TextView) convertView.findViewById(R.id.edittags_name_del);
                tagViewHolder.tagCheckBoxDel = (CheckBox) convertView
                        .findViewById(R.id.edittags_checkbox_del);
            } else {
                tagViewHolder.tagName = (TextView) convertView
                        .findViewById(R.id.edittags_edit_tagname);
                tagViewHolder.tagColorSelector = (ImageView) convertView
                        .findViewById(R.id.edittags_edit_color);
                tagViewHolder.et_tagname = (EditText) convertView
                        .findViewById(R.id.edittags_name_normal);
            }
            convertView.setTag(tagViewHolder);
        } else {
            tagViewHolder = (ViewHolder) convertView.getTag();
        }
        fillValue(tagViewHolder, position);
    }

    private void fillValue(ViewHolder tagViewHolder, final int position) {
        if (position > mListData.size()) {
            return;
        }
        final TagData tagdata = mListData.get(position);
        if (mCurrentMode == 1) {
            tagViewHolder.tagColorDel.setBackground(tagdata.getColorDrawable(mContext));
            tagViewHolder.tagNameDel.setText(tagdata.getTagName(mContext));
            // The checkbox state comes from whether this row's position is in the selection list.
            tagViewHolder.tagCheckBoxDel.setChecked(mSelectIds.contains((long)position));
        } else {
            // Only the row being edited shows the text field; the listener hears about it on every
            // bind of that row, not just once.
            if (position == mCurrentEditPosition) {

                if (mOnTagItemEditListener != null) {
                    mOnTagItemEditListener.onTagItemEdit(mCurrentEditPosition);
                }
                tagViewHolder.tagName.setVisibility(View.GONE);
                tagViewHolder.et_tagname.setVisibility(View.VISIBLE);
                // After the user has typed, the typed text is shown instead of the stored name, so
                // a redraw does not lose the edit.
                tagViewHolder.et_tagname.setText(isTagNameChanged ?
                        mCurrentName : tagdata.getTagName(mContext));
                tagViewHolder.et_tagname
                .setSelection(tagViewHolder.et_tagname.getText().toString().length());
                // Clearing and then requesting focus makes the field take focus on this bind, and
                // the soft keyboard is shown only if focus was gained.
                tagViewHolder.et_tagname.clearFocus();

                if (tagViewHolder.et_tagname.requestFocus()
                        || tagViewHolder.et_tagname.isFocused()) {// check the cursor
                    // focus
                    NotesUtils.showSoftInput(tagViewHolder.et_tagname);// show imm
                }

                tagViewHolder.et_tagname.addTextChangedListener(mTextWatcher);
                tagViewHolder.et_tagname.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus saves only when the text was changed; an untouched field
                        // just loses focus.
                        if (!hasFocus && isTagNameChanged) {
                            saveTagName(v);
                        }
                    }
                });
                tagViewHolder.et_tagname.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done after a change clears focus, which fires the focus listener above
                        // and so runs saveTagName; returning false leaves the default handling in
                        // place.
                        if (actionId == EditorInfo.IME_ACTION_DONE && isTagNameChanged) {
                            v.clearFocus();
                            return false;
                        } else if (actionId == EditorInfo.IME_ACTION_DONE && !isTagNameChanged) {
                            NotesUtils.hiddenImm(mContext);
                            notifyDataSetChanged();
                            resetAllState();
                            if (mOnTagItemEditListener != null) {
                                mOnTagItemEditListener.onTagItemEditFinished();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // saveTagName reads the row position back from this tag.
                tagViewHolder.et_tagname.setTag(position);
            }else {
                tagViewHolder.tagName.setVisibility(View.VISIBLE);
                tagViewHolder.et_tagname.setVisibility(View.GONE);
                tagViewHolder.tagName.setText(tagdata.getTagName(mContext));
            }
            tagViewHolder.tagColorSelector.setOnClickListener(mClickListener);
            tagViewHolder.tagColorSelector.setBackground(tagdata.getColorDrawable(mContext));
            // colorSelectOperation reads the row position back from this tag after a swatch is
            // picked.
            tagViewHolder.tagColorSelector.setTag(position);
        }
    }

    private View loadItemLayout(int mode) {
        if (1 == mode) {
            return loadDeleteModeItem();
        }
        return loadNormalModeItem();
    }

    private View loadDeleteModeItem() {
        return LayoutInflater.from(mContext).inflate(R.layout.edittags_list_item_delete_mode, null,
                false);
    }

    private View loadNormalModeItem() {
        return LayoutInflater.from(mContext).inflate(R.layout.edittags_list_item, null,
                false);
    }

    /**
     * Set the data source
     * @param list
     */
    public void setListData(ArrayList<TagData> list) {
        mListData = list;
    }
    /**
     * Set the list mode.The default value is edit
     * @param mode 1 for delete, otherwise edit
     */
    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }
    /**
     * Set the selected Ids in delete mode
     * @param list selected Ids
     */
    public void setSelectIds(ArrayList<Long> list) {
        mSelectIds = list;
    }

    /**
     * Set the Current edit tag position
     * @param position
     */
    public void setCurrentEditPosition(long position) {
        this.mCurrentEditPosition = position;
    }

    /**
     * Get the current which should be edited
     * @return position
     */
    public long getCurrentEditPosition() {
        return this.mCurrentEditPosition;
    }
    /**
     * Update the tag name
     * @param v
     */
    private void saveTagName(View v) {
        // Cleared first so that later focus changes do not save the same edit a second time.
        isTagNameChanged = false;
        Log.i(TAG, "saveTagName --> mCurrentName = "+ mCurrentName);
        // The position comes from the tag set in fillValue.
        int position = (int) v.getTag();
        if (position > mListData.size()) {
            return;
        }
        NotePadReporter.reportTagEditName(mContext);
        try {
            TagData tagData = mListData.get(position);
            // An unchanged name returns without resetting state, so the row stays in edit mode.
            if (tagData.getTagName(mContext).equals(mCurrentName)) {
                Log.d(TAG, "tagName is not change ");
                return;
            }
            // An empty name, a name already used by another tag, or a name of only spaces abandons
            // the edit the same way: hide the keyboard, reset state, redraw and report the edit
            // finished. Nothing is written. For example, with existing names "Work" and "Home",
            // renaming a tag to "Home" is dropped.
            if (TextUtils.isEmpty(mCurrentName)) {
                NotesUtils.hiddenImm(mContext);
                resetAllState();
                notifyDataSetChanged();
                if (mOnTagItemEditListener != null) {
                    mOnTagItemEditListener.onTagItemEditFinished();
                }
                return;
            }
            if (mAllTagNames.contains(mCurrentName)) {
                NotesUtils.hiddenImm(mContext);
                resetAllState();
                notifyDataSetChanged();
                if (mOnTagItemEditListener != null) {
                    mOnTagItemEditListener.onTagItemEditFinished();
                }
                return;
            }
            if (TextUtils.isEmpty(mCurrentName.trim())) {
                NotesUtils.hiddenImm(mContext);
                resetAllState();
                notifyDataSetChanged();
                if (mOnTagItemEditListener != null) {
                    mOnTagItemEditListener.onTagItemEditFinished();
                }
                return;
            }
            // Reaching here means the name is new and non-empty; the tag is changed in memory and
            // marked dirty before the background write.
            if (!tagData.getTagName(mContext).equals(mCurrentName)
                    && !TextUtils.isEmpty(mCurrentName)) {
                tagData.setName(mCurrentName);
                tagData.setDirty(true);
                updateTag(tagData);
            }
        } catch (Exception e) {
            // Any failure is only printed; edit state is left as it was.
            e.printStackTrace();
        }
    }
    /**
     * Clear the edited name and color flags
     */
    public void clearTextFlags() {
        isTagNameChanged = false;
        mColor = "#FFFFFF";
        mCurrentName = TAG_NAME_DEFAULT;
    }
    /**
     * Reset all edit flags, including the current edit position
     */
    public void resetAllState() {
        isTagNameChanged = false;
        mColor = "#FFFFFF";
        mCurrentName = TAG_NAME_DEFAULT;
        mCurrentEditPosition = TAG_EDIT_POSITION_DEFAULT;
    }
    /**
     * The color selection
     */
    @Override
    public void onClick(View v) {
        // Swatch clicks mean nothing unless a color icon opened the popup.
        if (mImgColor == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.select_color1:
            mColor = "#ff3320";
            break;
        case R.id.select_color2:
            mColor = "#ffba1b";
            break;
        case R.id.select_color3:
            mColor = "#2ed19f";
            break;
        case R.id.select_color4:
            mColor = "#c3f500";
            break;
        case R.id.select_color5:
            mColor = "#3ed8ff";
            break;
        case R.id.select_color6:
            mColor = "#0d82fb";
            break;
        case R.id.select_color7:
            mColor = "#cf21ff";
            break;
        case R.id.select_color8:
            mColor = "#ff2294";
            break;
        // An unknown view id leaves mColor at its previous value, which is still reported and
        // applied below.
        default:
            break;
        }
        NotePadReporter.reportTagEditColorSelect(mContext, mColor);
        colorSelectOperation(mImgColor, mColor);
    }

    private void initPopWindow(View view) {
        Log.i(TAG, "initPopWindow ");
        View popView = LayoutInflater
                .from(mContext).inflate(
                        R.layout.color_selected, null, false);
        ImageView tagColor1 = (ImageView) popView
                .findViewById(R.id.select_color1);
        ImageView tagColor2 = (ImageView) popView
                .findViewById(R.id.select_color2);
        ImageView tagColor3 = (ImageView) popView
                .findViewById(R.id.select_color3);
        ImageView tagColor4 = (ImageView) popView
                .findViewById(R.id.select_color4);
        ImageView tagColor5 = (ImageView) popView
                .findViewById(R.id.select_color5);
        ImageView tagColor6 = (ImageView) popView
                .findViewById(R.id.select_color6);
        ImageView tagColor7 = (ImageView) popView
                .findViewById(R.id.select_color7);
        ImageView tagColor8 = (ImageView) popView
                .findViewById(R.id.select_color8);

        // Create the PopupWindow
        mPopupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dismiss when touching outside
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Setting a background drawable, even one with no bitmap, together with outside touch lets
        // a touch outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
                (Bitmap) null));
        // Get the anchor view position in the window
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int tagSize = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        int popWindowPadingStart = this.mContext.getResources().getDimensionPixelSize(
                R.dimen.pop_window_padding_start);
        int topDeviation = this.mContext.getResources().getDimensionPixelSize(
                R.dimen.pop_window_top_deviation);
        int gravity;
        if (NotesUtils.isDeviceUsingRtlLanguage(mContext)) {
            gravity = Gravity.TOP | Gravity.END;
        } else {
            gravity = Gravity.TOP | Gravity.START;
        }
        // The default spot is just below the icon: its top in the window plus the icon size plus a
        // fixed offset.
        int popupY = location[1] + tagSize + topDeviation;
        int top = this.mContext.getResources().getDimensionPixelSize(
                R.dimen.pop_window_top_for_tag_index_over_2);
        // When the edited row is more than two rows below the first visible one, the popup opens
        // above the icon instead. For example, with the first visible row 0 and edit position 4, 4
        // > 2, so y is location[1] - top; at edit position 2, y is popupY. The edit position is
        // used here, not the row whose icon was clicked.
        mPopupWindow.showAtLocation(view, gravity, popWindowPadingStart,
                mCurrentEditPosition > (mFirstVisibleItem + 2) ? location[1] - top : popupY);

        // Each swatch sends its click to this adapter's onClick, which maps the view id to a
        // color.
        tagColor1.setOnClickListener(this);
        tagColor2.setOnClickListener(this);
        tagColor3.setOnClickListener(this);
        tagColor4.setOnClickListener(this);
        tagColor5.setOnClickListener(this);
        tagColor6.setOnClickListener(this);
        tagColor7.setOnClickListener(this);
        tagColor8.setOnClickListener(this);
    }

    private Drawable getColorDrawable(Context context, int color) {
        Drawable d = context.getDrawable(R.drawable.ic_notepad_tag_add);
        // Mutating gives this drawable its own state, so the tint does not change other uses of
        // the same icon.
        d = d.mutate();
        d.setTint(color);
        return d;
    }

    private void colorSelectOperation(View v, String color) {
        Log.d(TAG, "colorSelectOperation");
        Drawable colorDrawable = getColorDrawable(mContext,
                Color.parseColor(color));
        // The icon is recolored before any checks, so it shows the pick even when nothing is saved
        // below.
        v.setBackground(colorDrawable);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        int position = (int) v.getTag();
        if (position > mListData.size()) {
            return;
        }
        TagData tagData = mListData.get(position);
        // Picking the tag's current color writes nothing; "#FFFFFF" is the value mColor holds
        // after a reset, so it never reaches the database either.
        if (tagData.getColor().equals(color) || color.equals("#FFFFFF")) {
            return;
        }
        tagData.setColor(color);
        tagData.setDirty(true);
        updateTag(tagData);
    }

    public interface OnTagItemEditListener {
        /**
         * The tag edit listener invoked on those start edit ui
         * @param position which be edited
         */
        void onTagItemEdit(long position);
        /**
         * The tag edit listener invoked on those complete edit ui
         */
        void onTagItemEditFinished();
    }
    public void setOnTagItemEditListener(OnTagItemEditListener onTagItemEditListener) {
        this.mOnTagItemEditListener = onTagItemEditListener;
    }
    /**
     * Async to update tag datas
     * @param tagData
     */
    private void updateTag(TagData tagData) {
        Log.i(TAG, "updateTag");
        final TagData finalTagdata = tagData;
        new AsyncTask<Void, Void, ArrayList<TagData>>() {
            @Override
            protected ArrayList<TagData> doInBackground(Void... params) {
                // With no tag names set, the helper missing or no list, the task returns null and
                // only the UI reset in onPostExecute runs.
                if ((mNotesDataHelper == null) || (mListData == null)||(mAllTagNames.size()<=0)) {
                    return null;
                }
                // Use the primary key
                long updateFlag = mNotesDataHelper.updateTag(finalTagdata.toContentValues(),
                        "_id = ?",
                        new String[] {
                            String.valueOf(finalTagdata.getId())
                });
                // A result of -1 is treated as failure; the list is then not reloaded.
                if (updateFlag == -1) {
                    return null;
                }

                // Reloads every tag except the default one, which becomes the new list contents.
                return mNotesDataHelper.queryAllTagWithoutDefalutTag();
            }

            @Override
            protected void onPostExecute(ArrayList<TagData> list) {
                super.onPostExecute(list);
                // The list object is refilled in place rather than replaced, so callers holding
                // the same list see the new data; the name list is rebuilt from it for later
                // duplicate checks.
                if(list != null && list.size()>0){
                    mListData.clear();
                    mListData.addAll(list);
                    mAllTagNames.clear();
                    for(int i=0;i<mListData.size();i++){
                        TagData mTagdata = mListData.get(i);
                        mAllTagNames.add(mTagdata.getTagName(mContext));
                    }
                }
                // onPostExecute runs on the main thread, so the lists and the UI reset are both
                // updated there.
                handPostExceute(finalTagdata);
            }
        }.execute();
    }
    /**
     * main thread post exceute the ui
     * @param tagData
     */
    public void handPostExceute(TagData tagData) {
        if (mContext == null) {
            return;
        }
        // The edit position is saved because resetAllState below sets it to -1.
        long currentFoucePosition = mCurrentEditPosition;
        // The row index of the updated tag after the reload; -1 if the list is missing or the tag
        // is not found in it.
        int index = mListData == null ? TAG_EDIT_POSITION_DEFAULT :
            mListData.indexOf(tagData);
        // Only when the saved tag is the one being edited is the keyboard hidden and the edit
        // position left at -1. For example, edit position 3 and index 1: the keyboard stays and
        // the position goes back to 3, so row 3 is still being edited.
        if (index == currentFoucePosition) {// if the updated tag is the focused one,
            // hide imm
            NotesUtils.hiddenImm(mContext);
        }
        resetAllState();
        if (index != currentFoucePosition) {
            mCurrentEditPosition = currentFoucePosition;
        }
        notifyDataSetChanged();
        if (mOnTagItemEditListener != null) {
            mOnTagItemEditListener.onTagItemEditFinished();
        }
    }

    /**
     * Dismiss the color popup if it is showing
     */
    public void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    /**
     * Set all tag names
     * @param list
     */
    public void setAllTagNames(ArrayList<String> list){
        // The list is stored as given, not copied; updateTag later clears and refills it.
        this.mAllTagNames = list;
    }
    public void setCurrentFirstVisiableItemId(int id) {
        mFirstVisibleItem = id;
    }

    /**
     * Holds the views of one row; the first three are set only in edit mode and the last three
     * only in delete mode.
     */
    static class ViewHolder{
        private TextView tagName;
        private EditText et_tagname;
        private ImageView tagColorSelector;
        public ImageView tagColorDel;
        public TextView tagNameDel;
        private CheckBox tagCheckBoxDel;
    }
}
