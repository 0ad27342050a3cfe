package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;

/**
 * Receives the map once it is ready.
 */
public interface OnBramerelMapReadyCallback {
    void onBramerelMapReady(BramerelMap bramerelMap);
}
