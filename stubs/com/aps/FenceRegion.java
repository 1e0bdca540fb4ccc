/* Stand-in for the AMap location SDK's FenceRegion: a circular geofence with an expiry time. */
package com.aps;

public class FenceRegion {
    public double latitude;
    public double longitude;
    public float radius;
    /** Absolute expiry time in ms, or -1 for a fence that never expires. */
    public long expiration = -1;

    public FenceRegion() {
    }

    /** @param duration time in ms the fence stays valid from now; -1 (or any value <= 0) never expires */
    public void setExpiration(long duration) {
        expiration = duration > 0 ? System.currentTimeMillis() + duration : -1;
    }

    public boolean isExpired(long now) {
        return expiration > 0 && now > expiration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FenceRegion)) {
            return false;
        }
        FenceRegion other = (FenceRegion) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Float.compare(radius, other.radius) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32)) * 31 + Float.floatToIntBits(radius);
    }
}
