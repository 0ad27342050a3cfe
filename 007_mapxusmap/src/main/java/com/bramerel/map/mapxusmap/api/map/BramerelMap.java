package com.bramerel.map.mapxusmap.api.map;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 核心地图实体，包装接口{@link IBramerelMap}
 * 控制图层、相机和导航操作，提供对视图布局、设置和用户输入事件的控制。
 */

@SuppressWarnings("WeakerAccess, unused")
public final class BramerelMap {

    /**
     * Every public method forwards here. The only state this class keeps apart from this is the
     * cached UI settings wrapper.
     */
    private final IBramerelMap bramerelMap;

    /**
     * Built on the first successful getBramerelUiSettings call and reused afterwards.
     */
    private BramerelUiSettings bramerelUiSettings;

    /**
     * The argument is not checked. With a null implementation, the try-guarded methods print a
     * stack trace and do nothing, while the plain delegating methods throw NullPointerException.
     */
    public BramerelMap(IBramerelMap bramerelMap) {
        this.bramerelMap = bramerelMap;
    }

    /**
     * Gets the user interface settings for the map. This leaves custom interaction settings to the
     * app.
     *
     * @return the ui settings
     */
    public final BramerelUiSettings getBramerelUiSettings() {
        // If the implementation throws, the error is printed and null is returned, so callers must
        // handle a null result. The field stays null, so the next call tries again.
        try {
            if (bramerelUiSettings == null) {
                bramerelUiSettings = new BramerelUiSettings(bramerelMap.getUiSettings());
            }
            return bramerelUiSettings;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 添加一个MapxusPointAnnotation标签
     */
    public BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions symbolMarkerOptions) {
        // Unlike the listener methods, annotation calls have no try/catch, so exceptions from the
        // implementation reach the caller.
        return bramerelMap.addBramerelPointAnnotation(symbolMarkerOptions);
    }

    /**
     * 根据列表添加多个MapxusPointAnnotation标签
     * @param symbolMarkerOptionList BramerelPointAnnotationOptions列表
     */
    public List<BramerelPointAnnotation> addBramerelPointAnnotations(List<BramerelPointAnnotationOptions> symbolMarkerOptionList) {
        return bramerelMap.addBramerelPointAnnotations(symbolMarkerOptionList);
    }

   /**
     * 隐藏选中的标签
     * @param bramerelPointAnnotations 多个标签的集合
     */
    public void hideBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        bramerelMap.hideBramerelPointAnnotations(bramerelPointAnnotations);
    }

