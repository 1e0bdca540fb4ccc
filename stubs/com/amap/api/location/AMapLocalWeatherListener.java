/* Stand-in for the AMap location SDK's weather listener type (the weather service is not rebuilt). */
package com.amap.api.location;

public interface AMapLocalWeatherListener {
}
