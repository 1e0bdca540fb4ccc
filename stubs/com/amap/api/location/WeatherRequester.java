/* Stand-in for the AMap location SDK's weather requester: the weather server is not rebuilt, so nothing is fetched. */
package com.amap.api.location;

import android.content.Context;
import android.util.Log;

class WeatherRequester {
    private static final String TAG = "WeatherRequester";

    WeatherRequester(LocationController controller, Context context) {
    }

    /**
     * The listener is never called back here, unlike the SDK, which reports weather to it.
     */
    void fetchWeather(int liveResult, AMapLocalWeatherListener listener, AMapLocation location) {
        Log.i(TAG, "no weather service available");
    }
}
