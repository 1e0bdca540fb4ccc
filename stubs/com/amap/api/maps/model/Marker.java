/* Stand-in for the AMap SDK's Marker: a marker placed on an AMap (position and icon fixed when added). */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mOwner;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    /** @param owner the map's marker list, from which remove() takes this marker */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public void remove() {
        mInfoWindowShown = false;
        if (mOwner != null) {
            mOwner.remove(this);
        }
    }
}
