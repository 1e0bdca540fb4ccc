/*
 * Extends ListView so that vertical drags also slide a search-bar wrapper through translationY,
 * between 0 (fully shown) and minus a 40dp dimension (hidden). onInterceptTouchEvent records the
 * gesture start on ACTION_DOWN, including whether the list can scroll. onTouchEvent then moves the
 * wrapper by each ACTION_MOVE delta. On ACTION_UP or ACTION_CANCEL it computes the gesture speed
 * and animates the wrapper to one end. setSearchViewWrap must be called before touches arrive,
 * since the release path uses the wrapper without a null check.
 */
package com.example.android.notepad.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.android.notepad.NotesListAdapterWrapper;
import com.example.android.notepad.R;

public class NoteListView extends ListView {
    private static final String TAG = "NoteListView";
    /**
     * Snap animation durations in milliseconds, used without and with a DecelerateInterpolator
     * respectively.
     */
    private static final long CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR = 150;
    private static final long CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR = 300;
    /**
     * Direction of the most recent ACTION_MOVE delta, one of NONE, MOVE_UP or MOVE_DOWN; it is
     * read on release to choose which end the wrapper snaps to.
     */
    private int mLastUpDownState = NONE;
    private static final int NONE = 0;
    private static final int MOVE_UP = 1;
    private static final int MOVE_DOWN = 2;
    private float mLastY = 0;
    private float mDeltaY = 0;
    private float mCurrentY = 0;
    private float mStartY = 0;
    private long mDownTime = 0;
    private float mSpeed;
    /**
     * Release speed threshold in pixels per millisecond, compared with the absolute value of
     * mSpeed.
     */
    private static final float SPEED_THRESHOLD = 0.5f;
    /**
     * Upper bound in milliseconds for animation durations derived from speed.
     */
    private static final long MOVE_TIME_LIMIT = 500;
    /**
     * Set from outside this class; when false, releases never choose a direction-based snap and
     * fall back to constant-time snaps.
     */
    public boolean mNeedUpdateSearchViewY = false;
    private LinearLayout mSearchViewWrap;
    /**
     * Captured on ACTION_DOWN; when false, moves leave the wrapper where it is for the whole
     * gesture.
     */
    private boolean mCanScrollDown = false;
    private ListAdapter mListAdapter;
    /**
     * Pixel height h of the wrapper's travel range; translationY is kept within [-h, 0].
     */
    private int mSearchViewWrapHeight;
    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchViewWrapHeight = (int) getResources().getDimension(R.dimen.dimen_40dp);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }
    /**
     * True until the first ACTION_MOVE after a down, so only that first delta is reduced by
     * mTouchSlop.
     */
    private boolean mIgnoreTouchEvents = false;
    private int mTouchSlop;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentY = ev.getY();
                mLastY = mCurrentY;
                mStartY = mCurrentY;
                mDownTime = ev.getDownTime();
                mDeltaY = 0;
                // Evaluated once per gesture here and read by onTouchEvent, so this must see
                // ACTION_DOWN before the moves arrive.
                mCanScrollDown = canScrollDown();
                mIgnoreTouchEvents = true;
                break;
            default:
                break;
        }
        if (mListAdapter != null && mListAdapter instanceof NotesListAdapterWrapper) {
            // state 3: mass delete mode; search type 1: search input active
            boolean currentDeleteState = ((NotesListAdapterWrapper) mListAdapter).getState() == 3;
            boolean inSearch = ((NotesListAdapterWrapper) mListAdapter).getSearchType() == 1;
            if (currentDeleteState || inSearch) {
                // super is still called so the list's own interception bookkeeping sees the event.
                // Returning true takes the gesture away from child rows while deleting or
                // searching.
                super.onInterceptTouchEvent(ev);
                return true;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setSearchViewWrap(View view) {
        // The view must be a LinearLayout or this cast throws.
        mSearchViewWrap = (LinearLayout) view;
    }

    public void setCurrentContentAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Speed is total displacement over total gesture time in pixels per millisecond;
                // for example, -200 px over 100 ms gives -2, which is past the 0.5 threshold. It
                // must be set before updateSearchViewTranslationYByAnim, which reads it.
                float totalDelteY = ev.getY() - mStartY;
                float totalDeletaTime = ev.getEventTime() - mDownTime;
                mSpeed = totalDelteY / totalDeletaTime;
                updateSearchViewTranslationYByAnim();
                mStartY = 0;
                mCurrentY = 0;
                mDeltaY = 0;
                // Resets per-gesture state so the next gesture's first move is again reduced by
                // the touch slop.
                mIgnoreTouchEvents = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mCanScrollDown) {
                    break;
                }
                mCurrentY = ev.getY();
                // The delta is taken per event against mLastY, so the wrapper follows the finger
                // incrementally.
                mDeltaY = mCurrentY - mLastY;
                if (mDeltaY > 0) {
                    mLastUpDownState = MOVE_DOWN;
                    // On the first move the slop is removed from the delta: 30 px down with an 8
                    // px slop moves the wrapper 22 px.
                    if (mIgnoreTouchEvents) {
                        mDeltaY -= mTouchSlop;
                    }
                } else if (mDeltaY < 0) {
                    mLastUpDownState = MOVE_UP;
                    if (mIgnoreTouchEvents) {
                        mDeltaY += mTouchSlop;
                    }
                } else {
                    mLastUpDownState = NONE;
                }
                updateSearchViewTranslationY(mDeltaY);
                mIgnoreTouchEvents = false;
                mLastY = mCurrentY;
                break;
            default:
                break;
        }
        // super always runs, so the list keeps scrolling while the wrapper moves.
        return super.onTouchEvent(ev);
    }

    private void setSearchViewTranslationY(float y) {
        mSearchViewWrap.setTranslationY(y);
    }

    /**
     * Moves the wrapper by deltaY, clamped to [-h, 0]; with h = 120, a translation of -100 and a
     * delta of -50 gives -120. If the wrapper is already outside that range it is not moved.
     */
    private void updateSearchViewTranslationY(float deltaY) {
        final float currentTranslationY = mSearchViewWrap.getTranslationY();
        if (deltaY == 0) {
            return;
        }
        int h = mSearchViewWrapHeight;
        if (currentTranslationY <= 0 && currentTranslationY >= -h) {
            if ((currentTranslationY + deltaY) > 0) {
                setSearchViewTranslationY(0.0f);
            } else if ((currentTranslationY + deltaY) < -h) {
                setSearchViewTranslationY(-h);
            } else {
                setSearchViewTranslationY(currentTranslationY + deltaY);
            }
        }
    }

    /**
     * Runs on release, and only when the wrapper is partly hidden; a fully shown wrapper is left
     * alone. When the first row is visible with its top below the list top, the wrapper hides only
     * on a fast upward flick with room left to hide, and otherwise decelerates back to 0. In other
     * cases the recorded direction decides the end, or failing that the nearer end: with h = 120,
     * -50 is above -60 and snaps to 0.
     */
    private void updateSearchViewTranslationYByAnim() {
        final float currentTranslationY = mSearchViewWrap.getTranslationY();
        int h = mSearchViewWrapHeight;
        if (currentTranslationY < 0 && currentTranslationY >= -h) {
            if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
                View view = getChildAt(0);
                if (view.getTop() > 0) {
                    if (mNeedUpdateSearchViewY && Math.abs(mSpeed) > SPEED_THRESHOLD && mLastUpDownState == MOVE_UP && canHideSearch()) {
                        translateViewVariTime(mSearchViewWrap, -h);
                    } else {
                        translateViewInConstantTime(mSearchViewWrap, 0, true);
                    }
                    return;
                }
            }
            if (mLastUpDownState == MOVE_UP && mNeedUpdateSearchViewY) {
                translateViewVariTime(mSearchViewWrap, -h);
            } else if (mLastUpDownState == MOVE_DOWN && mNeedUpdateSearchViewY) {
                translateViewVariTime(mSearchViewWrap, 0);
            } else if (currentTranslationY > -h / 2.0f) {
                translateViewInConstantTime(mSearchViewWrap, 0.0f, false);
            } else {
                translateViewInConstantTime(mSearchViewWrap, -h, false);
            }
        }
    }

    /**
     * Animates to y with a duration of distance divided by speed, capped at MOVE_TIME_LIMIT: 80 px
     * at 2 px/ms takes 40 ms, while 400 px at 0.5 px/ms is capped to 500 ms. A zero speed returns
     * without animating, which also avoids dividing by zero.
     */
    private void translateViewVariTime(View view, float y) {
        if (view == null || (mSpeed == 0)) {
            return;
        }
        final float currentPosition = view.getTranslationY();
        final float distance = Math.abs(y - currentPosition);
        long duration = (long) Math.abs(distance / mSpeed);
        if (duration > MOVE_TIME_LIMIT) {
            duration = MOVE_TIME_LIMIT;
        }
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                currentPosition, y
        });
        transAnimator.setDuration(duration);
        transAnimator.start();
    }

    /**
     * Animates from the current translation to y over a fixed time, decelerating only when
     * needDecelerate is true.
     */
    private void translateViewInConstantTime(View view, float y, boolean needDecelerate) {
        if (view == null) {
            return;
        }
        final float currentPosition = view.getTranslationY();
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                currentPosition, y
        });
        if (needDecelerate) {
            transAnimator
                    .setDuration(CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR);
            transAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            transAnimator
                    .setDuration(CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR);
        }
        transAnimator.start();
    }

    /**
     * True when the adapter has more items than there are child views, or, when all items are
     * shown, when the last child's bottom reaches this view's bottom. An empty adapter with no
     * children gives false.
     */
    public boolean canScrollDown() {
        boolean canScrollDown = false;
        int count = getChildCount();
        if (count < getCount()) {
            canScrollDown = true;
        }

        if (!canScrollDown && count > 0) {
            View view = getChildAt(count - 1);
            if (view.getBottom() >= getBottom()) {
                canScrollDown = true;
            } else {
                canScrollDown = false;
            }
        }
        return canScrollDown;
    }

    /**
     * Expects at least one child; the caller checks getChildCount() first. Returns true when the
     * last child's bottom differs from this view's bottom.
     */
    public boolean canHideSearch() {
        int count = getChildCount();
        View view = getChildAt(count - 1);
        return view.getBottom() != getBottom();
    }

}
