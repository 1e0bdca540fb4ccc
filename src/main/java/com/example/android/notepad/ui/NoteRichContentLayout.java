/*
 * Hosts the rich-text editor's font-style panel, which holds indent buttons, four list-style
 * buttons and a font-size SeekBar, and forwards each action to a RichEditorToolCallback set by the
 * host. The panel is shown only while the soft keyboard is judged closed. openFontStyleLayout
 * hides the keyboard if needed, and later measure or size-change passes compare the area hidden
 * below the visible window frame with a threshold to open or close the panel. Bottom padding
 * reserves room for a toolbar depending on orientation, column count and detail mode. Panel
 * contents are inflated after onFinishInflate and re-inflated when the orientation changes, which
 * replaces the stored view references.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.example.android.notepad.R;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.RichEditorSelectCallback;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

public class NoteRichContentLayout extends RelativeLayout implements RichEditorSelectCallback {
    private static final String TAG = "NoteRichContentLayout";
    /**
     * Raw threshold for the hidden height below the visible frame; mInvisibleMaxHeight holds it
     * after conversion by RTUtils.getDimens.
     */
    private static final int INVISIBLE_MAX_HEIGHT = 65;
    private int mInvisibleMaxHeight = INVISIBLE_MAX_HEIGHT;
    private Context mContextThis;
    ViewGroup mFontStyleLayout;
    View mFooterView;
    View mCancelButton;
    View mTabLeft;
    View mTabRight;
    View mText_123;
    View mText_abc;
    View mText_circle;
    View mText_square;
    SeekBar mFontSizeBar;
    boolean mShowFontLayout;
    /**
     * Set by setFontSizeIndex while it moves the SeekBar, so programmatic updates are not applied
     * or reported as user choices.
     */
    boolean mInterceProgressChange;
    /**
     * Orientation the panel was last inflated for; -1 forces the first loadResource to inflate.
     */
    int mOrientation = -1;
    int mToolbarHeight;
    private boolean mIsOnSizeChanged = false;
    /**
     * While true, the layout keeps no bottom padding and shows the footer view.
     */
    boolean mShowDetail = true;

    public NoteRichContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContextThis = context;
        mInvisibleMaxHeight = RTUtils.getDimens(INVISIBLE_MAX_HEIGHT);
        mToolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // mShowDetail is still true here, so this only clears the bottom padding.
        setPaddingBottomForToolBar(false);
    }

    private RichEditorToolCallback mToolCallback;

    public void setCallback(RichEditorToolCallback toolCallback) {
        mToolCallback = toolCallback;
    }

    /**
     * mFooterView is assigned by initLayout, so this must not run before onFinishInflate; hiding
     * leaves the padding unchanged.
     */
    public void setShowDetail(boolean isShow) {
        mShowDetail = isShow;
        if (mShowDetail) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            mFooterView.setVisibility(VISIBLE);
        } else {
            mFooterView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        mFontStyleLayout = (ViewGroup) findViewById(R.id.pop_layout);
        loadResource();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, passing true drops the bottom toolbar padding whatever the panel state.
        if (Utils.isLandScape(mContextThis)) {
            setPaddingBottomForToolBar(true);
        }
        loadResource();
    }

    private void loadResource() {
        int orientation = getResources().getConfiguration().orientation;
        Log.i(TAG, "loadResource   mOrientation = " + mOrientation + "   orientation = " + orientation);
        // An unchanged orientation means the current panel views are still valid.
        if (mOrientation == orientation) {
            return;
        }
        // Clearing first keeps a single copy of the panel; initLayout and initListener then rebind
        // the fields and listeners to the new views.
        mFontStyleLayout.removeAllViews();
        inflate(mContext, R.layout.font_style_pop, mFontStyleLayout);
        initLayout();
        initListener();
        mOrientation = orientation;
    }

    private void initLayout() {
        Log.i(TAG, "initLayout");
        // These lookups search this whole layout, not just the panel.
        mCancelButton = findViewById(R.id.btn_cancel);
        mTabLeft = findViewById(R.id.text_left_indent);
        mTabRight = findViewById(R.id.text_right_indent);
        mText_123 = findViewById(R.id.text_123_style);
        mText_abc = findViewById(R.id.text_abc_style);
        mText_circle = findViewById(R.id.text_circle_style);
        mText_square = findViewById(R.id.text_square_style);
        mFontSizeBar = (SeekBar) findViewById(R.id.fontstyle_seekbar);
        mFooterView = findViewById(R.id.footer_view);
    }

    private void initListener() {
        Log.d(TAG, "initListener");
        FontStyleOnClickListener listener = new FontStyleOnClickListener();
        mCancelButton.setOnClickListener(listener);
        mTabLeft.setOnClickListener(listener);
        mTabRight.setOnClickListener(listener);
        mText_123.setOnClickListener(listener);
        mText_abc.setOnClickListener(listener);
        mText_circle.setOnClickListener(listener);
        mText_square.setOnClickListener(listener);
        mFontSizeBar.setOnSeekBarChangeListener(new FontSizeSeekBarChangeListener());
    }

    public void openFontStyleLayout() {
        Log.i(TAG, "openFontStyleLayout");
        mShowFontLayout = true;
        // A hidden height under the threshold means the keyboard is treated as closed and the
        // panel shows now. Otherwise the keyboard is hidden, and mShowFontLayout, left true, lets
        // a later measure pass show the panel.
        if (getInVisibleHeight() < INVISIBLE_MAX_HEIGHT) {
            setFontStyleLayoutVisible();
        } else {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the panel, drops the toolbar padding, closes the host menu and asks the host to
     * refresh its span state.
     */
    private void setFontStyleLayoutVisible() {
        mFontStyleLayout.setVisibility(View.VISIBLE);
        setPaddingBottomForToolBar(true);
        closeMenu();
        onSpanChange();
    }

    public void closeFontStyleLayout() {
        Log.d(TAG, "closeFontStyleLayout");
        mShowFontLayout = false;
        mFontStyleLayout.setVisibility(View.GONE);
        setPaddingBottomForToolBar(false);
        openMenu();
    }

    /**
     * Detail mode always means no bottom padding. Otherwise the toolbar height is reserved only
     * while the panel is hidden and either the last inflated orientation is portrait or there is
     * one column on a device that is not small.
     */
    private void setPaddingBottomForToolBar(boolean fontLayoutVisible) {
        if (mShowDetail) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            return;
        }
        if (Configuration.ORIENTATION_PORTRAIT == mOrientation && !fontLayoutVisible) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mToolbarHeight);
        } else if (Utils.getColumnsNumber(mContextThis) == 1 && !fontLayoutVisible && !Utils.isSmallDeviceSize(mContextThis)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mToolbarHeight);
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
    }

    private void setTabSelect(boolean isLeft, boolean select) {
        Log.d(TAG, "FontStyleOnClickListener onclick");
        if (isLeft) {
            mTabLeft.setEnabled(select);
        } else {
            mTabRight.setEnabled(select);
        }
    }

    /**
     * A null array does nothing; a null entry ends the loop, leaving the later views unchanged.
     */
    private void setStyleSelect(boolean select, View... views) {
        if (views == null) return;
        for (View v : views) {
            if (v == null) return;
            v.setSelected(select);
        }
    }

    /**
     * Cancel closes the panel, the right indent adds a tab span, the left indent removes one, and
     * the four style buttons apply a list span type. Each action is also reported to
     * NotePadReporter with its matching code.
     */
    class FontStyleOnClickListener implements OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel: {
                    closeFontStyleLayout();
                    NotePadReporter.reportClickCloseFontStyleLayout(mContext);
                    break;
                }

                case R.id.text_right_indent: {
                    addTabSpan();
                    NotePadReporter.reportClickTabSpan(mContext, 1);
                    break;
                }

                case R.id.text_left_indent: {
                    deleteTabSpan();
                    NotePadReporter.reportClickTabSpan(mContext, 0);
                    break;
                }

                case R.id.text_123_style: {
                    setBulletSpan(NumberSpan.class);
                    NotePadReporter.reportClickFontStyle(mContext, 0);
                    break;
                }

                case R.id.text_abc_style: {
                    setBulletSpan(LetterSpan.class);
                    NotePadReporter.reportClickFontStyle(mContext, 1);
                    break;
                }

                case R.id.text_circle_style: {
                    setBulletSpan(HwBulletSpan.class);
                    NotePadReporter.reportClickFontStyle(mContext, 2);
                    break;
                }

                case R.id.text_square_style: {
                    setBulletSpan(CellSpan.class);
                    NotePadReporter.reportClickFontStyle(mContext, 3);
                    break;
                }
                default:
                    break;
            }
        }
    }

    class FontSizeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last seen progress; starting at -1 lets the first reported value count as a change.
         */
        int mProgress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Size is applied and reported only for a new value that did not come from
            // setFontSizeIndex. mProgress is updated either way, so after a silent sync to 2, a
            // user move to 3 is applied but a repeat report of 2 is not.
            if (mProgress != progress) {
                if (!mInterceProgressChange) {
                    RelativeSizeSpanHelper.setSize(progress);
                    setRTTextSize(progress);
                    NotePadReporter.reportSelectFontSize(mContext, progress);
                }
            }
            mProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * When set, the panel check is skipped in onMeasure and run once in the next onSizeChanged,
     * which clears the flag.
     */
    public void setIsOnSizeChanged(boolean isChange) {
        mIsOnSizeChanged = isChange;
    }

    private void setRTTextSize(int size) {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.setRTTextSize(size);
    }

    /**
     * Each tool action does nothing without a callback and, after changing the text, notifies the
     * host through onSpanChange.
     */
    private <T> void setBulletSpan(Class<T> t) {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.setBulletSpan(t);
        onSpanChange();
    }

    private void addTabSpan() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.addTabSpan();
        onSpanChange();
    }

    private void deleteTabSpan() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.deleteTabSpan();
        onSpanChange();
    }

    private void openMenu() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.openMenu();
    }

    private void closeMenu() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.closeMenu();
    }

    private void onSpanChange() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.onSpanChange();
    }

    /**
     * Height of the window area below the visible display frame, minus this layout's bottom
     * padding so that reserved toolbar space is not counted. A 2000 px root with a frame bottom of
     * 1200 and no padding gives 800, which reads as an open keyboard.
     */
    private int getInVisibleHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        return getRootView().getHeight() - r.bottom - getPaddingBottom();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mIsOnSizeChanged) {
            openOrCloseFontStyleLayoutIfNeeded();
        }
    }

    /**
     * Shows the panel only if it was requested and the keyboard reads as closed; every other case
     * closes it, which also reopens the host menu.
     */
    private void openOrCloseFontStyleLayoutIfNeeded() {
        int inVisibleHeight = getInVisibleHeight();
        if (inVisibleHeight < mInvisibleMaxHeight && mShowFontLayout) {
            setFontStyleLayoutVisible();
        } else {
            closeFontStyleLayout();
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged --> w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        if (mIsOnSizeChanged) {
            mIsOnSizeChanged = false;
            openOrCloseFontStyleLayoutIfNeeded();
        }
    }

    public void setTabEnableAll(boolean enable) {
        Log.i(TAG, "setTabEnableAll  enabled = " + enable);
        mTabLeft.setEnabled(enable);
        mTabRight.setEnabled(enable);
    }

    public void setTabEnable(boolean isLeft, boolean enable) {
        Log.i(TAG, "setTabEnable  isLeft = " + isLeft + "   enabled = " + enable);
        setTabSelect(isLeft, enable);
    }

    public void setFontStyleSelectAll(boolean select) {
        Log.i(TAG, "setFontStyleSelectAll  select = " + select);
        setStyleSelect(select, mText_123, mText_abc, mText_circle, mText_square);
    }

    /**
     * Selecting clears all four style views and then selects v, so v is the only one of them left
     * selected. Deselecting touches only v, and an unknown span class changes nothing.
     */
    public <T> void setFontStyleSelected(Class<T> t, boolean select) {
        Log.i(TAG, "setFontStyleSelect  T = " + t + "   select = " + select);
        View v;
        if (NumberSpan.class == t) {
            v = mText_123;
        } else if (LetterSpan.class == t) {
            v = mText_abc;
        } else if (HwBulletSpan.class == t) {
            v = mText_circle;
        } else if (CellSpan.class == t) {
            v = mText_square;
        } else {
            return;
        }

        if (select) {
            setStyleSelect(false, mText_123, mText_abc, mText_circle, mText_square);
            setStyleSelect(true, v);
        } else {
            setStyleSelect(false, v);
        }
    }

    public void setFontSizeIndex(int sizeIndex) {
        // Indexes outside 0..max, and calls made before the SeekBar exists, are ignored.
        if (mFontSizeBar == null || sizeIndex < 0 || sizeIndex > mFontSizeBar.getMax()) {
            return;
        }
        // setProgress notifies the listener during this call, and the flag keeps that change from
        // being applied back to the text or reported.
        mInterceProgressChange = true;
        mFontSizeBar.setProgress(sizeIndex);
        mInterceProgressChange = false;
    }

    /**
     * Implemented by the host editor; every forwarding method here checks for a null callback
     * first.
     */
    public interface RichEditorToolCallback {
        public void setRTTextSize(int size);

        public <T> void setBulletSpan(Class<T> t);

        public void addTabSpan();

        public void deleteTabSpan();

        public void openMenu();

        public void closeMenu();

        public void onSpanChange();
    }
}
