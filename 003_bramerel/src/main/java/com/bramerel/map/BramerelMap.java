/*
 * Wraps one IBramerelMap implementation and forwards each public call to it, so apps work with
 * this class while the map engine stays behind the interface. The calls behave in two ways:
 * getting the UI settings and the six listener add and remove methods catch any Throwable, print
 * it and carry on, while the marker, location provider, follow mode, floor, building and lifecycle
 * calls pass results and exceptions straight through. The only state of its own is the UI settings
 * wrapper, which is built lazily. The nested listener interfaces define what the implementation
 * calls back with for building, floor and POI events.
 */
package com.bramerel.map;

import android.location.Location;
import android.support.annotation.NonNull;

import com.bramerel.map.interfaces.IBramerelMap;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.map.model.BramerelMarkerOptions;
import com.bramerel.map.model.Poi;
import com.bramerel.map.model.overlay.BramerelMarker;
import com.bramerel.positioning.provider.api.IndoorLocationProvider;

import java.util.List;

/**
 * 正式使用的{@link BramerelMap}层调用的方法，对于底层具体的操作实现由底层实现。
 *
 */
@SuppressWarnings({"unused"})
public final class BramerelMap {

    // Every method uses this field without a null check, so a null implementation makes each call
    // throw NullPointerException, and only the try/catch methods swallow it.
    private final IBramerelMap bramerelMap;

    // Stays null until getBramerelUiSettings first succeeds; after that the same wrapper is
    // returned and the implementation is not asked again.
    private BramerelUiSettings bramerelUiSettings;

    public BramerelMap(IBramerelMap bramerelMap) {
        this.bramerelMap = bramerelMap;
    }

