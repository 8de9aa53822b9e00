/*
 * Spherical-earth helpers using a radius of 6378137 m. One method builds the eight points at a
 * given offset around a center. The other two compute great-circle distances between two points,
 * rounded to four decimal places in metres.
 */
package com.zallania.support;

import com.zallania.jalsatec.entity.GeoPoint2;

public class GeoUtils {

    /**
     * 地球半径
     */
    private static double EARTH_RADIUS = 6378137;

    /**
     * 弧度转于角度
     */
    private static double toDegrees(double arc) {
        return arc * (180 / Math.PI);
    }

    /**
     * 角度转于弧度
     */
    private static double toRadians(double angle) {
        return Math.PI * angle / 180.0;
    }

    /**
     * 获取周围8个点
     */
    public static GeoPoint2[] getSurroundingPoints(GeoPoint2 point, double distance) {
        GeoPoint2[] result = new GeoPoint2[8];
        // 首先根据中心点得到x,y轴经过此中心点的线的方位点
        double latitude_offset = toDegrees(distance / EARTH_RADIUS);
        // The longitude offset grows with 1/cos(latitude). For 1000 m the latitude offset is
        // 1000/6378137 rad, about 0.008983°, and at latitude 60° (cos 0.5) the longitude offset is
        // about 0.017966°. Near ±90° the ratio passes 1 and Math.asin returns NaN.
        double longitude_offset = toDegrees(2 * Math.asin(Math.sin(distance / (2 * EARTH_RADIUS)) / Math.cos(toRadians(point.getLatitude()))));

        // Indexes 0 to 3 are the corners: north-west, south-west, north-east and south-east.
        result[0] = new GeoPoint2(point.getLatitude() + latitude_offset, point.getLongitude() - longitude_offset);
        result[1] = new GeoPoint2(point.getLatitude() - latitude_offset, point.getLongitude() - longitude_offset);
        result[2] = new GeoPoint2(point.getLatitude() + latitude_offset, point.getLongitude() + longitude_offset);
        result[3] = new GeoPoint2(point.getLatitude() - latitude_offset, point.getLongitude() + longitude_offset);

        // Indexes 4 to 7 are the edge midpoints: west, south, east and north.
        result[4] = new GeoPoint2(point.getLatitude(), point.getLongitude() - longitude_offset);
        result[5] = new GeoPoint2(point.getLatitude() - latitude_offset, point.getLongitude());
        result[6] = new GeoPoint2(point.getLatitude(), point.getLongitude() + longitude_offset);
        result[7] = new GeoPoint2(point.getLatitude() + latitude_offset, point.getLongitude());

        return result;
    }

    /**
     * 求两个经纬度之间的距离
     */
    public static double getHaversineDistance(GeoPoint2 pointA, GeoPoint2 pointB) {

        double radius = 6378137;

        double radLat1 = toRadians(pointA.getLatitude());

        double radLat2 = toRadians(pointB.getLatitude());

        double a = radLat1 - radLat2;

        double b = toRadians(pointA.getLongitude()) - toRadians(pointB.getLongitude());

        // Haversine formula, where a and b are the latitude and longitude differences in radians;
        // the result is a central angle, scaled to metres below.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

        s = s * radius;

        // Rounds to four decimals, so 1234.567891 becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;

        return s;

    }

    /**
     * 求两个经纬度之间的距离
     */
    public static double getSphericalDistance(GeoPoint2 pointA, GeoPoint2 pointB) {

        double Lat1 = toRadians(pointA.getLatitude());

        double Lon1 = toRadians(pointA.getLongitude());

        double Lat2 = toRadians(pointB.getLatitude());

        double Lon2 = toRadians(pointB.getLongitude());

        // Spherical law of cosines. Equal points give acos(1) = 0, but floating error can push the
        // argument just past 1, where Math.acos returns NaN.
        double s = Math.acos(Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lon1 - Lon2) + Math.sin(Lat1) * Math.sin(Lat2));

        s = s * EARTH_RADIUS;

        s = Math.round(s * 10000) / 10000.0;

        return s;

    }
}
