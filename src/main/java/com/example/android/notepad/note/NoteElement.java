/*
 * Defines the abstract base for one displayable item of a note, plus the editor wiring shared by
 * its text-based subclasses. Subclasses build their view lazily: getView calls createDisplayView.
 * A subclass hooks a TextView in through addDefaultEditorSupprot, so that a text watcher, a focus
 * listener and a delete-key listener report events to one NoteElementEventListener. The watcher
 * records each edit in beforeTextChanged and onTextChanged. In afterTextChanged it enforces the
 * listener's size limit, hands oversized input over as an attachment, reports Enter and passes
 * Text and Bullet edits to RTManager and TabSpanHelper. A report flag silences all three
 * listeners, and an intercept flag skips the watcher's before and after steps.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.notepad.richedit.RTManager;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.ui.SpandTextView;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

/**
 * 数据模型的基类，继承自此类进行扩展。它表示一项可显示的数据。
 * NoteElement class of Note data model.
 */
public abstract class NoteElement {
    /**
     * 可点击列表项事件监听接口
     * Listener interface of NoteElement
     */
    public interface NoteElementEventListener {
        /**
         * 当焦点在数据获得后调用
         * */
        public void onFocusGain(NoteElement noteElement, Context context);

        /**
         * 当标签被点击后
         * */
        public boolean onAttachmentClicked(NoteElement noteElement);

        /**
         * 文本输入的文字达到阈值上限后调用,不能保证完全满足设定阈值大小,
         * 由该方法调用者通过返回值的方式决定实际应该变更的文字长度
         * @param noteElement 调用对象
         * @param changedSize 当前变化的字符数量，为负数时表示删除，
         *                    为正数时表示有新的字符输入，目前数量为0的情况应该不存在
         * @return 当前调用方允许变化的字符数量，此数量限制了本次变动可以新增或删除的
         *         字符总量，例如当前删除了3个字符，返回2表示只允许系统再删除2个字符，
         *         返回的数字最大不应超过changedSize的绝对值，
         *         若返回负数表示完全没有限制，直接执行changedSize的改变
         * */
        public int onConentChange(NoteElement noteElement, int changedSize);

        /**
         * 当检测到回车输入事件后调用，同时将输入的数据回传
         * 数据变化时会始终上报当前的整段数据内容
         * */
        public boolean onEnterInput(NoteElement noteElement, Editable editable, int enterPositon);

        /**
         * 数据实时变化，输入数据已经达到无法被正常处理的最大限值
         * 该方法的调用一定发生在通过{onConentChange}方法限制成功之后，
         * 该情况的发生需要针对特殊情况做特殊处理，context作为内容的承载对象
         * 并未做任何的更新或保存操作，需要由调用实现方进行处理
         * */
        public boolean onTextInputToAttachment(NoteElement noteElement, CharSequence context);

        /**
         * 当输入删除键并且光标位置在字符串起始位置时调用
         * */
        public boolean onDeleteInputToStart(NoteElement noteElement);
        public boolean onBulletCheckedStatusChanges(NoteElement element, boolean isChecked);
        public boolean onReminderStatusChange();
        public boolean onSpanChanged();
    }
    /**
     * Text and Bullet get the rich-text handling in the watcher, Attachment gets its own
     * delete-key path, and Reminder is the type ReminderNote builds itself with.
     */
    public static enum Type {
        Text,
        Bullet,
        Attachment,
        Reminder,
    }
    protected
    Type mType;

    protected View mDisplayView;

    /**
     * 该值需要在自身发生变化时进行修改，不建议外部进行该值的修改
     * 在Type.Text和Type.Bullet中，Content和title内容相同，在拓展的
     * 其他类型中应该由自身进行title和content的处理
     * */
    protected CharSequence mContent;

    protected CharSequence mTitle;

    protected
    NoteElementEventListener mNoteElementEventEventListener;

    protected int[] mCurrentSelection = new int[]{0,0};

