/*
 * Wraps an IBramerelMap behind a stable public API for annotations, listeners, location, camera,
 * selection by id, building and venue lookup, lifecycle and display switches.
 * MapViewProvider.getBramerelMapAsync builds one instance per provider around the implementation
 * map and passes that same object to every ready callback. Its own state is only the wrapped map
 * and a lazily built BramerelUiSettings. Every other read goes straight to the delegate, so
 * results reflect the delegate's current state.
 */
package com.bramerel.map.mapxusmap.api.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Facade that forwards every call to the IBramerelMap given at construction. Listener add/remove and
 * the building, floor and mask setters catch exceptions and only print them. The annotation,
 * location, camera, selection and lifecycle calls let exceptions reach the caller.
 */
public final class BramerelMap {
    /**
     * Set once in the constructor and never replaced, so this wrapper stays bound to the map it
     * was built with.
     */
    private final IBramerelMap bramerelMap;
    /**
     * Built on the first getBramerelUiSettings call, then reused.
     */
    private BramerelUiSettings bramerelUiSettings;

    /**
     * 构造方法
     * @param bramerelMap 对应的IBramerelMap
     */
    public BramerelMap(IBramerelMap bramerelMap) {
        // The delegate is stored as given; if it were null, the first forwarded call would fail
        // with a NullPointerException, which the catching methods print and the others throw.
        this.bramerelMap = bramerelMap;
    }

