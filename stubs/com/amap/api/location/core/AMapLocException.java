/* Stand-in for the AMap location SDK's AMapLocException: the error state carried by a fix (0 = no error). */
package com.amap.api.location.core;

public class AMapLocException {
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 1;

    private final int mErrorCode;

    public AMapLocException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
