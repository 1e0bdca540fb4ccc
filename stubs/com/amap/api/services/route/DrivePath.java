/* Stand-in for the AMap services' DrivePath: one drive route (see Path). */
package com.amap.api.services.route;

public class DrivePath extends Path {
    DrivePath(float distance, long duration) {
        super(distance, duration);
    }
}
