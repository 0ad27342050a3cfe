package com.bramerel.map.mapxusmap.api.map.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * 核心地图实现接口
 * 控制图层、相机和导航操作，提供对视图布局、设置和用户输入事件的控制。
 * 观察：用户与地图的交互，例如，在标签上单击，地图长按
 */

public interface IBramerelMap {

    /**
     * 添加一个MapxusPointAnnotation标签
     */
    BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions symbolMarkerOptions);

    /**
     * 根据列表添加多个MapxusPointAnnotation标签
     * @param symbolMarkerOptionList BramerelPointAnnotationOptions列表
     */
    List<BramerelPointAnnotation> addBramerelPointAnnotations(List<BramerelPointAnnotationOptions> symbolMarkerOptionList);

   /**
     * 隐藏选中的标签
     * @param bramerelPointAnnotations 多个标签的集合
     */
    void hideBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    /**
     * 隐藏一个标签
     * @param bramerelPointAnnotation 要隐藏的标签
     */
    void hideBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation);

   /**
     * 显示选中的标签
     * @param bramerelPointAnnotations 多个标签的集合
     */
    void showBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    /**
     * 显示一个标签
     * @param bramerelPointAnnotation 要显示的标签
     */
    void showBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation);

    /**
     * 移除单个标签
     */
    void removeBramerelPointAnnotation(BramerelPointAnnotation symbolMarker);

    /**
     * 移除当前所有的标签
     */
    void removeBramerelPointAnnotations();

    /**
     * 标记点的点击监听
     */
    void addOnBramerelPointAnnotationClickListener(
        @Nullable BramerelMap.OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener
    );

    /**
     * 移除标记点的点击监听
     */
    void removeOnBramerelPointAnnotationClickListener(
        @Nullable BramerelMap.OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener
    );


    /**
     * 获取所有当前地图中添加的MapxusPointAnnotation
     * @return 所有的MapxusPointAnnotation
     */
    Map<String, BramerelPointAnnotation> getAllBramerelPointAnnotations();

    /**
     * Gets the user interface settings for the map. This leaves custom interaction settings to the
     * app.
     *
     * @return the ui settings
     */
    IUiSettings getUiSettings();

    /**
     * Gets the position of the camera in its current position according to the last update.
     *
     * @return CameraPosition the {@link CameraPosition} of the camera
     */
    CameraPosition getCameraPosition();

    /**
     * Adds a callback that gets invoked when an indoor poi on the map is clicked.
     *
     * @param indoorPoiClickListener param of callback
     */
    void addOnIndoorPoiClickListener(
        @Nullable BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener);

    /**
     * Removes a callback that gets invoked when an indoor poi on the map is clicked.
     *
     * @param indoorPoiClickListener param of callback
     */
    void removeOnIndoorPoiClickListener(
        @Nullable BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener);


    /**
     * 添加地图单点击监听器
     * @param listener 单点击监听器
     */
    void addOnMapClickListener(@Nullable BramerelMap.OnMapClickListener listener);


    /**
     * 移除地图单点击监听器
     * @param listener 单点击监听器
     */
    void removeOnMapClickListener(@Nullable BramerelMap.OnMapClickListener listener);

    /**
     * 地图长按监听器
     * @param listener 长按监听器
     */
    void addOnMapLongClickListener(@Nullable BramerelMap.OnMapLongClickListener listener);

    /**
     * 移除地图长按监听器
     * @param listener 长按监听器
     */
    void removeOnMapLongClickListener(@Nullable BramerelMap.OnMapLongClickListener listener);

    /**
     * 添加地图中心楼宇变化监听器。监听地图视图中心点所处楼宇变更事件
     * @param indoorBuildingChangeListener param of callback
     */
    void addOnBuildingChangeListener(
            @Nullable BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener);


    /**
     * Removes a callback that gets invoked when the central indoor building of the map
     * changes.
     * 移除地图中心楼宇监听器。
     * @param indoorBuildingChangeListener param of callback
     */
    void removeOnBuildingChangeListener(
            @Nullable BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener);


    /**
     * Adds a callback that gets invoked when the floor of the selected indoor building
     * changes.
     *
     * @param indoorBuildingFloorChangeListener param of callback
     */
    void addOnFloorChangeListener(
            @Nullable BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener);

    /**
     * Removes a callback that gets invoked when the active floor of the selected indoor building
     * changes.
     *
     * @param indoorBuildingFloorChangeListener param of callback
     */
    void removeOnFloorChangeListener(
            @Nullable BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener);


    /**
     * Adds a callback that gets invokes when one or a collection of buildings become center
     * building.
     *
     * @param onCentralBuildingCollectionChangeListener param of callback
     */
    void addOnCentralBuildingCollectionChangeListener(
            @Nullable BramerelMap.OnCentralBuildingCollectionChangeListener
                    onCentralBuildingCollectionChangeListener);

    /**
     * Removes a callback that gets invokes when one or a collection of buildings become center
     * building.
     *
     * @param onCentralBuildingCollectionChangeListener param of callback
     */
    void removeOnCentralBuildingCollectionChangeListener(
            @Nullable BramerelMap.OnCentralBuildingCollectionChangeListener
                onCentralBuildingCollectionChangeListener);
    /**
     * 添加监听器，监听地图的跟随模式变化
     */
    void addOnFollowUserModeChangedListener(
        @Nullable BramerelMap.OnFollowUserModeChangedListener listener
    );

    /**
     * 移除跟随模式变化监听器
     */
    void removeOnFollowUserModeChangedListener(
        @Nullable BramerelMap.OnFollowUserModeChangedListener listener
    );

    /**
     * 设置自定义的定位服务
     *
     * @param indoorLocationProvider 自定义的定位服务
     */
    void setLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider);

    /**
     * 设置是否开启定位以及跟随
     *
     * @param isEnabled 是否开启定位
     */
    void setLocationEnabled(boolean isEnabled);

    /**
     * 选择当前所在楼宇的楼层，根据用户当前定位判断所在楼宇
     *
     * @param level 楼层id
     */
    void selectFloor(@Nullable String level);

    /**
     * Sets the indoor building to the selected floor
     *
     * @param level         The floor level
     * @param paddingType   Padding type for map changing
     * @param paddingInsets Padding for map changing
     */
    void selectFloor(String level,
            int paddingType, Insets paddingInsets);

    /**
     * Sets the indoor building to the selected building
     *
     * @param buildingId The selected indoor building
     */
    void selectBuilding(@Nullable String buildingId);

    /**
     * Sets the indoor building to the selected building
     *
     * @param buildingId    The selected indoor building
     * @param paddingType   Padding type for map changing
     * @param paddingInsets Padding for map changing
     */

    void selectBuilding(String buildingId,
            int paddingType, Insets paddingInsets);

    /**
     * Sets the indoor building to the selected building and floor
     *
     * @param buildingId The selected indoor building
     * @param floor The selected floor
     */
    void selectBuilding(@Nullable String buildingId, String floor);


    /**
     * Sets the indoor building to the selected building and floor
     *
     * @param buildingId The selected indoor building
     * @param floor The selected floor
     * @param paddingType   Padding type for map changing
     * @param paddingInsets Padding for map changing
     */
    void selectBuilding(String buildingId, String floor,
            int paddingType, Insets paddingInsets);

    /**
     * Gets the current indoor building
     *
     * @return indoor building object
     */
    IndoorBuilding getCurrentIndoorBuilding();

    /**
     * Gets the current floor
     *
     * @return current level
     */
    String getCurrentFloor();

    /**
     * Gets the current follow user mode.
     *
     * @return current follow user mode
     */
    int getFollowUserMode();

    /**
     * Sets the follow user mode.
     * 设置地图的跟随模式
     *
     * @param followUserMode the follow user mode
     */
    void setFollowUserMode(
            int followUserMode);

    /**
     * 暂停地图
     */
    void onPause();

    /**
     * 重启地图
     */
    void onResume();

    /**
     * 销毁地图
     */
    void onDestroy();

    /**
     * BramerelMap calls every method here with no argument checks. It wraps only the listener
     * add/remove methods and getUiSettings in try/catch, where exceptions are printed and dropped.
     * Exceptions from all other methods reach the app. getUiSettings is called again after a
     * failure, because the wrapper caches only a successful result.
     */
    void setHiddenOutdoor(boolean isHiddenOutdoor);

    /**
     * Read through BramerelMap.isHiddenOutdoor with no caching, so each call reaches the
     * implementation.
     */
    boolean isHiddenOutdoor();
}
