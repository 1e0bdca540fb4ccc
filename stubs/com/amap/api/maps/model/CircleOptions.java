/* Stand-in for the AMap SDK's CircleOptions: centre, radius (m) and colours of a circle to add. */
package com.amap.api.maps.model;

public final class CircleOptions {
    private LatLng mCenter;
    private double mRadius;
    private int mStrokeColor;
    private int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
