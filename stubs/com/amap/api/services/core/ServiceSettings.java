/* Stand-in for the AMap services' ServiceSettings: records the protocol asked for (1 http, 2 https). */
package com.amap.api.services.core;

public class ServiceSettings {
    public static final int HTTP = 1;
    public static final int HTTPS = 2;

    private static ServiceSettings sInstance;
    private int mProtocol = HTTP;

    private ServiceSettings() {
    }

    public static synchronized ServiceSettings getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceSettings();
        }
        return sInstance;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

}
