package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 地图被点击时的回调
 */
public interface MapInteractionListener {
    /**
     * MapView上被长按
     * @param latLng 长按的坐标
     * @param indoorLevelRef 长按处的楼层信息
     * @param indoorBuilding 长按处的建筑物信息
     * @param indoorVenue 长按处的商圈信息
     */
    void onMapLongClick(@NotNull LatLng latLng, @Nullable FloorInfo indoorLevelRef, @Nullable IndoorBuilding indoorBuilding, @Nullable Venue indoorVenue);

    /**
     * MapView被点击
     * @param latLng 点击的坐标
     * @param indoorLevelRef 点击处的楼层信息
     * @param indoorBuilding    点击处的建筑物
     * @param indoorVenue    点击处的商圈
     */
    void onMapClick(@NotNull LatLng latLng, @Nullable FloorInfo indoorLevelRef, @Nullable IndoorBuilding indoorBuilding, @Nullable Venue indoorVenue);

    /**
     * 室内Poi被点击
     * @param poi 被点击的室内Poi
     */
    void onIndoorPoiClick(@Nullable Poi poi);
}
