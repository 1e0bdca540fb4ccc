/* Stand-in for the platform widget library's SwipeLayout: a small FrameLayout whose last child (the surface)
 * slides aside to reveal the views added with addDrag at their edges. */
package huawei.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the surface's position as mOffset, kept by setOffset between 0 and the measured width or
 * height of the view for the current edge (the first edge passed to addDrag). Touch drags and the
 * animations started by open and close both move the surface through setOffset, which fires the
 * start, open and close callbacks on status changes and passes reveal listeners the offset and its
 * fraction of that distance. On release, a drag past half the distance opens and anything less
 * closes. A tap without a drag becomes a click on the enclosing AdapterView's row, or on this view
 * when there is no such list. A long press is detected by a runnable posted on the down event.
 */
public class SwipeLayout extends FrameLayout {
    private static final long ANIMATION_DURATION = 200;

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);

        void onDragThenClose(SwipeLayout layout, float current);
    }

    public interface OnRevealListener {
        void onReveal(View child, DragEdge edge, float fraction, int distance);
    }

    private enum Status {
        Open, Middle, Close
    }

    private final Map<DragEdge, View> mDragViews = new LinkedHashMap<DragEdge, View>();
    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final Map<Integer, List<OnRevealListener>> mRevealListeners = new LinkedHashMap<Integer, List<OnRevealListener>>();
    private DragEdge mCurrentEdge;
    private boolean mClickToClose;
    private int mOffset;
    private Status mStatus = Status.Close;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private long mDownTime;
    private boolean mDragging;
    private boolean mLongPressed;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = performItemLongClick();
            // In a list the row's click follows its long press at once: the list may take over or cancel the
            // rest of the gesture when the long press changes its mode.
            if (isInAdapterView()) {
                performItemClick();
                mLongPressed = true;
            }
        }
    };

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        mDragViews.put(dragEdge, child);
        if (mCurrentEdge == null) {
            mCurrentEdge = dragEdge;
        }
        requestLayout();
    }

    public void addRevealListener(int childId, OnRevealListener listener) {
        if (listener == null) {
            return;
        }
        List<OnRevealListener> list = mRevealListeners.get(childId);
        if (list == null) {
            list = new ArrayList<OnRevealListener>();
            mRevealListeners.put(childId, list);
        }
        list.add(listener);
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public boolean hasUserSetSwipeListener() {
        return !mSwipeListeners.isEmpty();
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(getDragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!mDragViews.containsValue(child)) {
                return child;
            }
        }
        return null;
    }

    private boolean isHorizontal() {
        return mCurrentEdge == DragEdge.Left || mCurrentEdge == DragEdge.Right;
    }

    /** -1 when the surface moves towards the start of the axis (drag views at Right or Bottom). */
    private int getSign() {
        return (mCurrentEdge == DragEdge.Right || mCurrentEdge == DragEdge.Bottom) ? -1 : 1;
    }

    private int getDragDistance() {
        View drag = mCurrentEdge == null ? null : mDragViews.get(mCurrentEdge);
        if (drag == null) {
            return 0;
        }
        return isHorizontal() ? drag.getMeasuredWidth() : drag.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        for (Map.Entry<DragEdge, View> entry : mDragViews.entrySet()) {
            View child = entry.getValue();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            switch (entry.getKey()) {
                case Left:
                    child.layout(0, 0, w, height);
                    break;
                case Right:
                    child.layout(width - w, 0, width, height);
                    break;
                case Top:
                    child.layout(0, 0, width, h);
                    break;
                case Bottom:
                default:
                    child.layout(0, height - h, width, height);
                    break;
            }
        }
        applyOffset(Math.min(mOffset, getDragDistance()));
    }

    private void moveTo(int target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!smooth || target == mOffset) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }

    private void applyOffset(int offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (isHorizontal()) {
            surface.setTranslationX(getSign() * offset);
            surface.setTranslationY(0);
        } else {
            surface.setTranslationY(getSign() * offset);
            surface.setTranslationX(0);
        }
    }

    /** Moves the surface by offset pixels (0 closed, drag distance open) and tells the listeners. */
    private void setOffset(int offset) {
        int distance = getDragDistance();
        offset = Math.max(0, Math.min(offset, distance));
        if (offset == mOffset && !(offset == 0 && mStatus != Status.Close)) {
            return;
        }
        mOffset = offset;
        applyOffset(offset);
        Status old = mStatus;
        Status now = offset == 0 ? Status.Close : (offset == distance ? Status.Open : Status.Middle);
        int dx = isHorizontal() ? getSign() * offset : 0;
        int dy = isHorizontal() ? 0 : getSign() * offset;
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
        if (old == Status.Close && now != Status.Close) {
            for (SwipeListener l : listeners) {
                l.onStartOpen(this);
            }
        } else if (old == Status.Open && now != Status.Open) {
            for (SwipeListener l : listeners) {
                l.onStartClose(this);
            }
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, dx, dy);
        }
        dispatchReveal(offset, distance);
        mStatus = now;
        if (now == Status.Open && old != Status.Open) {
            for (SwipeListener l : listeners) {
                l.onOpen(this);
            }
        } else if (now == Status.Close && old != Status.Close) {
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
        }
    }

    private void dispatchReveal(int offset, int distance) {
        float fraction = distance == 0 ? 0f : (float) offset / distance;
        for (Map.Entry<Integer, List<OnRevealListener>> entry : mRevealListeners.entrySet()) {
            View child = findViewById(entry.getKey());
            if (child == null) {
                continue;
            }
            for (OnRevealListener l : entry.getValue()) {
                l.onReveal(child, mCurrentEdge, fraction, offset);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCurrentEdge == null || !isEnabled()) {
            return false;
        }
        // Touches on the revealed views (their buttons) stay with them.
        View drag = mDragViews.get(mCurrentEdge);
        View surface = getSurfaceView();
        if (mStatus != Status.Close && drag != null && surface != null) {
            float x = ev.getX();
            float y = ev.getY();
            boolean onDrag = x >= drag.getLeft() && x < drag.getRight() && y >= drag.getTop() && y < drag.getBottom();
            boolean onSurface = x >= surface.getX() && x < surface.getX() + surface.getWidth()
                    && y >= surface.getY() && y < surface.getY() + surface.getHeight();
            return !onDrag || onSurface;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCurrentEdge == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        float along;
        float across;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDownTime = ev.getEventTime();
                mDragging = false;
                mLongPressed = false;
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                along = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
                across = isHorizontal() ? ev.getY() - mDownY : ev.getX() - mDownX;
                if (!mDragging) {
                    if (Math.abs(along) > mTouchSlop && Math.abs(along) > Math.abs(across)) {
                        mDragging = true;
                        removeCallbacks(mLongPress);
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (Math.abs(across) > mTouchSlop) {
                        // A move across the drag axis belongs to the parent (a list scroll).
                        removeCallbacks(mLongPress);
                        return false;
                    }
                }
                if (mDragging) {
                    setOffset(mDownOffset + getSign() * (int) along);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    along = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
                    long time = Math.max(1, ev.getEventTime() - mDownTime);
                    float velocity = along * 1000f / time;
                    for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
                        l.onHandRelease(this, isHorizontal() ? velocity : 0, isHorizontal() ? 0 : velocity);
                    }
                    if (mOffset > getDragDistance() / 2) {
                        open(true);
                    } else {
                        for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
                            l.onDragThenClose(this, mOffset);
                        }
                        close(true);
                    }
                } else if (mStatus != Status.Close && mClickToClose) {
                    close(true);
                } else if (!mLongPressed) {
                    performItemClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    if (mOffset > getDragDistance() / 2) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean isInAdapterView() {
        return getAdapterView() != null;
    }

    private AdapterView<?> getAdapterView() {
        ViewParent parent = getParent();
        View child = this;
        while (parent instanceof View) {
            if (parent instanceof AdapterView) {
                return (AdapterView<?>) parent;
            }
            child = (View) parent;
            parent = child.getParent();
        }
        return null;
    }

    /** Item rows take their clicks through the list, which consumed no touch of its own. */
    private void performItemClick() {
        AdapterView<?> adapterView = getAdapterView();
        if (adapterView == null) {
            performClick();
            return;
        }
        int position = adapterView.getPositionForView(this);
        if (position != AdapterView.INVALID_POSITION) {
            adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
        }
    }

    private boolean performItemLongClick() {
        AdapterView<?> adapterView = getAdapterView();
        if (adapterView == null) {
            return performLongClick();
        }
        int position = adapterView.getPositionForView(this);
        AdapterView.OnItemLongClickListener listener = adapterView.getOnItemLongClickListener();
        if (position == AdapterView.INVALID_POSITION || listener == null) {
            return false;
        }
        return listener.onItemLongClick(adapterView, this, position, adapterView.getItemIdAtPosition(position));
    }
}