    // 事件是否需要上报给 listener
    private boolean mIsReportNoteElementEventEnable = true;
    boolean mIntercept = false;

    private NoteTextWatcher mTextWatcher = new NoteTextWatcher();
    private DeleteKeyListerner mKeyListener = new DeleteKeyListerner();
    private TextViewGainFocusListener mOnFocusChangeListener
              = new TextViewGainFocusListener();
    int mSpanStart;
    public int getSpanStart(){
        return mSpanStart;
    }
    public void setSpanStart(int stat){
        mSpanStart = stat;
    }
    /**
     * Content and title start as the same sequence; ReminderNote, for example, overrides getTitle
     * rather than setting mTitle.
     */
    public NoteElement(Type type, CharSequence content){
        mType = type;
        mContent = content;
        mTitle = content;
    }

    public NoteElement(Type type){
        this(type, null);
    }

    /**
     * Each of the three helper listeners keeps its own reference, so the listener has to be set
     * through here to reach all of them; passing null silences their callbacks, because each
     * checks for null before calling.
     */
    public void setNoteElementEventListener(NoteElementEventListener l){
        mNoteElementEventEventListener = l;
        mOnFocusChangeListener.setNoteElementEventListener(l);
        mKeyListener.setNoteElementEventListener(l);
        mTextWatcher.setNoteElementEventListener(l);
    }

    public CharSequence getContent(){
        return mContent;
    }

    public void setContent(CharSequence content) {
        this.mContent = content;
    }

    public CharSequence getTitle(){
        return mTitle == null ? "": mTitle;
    }

    public Type getType(){
        return mType;
    }

    /**
     * Builds the view on first use and caches it; a subclass whose createDisplayView does not
     * assign mDisplayView makes this throw, because the factory's return value is ignored here.
     */
    public View getView(Context context){
        if(mDisplayView == null){
            // 子类在创建视图时负责设置mDisplayView
            createDisplayView(context);
        }
        if(mDisplayView == null){
            throw new NullPointerException("mDisplayView is null, " +
                    "wrong implementation of noteelem");
        }
        return mDisplayView;
    }

    /**
     * Implementations must store the created view in mDisplayView, since getView reads that field
     * rather than the returned value.
     */
    protected abstract View createDisplayView(Context context);

    public View getContentView(){
        return  mDisplayView;
    }

    public NoteTextWatcher getEnterWatcher(){
        return mTextWatcher;
    }

    public DeleteKeyListerner getDeletekeyListener(){
        return mKeyListener;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener(){
        return mOnFocusChangeListener;
    }

    protected boolean onDeleteKey(){
        return false;
    }

    public boolean requestFocus(){
        return false;
    }
    /**
     * Drops only the cached view, so a later getView call builds a fresh one through
     * createDisplayView.
     */
    public void onDestory(){
        mDisplayView = null;
    }

    /**
     * Empty by the notes' own rule in NotesUtils, whereas isAbsoluteEmptyContent only checks for a
     * zero-length title, which getTitle turns null into.
     */
    public boolean isEmptyContent(){
        return NotesUtils.isEmptyDefinedByNotes(getContent());
    }

    public boolean isAbsoluteEmptyContent(){
        return TextUtils.isEmpty(getTitle());
    }

    public void setAutoLink(boolean enable){}

    // 光标位置的记录接口

    public int[] getCurrentSelection(){
        // Returns a copy, so callers cannot change the stored selection through the array.
        return new int[]{mCurrentSelection[0], mCurrentSelection[1]};
    }

    public void setCurrentSelection(int selectionStart, int selectionEnd){
        mCurrentSelection[0] = selectionStart;
        mCurrentSelection[1] = selectionEnd;
    }

    public void moveSelectionToEnd(){

    }
    /**
     * Wires the three shared listeners onto a subclass's text view; setOnFocusChangeListener and
     * setOnKeyListener replace any earlier listeners of those kinds on the view, while the text
     * watcher is added alongside others.
     */
    protected void addDefaultEditorSupprot(TextView text){
        if(null != text){
            text.addTextChangedListener(getEnterWatcher());
            text.setOnFocusChangeListener(getOnFocusChangeListener());
            text.setOnKeyListener(getDeletekeyListener());
            if(text instanceof SpandTextView){
                ((SpandTextView) text).setNoteElement(this);
            }
        }
    }

    /**
     * Clearing the intercept flag lets beforeTextChanged and afterTextChanged run again;
     * onTextChanged records the edit range either way.
     */
    public void holdTextChangeWatcher(){
        mIntercept = false;
    }
    public void interceptTextChangeWatcher(){
        mIntercept = true;
    }
    /**
     * While reporting is off, the focus and key listeners ignore events and all three watcher
     * callbacks return early, so edits made in this window are neither size-checked nor passed to
     * RTManager.
     */
    public void disableElementReportTransient(){
        mIsReportNoteElementEventEnable = false;
    }
    public void enableElementReport(){
        mIsReportNoteElementEventEnable = true;
    }
    public boolean isElementReportEnable(){
        return mIsReportNoteElementEventEnable;
    }

    class TextViewGainFocusListener implements View.OnFocusChangeListener{
        private NoteElementEventListener mListener;

        public void setNoteElementEventListener(NoteElementEventListener listener){
            mListener = listener;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v instanceof TextView && hasFocus) {
                // 只在主动聚焦情况下才回调至调用方
                if (isElementReportEnable()){
                    if(null != mListener){
                        mListener.onFocusGain(NoteElement.this, v.getContext());
                    }
                }
            }
        }
    }

