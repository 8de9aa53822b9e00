/*
 * Detects installed map apps by package directory and converts coordinates between the BD-09 and
 * GCJ-02 systems. It also launches navigation in a chosen map app through a VIEW intent with an
 * app-specific URI. openBaiDuNavi is the only launcher that converts coordinates first; the others
 * pass the numbers as given. The launchers start the activity directly, so if the app is not
 * installed startActivity throws ActivityNotFoundException, and the is*Installed checks can screen
 * for that first.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;

public class MapUtil {

    /**
     * 高德地图
     */
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";

    /**
     * 百度地图
     */
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";

    /**
     * 腾讯地图
     */
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstallPackage(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstallPackage(PN_BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstallPackage(PN_TENCENT_MAP);
    }

    private static boolean isInstallPackage(String packageName) {
            // Tests only whether the app's data directory path exists on the file system.
            return new File("/data/data/" + packageName).exists();
    }

    /**
     * Adds the BD-09 offsets to a GCJ-02 point. Index 0 of the result comes from the longitude
     * (z·cosθ + 0.0065) and index 1 from the latitude, whatever the name says. PI is π·3000/180,
     * about 52.36.
     */
    private static double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        double[] bd_lat_lon = new double[2];
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gd_lon, y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
        return bd_lat_lon;
    }

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     * @param lat
     * @param lon
     * @return
     */
    public static double[] bdToGaoDe(double lat, double lon){
        // Inverse of gaoDeToBaidu: the offsets are removed before the polar form is taken. Index 0
        // of the result holds the longitude and index 1 the latitude.
        double[] gd_lat_lon = new double[2];
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        lon -= 0.0065;
        lat -= 0.006;
        double z = Math.sqrt(lon * lon + lat * lat) - 0.00002 * Math.sin(lat * PI);
        double theta = Math.atan2(lat, lon) - 0.000003 * Math.cos(lon * PI);
        gd_lat_lon[0] = z * Math.cos(theta);
        gd_lat_lon[1] = z * Math.sin(theta);
        return gd_lat_lon;
    }

    /**
     * Same transform as gaoDeToBaidu, but returned as a LatLng with latitude and longitude in
     * their own fields.
     */
    public static LatLng GCJ02ToBD09(LatLng gg) {
        double z = Math.sqrt(gg.longitude * gg.longitude + gg.latitude * gg.latitude) + 0.00002 * Math.sin(gg.latitude * 3.14159265358979324 * 3000.0 / 180.0);
        double theta= Math.atan2(gg.latitude, gg.longitude) + 0.000003 * Math.cos(gg.longitude * 3.14159265358979324 * 3000.0 / 180.0);
        double lat = z * Math.sin(theta) + 0.006;
        double lon = z * Math.cos(theta) + 0.0065;
        LatLng bg=new LatLng(lat,lon);
        return bg;
    }

    public static LatLng BD09ToGCJ02(LatLng bd) {
        double x = bd.longitude - 0.0065;
        double y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 3.14159265358979324 * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 3.14159265358979324 * 3000.0 / 180.0);
        double lon = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        LatLng gg=new LatLng(lat,lon);
        return gg;
    }

    /**
     * 打开高德地图导航功能
     *
     * @param context
     *            上下文
     */
    public static void openGaoDeNavi(Context context,double lon,double lat,String addr,double endlon,double endlat,String endaddr) {
        // The argument named lon is written as slat and lat as slon, and likewise endlon as dlat
        // and endlat as dlon. Callers must pass values in that order.
        StringBuilder uri = new StringBuilder(
                "amapuri://route/plan?sourceApplication=your_app_name");
        // A lon of exactly 0 omits the start point, leaving only the destination in the URI.
        if (lon!=0) {
            uri.append("&sname="+Uri.encode(addr));
            uri.append("&slat="+lon+"&slon="+lat);
        }
        uri.append("&dlat="+endlon+"&dlon="+endlat+"&dname="+Uri.encode(endaddr)+"&dev=0"+"&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(uri.toString()));
        context.startActivity(intent);
    }

    /**
     * 打开腾讯地图导航功能
     *
     * @param context
     *            上下文
     */
    public static void openTencentMap(Context context,double lon,double lat,String addr,double endlon,double endlat,String endaddr) {
        StringBuilder uri = new StringBuilder(
                "qqmap://map/routeplan?type=drive&policy=0&referer=your_referer_key");
        if (lon!=0) {
            uri.append("&from="+Uri.encode(addr));
            // Coordinates are joined in argument order, lon then lat.
            uri.append("&fromcoord="+lon+","+lat);
        }
        uri.append("&to="+Uri.encode(endaddr)+"&tocoord="+endlon+","+endlat);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_TENCENT_MAP);
        intent.setData(Uri.parse(uri.toString()));
        context.startActivity(intent);
    }

    /**
     * 打开百度地图导航功能
     *
     * @param context
     *            上下文
     */
    public static void openBaiDuNavi(Context context,double lon,double lat,String addr,double endlon,double endlat,String endaddr) {
        // The destination is converted to BD-09 first. Because gaoDeToBaidu takes (lat, lon) and
        // returns the longitude-derived value at index 0, endlon ends up holding that value.
        double[] bd =gaoDeToBaidu(endlat,endlon);
        endlon=bd[0];
        endlat=bd[1];
        StringBuilder uri = new StringBuilder(
                "baidumap://map/direction?mode=driving&");
        if (lon!=0) {
            bd =gaoDeToBaidu(lat,lon);
            lat=bd[0];
            lon=bd[1];
            // After the swap above, lat holds the longitude-derived value, so origin and
            // destination are both written with that value first.
            uri.append("origin=latlng:"+lat+","+lon+"|name:"+Uri.encode(addr));
        }
        uri.append("&destination=latlng:"+endlon+","+endlat+"|name:"+Uri.encode(endaddr));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(uri.toString()));
        context.startActivity(intent);
    }

}
