/*
 * Callback for indoor map changes: a floor switch arrives as an int index and a building switch as
 * a non-null IndoorBuilding.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

import org.jetbrains.annotations.NotNull;

public interface IndoorBuildingListener {
    /**
     * 楼层改变
     */
    void onFloorIndexChange(int switchFloorIndex);

    /**
     * 建筑改变
     */
    void onIndoorBuildingChange(@NotNull IndoorBuilding building);
}
