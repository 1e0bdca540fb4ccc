/*
 * Draws a row of filled circles, one per view, that spread apart as an animation fraction grows,
 * with path-shaped bridges between neighbouring circles and between circles and a drag edge. init
 * copies settings from a Data object and builds the circles. onUpdate then moves the circles and
 * their views and recomputes the bridge paths. drawCircie paints one circle with any pending paths
 * and then clears them, so each path is painted once after an update. onUpdate and drawCircie do
 * nothing until init has succeeded, and clear resets that state.
 */
package com.example.android.notepad.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SimpleChoker {
    String TAG = "SimplerChoker";
    static final float PI = 3.1415927f;

    static final int RIGHT_ANGLE = 90;
    static final int STRAIGHT_ANGLE = 180;

    static final int DRAG_LEFT_COEF = -1;
    static final int DRAG_RIGHT_COEF = 1;

    public static class Data {
        /**
         * Drag Edge
         */
        public static final int DRAGEDGE_LEFT = 0;
        public static final int DRAGEDGE_RIGHT = 1;

        // CircleNum must equal Views
        public ArrayList<View> views;
        /**
         * Indexed by circle index, so it needs at least circleNum entries; init only checks it for
         * null.
         */
        public int[] colors;

        public int centerX;
        public int centerY;

        public int dragEdge;         // 0:Left 1:Right
        /**
         * Index of the first circle that may get a bridge to the drag edge; a negative value turns
         * the edge effect off.
         */
        public int indexForEdgeEffect;

        public int radius;
        /**
         * Radius of the bridge circles drawn between neighbouring circles; excircleRadiusForEdge
         * is the same for the bridges to the edge.
         */
        public int excircleRadius;
        public int excircleRadiusForEdge;
        /**
         * Largest inward shift of each circle of a pair while its bridge is built, scaled by the
         * update fraction.
         */
        public int circleOffset;
        public int ciricleMargin;    // spacing added between adjacent circles

        /**
         * Orientation Attr
         */
        public int circleNum;
        public boolean isGrid;     // row:circleNum, col:1
    }

    public static class Circle {
        public Circle(int cx, int cy, int r) {
            centerX = cx;
            centerY = cy;
            radius = r;

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        void setColor(int c) {
            paint.setColor(c);
        }

        int centerX;
        int centerY;
        int radius;

        /**
         * Bridge paths waiting to be drawn; drawCircie paints each one and then sets it to null.
         */
        Path edgeMixRegin;
        Path leftMixRegin;
        Path rightMixRegin;

        Paint paint = null;
    }

    int[] mColors = null;

    int mCircleNum;
    int mInitCenterX;
    int mInitCenterY;
    int mInitRadius;
    int mExcircleRadius;
    int mExcircleRadiusForEdge;
    int mCircleOffset;
    int mCircleMargin;
    int mIndexForEdgeEffect;

    /**
     * Multiplier of +1 or -1 for horizontal directions, chosen from Data.dragEdge; any other
     * dragEdge value keeps the current one.
     */
    int mCoef = DRAG_RIGHT_COEF;
    ArrayList<Circle> mCircles = null;
    ArrayList<View> mViews = null;
    boolean mIsInitSuccess = false;
    boolean mIsGrid = false;

    public void init(SimpleChoker.Data data) {
        if (data == null) {
            Log.e(TAG, "init data is null");
            return ;
        }

        mIsGrid = data.isGrid;
        mViews = data.views;
        mColors = data.colors;
        mInitCenterX = data.centerX;
        mInitCenterY = data.centerY;
        mIndexForEdgeEffect = data.indexForEdgeEffect;

        mInitRadius = data.radius;
        mExcircleRadius = data.excircleRadius;
        mExcircleRadiusForEdge = data.excircleRadiusForEdge;
        mCircleOffset = data.circleOffset;
        mCircleMargin = data.ciricleMargin;

        mCircleNum = data.circleNum;
        mCircles = new ArrayList<Circle>();

        // A negative count returns with no circles and leaves mIsInitSuccess as it was.
        if (mCircleNum < 0) {
            return ;
        }

        // Init fails unless there is exactly one view per circle and a color array exists.
        if (mViews == null || mViews.size() != mCircleNum) {
            Log.e(TAG, "init mViews size is error!");
            return ;
        } else if (mColors == null) {
            Log.e(TAG, "init mColors size is error!");
            return ;
        }

        if (data.dragEdge == SimpleChoker.Data.DRAGEDGE_LEFT) {
            mCoef = DRAG_LEFT_COEF;
        } else if (data.dragEdge == SimpleChoker.Data.DRAGEDGE_RIGHT) {
            mCoef = DRAG_RIGHT_COEF;
        }

        // Non-grid circles all start at the same center; grid circles are stacked vertically
        if (mIsGrid == false) {
            for (int i = 0; i < mCircleNum; i++) {
                Circle c = new Circle(mInitCenterX, mInitCenterY, mInitRadius);
                mCircles.add(c);
                c.setColor(mColors[i]);
            }
        }
        else {
            for (int i = 0; i < mCircleNum; i++) {
                // Grid circles keep one x and step down by a diameter plus twice the margin; for
                // example radius 20 and margin 5 put centers at centerY, centerY + 50 and centerY
                // + 100.
                Circle c = new Circle(mInitCenterX, mInitCenterY + i * 2 * (mInitRadius + mCircleMargin), mInitRadius);
                mCircles.add(c);
                c.setColor(mColors[i]);
            }
        }

        mIsInitSuccess = true;
    }

    /**
     * Also empties the list passed in as Data.views, since mViews is that same list object; init
     * must run again before anything is drawn.
     */
    public void clear() {
        mIsInitSuccess = false;

        if (mCircles != null) {
            mCircles.clear();
            mCircles = null;
        }

        if (mViews != null) {
            mViews.clear();
            mViews = null;
        }
    }

    /**
     * For each adjacent pair, finds two bridge circles of radius r2 that touch both circles of
     * radius r, one above and one below the axis, and builds a path on each side of the gap; both
     * circles are taken to share radius r and the y of the first.
     */
    void updateMixReginBetweenCircles(float fraction, int r, int r2, int offset) {
        int circleNum = mCircles.size();
        if (circleNum < 2) {
            return ;
        }

        for (int i = 0; i < circleNum - 1; i++) {
            Circle circle = mCircles.get(i);
            Circle leftCircle = mCircles.get(i + 1);

            // After the swap, circle holds the pair member with the smaller centerX and leftCircle
            // the one with the larger.
            if (circle.centerX > leftCircle.centerX) {
                leftCircle = circle;
                circle = mCircles.get(i + 1);
            }

            // circle position check
            int leftCircleX = circle.centerX;
            int leftCircleY = circle.centerY;
            int rightCircleX = leftCircle.centerX;
            int rightCircleY = leftCircle.centerY;

            int leftCircleXOffset;
            int rightCircleXOffset;
            if (leftCircleX < rightCircleX) {
                // Both centers move toward each other by mCircleOffset * fraction; these shifted
                // centers are used only for the two side arcs and the cross point.
                leftCircleXOffset = leftCircleX + (int)(mCircleOffset * fraction);
                rightCircleXOffset = rightCircleX - (int)(mCircleOffset * fraction);
            } else {
                leftCircleXOffset = leftCircleX - (int)(mCircleOffset * fraction);
                rightCircleXOffset =rightCircleX + (int) (mCircleOffset * fraction);
            }

            // Squared height of each bridge center above or below the axis: it sits at midX and r
            // + r2 from both centers, so this is (r+r2)^2 - (d/2)^2. Example: r = 20, r2 = 10 and
            // centers at 0 and 40 give 900 - 400 = 500, so topY is about 22 above the axis. The
            // root is real only while the centers are at most 2*(r+r2) apart.
            int xSquareDelta = (int)((r+r2)*(r+r2) - (leftCircleX-rightCircleX)*(leftCircleX-rightCircleX)/4.0f);
            int midX = (int) ((leftCircleX + rightCircleX) / 2.0f);
            int topY = (int) (leftCircleY - Math.sqrt(xSquareDelta));
            int bottomY = (int) (leftCircleY + Math.sqrt(xSquareDelta));
            // contact left
            int leftContactX = (int) (((float)((midX - leftCircleX) * r)) / (r + r2) + leftCircleX);
            int topContactY = (int) (((float)((topY - leftCircleY) * r)) / (r + r2) + leftCircleY);
            int bottomContactY = (int) (((float)((bottomY - leftCircleY) * r)) / (r + r2) + leftCircleY);
            // contact right
            int rightContactX = (int) (((float)((midX - rightCircleX) * r)) / (r + r2) + rightCircleX);
            int rightTopContactY = (int) (((float)((topY - rightCircleY) * r)) / (r + r2) + rightCircleY);
            int rightBottomContactY = (int) (((float)((bottomY - rightCircleY) * r)) / (r + r2) + rightCircleY);
            // cross point
            int bigSquareDis = (leftCircleXOffset - midX)*(leftCircleXOffset - midX) + (leftCircleY - topY) * (leftCircleY - topY);
            // Angle A is the slope of the line from the shifted left center to the top bridge
            // center, and angle B comes from the law of cosines in the triangle with sides r, r2
            // and that line; their difference locates where the shifted circle crosses the top
            // bridge circle.
            float cosAngleA = ((float)Math.abs(midX - leftCircleXOffset)) / ((float)Math.sqrt(bigSquareDis));
            float cosAngleB = (r*r + bigSquareDis - r2*r2) / ((float)(2*r) * (float)Math.sqrt(bigSquareDis));

            // angle calculation
            float angleA = (float)Math.acos(cosAngleA);
            float angleB = (float)Math.acos(cosAngleB);
            // cross point position
            int crossPointX = (int) (leftCircleXOffset + r * Math.cos(angleA - angleB));
            int crossPointTopY = (int) (leftCircleY - r * Math.sin(angleA - angleB));
            int crossPointBottomY = (int) (leftCircleY + r * Math.sin(angleA - angleB));

            if (crossPointX > 0) {
                float twoSquareCircleVecDis = (rightContactX-crossPointX)*(rightContactX-crossPointX) + (rightTopContactY-crossPointTopY)*(rightTopContactY-crossPointTopY);
                float twoCicleVertDis = Math.abs(rightCircleX - leftCircleX);
                // Angles here are degrees for Path.arcTo. arcY is twice asin((d/2)/(r+r2)), the
                // angle at a bridge center between the two circle centers. arcZ is the angle on a
                // bridge circle spanned by the chord from the right contact to the cross point,
                // and arcS is the angle on a shifted circle spanned by its top and bottom cross
                // points.
                float arcY = (float)(Math.asin(0.5f * twoCicleVertDis / (r+r2)) * (2 * STRAIGHT_ANGLE / PI));
                float arcX = 90 - arcY/2;
                float arcZ = (float) (Math.acos((1 - twoSquareCircleVecDis/(2 * r2 * r2))) * 180 / Math.PI);
                float arcS = (float) (Math.acos((1 - (crossPointBottomY - crossPointTopY)*(crossPointBottomY - crossPointTopY)*0.5f / (r*r)))*180/Math.PI);

                RectF rectTopCircle = new RectF(midX - r2, topY - r2, midX + r2, topY + r2);
                RectF rectBottomiCircle = new RectF(midX - r2, bottomY - r2, midX + r2, bottomY + r2);
                RectF rectLeftCircle = new RectF(leftCircleXOffset - r, leftCircleY - r, leftCircleXOffset + r, leftCircleY + r);
                RectF rectRightCircle = new RectF(rightCircleXOffset - r, leftCircleY - r, rightCircleXOffset + r, leftCircleY + r);

                Path pathLeft = new Path();
                Path pathRight = new Path();
                // Each path starts with the vertical line through a circle's contact points; each
                // later arcTo joins with a straight segment when its start differs from the
                // current point.
                pathLeft.moveTo(leftContactX, topContactY);
                pathLeft.lineTo(leftContactX, bottomContactY);
                pathRight.moveTo(rightContactX, rightTopContactY);
                pathRight.lineTo(rightContactX, rightBottomContactY);

                // top-bottom order
                if (crossPointBottomY >= crossPointTopY) {
                    pathLeft.arcTo(rectBottomiCircle, 180 + arcX, arcY - arcZ);
                    pathLeft.arcTo(rectLeftCircle, arcS/2, -arcS);
                    pathLeft.arcTo(rectTopCircle, arcX+arcZ, arcY - arcZ);

                    pathRight.arcTo(rectBottomiCircle, -arcX, -(arcY - arcZ));
                    pathRight.arcTo(rectRightCircle, 180 - arcS/2, arcS);
                    pathRight.arcTo(rectTopCircle, arcY + arcX - arcZ, -(arcY - arcZ));
                } else {
                    // When the bottom cross point lies above the top one, each path is closed with
                    // arcs of the two bridge circles only.
                    float angleToBottomContact = (float) Math.acos(Math.sqrt(xSquareDelta) * 0.5 / r2) * 180 / PI;
                    float angleToTopContact = (float) Math.acos(1 - xSquareDelta * 0.5f / ((r + r2) * (r + r2))) * 180 / PI;
                    float angleToCrossContact = (180 - angleToTopContact) / 2 - angleToBottomContact;
                    pathRight.arcTo(rectBottomiCircle, -90 + angleToBottomContact + angleToCrossContact, -angleToCrossContact);
                    pathRight.arcTo(rectTopCircle, 90 - angleToBottomContact, -angleToCrossContact);
                    pathLeft.arcTo(rectBottomiCircle, -90 - angleToBottomContact - angleToCrossContact, angleToCrossContact);
                    pathLeft.arcTo(rectTopCircle, 90 + angleToBottomContact, angleToCrossContact);
                }

                // The smaller-x circle keeps the path on its right side and the other circle keeps
                // the path on its left, so each is painted in that circle's own color.
                circle.rightMixRegin = pathLeft;
                leftCircle.leftMixRegin = pathRight;
            }//end if
        }//end for
    }

    /**
     * For each circle from index start onward that lies on the near side of edge x eg, builds a
     * path that joins it to the edge through two bridge circles of radius r, one above and one
     * below it.
     */
    void updateMixReginWithEdge(int start, int r, int eg) {
        if (start < 0) {
            return ;
        }

        int circleNum = mCircles.size();
        for (int i = start; i < circleNum; i++) {
            Circle circle = mCircles.get(i);

            // With mCoef = 1, circles right of the edge are skipped; with -1, those left of it are
            // skipped.
            if ((circle.centerX - eg) * mCoef > 0 ) {
                continue;
            }

            int x = circle.centerX;
            int y = circle.centerY;
            int tempr = circle.radius;
            // edge
            int edgeCentX = eg - mCoef * r;
            int xDelta = (tempr + r) * (tempr + r) - (x - edgeCentX) * (x - edgeCentX);
            int topY = (int) (y - Math.sqrt(xDelta));
            int bottomY = (int) (y + Math.sqrt(xDelta));


            RectF rectTopCircle = new RectF(edgeCentX - r, topY - r, edgeCentX + r, topY + r);
            RectF rectCircle = new RectF(x-tempr, y - tempr, x + tempr, y + tempr);
            RectF rectBottomCircle = new RectF(edgeCentX - r, bottomY - r, edgeCentX + r, bottomY + r);

            // angle from topY to crossPoint
            float arcX = (float) Math.acos(1 - 2.0f*xDelta / ((tempr + r)*(tempr + r))) * 180 / PI;
            float arcY = (float) Math.acos(Math.sqrt(xDelta) / (tempr + r)) * 180 / PI;

            Path path = new Path();
            path.moveTo(eg, topY);
            // (1-mCoef)*90 is 0 for the right edge and 180 for the left, and every sweep is
            // multiplied by mCoef, which mirrors the same outline for the two drag edges.
            path.arcTo(rectTopCircle, (1-mCoef) * 90, mCoef *(90 + arcY));
            path.arcTo(rectCircle, (1-mCoef) * 90 - mCoef * arcX/2, mCoef * arcX);
            path.arcTo(rectBottomCircle, -90 - mCoef * arcY, mCoef * (90 + arcY));

            // Only circles closer to the edge than 2*r plus their own radius keep the path.
            if (Math.abs(eg - circle.centerX) < (2*r + tempr)) {
                circle.edgeMixRegin = path;
            }
        }
    }

    // Spreads the circles out horizontally in the drag direction and moves their views along
    void updateCirclesPosition(float a) {
        int circleNum = mCircles.size();

        if (mIsGrid == false) {
            for (int i = 0; i < circleNum; i++) {
                View v = mViews.get(i);

                Circle circle = mCircles.get(i);
                // Circle i moves mCoef * i * 2 * (radius + margin) * a from the start x, so at a =
                // 1 neighbours are a diameter plus twice the margin apart; for example radius 20,
                // margin 5, a = 0.5 and i = 2 give a shift of 50. The view's x is set to the
                // circle's left edge.
                circle.centerX = (int)(mInitCenterX + (mCoef * i) * (mInitRadius + mCircleMargin) * 2 * a);
                int xx = circle.centerX - mInitRadius;
                v.setX(xx);
            }
        }
    }

    public void onUpdate(float fraction, int edge) {
        if (mIsInitSuccess == false) {
            return ;
        }

        // Positions are updated first because both bridge passes read the new centerX values; grid
        // layouts get no spreading and no bridges between circles.
        updateCirclesPosition(fraction);

        // edge effect
        updateMixReginWithEdge(mIndexForEdgeEffect, mExcircleRadiusForEdge, edge);

        // effect
        if (mIsGrid == false) {
            updateMixReginBetweenCircles(fraction, mInitRadius, mExcircleRadius, mCircleOffset);
        }
    }

    public void drawCircie(Canvas canvas, int index) {

        if (mIsInitSuccess == false) {
            return ;
        }

        if (index < 0 || index >= mCircles.size()) {
            return ;
        }

        Circle c = mCircles.get(index);
        canvas.drawCircle(c.centerX, c.centerY, c.radius, c.paint);

        // Paths use the circle's paint and are then cleared, so a bridge appears only in the first
        // draw after the onUpdate that built it.
        if (c.leftMixRegin != null) {
            canvas.drawPath(c.leftMixRegin, c.paint);
            c.leftMixRegin = null;
        }

        if (c.rightMixRegin != null) {
            canvas.drawPath(c.rightMixRegin, c.paint);
            c.rightMixRegin = null;
        }

        if (c.edgeMixRegin != null) {
            canvas.drawPath(c.edgeMixRegin, c.paint);
            c.edgeMixRegin = null;
        }
    }

}
