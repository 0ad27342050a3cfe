package com.bramerel.map.mapxusmap.api.map.model;

/**
 * A bound given by its southwest and northeast corners.
 */
public class LatLngBounds {

    public final LatLng southwest;

    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
