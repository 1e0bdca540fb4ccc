/* Stand-in for the AMap SDK's UiSettings: records which map gestures and controls are enabled. */
package com.amap.api.maps;

public final class UiSettings {
    boolean rotateGesturesEnabled = true;
    boolean scaleControlsEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
