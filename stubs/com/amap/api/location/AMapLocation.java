/* Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with city, area code and error state. */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private String mCity;
    private String mAdCode;
    /**
     * Always carries the no-error code, because this stub has no way to set another, unlike the
     * AMap SDK, which reports location failures through this exception.
     */
    private AMapLocException mException = new AMapLocException(AMapLocException.ERROR_CODE_NONE);

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAdCode() {
        return mAdCode;
    }

    public void setAdCode(String adCode) {
        mAdCode = adCode;
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
