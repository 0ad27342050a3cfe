package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;

import org.jetbrains.annotations.Nullable;

/**
 * 建筑和楼层选择回调接口
 */
public interface FloorSelectionListener {
    /**
     * 选择建筑和楼层的回调
     * @param ref 选定的建筑物
     * @param indoorLevelRef 选定的楼层
     */
    void onBuildingFloorSelected(@Nullable IndoorBuilding ref, @Nullable FloorInfo indoorLevelRef);
}
