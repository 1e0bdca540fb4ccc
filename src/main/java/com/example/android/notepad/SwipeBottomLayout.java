/*
 * Sizes itself to fit two round action buttons side by side in the list or one above the other in
 * the grid. On each layout it works out from its place in the parent SwipeLayout which side it is
 * revealed from. initChoker then gives the circle geometry to a SimpleChoker and places the
 * buttons on the circle centres. updateCirclesPosition passes the reveal fraction and the matching
 * edge position to the choker and redraws; the fraction is kept so a later layout restores the
 * current reveal.
 */
package com.example.android.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.android.notepad.util.SimpleChoker;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;

/**
 * The action view under a swipe row: the delete and favourite buttons sit on coloured circles.
 * In the list the circles spread out from the far edge as the row is revealed and stick to the
 * moving edge; in the grid they are stacked. The circles are drawn by SimpleChoker.
 */
public class SwipeBottomLayout extends FrameLayout {
    private static final String TAG = "SwipeBottomLayout";
    private static final int CIRCLE_RADIUS_DP = 20;
    private static final int CIRCLE_MARGIN_DP = 6;
    private static final int[] CIRCLE_COLORS = { 0xFFE84026, 0xFFFFA000 };
    private static final int[] BUTTON_IDS = { R.id.img_delete, R.id.img_favorite };

    private final SimpleChoker mChoker = new SimpleChoker();
    private final int mRadius;
    private final int mMargin;
    private boolean mIsGrid;
    private SwipeLayout mParentView;
    private float mFraction;
    /**
     * True when the view sits on the right of its parent; stays true until a layout happens with a
     * parent view set.
     */
    private boolean mRightEdge = true;

    public SwipeBottomLayout(Context context) {
        this(context, null);
    }

    public SwipeBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = (int) (CIRCLE_RADIUS_DP * density);
        mMargin = (int) (CIRCLE_MARGIN_DP * density);
    }

    public void setIsGrid(boolean isGrid) {
        mIsGrid = isGrid;
        requestLayout();
    }

    public void setPartentView(SwipeLayout parent) {
        mParentView = parent;
    }

    /** Called with the reveal fraction (0 hidden, 1 fully shown). */
    public void updateCirclesPosition(float fraction) {
        mFraction = fraction;
        mChoker.onUpdate(fraction, getEdgeX(fraction));
        invalidate();
    }

    public void onCloseSwipeBottomView() {
        updateCirclesPosition(0f);
    }

    private int getEdgeX(float fraction) {
        int width = getWidth();
        // The moving edge in local pixels: revealing from the right with width 348 and fraction
        // 0.25 gives 261, from the left it gives 87.
        return mRightEdge ? (int) (width * (1 - fraction)) : (int) (width * fraction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int step = 2 * (mRadius + mMargin);
        int count = BUTTON_IDS.length;
        // Each circle takes one step (diameter plus two margins), with a margin around the group;
        // at density 3 the radius is 60, the margin 18 and the step 156, so the list wants 348 by
        // 192 and the grid 192 by 348.
        int wantedWidth = mIsGrid ? step + 2 * mMargin : count * step + 2 * mMargin;
        int wantedHeight = mIsGrid ? count * step + 2 * mMargin : step + 2 * mMargin;
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
        int size = MeasureSpec.makeMeasureSpec(2 * mRadius, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(size, size);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        if (mParentView != null) {
            // The view counts as on the right when its gap to the parent's left side is at least
            // its gap to the parent's right side.
            mRightEdge = left >= mParentView.getWidth() - right;
        }
        initChoker(right - left, bottom - top);
    }

    /**
     * Circle 0 (delete) stays at the far side; circle 1 (favourite) moves towards the row as it
     * opens. In the grid both are stacked in the middle.
     */
    private void initChoker(int width, int height) {
        ArrayList<View> views = new ArrayList<View>();
        for (int id : BUTTON_IDS) {
            View v = findViewById(id);
            if (v == null) {
                // If either button is missing, the choker is not initialised and the buttons keep
                // their 0,0 layout position.
                return;
            }
            views.add(v);
        }
        SimpleChoker.Data data = new SimpleChoker.Data();
        data.views = views;
        data.colors = CIRCLE_COLORS;
        data.circleNum = views.size();
        data.isGrid = mIsGrid;
        data.radius = mRadius;
        data.ciricleMargin = mMargin;
        data.excircleRadius = mRadius;
        data.excircleRadiusForEdge = mRadius;
        data.circleOffset = mRadius / 4;
        data.indexForEdgeEffect = 0;
        int step = 2 * (mRadius + mMargin);
        if (mIsGrid) {
            data.centerX = width / 2;
            // Centres the stack vertically: with height 348 and step 156, the first centre is 18 +
            // 78 = 96 and the second is 252.
            data.centerY = (height - views.size() * step) / 2 + mRadius + mMargin;
        } else {
            // In the list, the shared centre is shifted by radius plus margin towards the side the
            // view is on; width 348 on the right gives 252.
            data.centerX = mRightEdge ? width / 2 + mRadius + mMargin : width / 2 - mRadius - mMargin;
            data.centerY = height / 2;
        }
        data.dragEdge = mRightEdge ? SimpleChoker.Data.DRAGEDGE_LEFT : SimpleChoker.Data.DRAGEDGE_RIGHT;
        mChoker.init(data);
        // Moves each button so its centre lies on its circle centre: in the list both get the same
        // point, in the grid they are one step apart.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            int centerY = mIsGrid ? data.centerY + i * step : data.centerY;
            v.setX(data.centerX - mRadius);
            v.setY(centerY - mRadius);
        }
        mChoker.onUpdate(mFraction, getEdgeX(mFraction));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            mChoker.drawCircie(canvas, i);
        }
        // Circles are drawn before the children so the buttons appear on top.
        super.dispatchDraw(canvas);
    }
}
