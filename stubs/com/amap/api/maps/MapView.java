/*
 * Stand-in for the AMap SDK's MapView (a renderer, not rebuilt): a plain FrameLayout holding an AMap map object.
 * A long press is turned into a map position (Web Mercator around the camera target) for the long-click listener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap mMap = new AMap();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mMap.onMapLongClickListener != null) {
                        mMap.onMapLongClickListener.onMapLongClick(fromScreenLocation(e.getX(), e.getY()));
                    }
                }
            });

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only long presses are recognised here, so dragging or pinching leaves the camera where it
     * is, unlike the AMap MapView, which pans and zooms on these gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private LatLng fromScreenLocation(float x, float y) {
        CameraPosition camera = mMap.getCameraPosition();
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double centerX = (camera.target.longitude + 180) / 360 * worldSize;
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double px = centerX + x - getWidth() / 2.0;
        double py = centerY + y - getHeight() / 2.0;
        double lon = px / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * py / worldSize)));
        return new LatLng(lat, lon);
    }

    public AMap getMap() {
        return mMap;
    }

    /** The map reports loaded on the main looper after this, once its listeners are in place. */
    public void onCreate(Bundle savedInstanceState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMap.notifyLoaded();
            }
        });
    }

    /**
     * This is empty, as is onPause, whereas the AMap MapView resumes and pauses its map rendering
     * in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMap.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
