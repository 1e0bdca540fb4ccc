/*
 * Stand-in for the AMap SDK's route overlay base (obfuscated name kept, the project names it): puts a route's start
 * and end markers on an AMap and frames them. Without a renderer no polyline is drawn.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

public abstract class b {
    private static final float MAX_ZOOM = 17f;

    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng mStart;
    protected final LatLng mEnd;
    private Marker mStartMarker;
    private Marker mEndMarker;

    protected b(Context context, AMap map, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = map;
        mStart = toLatLng(start);
        mEnd = toLatLng(end);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        if (mStart != null) {
            mStartMarker = mAMap.addMarker(new MarkerOptions().position(mStart));
        }
        if (mEnd != null) {
            mEndMarker = mAMap.addMarker(new MarkerOptions().position(mEnd));
        }
    }

    public void removeFromMap() {
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
            mEndMarker = null;
        }
    }

    /** Centres the camera between start and end, zoomed so that both fit (a 256-tile world per zoom step). */
    public void zoomToSpan() {
        if (mStart == null || mEnd == null) {
            return;
        }
        LatLng center = new LatLng((mStart.latitude + mEnd.latitude) / 2,
                (mStart.longitude + mEnd.longitude) / 2);
        double span = Math.max(Math.abs(mStart.latitude - mEnd.latitude),
                Math.abs(mStart.longitude - mEnd.longitude));
        float zoom = MAX_ZOOM;
        if (span > 0) {
            zoom = (float) Math.min(MAX_ZOOM, Math.floor(Math.log(360 / (span * 1.5)) / Math.log(2)));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }
}
