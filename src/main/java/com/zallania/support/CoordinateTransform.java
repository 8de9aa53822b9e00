/*
 * Shifts latitude/longitude pairs by a polynomial-and-sine offset that applies only inside a fixed
 * lat/lng box, and approximately removes that shift again. wgs84ToGcj and transformCoordinates
 * compute the same forward shift, returning a GeoPoint2 or a two-element list. gcjToWgs84 inverts
 * the shift with one reflection step built on wgs84ToGcj. Every method is static and uses the
 * shared constants below and the two offset helpers.
 */
package com.zallania.support;

import com.zallania.jalsatec.entity.GeoPoint2;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class CoordinateTransform {
    static double pi = 3.1415926535897932384626;
    /**
     * a and ee feed the curvature terms that turn the helpers' raw offsets into degrees.
     */
    static double a = 6378245.0;
    static double ee = 0.00669342162296594323;
    
    // 百度坐标系
    public static final String BD09_COORD_TYPE = "bd09ll";

    /**
     * Approximate inverse: it shifts the input forward as if it were unshifted, then reflects,
     * giving 2·input − forward(input). The error is the difference between the offsets at two
     * nearby points. Outside the box the forward step returns the input, so the result equals the
     * input.
     */
    public static GeoPoint2 gcjToWgs84(double lat, double lng) {
        GeoPoint2 gcjPoint = wgs84ToGcj(lat, lng);
        // Get original WGS84 point coordinates
        double wgs84Lng = lng * 2 - gcjPoint.getLongitude();
        double wgs84Lat = lat * 2 - gcjPoint.getLatitude();

        GeoPoint2 geoPoint2 = new GeoPoint2();
        geoPoint2.setLongitude(wgs84Lng);
        geoPoint2.setLatitude(wgs84Lat);
        return geoPoint2;
    }

    /**
     * Strict comparisons make the box edges count as inside: longitude 72.004 is in, latitude 55.9
     * is out.
     */
    static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * Returns [latitude, longitude] in that order, using the same math as wgs84ToGcj and logging
     * intermediate values; callers must read index 0 as latitude.
     */
    public static List<Double> transformCoordinates(double bdLatitude, double bdLongtitude) {
        double destLatitude2;
        double destlongtitude2;

        List<Double> resultList = new ArrayList<>();
        if (isOutOfChina(bdLatitude, bdLongtitude)) {
            Logger.log("tracelog", "transform1");
            destLatitude2 = bdLatitude;
            destlongtitude2 = bdLongtitude;
            resultList.add(destLatitude2);
            resultList.add(destlongtitude2);
            return resultList;
        }
        // Both helpers expect coordinates relative to longitude 105 and latitude 35.
        double x = bdLongtitude - 105;
        double y = bdLatitude - 35;
        double dLat = transformLatitude(x, y);
        double dLng = transformLongitude(x, y);
        Logger.log("tracelog", "transform2  www dLat=" + dLat);
        double radLat = bdLatitude / 180 * pi;
        double magic = Math.sin(radLat);
        Logger.log("tracelog", "transform3 radLat=" + radLat + "magic=" + magic);
        // magic becomes 1 − ee·sin²(lat); the two divisors below are the meridian and
        // prime-vertical radii of curvature, and longitude is further divided by cos(lat), which
        // grows near the poles.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180) / (a / sqrtMagic * Math.cos(radLat) * pi);
        destLatitude2 = bdLatitude + dLat;
        destlongtitude2 = bdLongtitude + dLng;

        Logger.log("tracelog", "destLatitude2=" + destLatitude2 + "destlongtitude2=" + destlongtitude2);

        resultList.add(destLatitude2);
        resultList.add(destlongtitude2);
        return resultList;
    }

    public static GeoPoint2 wgs84ToGcj(double lat, double lng) {
        if (isOutOfChina(lat, lng)) {
            GeoPoint2 geoPoint2 = new GeoPoint2();
            geoPoint2.setLongitude(lng);
            geoPoint2.setLatitude(lat);
            return geoPoint2;
        }
        // Same origin shift as in transformCoordinates; outside the box the point comes back
        // unchanged.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = transformLatitude(x, y);
        double dLng = transformLongitude(x, y);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLng = lng + dLng;

        GeoPoint2 geoPoint2 = new GeoPoint2();
        geoPoint2.setLongitude(mgLng);
        geoPoint2.setLatitude(mgLat);
        return geoPoint2;
    }

    /**
     * Raw latitude offset before scaling; sqrt(|x|) keeps negative x from producing NaN. At x = 0,
     * y = 0 every sine is zero and the result is −100.
     */
    static double transformLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * Raw longitude offset, built only from x in its sine terms; at x = 0, y = 0 it returns 300.
     */
    static double transformLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }


}
