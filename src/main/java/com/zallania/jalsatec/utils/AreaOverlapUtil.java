/*
 * Answers map-geometry questions: whether a point is on screen, whether a point lies in a
 * LatLngBounds, whether two bounds boxes overlap and whether two polygons overlap. The on-screen
 * checks go through the map's Projection or the map fragment's view rectangle. The bounds checks
 * use LatLngBounds.contains plus raw corner comparisons. Polygon overlap combines an edge-crossing
 * test built on cross products with a ray-casting point-in-polygon test run both ways. The polygon
 * code treats latitude and longitude as flat x/y coordinates.
 */
package com.zallania.jalsatec.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class AreaOverlapUtil {

    public static boolean isInArea(LatLng latLng, Projection projection, VisibleRegion visibleRegion) {
        // Works in screen pixels, where y grows downward, so the northeast corner has the smaller
        // y and the southwest the larger.
        Point screenPoint = projection.toScreenLocation(latLng);
        Point southwestPoint = projection.toScreenLocation(visibleRegion.latLngBounds.southwest);
        Point northeastPoint = projection.toScreenLocation(visibleRegion.latLngBounds.northeast);
        Logger.log("isInArea","screenPoint=" + screenPoint.x + "," + screenPoint.y +
                "southwestPoint="+ southwestPoint.x + "," + southwestPoint.y +
                "northeastPoint="+ northeastPoint.x + "," + northeastPoint.y);
        // Strict inequalities count a point exactly on an edge as outside. Example: southwest (0,
        // 800), northeast (480, 0) and point (100, 300) give 0<100<480 and 0<300<800, so true.
        if (screenPoint.x < northeastPoint.x && screenPoint.x>southwestPoint.x
                && screenPoint.y>northeastPoint.y && screenPoint.y<southwestPoint.y) {
            return true;
        } else {
            return false;
        }
    }

    //兼容googleMap的指南针缩放为0时
    public static boolean isInAreaCompassNotZero(GoogleMap googleMap, Marker marker, SupportMapFragment mapFragment) {
        // Starts true, and any exception, such as the fragment having no view yet, also returns
        // true; the marker counts as visible whenever the check cannot run.
        Boolean result = true;
        try {
            Point screenPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
            Rect screenRect = new Rect();
            // getLocalVisibleRect fills the visible part of the map view in its own pixel
            // coordinates, the same space toScreenLocation uses, which is relative to the map's
            // top left.
            mapFragment.getView().getLocalVisibleRect(screenRect);
            result = screenRect.contains(screenPoint.x, screenPoint.y);
        } catch (Exception e) {
            return true;
        }
        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断矩形重叠
     */
    public static boolean isInVisibleLatlngBounds(LatLngBounds polygon, LatLngBounds polygon2) {
        // True when either box contains the other or a corner of one lies inside the other, tested
        // clause by clause on raw latitude and longitude. Example: polygon from (0,0) to (10,10)
        // and polygon2 from (5,5) to (15,15): polygon2's southwest (5,5) lies between polygon's
        // corners, so the second clause holds.
        if ((polygon.northeast.latitude >= polygon2.northeast.latitude && polygon.northeast.longitude >= polygon2.northeast.longitude && polygon.southwest.latitude <= polygon2.southwest.latitude && polygon.southwest.longitude <= polygon2.southwest.longitude) // polgon1包含polgon2
                ||
                (polygon2.southwest.latitude <= polygon.northeast.latitude && polygon2.southwest.longitude <= polygon.northeast.longitude && polygon2.southwest.latitude >= polygon.southwest.latitude && polygon2.southwest.longitude >= polygon.southwest.longitude) // polgon1和polgon2相交
                ||
                (polygon2.northeast.latitude >= polygon.southwest.latitude && polygon2.northeast.longitude >= polygon.southwest.longitude && polygon2.northeast.latitude <= polygon.northeast.latitude && polygon2.northeast.longitude <= polygon.northeast.longitude)

                ||
                (polygon.northeast.latitude <= polygon2.northeast.latitude && polygon.northeast.longitude <= polygon2.northeast.longitude && polygon.southwest.latitude >= polygon2.southwest.latitude && polygon.southwest.longitude >= polygon2.southwest.longitude) // polgon2包含polgon1
                ||
                (polygon2.northeast.latitude >= polygon.northeast.latitude && polygon2.northeast.longitude >= polygon.northeast.longitude && polygon2.southwest.latitude <= polygon.northeast.latitude && polygon2.southwest.longitude <= polygon.northeast.longitude) // polgon1和polgon2相交
                ||
                (polygon2.northeast.latitude >= polygon.southwest.latitude && polygon2.northeast.longitude >= polygon.southwest.longitude && polygon2.southwest.latitude <= polygon.southwest.latitude && polygon2.southwest.longitude <= polygon.southwest.longitude)
                ||
                (polygon.northeast.latitude <= polygon2.northeast.latitude && polygon.northeast.latitude >= polygon2.southwest.latitude && polygon.southwest.longitude >= polygon2.southwest.longitude && polygon.southwest.longitude <= polygon2.northeast.longitude)
                ||
                (polygon.northeast.longitude <= polygon2.northeast.longitude && polygon.northeast.longitude >= polygon2.southwest.longitude && polygon.southwest.latitude >= polygon2.southwest.latitude && polygon.southwest.latitude <= polygon2.northeast.latitude)
                ||
                (polygon.southwest.latitude <= polygon2.southwest.latitude && polygon.southwest.longitude >= polygon2.southwest.longitude && polygon.northeast.latitude >= polygon2.northeast.latitude && polygon.northeast.longitude <= polygon2.northeast.longitude)
                ||
                (polygon.southwest.latitude >= polygon2.southwest.latitude && polygon.southwest.longitude <= polygon2.southwest.longitude && polygon.northeast.latitude <= polygon2.northeast.latitude && polygon.northeast.longitude >= polygon2.northeast.longitude)
        ) {
            return true;
        } else {
            // When no clause matches, falls back to LatLngBounds.contains for polygon2's center,
            // northeast and southwest in turn; contains also handles boxes that cross the 180th
            // meridian.
            if (polygon.contains(polygon2.getCenter())) {
                return true;
            }
            if (polygon.contains(polygon2.northeast)) {
                return true;
            }
            if (polygon.contains(polygon2.southwest)) {
                return true;
            }
            // Only a false result is logged, giving both boxes' corners as longitude then
            // latitude.
            Logger.log("cg","isInVisibleLatlngBounds" + polygon.southwest.longitude + " " + polygon.southwest.latitude + " " + polygon.northeast.longitude + " " + polygon.northeast.latitude
                    + " " + polygon2.southwest.longitude + " " + polygon2.southwest.latitude + " " + polygon2.northeast.longitude + " " + polygon2.northeast.latitude);
            return false;
        }
    }

    /**
     * A plain LatLngBounds.contains check with the result logged.
     */
    public static boolean isLocationInArea(LatLng latlng, LatLngBounds screenLatlngBounds) {
        if (screenLatlngBounds.contains(latlng)) {
            Logger.log("cg","isLocationInArea=true");
            return true;
        } else {
            Logger.log("cg","isLocationInArea=false");
            return false;
        }
    }

    /**
     * Same test as isLocationInArea, logged under its own message.
     */
    public static boolean isLocationInBuilding(LatLng latlng, LatLngBounds buildingLatlngBounds) {
        if (buildingLatlngBounds.contains(latlng)) {
            Logger.log("cg","isLocationInBuilding=true");
            return true;
        } else {
            Logger.log("cg","isLocationInBuilding=false");
            return false;
        }
    }

    // 判断两个多边形是否相交或包含
    public static boolean isPolygonsOverlap(List<LatLng> polygon1, List<LatLng> polygon2) {
        // The vertex test covers full containment where no edges cross, e.g. a small square wholly
        // inside a large one.
        return isPolygonsIntersect(polygon1, polygon2) || isPointInPolygonBidirectional(polygon1, polygon2);
    }

    // 判断两个多边形是否相交
    private static boolean isPolygonsIntersect(List<LatLng> polygon1, List<LatLng> polygon2) {
        // Each polygon is closed by pairing its last vertex back with vertex 0. Every edge of one
        // is checked against every edge of the other, so the cost is size1 × size2, and an empty
        // list gives false.
        int length1 = polygon1.size();
        int length2 = polygon2.size();

        for (int i = 0; i < polygon1.size(); i++) {
            for (int j = 0; j < polygon2.size(); j++) {
                List<LatLng> segment1 = new ArrayList<>();
                segment1.add(polygon1.get(i));
                segment1.add(polygon1.get(i == length1 - 1 ? 0 : i + 1));

                List<LatLng> segment2 = new ArrayList<>();
                segment2.add(polygon2.get(j));
                segment2.add(polygon2.get(j == length2 - 1 ? 0 : j + 1));

                if (isSegmentsIntersect(segment1, segment2)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 判断两条线段是否相交
    private static boolean isSegmentsIntersect(List<LatLng> segment1, List<LatLng> segment2) {
        // Each value is a 2D cross product with latitude as x and longitude as y; its sign tells
        // which side of one segment's line a point lies on. c1c2 and c1c2n place segment2's two
        // ends against segment1, and c2c1 places segment1's first end against segment2.
        double c1c2 = (segment1.get(0).latitude - segment2.get(0).latitude) * (segment1.get(1).longitude - segment2.get(0).longitude)
                - (segment1.get(0).longitude - segment2.get(0).longitude) * (segment1.get(1).latitude - segment2.get(0).latitude);
        double c1c2n = (segment1.get(0).latitude - segment2.get(1).latitude) * (segment1.get(1).longitude - segment2.get(1).longitude)
                - (segment1.get(0).longitude - segment2.get(1).longitude) * (segment1.get(1).latitude - segment2.get(1).latitude);
        double c2c1 = (segment2.get(0).latitude - segment1.get(0).latitude) * (segment2.get(1).longitude - segment1.get(0).longitude)
                - (segment2.get(0).longitude - segment1.get(0).longitude) * (segment2.get(1).latitude - segment1.get(0).latitude);
        // The fourth cross product, segment1's second end against segment2, is derived rather than
        // computed: for points A, B, C, D, the signed areas of triangles ABC and ACD sum to those
        // of ABD and BCD, so BCD = c1c2 + c2c1 − c1c2n.
        double c2c1n = (c1c2 + c2c1 - c1c2n);

        // Both products must be strictly negative, so each segment's ends lie on opposite sides of
        // the other's line; touching or collinear segments give false. Example: A(0,0) B(2,2)
        // against C(0,2) D(2,0) gives c1c2=4, c1c2n=−4, c2c1=−4, c2c1n=4, so both products are −16
        // and the result is true.
        if (c1c2 * c1c2n < 0 && c2c1 * c2c1n < 0) {
            return true;
        } else {
            return false;
        }
    }

    // 判断点是否在多边形内
    private static boolean isPointInPolygonBidirectional(LatLng point, List<LatLng> polygon) {
        // Ray casting: a ray from the point toward increasing latitude flips inside at each edge
        // it crosses, so an odd number of crossings means inside.
        boolean inside = false;

        for (int i = 0; i < polygon.size(); i++) {
            LatLng p1 = polygon.get(i);
            LatLng p2 = polygon.get((i + 1) % polygon.size());

            // An edge with equal longitude at both ends runs along the ray and is skipped, which
            // also keeps the division below from dividing by zero.
            if (p1.longitude == p2.longitude) {
                continue;
            }

            // The edge must span the point's longitude in the half-open range [min, max), so a
            // vertex shared by two edges is counted once, not twice.
            if (point.longitude < Math.min(p1.longitude, p2.longitude)) {
                continue;
            }

            if (point.longitude >= Math.max(p1.longitude, p2.longitude)) {
                continue;
            }

            // Latitude where the edge meets the point's longitude, by linear interpolation.
            // Example: square (0,0),(0,10),(10,10),(10,0) and point (5,5): edge (0,0)-(0,10) meets
            // it at latitude 0, below the point, and edge (10,10)-(10,0) at latitude 10, above it,
            // so there is one flip and the point is inside.
            double x = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;

            if (x > point.latitude) {
                inside = !inside;
            }
        }

        return inside;
    }

    // 判断任一多边形的顶点是否在另一多边形内
    private static boolean isPointInPolygonBidirectional(List<LatLng> polygon1, List<LatLng> polygon2) {
        // Checks every vertex of polygon1 against polygon2, then every vertex of polygon2 against
        // polygon1, stopping at the first vertex found inside.
        for (LatLng point : polygon1) {
            if (isPointInPolygonBidirectional(point, polygon2)) {
                return true;
            }
        }

        for (LatLng point : polygon2) {
            if (isPointInPolygonBidirectional(point, polygon1)) {
                return true;
            }
        }

        return false;
    }
}
