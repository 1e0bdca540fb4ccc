/*
 * Wraps the adapter it is given in FooterAdapter, which pads the notes to a full row and then adds
 * one row per footer view. Touch handling moves the search wrapper view with the finger.
 * onInterceptTouchEvent records the start of each gesture. onTouchEvent applies move deltas
 * through updateSearchViewTranslationY. On up or cancel it measures the fling speed and settles
 * the wrapper with an animation. mListAdapter is passed in separately and is read only to decide
 * whether the grid takes every gesture.
 */
package com.example.android.notepad.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.example.android.notepad.NotesListAdapterWrapper;
import com.example.android.notepad.R;

import java.util.ArrayList;

/**
 * Grid twin of NoteListView: the search bar wrapper slides between 0 (shown) and minus its height
 * (hidden) as the user drags and settles when the finger lifts. Footer views are added as a
 * last row, after the note cells; positions of the notes stay those of the adapter.
 */
public class NoteGridView extends GridView {
    private static final String TAG = "NoteGridView";
    private static final long CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR = 150;
    private static final long CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR = 300;
    private static final float SPEED_THRESHOLD = 0.5f;
    private static final long MOVE_TIME_LIMIT = 500;
    private static final int NONE = 0;
    private static final int MOVE_UP = 1;
    private static final int MOVE_DOWN = 2;

    /**
     * Set from outside. When true, a released drag follows the direction of the last move instead
     * of snapping to the nearer end.
     */
    public boolean mNeedUpdateSearchViewY = false;

    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private FooterAdapter mFooterAdapter;
    private ListAdapter mListAdapter;
    private View mSearchViewWrap;
    private final int mSearchViewWrapHeight;
    private final int mTouchSlop;
    /**
     * The last requested column count. It is used when getNumColumns reports less than one.
     */
    private int mRequestedColumns;
    /**
     * Direction of the most recent move event, read when the finger lifts.
     */
    private int mLastUpDownState = NONE;
    private float mLastY;
    private float mStartY;
    private long mDownTime;
    /**
     * Drag speed of the whole gesture in pixels per millisecond. It is negative for upward drags.
     */
    private float mSpeed;
    /**
     * Decided once per gesture at ACTION_DOWN. When false, move events leave the search wrapper
     * alone.
     */
    private boolean mCanScrollDown;
    /**
     * True until the first move of a gesture is handled, so that move loses the touch slop.
     */
    private boolean mIgnoreTouchEvents;

    public NoteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchViewWrapHeight = (int) getResources().getDimension(R.dimen.dimen_40dp);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    public void setSearchViewWrap(View view) {
        mSearchViewWrap = view;
    }

