package com.bramerel.map.mapxusmap.api.map.interfaces;

/**
 * Receives a map view backend's map implementation once it is ready.
 */
public interface OnImplementBramerelMapReadyCallback {
    void onBramerelMapReady(IBramerelMap bramerelMap);
}
