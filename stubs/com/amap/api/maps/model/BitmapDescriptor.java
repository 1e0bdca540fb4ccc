/* Stand-in for the AMap SDK's BitmapDescriptor: names the drawable a marker is drawn with. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
