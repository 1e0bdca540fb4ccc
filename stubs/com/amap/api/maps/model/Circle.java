/* Stand-in for the AMap SDK's Circle: a circle placed on an AMap (values fixed when added). */
package com.amap.api.maps.model;

public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
