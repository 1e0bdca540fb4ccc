/* Stand-in for the AMap services' BusPath: one bus route (see Path). */
package com.amap.api.services.route;

public class BusPath extends Path {
    BusPath(float distance, long duration) {
        super(distance, duration);
    }
}
