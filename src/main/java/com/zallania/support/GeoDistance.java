/*
 * Approximates the meters between two longitude/latitude points by treating the small area between
 * them as flat.
 */
package com.zallania.support;

public class GeoDistance {

    private static final double PI = 3.141592653589793;
    private static final double EARTH_RADIUS_METERS = 6371229.0;

    public static double distanceMeters(double aLon, double aLat, double bLon, double bLat) {
        // Example: 1 degree of longitude at 60 degrees mean latitude gives about 55.6 km.
        double lonMeters = (bLon - aLon) * PI * EARTH_RADIUS_METERS *
                Math.cos(((aLat + bLat) / 2.0) * PI / 180.0) / 180.0;
        double latMeters = (bLat - aLat) * PI * EARTH_RADIUS_METERS / 180.0;
        double distanceMeters = Math.hypot(lonMeters, latMeters);
        return distanceMeters;
    }
}