    /**
     * If getUiSettings or the BramerelUiSettings constructor throws, the exception is printed,
     * null is returned and the field stays null. The next call then tries again, so callers should
     * check the result for null.
     */
    public BramerelUiSettings getBramerelUiSettings() {
        try {
            if (null == bramerelUiSettings) {
                bramerelUiSettings = new BramerelUiSettings(bramerelMap.getUiSettings());
            }
            return bramerelUiSettings;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns whatever annotation the delegate creates from the options.
     */
    public BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions options) {
        return bramerelMap.addBramerelPointAnnotation(options);
    }
    /**
     * The returned list comes straight from the delegate, so its order and size follow the
     * delegate's rules; nothing here checks them against the input.
     */
    public List<BramerelPointAnnotation> addBramerelPointAnnotations(List<BramerelPointAnnotationOptions> options) {
        return bramerelMap.addBramerelPointAnnotations(options);
    }

    /**
     * 隐藏对应的MapxusPointAnnotation
     * @param annotation 对应的MapxusPointAnnotation
     */
    public void hideBramerelPointAnnotations(List<BramerelPointAnnotation> annotation) {
        bramerelMap.hideBramerelPointAnnotations(annotation);
    }
    /**
     * Forwarded to the delegate's own single-annotation method rather than wrapped in a one-item
     * list for the list overload.
     */
    public void hideBramerelPointAnnotation(BramerelPointAnnotation annotation) {
        bramerelMap.hideBramerelPointAnnotation(annotation);
    }

    /**
     * 强制显示对应的MapxusPointAnnotation
     * @param annotation 对应的MapxusPointAnnotation
     */
    public void showBramerelPointAnnotations(List<BramerelPointAnnotation> annotation) {
        bramerelMap.showBramerelPointAnnotations(annotation);
    }
    /**
     * Forwarded to the delegate's single-annotation method, as with hideBramerelPointAnnotation
     * above.
     */
    public void showBramerelPointAnnotation(BramerelPointAnnotation annotation) {
        bramerelMap.showBramerelPointAnnotation(annotation);
    }

    /**
     * 移除对应的MapxusPointAnnotation
     * @param annotation 对应的MapxusPointAnnotation
     */
    public void removeBramerelPointAnnotation(BramerelPointAnnotation annotation) {bramerelMap.removeBramerelPointAnnotation(annotation);}
    /**
     * This no-argument overload forwards to the delegate's no-argument
     * removeBramerelPointAnnotations, and which annotations go is decided there.
     */
    public void removeBramerelPointAnnotations() {bramerelMap.removeBramerelPointAnnotations();}
    /**
     * 设置建筑切换监听实例
     * @param onBuildingChangeListener 建筑切换监听实例
     */
    public void addOnBuildingChangeListener(OnBuildingChangeListener onBuildingChangeListener) {
        // Because failures are printed and swallowed, a caller cannot tell whether the listener
        // was really registered; the same holds for every add and remove pair below.
        try {
            bramerelMap.addOnBuildingChangeListener(onBuildingChangeListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 移除建筑切换监听实例
     * @param onBuildingChangeListener 建筑切换监听实例
     */
    public void removeOnBuildingChangeListener(OnBuildingChangeListener onBuildingChangeListener) {
        try {
            bramerelMap.removeOnBuildingChangeListener(onBuildingChangeListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 设置楼层改变时的监听
     * @param onFloorChangedListener 楼层改变时的回调
     */
    public void addOnFloorChangedListener(OnFloorChangedListener onFloorChangedListener) {
        try {
            bramerelMap.addOnFloorChangedListener(onFloorChangedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 移除楼层改变时的监听
     * @param onFloorChangedListener 楼层改变时的回调
     */
    public void removeOnFloorChangedListener(OnFloorChangedListener onFloorChangedListener) {
        try {
            bramerelMap.removeOnFloorChangedListener(onFloorChangedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置地图中心建筑集合变化时的监听
     * @param onCentralBuildingCollectionChangeListener 地图中心建筑集合变化时的回调
     */
    public void addOnCentralBuildingCollectionChangeListener(OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener) {
        try {
            bramerelMap.addOnCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移除地图中心建筑集合变化时的监听
     * @param onCentralBuildingCollectionChangeListener 地图中心建筑集合变化时的回调
     */
    public void removeOnCentralBuildingCollectionChangeListener(OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener) {
        try {
            bramerelMap.removeOnCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置室内poi点击的回调
     * @param onIndoorPoiClickListener 室内poi点击的回调
     */
    public void addOnIndoorPoiClickListener(OnIndoorPoiClickListener onIndoorPoiClickListener) {
        try {
            bramerelMap.addOnIndoorPoiClickListener(onIndoorPoiClickListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 移除室内poi点击的回调
     * @param onIndoorPoiClickListener  室内poi点击的回调
     */
    public void removeOnIndoorPoiClickListener(OnIndoorPoiClickListener onIndoorPoiClickListener) {
        try {
            bramerelMap.removeOnIndoorPoiClickListener(onIndoorPoiClickListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 设置MapxusPointAnnotation被点击的回调
     * @param onBramerelPointAnnotationClickListener BramerelPointAnnotation被点击的回调
     */
    public void addOnBramerelPointAnnotationClickListener(OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener) {
        try {
            bramerelMap.addOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 移除MapxusPointAnnotation被点击的回调
     * @param onBramerelPointAnnotationClickListener BramerelPointAnnotation被点击的回调
     */
    public void removeOnBramerelPointAnnotationClickListener(OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener) {
        try {
            bramerelMap.removeOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the delegate's list as is; this wrapper adds no copying of its own.
     */
    public List<BramerelPointAnnotation> getBramerelPointAnnotations() {
        return bramerelMap.getBramerelPointAnnotations();
    }
    /**
     * 设置MapView被点击的回调
     * @param onMapClickedListener 点击监听器
     */
    public void addOnMapClickedListener(OnMapClickedListener onMapClickedListener) {
        try {
            bramerelMap.addOnMapClickedListener(onMapClickedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移除MapView被点击的回调
     * @param onMapClickedListener 点击监听器
     */
    public void removeOnMapClickedListener(OnMapClickedListener onMapClickedListener) {
        try {
            bramerelMap.removeOnMapClickedListener(onMapClickedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 设置MapView被长按的回调
     * @param onMapLongClickedListener 长按监听器
     */
    public void addOnMapLongClickedListener(OnMapLongClickedListener onMapLongClickedListener) {
        try {
            bramerelMap.addOnMapLongClickedListener(onMapLongClickedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 移除长按监听器
     * @param onMapLongClickedListener 长按监听器
     */
    public void removeOnMapLongClickListener(OnMapLongClickedListener onMapLongClickedListener) {
        // Named removeOnMapLongClickListener here but forwards to the delegate's
        // removeOnMapLongClickedListener, so it is the counterpart of addOnMapLongClickedListener.
        try {
            bramerelMap.removeOnMapLongClickedListener(onMapLongClickedListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加跟随的监听
     */
    public void addOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener){
        // Both follow-mode listener calls catch Exception, while getFollowUserMode and
        // setFollowUserMode below let exceptions through.
        try {
            bramerelMap.addOnFollowUserModeChangedListener(listener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移除跟随的监听
     */
    public void removeOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener){
        try {
            bramerelMap.removeOnFollowUserModeChangedListener(listener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置定位数据源，用以提供定位数据
     * @param locationProvider 定位数据源
     */
    public void setLocationProvider(IndoorLocationProvider locationProvider) {
        // Supplying the provider and switching location display are separate forwarded calls; this
        // method does not turn location on by itself.
        bramerelMap.setLocationProvider(locationProvider);
    }

    /**
     * 显示或关闭定位
     * @param locationEnable 为true则显示定位，否则关闭
     */
    public void setLocationEnabled(boolean locationEnable) {
        bramerelMap.setLocationEnabled(locationEnable);
    }

    /**
     * 获取定位跟随模式
     */
    public int getFollowUserMode(){
        // The follow mode travels as a plain int in both the getter and the setter, unchecked and
        // unchanged by this wrapper.
        return bramerelMap.getFollowUserMode();
    }

    /**
     * 设置定位跟随模式
     * @param mode 跟随模式
     */
    public void setFollowUserMode(int mode) {
        bramerelMap.setFollowUserMode(mode);
    }


    /**
     * 获取相机位置信息
     */
    public CameraPosition getCameraPosition(){
        // Nothing is kept here, so each call asks the delegate for its current camera position
        // again.
        return bramerelMap.getCameraPosition();
    }



    /**
     * 选择对应的楼层
     * @param indoorLevelId 要选择的楼层ID
     */
    public void selectFloorById(@NonNull String indoorLevelId) {
        // This form leaves zoom and padding to the delegate's one-argument method, unlike the
        // three-argument overload below.
        bramerelMap.selectFloorById(indoorLevelId);
    }

    /**
     * 选择对应的楼层
     * @param indoorLevelId 要选择的楼层ID
     * @param zoomMode 缩放到bbox的模式
     * @param padding padding，用以决定显示范围
     */
    public void selectFloorById(@NonNull String indoorLevelId, int zoomMode, Insets padding) {
        // zoomMode is a plain int passed on unchecked; no @Mode annotation limits it to the
        // BramerelMapZoomMode values.
        bramerelMap.selectFloorById(indoorLevelId, zoomMode, padding);
    }

    /**
     * 选择对应的建筑物
     * @param indoorBuildingId 要选择的建筑物ID
     */
    public void selectBuildingById(@NonNull String indoorBuildingId) {
        bramerelMap.selectBuildingById(indoorBuildingId);
    }
    /**
     * 选择对应的建筑物
     * @param indoorBuildingId 要选择的建筑物ID
     * @param zoomMode 缩放到bbox的模式
     * @param padding padding，用以决定显示范围
     */
    public void selectBuildingById(@NonNull String indoorBuildingId, int zoomMode, Insets padding) {
        // For example, BramerelMapZoomMode.ZoomAnimated (1) with Insets.of(0, 0, 0, 200) is
        // forwarded untouched; any framing these values cause happens in the delegate.
        bramerelMap.selectBuildingById(indoorBuildingId, zoomMode, padding);
    }
    /**
     * 选择对应的商圈
     * @param venueId 要选择的商圈ID
     */
    public void selectVenueById(@NonNull String venueId) {
        // Venue selection follows the same one-argument and three-argument pattern as floor and
        // building selection.
        bramerelMap.selectVenueById(venueId);
    }
    /**
     * 选择对应的商圈
     * @param venueId 要选择的商圈ID
     * @param zoomMode 缩放到bbox的模式
     * @param padding padding，用以决定显示范围
     */
    public void selectVenueById(@NonNull String venueId, int zoomMode, Insets padding) {
        bramerelMap.selectVenueById(venueId, zoomMode, padding);
    }
    /**
     * 获取当前选中的楼层
     * 若无选中返回null
     */
    public @Nullable FloorInfo getSelectedFloor() {
        return bramerelMap.getSelectedFloor();
    }
    /**
     * 获取当前选中的建筑物
     * 若无选中返回null
     */
    public @Nullable String getSelectedBuildingId() {
        // The building and venue selections come back as String ids, whereas getSelectedFloor
        // returns a FloorInfo object.
        return bramerelMap.getSelectedBuildingId();
    }
    /**
     * 获取当前选中的商圈
     * 若无选中返回null
     */
    public @Nullable String getSelectedVenueId() {
        return bramerelMap.getSelectedVenueId();
    }

    /**
     * 获取所有buildings
     */
    public @NonNull Map<String, IndoorBuilding> getBuildings() {
        // Keys and contents come from the delegate; the NonNull annotation on the return type is
        // not enforced here.
        return bramerelMap.getBuildings();
    }
    /**
     * 获取所有venues
     */
    public @NonNull Map<String, Venue> getVenues() {
        return bramerelMap.getVenues();
    }
    /**
     * Nothing in this class observes the Android lifecycle, so the host has to call onPause and
     * onResume itself.
     */
    public void onPause(){
        bramerelMap.onPause();
    }

    public void onResume(){
        bramerelMap.onResume();
    }

    /**
     * 隐藏outdoor
     */
    public void setHiddenOutdoor(boolean hidden) {
        // isHiddenOutdoor asks the delegate each time instead of reading a flag stored here.
        bramerelMap.setHiddenOutdoor(hidden);
    }
    /**
     * outdoor 状态
     */
    public boolean isHiddenOutdoor() {
        return bramerelMap.isHiddenOutdoor();
    }
    public void setFloorSwitchMode(int mode) {
        // Catches Throwable rather than Exception, so Errors from the delegate are also printed
        // and swallowed; the mask and building switches below do the same. The mode int is passed
        // on unchecked.
        try {
            bramerelMap.setFloorSwitchMode(mode);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 设置是否遮罩非当前建筑
     * @param mask 是否遮罩
     */
    public void isMaskNonSelectedSite(boolean mask) {
        // Despite the "is" prefix this is a setter: it forwards mask and returns nothing.
        try {
            bramerelMap.isMaskNonSelectedSite(mask);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 设置建筑物自动选择
     * @param enabled 是否开启
     */
    public void setBuildingAutoSwitch(boolean enabled) {
        // Replaces the deprecated MapViewProvider.setBuildingAutoSwitch, whose deprecation message
        // points to this IBramerelMap call.
        try {
            bramerelMap.setBuildingAutoSwitch(enabled);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 设置建筑手势切换
     * @param enabled 是否开启
     */
    public void setBuildingGestureSwitch(boolean enabled) {
        try {
            // Replaces the deprecated MapViewProvider.setBuildingGestureSwitch, whose deprecation
            // message points to this IBramerelMap call.
            bramerelMap.setBuildingGestureSwitch(enabled);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Each nested interface below declares a single method, so the add and remove calls above can
     * take a lambda.
     */
    public interface OnBuildingChangeListener {

        /**
         * The building is annotated nullable, so handlers must accept null.
         */
        void onBuildingChange(@Nullable IndoorBuilding building);
    }
    public interface OnFloorChangedListener {
        /**
         * Venue, building and floor arrive together in one call, and each of them may be null on
         * its own.
         */
        void onFloorChange(@Nullable Venue venue, @Nullable IndoorBuilding building, @Nullable FloorInfo floorInfo);
    }
    public interface OnCentralBuildingCollectionChangeListener {
        /**
         * The collection itself is annotated nullable, not only its items.
         */
        void onCentralBuildingCollectionChange(@Nullable Collection<IndoorBuilding> buildings);
    }
    public interface OnIndoorPoiClickListener {
        /**
         * The Poi parameter has no nullness annotation, unlike the other callbacks.
         */
        void onIndoorPoiClick(Poi poi);
    }
    public interface OnBramerelPointAnnotationClickListener {
        void OnBramerelPointAnnotationClick(BramerelPointAnnotation annotation);
    }
    public interface OnMapClickedListener {
        void onMapClick(@NonNull LatLng latLng, @Nullable FloorInfo indoorLevelRef, @Nullable IndoorBuilding indoorBuilding, @Nullable Venue indoorVenue);
    }

    public interface OnFollowUserModeChangedListener {
        void OnFollowUserModeChanged(int mode);
    }

    public interface OnMapLongClickedListener {
        void onMapLongClick(@NonNull LatLng latLng,@Nullable FloorInfo indoorLevelRef, @Nullable IndoorBuilding indoorBuilding, @Nullable Venue indoorVenue);
    }

}