    public void setCurrentContentAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    /**
     * data and isSelectable are not used. Footer cells are never enabled. Notifying the current
     * wrapper makes an added footer appear without a new setAdapter call.
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViews.add(v);
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    /**
     * The old wrapper is unregistered from its adapter so changes there no longer reach this grid.
     * A null adapter clears the grid.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mFooterAdapter != null) {
            mFooterAdapter.release();
            mFooterAdapter = null;
        }
        if (adapter != null) {
            mFooterAdapter = new FooterAdapter(adapter);
        }
        super.setAdapter(mFooterAdapter);
    }

    private int getColumns() {
        int columns = getNumColumns();
        if (columns < 1) {
            columns = mRequestedColumns;
        }
        // Never below 1, because the padding math divides by this value.
        return Math.max(columns, 1);
    }

    /**
     * The notes first, then blank cells up to the end of their row, then one row per footer (the
     * footer in the first cell, blank cells after it). Blank and footer cells are not clickable.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        private int getPaddedCount() {
            int count = mAdapter.getCount();
            int columns = getColumns();
            // Rounds the note count up to a whole number of rows. For example, 7 notes in 3
            // columns gives (7 + 2) / 3 × 3 = 9.
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            if (mFooterViews.isEmpty()) {
                return mAdapter.getCount();
            }
            // With 7 notes, 3 columns and 2 footers, the count is 9 + 2 × 3 = 15. With no footers
            // there is no padding at all.
            return getPaddedCount() + mFooterViews.size() * getColumns();
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Blank and footer cells use IGNORE_ITEM_VIEW_TYPE so the grid never hands them back
            // as recycled views for notes.
            return position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            // Continuing the example of 7 notes, 3 columns and 2 footers: positions 7 and 8 get a
            // negative extra and become blanks. Position 9 (extra 0) shows footer 0, position 12
            // (extra 3) shows footer 1, and 10, 11, 13 and 14 are blanks.
            int extra = position - getPaddedCount();
            if (extra >= 0 && extra % getColumns() == 0) {
                View footer = mFooterViews.get(extra / getColumns());
                // A view can have only one parent, so the footer is detached from any other group
                // before the grid adds it.
                if (footer.getParent() instanceof ViewGroup && footer.getParent() != parent) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                return footer;
            }
            View blank = new View(parent.getContext());
            // Blank cells have zero height of their own. They fill the rest of a footer row or of
            // the last notes row.
            blank.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            return blank;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gesture start: saves the position and time used later for speed, and decides whether
        // this gesture may move the search wrapper.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
            mStartY = mLastY;
            mDownTime = ev.getDownTime();
            mCanScrollDown = canScrollDown();
            mIgnoreTouchEvents = true;
        }
        // In mass delete (state 3) or while searching (type 1) the grid keeps every gesture.
        if (mListAdapter instanceof NotesListAdapterWrapper) {
            NotesListAdapterWrapper adapter = (NotesListAdapterWrapper) mListAdapter;
            if (adapter.getState() == 3 || adapter.getSearchType() == 1) {
                // super still sees the event so the grid's own scroll tracking stays in step, and
                // returning true takes the gesture from the child cells.
                super.onInterceptTouchEvent(ev);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, a 200-pixel upward drag over 400 ms gives -0.5. That does not pass
                // SPEED_THRESHOLD, because the check needs more than 0.5.
                mSpeed = (ev.getY() - mStartY) / (ev.getEventTime() - mDownTime);
                updateSearchViewTranslationYByAnim();
                mStartY = 0;
                mIgnoreTouchEvents = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mCanScrollDown) {
                    break;
                }
                float currentY = ev.getY();
                float deltaY = currentY - mLastY;
                if (deltaY > 0) {
                    mLastUpDownState = MOVE_DOWN;
                    if (mIgnoreTouchEvents) {
                        // Only on the first move of a gesture. A 30-pixel downward step with an
                        // 8-pixel slop moves the wrapper 22 pixels.
                        deltaY -= mTouchSlop;
                    }
                } else if (deltaY < 0) {
                    mLastUpDownState = MOVE_UP;
                    if (mIgnoreTouchEvents) {
                        deltaY += mTouchSlop;
                    }
                } else {
                    mLastUpDownState = NONE;
                }
                updateSearchViewTranslationY(deltaY);
                mIgnoreTouchEvents = false;
                mLastY = currentY;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateSearchViewTranslationY(float deltaY) {
        if (mSearchViewWrap == null || deltaY == 0) {
            return;
        }
        float current = mSearchViewWrap.getTranslationY();
        int h = mSearchViewWrapHeight;
        // Acts only while the wrapper is within its range, and clamps the result to it. With a
        // height of 120, current -100 and delta -50, the wrapper moves to -120.
        if (current <= 0 && current >= -h) {
            mSearchViewWrap.setTranslationY(Math.max(-h, Math.min(0, current + deltaY)));
        }
    }

    private void updateSearchViewTranslationYByAnim() {
        if (mSearchViewWrap == null) {
            return;
        }
        float current = mSearchViewWrap.getTranslationY();
        int h = mSearchViewWrapHeight;
        // Only a partly hidden wrapper is settled. At 0 or fully hidden it stays as it is.
        if (current < 0 && current >= -h) {
            // At the top of the grid with the first row pulled down, only a fast upward drag hides
            // the bar. Any other release reveals it with a decelerating animation.
            if (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() > 0) {
                if (mNeedUpdateSearchViewY && Math.abs(mSpeed) > SPEED_THRESHOLD && mLastUpDownState == MOVE_UP
                        && canHideSearch()) {
                    translateViewVariTime(-h);
                } else {
                    translateViewInConstantTime(0, true);
                }
                return;
            }
            if (mLastUpDownState == MOVE_UP && mNeedUpdateSearchViewY) {
                translateViewVariTime(-h);
            } else if (mLastUpDownState == MOVE_DOWN && mNeedUpdateSearchViewY) {
                translateViewVariTime(0);
            } else if (current > -h / 2.0f) {
                translateViewInConstantTime(0, false);
            } else {
                translateViewInConstantTime(-h, false);
            }
        }
    }

    private void translateViewVariTime(float y) {
        if (mSpeed == 0) {
            return;
        }
        float current = mSearchViewWrap.getTranslationY();
        // The duration is the distance divided by the speed, capped at MOVE_TIME_LIMIT. A distance
        // of 60 at speed 0.3 gives 200 ms, while speed 0.1 would give 600 ms and is capped to 500.
        // A zero speed returns before this division and leaves the bar where it is.
        long duration = Math.min((long) Math.abs((y - current) / mSpeed), MOVE_TIME_LIMIT);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchViewWrap, "translationY", current, y);
        animator.setDuration(duration);
        animator.start();
    }

    private void translateViewInConstantTime(float y, boolean needDecelerate) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchViewWrap, "translationY",
                mSearchViewWrap.getTranslationY(), y);
        if (needDecelerate) {
            animator.setDuration(CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR);
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setDuration(CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR);
        }
        animator.start();
    }

    public boolean canScrollDown() {
        int count = getChildCount();
        // Some items have no view yet, so there is more to scroll.
        if (count < getCount()) {
            return true;
        }
        return count > 0 && getChildAt(count - 1).getBottom() >= getBottom();
    }

    public boolean canHideSearch() {
        int count = getChildCount();
        // True unless the last laid-out child ends exactly at the grid's bottom.
        return count > 0 && getChildAt(count - 1).getBottom() != getBottom();
    }
}
