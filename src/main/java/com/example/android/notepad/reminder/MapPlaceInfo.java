package com.example.android.notepad.reminder;

/**
 * A place picked on the map: an address with the radius around it. X is the longitude, Y the
 * latitude.
 */
public class MapPlaceInfo extends GeoAlarmContract.AddressInfo {
    private float mRadius;

    /**
     * Arguments are latitude then longitude. The getters run the other way: getPositionX returns
     * lon and getPositionY returns lat.
     */
    public MapPlaceInfo(double lat, double lon, float radius, String positionName) {
        this.lat = lat;
        this.lon = lon;
        this.formatAddress = positionName;
        mRadius = radius;
    }

    public double getPositionX() {
        return lon;
    }

    public double getPositionY() {
        return lat;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getPositionName() {
        return formatAddress;
    }
}
