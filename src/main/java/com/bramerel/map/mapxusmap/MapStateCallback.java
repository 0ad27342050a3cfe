/*
 * Callback for map state: load start, the buildings found in the visible area after loading, zoom
 * level changes as a double, and map reset.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MapStateCallback {
    /**
     * 地图加载开始
     */
    void onMapLoadStart();

    /**
     * 地图加载后可视范围内加载到建筑物
     * @param buildings 地图可视范围内加载到的建筑物
     */
    void onBuildingsLoaded(@NotNull List<IndoorBuilding> buildings);

    /**
     * 地图缩放级别发生变化
     */
    void onZoomChanged(double zoom);

    /**
     * 地图重置
     */
    void onMapReset();
}
