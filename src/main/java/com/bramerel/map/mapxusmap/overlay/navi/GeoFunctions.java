package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil;

/**
 * Small geometry helpers for route points.
 */
public class GeoFunctions {

    /**
     * @return the distance in meters between the two points
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        return MeasureUtil.distance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }

    /**
     * @return whether both points have the same latitude and longitude
     */
    public static boolean compareTwoPoints(LatLng a, LatLng b) {
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }
}
