/* Stand-in for the AMap location SDK's LocationRequest: one listener's registration with LocationController. */
package com.amap.api.location;

class LocationRequest {
    long interval;
    float distance;
    AMapLocationListener listener;
    String provider;
    boolean isOnce;

    LocationRequest(long interval, float distance, AMapLocationListener listener, String provider,
            boolean isOnce) {
        this.interval = interval;
        this.distance = distance;
        this.listener = listener;
        this.provider = provider;
        this.isOnce = isOnce;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationRequest)) {
            return false;
        }
        LocationRequest other = (LocationRequest) o;
        return listener == other.listener
                && (provider == null ? other.provider == null : provider.equals(other.provider));
    }

    @Override
    public int hashCode() {
        return (listener == null ? 0 : listener.hashCode()) * 31
                + (provider == null ? 0 : provider.hashCode());
    }
}