    /**
     * 隐藏一个标签
     * @param bramerelPointAnnotation 要隐藏的标签
     */
    public void hideBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        bramerelMap.hideBramerelPointAnnotation(bramerelPointAnnotation);
    }

   /**
     * 显示选中的标签
     * @param bramerelPointAnnotations 多个标签的集合
     */
    public void showBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        bramerelMap.showBramerelPointAnnotations(bramerelPointAnnotations);
    }

    /**
     * 显示一个标签
     * @param bramerelPointAnnotation 要显示的标签
     */
    public void showBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        bramerelMap.showBramerelPointAnnotation(bramerelPointAnnotation);
    }

    /**
     * 移除这个单点标签
     */
    public void removeBramerelPointAnnotation(BramerelPointAnnotation symbolMarker) {
        bramerelMap.removeBramerelPointAnnotation(symbolMarker);
    }

    /**
     * 移除当前所有的单点标签
     */
    public void removeBramerelPointAnnotations() {
        bramerelMap.removeBramerelPointAnnotations();
    }

    /**
     * 添加地图中心楼宇变化监听器。监听地图视图中心点所处楼宇变更事件
     *
     * @param indoorBuildingChangeListener param of callback
     */
    public final void addOnBuildingChangeListener(
            @Nullable BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener) {
        // Any Throwable from the implementation, Errors included, is printed and swallowed, so the
        // caller cannot tell whether registration worked. A null listener is forwarded unchanged.
        // Every add/remove listener method below follows this pattern.
        try {
            bramerelMap.addOnBuildingChangeListener(indoorBuildingChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a callback that gets invoked when the central indoor building of the map changes.
     *
     * @param indoorBuildingChangeListener param of callback
     */
    public final void removeOnBuildingChangeListener(
            @Nullable BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener) {
        try {
            bramerelMap.removeOnBuildingChangeListener(indoorBuildingChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a callback that gets invoked when the floor of the selected indoor building
     * changes.
     *
     * @param indoorBuildingFloorChangeListener param of callback
     */
    public final void addOnFloorChangeListener(
            @Nullable BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener) {
        try {
            bramerelMap.addOnFloorChangeListener(indoorBuildingFloorChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a callback that gets invoked when the active floor of the selected indoor building
     * changes.
     *
     * @param indoorBuildingFloorChangeListener param of callback
     */
    public final void removeOnFloorChangeListener(
            @Nullable BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener) {
        try {
            bramerelMap.removeOnFloorChangeListener(indoorBuildingFloorChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a callback that gets invokes when one or a collection of buildings become center
     * building.
     *
     * @param onCentralBuildingCollectionChangeListener param of callback
     */
    public final void addOnCentralBuildingCollectionChangeListener(
            @Nullable BramerelMap.OnCentralBuildingCollectionChangeListener
                    onCentralBuildingCollectionChangeListener) {
        try {
            bramerelMap.addOnCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes a callback that gets invokes when one or a collection of buildings become center
     * building.
     *
     * @param onCentralBuildingCollectionChangeListener param of callback
     */
    public final void removeOnCentralBuildingCollectionChangeListener(
            @Nullable BramerelMap.OnCentralBuildingCollectionChangeListener
                    onCentralBuildingCollectionChangeListener) {
        try {
            bramerelMap.removeOnCentralBuildingCollectionChangeListener(
                    onCentralBuildingCollectionChangeListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


     /**
     * Adds a callback that gets invoked when an indoor poi on the map is clicked.
     *
     * @param indoorPoiClickListener param of callback
     */
    public final void addOnIndoorPoiClickListener(
            @Nullable OnIndoorPoiClickListener indoorPoiClickListener) {
        try {
            bramerelMap.addOnIndoorPoiClickListener(indoorPoiClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a callback that gets invoked when an indoor poi on the map is clicked.
     *
     * @param indoorPoiClickListener param of callback
     */
    public final void removeOnIndoorPoiClickListener(
            @Nullable OnIndoorPoiClickListener indoorPoiClickListener) {
        try {
            bramerelMap.removeOnIndoorPoiClickListener(indoorPoiClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加标记点onclick监听器
     */
    public final void addOnBramerelPointAnnotationClickListener(
            @Nullable OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener
    ) {
        try {
            bramerelMap.addOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 移除标记点onclick监听器
     */
    public final void removeOnBramerelPointAnnotationClickListener(
            @Nullable OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener) {
        try {
            bramerelMap.removeOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有当前地图中添加的MapxusPointAnnotation
     * @return 所有的MapxusPointAnnotation
     */
    public Map<String, BramerelPointAnnotation> getAllBramerelPointAnnotations() {
        return bramerelMap.getAllBramerelPointAnnotations();
    }

    /**
     * 添加地图单点击监听器
     */
    public final void addOnMapClickListener(@Nullable OnMapClickListener onMapClickListener) {
        try {
            bramerelMap.addOnMapClickListener(onMapClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除地图单点击监听器
     */
    public final void removeOnMapClickListener(@Nullable OnMapClickListener onMapClickListener) {
        try {
            bramerelMap.removeOnMapClickListener(onMapClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图长按监听器
     */
    public final void addOnMapLongClickListener(
            @Nullable OnMapLongClickListener onMapLongClickListener) {
        try {
            bramerelMap.addOnMapLongClickListener(onMapLongClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除地图长按监听器
     */
    public final void removeOnMapLongClickListener(
            @Nullable OnMapLongClickListener onMapLongClickListener) {
        try {
            bramerelMap.removeOnMapLongClickListener(onMapLongClickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听地图跟随模式变化
     */
    public void addOnFollowUserModeChangedListener(@Nullable OnFollowUserModeChangedListener listener) {
        try {
            bramerelMap.addOnFollowUserModeChangedListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除地图跟随模式变化监听器。
     */
    public void removeOnFollowUserModeChangedListener(@Nullable OnFollowUserModeChangedListener listener) {
        try {
            bramerelMap.removeOnFollowUserModeChangedListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置自定义定位服务
     */
    public final void setLocationProvider(
            @Nullable IndoorLocationProvider indoorLocationProvider) {
        // No try/catch here: the value is forwarded as given, and exceptions from the
        // implementation reach the caller.
        bramerelMap.setLocationProvider(indoorLocationProvider);
    }

    /**
     * 设置是否启用地图定位
     */
    public final void setLocationEnabled(boolean isEnabled) {
        bramerelMap.setLocationEnabled(isEnabled);
    }


    /**
     * 获取当前跟随模式
     */
    public final int getFollowUserMode() {
        // The int mode values come from the implementation. This class neither maps nor validates
        // them, here or in setFollowUserMode.
        return bramerelMap.getFollowUserMode();
    }

    /**
     * 设置地图跟随模式
     *
     * @param followUserMode 地图跟随模式
     */
    public final void setFollowUserMode(int followUserMode) {
        bramerelMap.setFollowUserMode(followUserMode);
    }


    public final CameraPosition getCameraPosition() {
        return bramerelMap.getCameraPosition();
    }

    /**
     * 选择当前所在楼宇的楼层，根据用户当前定位判断所在楼宇
     *
     * @param floor 楼层id
     */
    public void selectFloor(@Nullable String floor) {
        bramerelMap.selectFloor(floor);
    }

    /**
     * Same as selectFloor(String), with camera padding. paddingType and paddingInsets are
     * forwarded without checks.
     */
    public void selectFloor(String level, int paddingType, Insets paddingInsets) {
        bramerelMap.selectFloor(level, paddingType, paddingInsets);
    }

    /**
     * Sets the indoor building to the selected building
     *
     * @param buildingId The selected indoor building
     */
    public void selectBuilding(@Nullable String buildingId) {
        bramerelMap.selectBuilding(buildingId);
    }

    public void selectBuilding(String buildingId, int paddingType,
                               Insets paddingInsets) {
        bramerelMap.selectBuilding(buildingId, paddingType, paddingInsets);
    }


    /**
     * Sets the indoor building to the selected building and floor
     *
     * @param buildingId The selected indoor building
     * @param floor The floor level
     */
    public void selectBuilding(@Nullable String buildingId, String floor) {
        bramerelMap.selectBuilding(buildingId, floor);
    }

    /**
     * Sets the indoor building to the selected building and floor
     *
     * @param buildingId The selected indoor building
     * @param floor The floor level
     * @param paddingType Padding type for map changing
     * @param paddingInsets Padding for map changing
     */
    public void selectBuilding(String buildingId, String floor,
            int paddingType, Insets paddingInsets) {
        bramerelMap.selectBuilding(buildingId, floor, paddingType, paddingInsets);
    }

    public IndoorBuilding getCurrentIndoorBuilding() {
        return bramerelMap.getCurrentIndoorBuilding();
    }

    public String getCurrentFloor() {
        return bramerelMap.getCurrentFloor();
    }

    /**
     * 暂停地图
     */
    public void onPause() {
        // Lifecycle calls are forwarded without try/catch, so failures surface to the caller.
        bramerelMap.onPause();
    }


    /**
     * 重启地图
     */
    public void onResume() {
        bramerelMap.onResume();
    }

    /**
     * 设置地图是否隐藏室外图层
     */
    public void setHiddenOutdoor(boolean isHiddenOutdoor) {
        bramerelMap.setHiddenOutdoor(isHiddenOutdoor);
    }

    /**
     * 判断当前地图是否隐藏室外图层
     */
    public boolean isHiddenOutdoor(){
        return bramerelMap.isHiddenOutdoor();
    }


    /**
     * 地图单点击监听
     */
    public interface OnMapClickListener {

        /**
         * Called when the the map is clicked.
         *
         * <p>返回用户点击的坐标、所处建筑物 id、所处楼层 level、所处分区 poiId；
         * 若当前节点为室外，建筑物 id、所处楼层 level、所处分区 poiId均为 null</p>
         *
         * @param coordinate 点击时的经纬度
         * @param buildingId 点击位置所处楼宇（室外的点返回 null）
         * @param floor 点击位置所在楼层（室外的点返回 null）
         * @param poiId 点击位置所在分区 (室外的点返回 null)
         */
        void onMapClick(LatLng coordinate, @Nullable String buildingId, @Nullable String floor,
                        @Nullable String poiId);

    }

    /**
     * 地图长按监听
     */
    public interface OnMapLongClickListener {

        /**
         * Called when the the map is long clicked.
         *
         * <p>返回用户点击的坐标、所处建筑物 id、所处楼层 level、所处分区 poiId；
         * 若当前节点为室外，建筑物 id、所处楼层 level、所处分区 poiId均为 null</p>
         *
         * @param coordinate 点击时的经纬度
         * @param buildingId 点击位置所处楼宇（室外的点返回 null）
         * @param floor 点击位置所在楼层（室外的点返回 null）
         * @param poiId 点击位置所在分区(室外的点返回 null)
         */
        void onMapLongClick(LatLng coordinate, @Nullable String buildingId,
                            @Nullable String floor, @Nullable String poiId);

    }

    /**
     * 监听地图跟随模式变化的监听器接口定义
     */
    public interface OnFollowUserModeChangedListener {
        /**
         * Implementers override this exact name, capital letter included. Renaming it breaks every
         * existing listener.
         */
        void OnFollowUserModeChanged(int modes);
    }

    /**
     * 标记点的点击监听接口
     */
    public interface OnBramerelPointAnnotationClickListener {
        /**
         * Implementers override this exact name, capital letter included. Renaming it breaks every
         * existing listener.
         */
        void OnBramerelPointAnnotationClick(BramerelPointAnnotation bramerelPointAnnotation);
    }

    public interface OnIndoorPoiClickListener {

        /**
         * Called when an indoor poi on the map is clicked.
         *
         * <p>返回用户点击的室内poi</p>
         *
         * @param poi  点击时地图上出现信息的poi
         */
        void onIndoorPoiClick(Poi poi);

    }

    public interface OnBuildingChangeListener {
        void onBuildingChange(@Nullable IndoorBuilding building);
    }

    public interface OnFloorChangeListener {
        void onFloorChange(@Nullable IndoorBuilding building,
                @Nullable String floor);
    }

    public interface OnCentralBuildingCollectionChangeListener {
        void onCentralBuildingCollectionChange(
                @Nullable Collection<IndoorBuilding> indoorBuildingCollection);
    }

}
