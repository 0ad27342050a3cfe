/*
 * Converts angles and gives great-circle distances in meters.
 */
package com.bramerel.map.mapxusmap.api.map.utils;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

public class MeasureUtil {

    public static double degreesToRadians(double degrees) {
        // The angle is reduced modulo 360 first; Java's % keeps the sign, so 370 becomes 10 and
        // -370 becomes -10.
        return degrees % 360.0 * Math.PI / 180;
    }

    /**
     * Return the distance between two points, which is based on *Haversine* formula.
     *
     * @return Distance between two points in meters.
     */
    public static double distance(LatLng latLng1, LatLng latLng2) {
        // Earth radius in meters used as the sphere's radius.
        final double RADIUS_IN_METERS = 6373000;
        double dLat = degreesToRadians(latLng2.getLatitude() - latLng1.getLatitude());
        double dLon = degreesToRadians(latLng2.getLongitude() - latLng1.getLongitude());
        double lat1 = degreesToRadians(latLng1.getLatitude());
        double lat2 = degreesToRadians(latLng2.getLatitude());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLon / 2), 2) * Math.cos(lat1) * Math.cos(lat2);
        // Example: a 1° latitude change gives c ≈ 0.017453 and a result of about 111,230 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return RADIUS_IN_METERS * c;
    }
}