    /**
     * Splits one edit across the three TextWatcher callbacks: beforeTextChanged snapshots the old
     * text and tab levels, onTextChanged records start, before and count, and afterTextChanged
     * acts on them. mIsDisable is set around the replace calls that put back earlier text, so
     * those replacements skip the logic.
     */
    class NoteTextWatcher implements TextWatcher {
        private NoteElementEventListener mListener;
        /**
         * -2 and -1 mean no pending edit; beforeTextChanged overwrites them and the tail of
         * afterTextChanged resets them.
         */
        private int mTempLength = -2;
        private int mEnterIndex = -1;
        private boolean mIsDisable = false;
        private CharSequence mPreviousChars = "";
        private int mChangedSize = 0;
        private int mStart = 0;
        private int mBefore = 0;
        private int mCount = 0;
        /**
         * Tab levels for the replaced range, captured before the edit and handed to
         * TabSpanHelper.checkLevels once text has been removed.
         */
        SparseIntArray mLevelArray = new SparseIntArray();
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("NoteElement", "onTextChanged");
            if(isDiable() || !isElementReportEnable())
                return;
            // Net change in length: replacing 2 selected characters with 5 pasted ones gives 5 - 2
            // = 3, and deleting 3 characters gives -3.
            mChangedSize = count - before;
            mStart = start;
            mBefore = before;
            mCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("NoteElement", "beforeTextChanged");
            if(isDiable() || !isElementReportEnable())
                return;
            if(mIntercept) {
                return;
            }
            // Keeps the pre-edit text so afterTextChanged can put back either the replaced range
            // or the whole text.
            mPreviousChars = s != null ? s.toString() : "";
            // count: 即将被替换的原有字符数
            mTempLength = s == null ? 0 : s.length() - count;
            // The new length minus mTempLength equals after, the number of inserted characters;
            // mEnterIndex keeps start so afterTextChanged can test the first inserted character.
            mEnterIndex = start;
            mChangedSize = 0;
            if(mType == Type.Text || mType == Type.Bullet){
                if(getContentView() instanceof EditText){
                    EditText view = (EditText) getContentView();
                    if(count > 0){
                        mLevelArray.clear();
                        TabSpanHelper.getCheckLevelMap(view.getText(), start, start + count,
                                mLevelArray);
                    }
                    // Only a pure deletion (characters removed, none inserted) notifies RTManager
                    // before the change; inserts and replacements go through RTManager.inputText
                    // afterwards.
                    if(count > 0 && after == 0){
                        RTManager.beforeDeleteText(view.getText(), start, start + count);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("NoteElement", "afterTextChanged");
            if(isDiable() || !isElementReportEnable()){
                return;
            }
            if(mIntercept){
                return;
            }

            // Uses the range stored by onTextChanged, since the Editable passed here no longer
            // shows where the edit happened.
            int changedSize = mChangedSize,
                    start = mStart,
                    before = mBefore,
                    count = mCount;
            // Stays 0 when no listener is set, so neither the truncation branch nor the attachment
            // branch below can run in that case.
            int availibleSize = 0;
            // 文字数量超出限制的截断处理，该处理只处理输入文字的情况（包括复制输入）
            // 删除是不进行控制的
            if(null != mListener){
                availibleSize = mListener.onConentChange(NoteElement.this, changedSize);
                // availibleSize < changedSize表示内容未完全接受
                if(availibleSize >= 0 && changedSize > 0
                        && availibleSize < changedSize
                        && s.length() >= changedSize){

                    // 存在输入，删除输入部分
                    disableTextchangeEventTransient();
                    // Worked example: the old text is "abc", "12345" is pasted at 3 with no
                    // selection, and the listener allows 2. changed is "12345". The first replace
                    // puts back the empty old range, giving "abc". Then 2 + 0 <= 5, so "12" is
                    // inserted, ending with "abc12".
                    CharSequence changed = s.subSequence(start, start + count);
                    // 先进行字符串全部恢复，再按照当前容量上限重新添加
                    // 此处必须分开替换，如果全部替换会导致changed始终读取到的是替换后的内容
                    s.replace(start, start + count,
                            mPreviousChars.subSequence(start, start + before));
                    enableTextchangeEventTransient();
                    // 限制数量设定的小于添加的数量
                    if(availibleSize + before <= changed.length()){
                        // 输入分只进行截取，前面已全部删除不出在内容处理，长度只参考输入部分
                        CharSequence target = changed.subSequence(0, availibleSize+before);
                        // s确实已经发生变化，再次replace只需截取对应长度的新内容进行覆盖即可
                        s.replace(start, start + before, target);
                    }
                    // A truncated edit skips the Enter check and the RTManager handling below.
                    return ;
                }
            }

            // 内容已经达到上限值，生成附件
            if(availibleSize > 8000){
                if(null != mNoteElementEventEventListener){
                    String content = s.toString();
                    disableTextchangeEventTransient();
                    s.replace(0, s.length(), mPreviousChars);
                    enableTextchangeEventTransient();
                    mNoteElementEventEventListener.onTextInputToAttachment(
                            NoteElement.this,content);
                }
                // 当前已处理完毕
                mPreviousChars = "";
                // With no outer listener the typed text stays, and the normal handling below
                // continues.
                if(null != mNoteElementEventEventListener){
                    return;
                }
            }
            // Worked example: "ab" with the cursor at 2 and Enter pressed gives mTempLength 2 and
            // a new length of 3. The difference is 1 and the character at index 2 is the newline.
            // If the listener handles it, everything from that newline to the end is removed from
            // this element.
            int length = s.length();
            // main pbl, since selection moves at the end of line, need to handle the situation.
            if(length - mTempLength  == 1 &&
                    s.subSequence(mEnterIndex, mEnterIndex+1).toString().equals("\n")){
                if(reportEnterInputed(s, mEnterIndex)){
                    // replace handled enter
                    s.replace(mEnterIndex, s.length(), "");
                }
            }

            // For Text and Bullet elements in an EditText, tab levels are rechecked when text was
            // removed; insertions then go to RTManager.inputText and pure deletions to
            // RTManager.afterDeleteText.
            if(mType == Type.Text || mType == Type.Bullet){
                if(getContentView() instanceof EditText){
                    EditText view = (EditText) getContentView();
                    if(null != mLevelArray && before > 0){
                        TabSpanHelper.checkLevels(view.getText(), mLevelArray);
                        mLevelArray.clear();
                    }
                    if(count > 0){
                        RTManager.inputText(view, start, start + count, before);
                        // Returning here skips the reset below, so the stored range stays until
                        // the next edit's callbacks overwrite it.
                        return;
                    }else if(before > 0){
                        RTManager.afterDeleteText(view.getText(), start);
                    }
                }
            }
            mTempLength = -2;
            mEnterIndex = -1;

            mStart = 0;
            mCount = 0;
            mBefore = 0;
        }

        /**
         * Plain Text elements never report Enter, so only other types such as Bullet can hand a
         * newline to onEnterInput.
         */
        private boolean reportEnterInputed(Editable s, int index){
            if(mType == Type.Text)
                return false;

            if(null != mListener){
               return mListener.onEnterInput(NoteElement.this, s, index);
            }
            return false;
        }

        public void setNoteElementEventListener(NoteElementEventListener listener){
            mListener = listener;
        }
        public NoteElementEventListener getNoteElementEventListener(){
            return mListener;
        }

        private void disableTextchangeEventTransient(){
            mIsDisable = true;
        }

        private void enableTextchangeEventTransient(){
            mIsDisable = false;
        }

        private boolean isDiable(){
            return mIsDisable;
        }
    }

    /**
     * Detects a delete key pressed with the cursor already at position 0, by comparing the
     * selection on key down with the selection on key up.
     */
    class DeleteKeyListerner implements View.OnKeyListener{
        private NoteElementEventListener mListener;
        private int[] mDownSelection = new int[]{0, 0};

        private boolean reportDeleteOnEmpty(NoteElement element){
            return null != mListener && mListener.onDeleteInputToStart(element);
        }

        public void setNoteElementEventListener(NoteElementEventListener listenter){
            mListener = listenter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 不允许接收事件的情况下，直接返回
            if(!isElementReportEnable()){
                return false;
            }
            if(v instanceof  TextView && keyCode == KeyEvent.KEYCODE_DEL){
                // Attachment类不能触发DELKEY事件，需要直接调用方法回调
                // Attachment类删除事件，不需响应Action边界判断，只需要处决删除
                if(mType == Type.Attachment){
                    // Attachment elements report on every DEL event, down or up, before any
                    // selection check, and the event is consumed when the listener handles it.
                    if(reportDeleteOnEmpty(NoteElement.this)){
                        return true;
                    }
                }

                TextView text = (TextView) v;
                switch(event.getAction()){
                case KeyEvent.ACTION_DOWN:
                    // DEL key down event
                    // Get current selection
                    mDownSelection[0] = text.getSelectionStart();
                    mDownSelection[1] = text.getSelectionEnd();
                    break;
                case KeyEvent.ACTION_UP:
                    // DEL key up event
                    if(onDeleteKey()){
                        return true;
                    }
                    // Not processed by child class
                    // First to check cursor is empty and start(to the zero pos)
                    int newStart = text.getSelectionStart();
                    int newEnd = text.getSelectionEnd();
                    // Worked example: with the cursor at 1, deleting the first character gives
                    // down (1,1) and up (0,0), which differ, so nothing is reported; only a press
                    // at (0,0) that leaves (0,0) unchanged reaches onDeleteInputToStart.
                    boolean selectionUnchanged = mDownSelection[0] == newStart
                                                 && mDownSelection[1] == newEnd;
                    boolean emptySelection = newStart == 0 && newEnd == 0;
                    boolean emptyCursor = selectionUnchanged && emptySelection;
                    if(emptyCursor){
                        // report to onDeleteInputToStart
                        if(reportDeleteOnEmpty(NoteElement.this)){
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Shareable text and data title both default to the content; ReminderNote overrides both.
     */
    public CharSequence getShareableContent(){
        return getContent();
    }

    public CharSequence getDataTitleContent(){
        return getContent();
    }

    public void onOrientationChange(Context context){
    }

    public void addSpanForSpecifiedQuery(String searchKey){

    }
}
