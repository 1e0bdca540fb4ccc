/* Stand-in for the AMap services' RegeocodeQuery: a reverse-geocoding request for a point (radius in metres, POI type). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint mPoint;
    private final float mRadius;
    private final String mPoiType;

    public RegeocodeQuery(LatLonPoint point, float radius, String poiType) {
        mPoint = point;
        mRadius = radius;
        mPoiType = poiType;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

}
