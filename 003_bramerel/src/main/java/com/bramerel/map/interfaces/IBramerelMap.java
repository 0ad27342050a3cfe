package com.bramerel.map.interfaces;

import android.support.annotation.NonNull;

import com.bramerel.map.FollowUserMode;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.map.model.BramerelMarkerOptions;
import com.bramerel.map.model.overlay.BramerelMarker;
import com.bramerel.positioning.provider.api.IndoorLocationProvider;

import java.util.List;

/**
 * @see BramerelMap 实际调用的是本类的实现类
 */
public interface IBramerelMap {

    /**
     * 添加Marker到室内地图
     */
    BramerelMarker addMarker(BramerelMarkerOptions markerOptions);

    /**
     * 添加多个Marker到室内地图
     */
    List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptionsList);

    /**
     * 删除指定Marker
     */
    void removeMarker(BramerelMarker marker);

    /**
     * 删除室内地图的添加的所有Marker
     */
    void removeMarkers();

    /**
     * BramerelMap keeps calling this until one call succeeds, then caches the wrapper and stops
     * asking.
     */
    IUiSettings getUiSettings();

    /**
     * BramerelMap catches and prints any Throwable thrown by the listener add and remove methods, so
     * callers never see it.
     */
    void addOnIndoorPoiClickListener(final BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener);

    void removeOnIndoorPoiClickListener(final BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener);

    void addOnBuildingChangeListener(final BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener);

    void removeOnBuildingChangeListener(final BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener);

    void addOnFloorChangeListener(final BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener);

    void removeOnFloorChangeListener(final BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener);

    /**
     * BramerelMap calls this without a try/catch, so exceptions reach the app.
     */
    void setLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider);

    /**
     * The argument is a floor code, in the same form that getCurrentFloor returns.
     */
    void switchFloor(String floor);

    void switchBuilding(String buildingId);

    IndoorBuilding getCurrentIndoorBuilding();

    String getCurrentFloor();

    /**
     * 获得定位跟随模式
     *
     * @return 定位跟随模式，参照{@link com.bramerel.map.FollowUserMode}
     */
    FollowUserMode getFollowUserMode();

    /**
     * 设置定位跟随模式
     *
     * @param followUserMode
     * @see com.bramerel.map.FollowUserMode
     */
    void setFollowUserMode(FollowUserMode followUserMode);

    /**
     * Called unchanged from BramerelMap.onPause and onResume.
     */
    void onPause();

    void onResume();
}