    public final BramerelUiSettings getBramerelUiSettings() {
        try {
            // If getUiSettings throws, the field stays null and the method returns null, and the
            // next call tries again, so callers must handle a null return.
            if (bramerelUiSettings == null) {
                bramerelUiSettings = new BramerelUiSettings(bramerelMap.getUiSettings());
            }
            return bramerelUiSettings;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * 在地图上面添加Marker(实现类{@link IBramerelMap#addMarker(BramerelMarkerOptions)})
     *
     * @param markerOptions
     * @return 成功添加Marker
     */
    public BramerelMarker addMarker(BramerelMarkerOptions markerOptions) {
        // The marker methods have no try/catch: exceptions from the implementation reach the
        // caller, and the returned marker or list is whatever the implementation hands back.
        return bramerelMap.addMarker(markerOptions);
    }

    /**
     * 在地图上面添加多个Marker(实现类{@link IBramerelMap#addMarkers(List)})
     *
     * @param markerOptionsList
     * @return 成功添加Marker的列表
     */
    public List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptionsList) {
        return bramerelMap.addMarkers(markerOptionsList);
    }

    /**
     * Remove the marker created by map (implemented by {@link IBramerelMap#removeMarker(BramerelMarker)})
     *
     * @param marker
     */
    public void removeMarker(BramerelMarker marker) {
        bramerelMap.removeMarker(marker);
    }

    /**
     * Remove all markers created by map (implemented by {@link IBramerelMap#removeMarkers()})
     */
    public void removeMarkers() {
        bramerelMap.removeMarkers();
    }

    /**
     * Monitor the indoor building change event.
     *
     * @param indoorBuildingChangeListener
     */
    public final void addOnBuildingChangeListener(final OnBuildingChangeListener indoorBuildingChangeListener) {
        // A failure while registering is printed and dropped, so the caller cannot tell whether
        // the listener was added; the same holds for each remove and for the floor and POI
        // listener methods below.
        try {
            bramerelMap.addOnBuildingChangeListener(indoorBuildingChangeListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void removeOnBuildingChangeListener(final OnBuildingChangeListener indoorBuildingChangeListener) {
        try {
            bramerelMap.removeOnBuildingChangeListener(indoorBuildingChangeListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void addOnFloorChangeListener(final OnFloorChangeListener indoorBuildingFloorChangeListener) {
        try {
            bramerelMap.addOnFloorChangeListener(indoorBuildingFloorChangeListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void removeOnFloorChangeListener(final OnFloorChangeListener indoorBuildingFloorChangeListener) {
        try {
            bramerelMap.removeOnFloorChangeListener(indoorBuildingFloorChangeListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void addOnIndoorPoiClickListener(final OnIndoorPoiClickListener indoorPoiClickListener) {
        try {
            bramerelMap.addOnIndoorPoiClickListener(indoorPoiClickListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void removeOnIndoorPoiClickListener(final OnIndoorPoiClickListener indoorPoiClickListener) {
        try {
            bramerelMap.removeOnIndoorPoiClickListener(indoorPoiClickListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Unlike the listener methods, this lets implementation exceptions propagate, and @NonNull is
    // only an annotation: nothing here rejects a null provider.
    public final void setLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider) {
        bramerelMap.setLocationProvider(indoorLocationProvider);
    }

    /**
     * 获得跟随定位模式（implemented by {@link IBramerelMap#getFollowUserMode()}）
     *
     * @return 跟随定位模式{@link FollowUserMode}
     */
    public FollowUserMode getFollowUserMode() {
        return bramerelMap.getFollowUserMode();
    }

    /**
     * 设置跟随定位模式（implemented by {@link IBramerelMap#setFollowUserMode(FollowUserMode)}）
     *
     * @param mode
     */
    public void setFollowUserMode(FollowUserMode mode) {
        bramerelMap.setFollowUserMode(mode);
    }

    /**
     * 切换楼层 （implemented by {@link IBramerelMap#switchFloor(String)}）
     *
     * @param floor 楼层code
     */
    public void switchFloor(String floor) {
        // The floor is passed as a code string, the same form getCurrentFloor returns and
        // OnFloorChangeListener delivers as floorCode.
        bramerelMap.switchFloor(floor);
    }

    /**
     * 切换楼栋 （implemented by {@link IBramerelMap#switchBuilding(String)}）
     *
     * @param buildingId 楼栋id
     */
    public void switchBuilding(String buildingId) {
        bramerelMap.switchBuilding(buildingId);
    }

    /**
     * 返回当前楼栋
     *
     * @return 楼栋实体{@link IndoorBuilding}
     */
    public IndoorBuilding getCurrentIndoorBuilding() {
        return bramerelMap.getCurrentIndoorBuilding();
    }

    /**
     * 返回当前楼层
     *
     * @return 楼层code
     */
    public String getCurrentFloor() {
        return bramerelMap.getCurrentFloor();
    }

    // Forwarded unchanged, with no state kept here; any pausing or resuming in the implementation
    // happens only if the host calls these two methods.
    public void onPause() {
        bramerelMap.onPause();
    }

    public void onResume() {
        bramerelMap.onResume();
    }


    /**
     * 在室内构筑物的点击监听，点击室内某一个点、面、多边面后返回。
     */
    public interface OnIndoorPoiClickListener {
        void onIndoorPoiClick(Poi poi);
    }


    /**
     * 进入或离开某一个地图编辑器编辑的楼栋，当地图移动时，本监听器会返回最返回的某一个楼栋。
     */
    public interface OnBuildingChangeListener {
        /**
         * Called by the implementation with the building the map is now on, once registered
         * through addOnBuildingChangeListener.
         */
        void onBuildingChange(IndoorBuilding indoorBuilding);
    }

    /**
     * 楼栋或楼层改变时的监听器。
     * 当地图移动时，Indoor监听器会返回某一个楼栋与楼层。当进入某一个楼栋或楼层时，监听器也会返回相应的楼栋与楼层。
     * 当地图移动时，可能进入了某个新楼栋或楼层。
     */
    public interface OnFloorChangeListener {
        /**
         * 监听器的调用者通过本方法获取楼栋与相应的楼层的Code。用户可以通过{@link BramerelMap#switchFloor(String)} 与
         * {@link BramerelMap#switchBuilding(String)}切换楼栋花楼层。
         *
         * @param building
         * @param floorCode
         */
        void onFloorChange(IndoorBuilding building, String floorCode);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
