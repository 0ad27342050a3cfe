package com.bramerel.map.mapxusmap.api.map.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * Main map control interface, covering point annotations, event listeners, floor, building and
 * venue selection, user location, follow mode and lifecycle. The selection getters are nullable,
 * so callers must handle the case where nothing is selected.
 */
public interface IBramerelMap {

    /**
     * Hides a group of BramerelPointAnnotations
     *
     * @param bramerelPointAnnotations the BramerelPointAnnotations to be hidden
     */
    void hideBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    /**
     * This method is used to hide a symbol from map.
     *
     * @param symbol represents the symbol to be hidden on the map
     */
    void hideBramerelPointAnnotation(BramerelPointAnnotation symbol);

    /**
     * Show a group of BramerelPointAnnotations
     *
     * @param bramerelPointAnnotations the BramerelPointAnnotations to be visible
     */
    void showBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    /**
     * This method is used to show a symbol on map.
     *
     * @param symbol represents the symbol to be shown on the map
     */
    void showBramerelPointAnnotation(BramerelPointAnnotation symbol);

    /**
     * This method is used to add a BramerelPointAnnotation to map.
     *
     * @param option the BramerelPointAnnotationOptions for the BramerelPointAnnotation
     */
    BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions option);

    /**
     * This method is used to add a list of BramerelPointAnnotations to map.
     *
     * @param options the list of BramerelPointAnnotationOptions to be added to the map
     */
    List<BramerelPointAnnotation> addBramerelPointAnnotations(List<BramerelPointAnnotationOptions> options);

    /**
     * Removes one BramerelPointAnnotation
     *
     * @param bramerelPointAnnotation the BramerelPointAnnotation to be removed
     */
    void removeBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation);

    /**
     * Removes all BramerelPointAnnotations
     */
    void removeBramerelPointAnnotations();

    /**
     * This method is called when a symbol is clicked on the map.
     * @param listener the callback invoked when BramerelPointAnnotation is clicked
     */
    void addOnBramerelPointAnnotationClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener);

    /**
     * Remove OnBramerelPointAnnotationClickListener from map.
     * @param listener the callback used for removal
     */
    void removeOnBramerelPointAnnotationClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener);

    /**
     * Gets all BramerelPointAnnotations which have been added to the map
     *
     * @return BramerelPointAnnotations list
     */
    List<BramerelPointAnnotation> getBramerelPointAnnotations();

    /**
     * This method is used to get mapxusmap ui settings.
     *
     * @return IUiSettings,reference to the interface that expose the mapxusmap ui setting options.
     */
    IUiSettings getUiSettings();

    /**
     * This method is called to get the current camera position of map.
     *
     * @return CameraPosition, position of current map
     */
    CameraPosition getCameraPosition();

    /**
     * This method is called when a POI label is clicked on the map,
     * callback for when POI label is clicked
     *
     * @param listener the callback invoked when POI label is clicked.
     */
    void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    /**
     * Removes OnIndoorPoiClickListener from map.
     *
     * @param listener the callback used for removal
     */
    void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    /**
     * Adds a callback that's invoked when the map is clicked.
     *
     * @param listener The callback to add.
     */
    void addOnMapClickedListener(BramerelMap.OnMapClickedListener listener);

    /**
     * Removes a previously added map click listener.
     *
     * @param listener The callback to remove.
     */
    void removeOnMapClickedListener(BramerelMap.OnMapClickedListener listener);

    /**
     * Adds a callback that's invoked when the map is long clicked.
     *
     * @param listener The callback to add.
     */
    void addOnMapLongClickedListener(BramerelMap.OnMapLongClickedListener listener);

    /**
     * Removes a previously added map long click listener.
     *
     * @param listener The callback to remove.
     */
    void removeOnMapLongClickedListener(BramerelMap.OnMapLongClickedListener listener);

    /**
     * Adds a callback that's invoked when the building selected changed.
     *
     * @param listener The callback to add.
     */
    void addOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    /**
     * Removes a previously added on building changed listener.
     *
     * @param listener The callback to remove.
     */
    void removeOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    /**
     * Adds a callback that's invoked when the floor of venue changed.
     *
     * @param listener The callback to add.
     */
    void addOnFloorChangedListener(BramerelMap.OnFloorChangedListener listener);

    /**
     * Removes a previously added on floor changed listener.
     *
     * @param listener The callback to remove.
     */
    void removeOnFloorChangedListener(BramerelMap.OnFloorChangedListener listener);

    /**
     * Adds a callback that's invoked when the central building collection changed.
     *
     * @param listener The callback to add.
     */
    void addOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener);

    /**
     * Removes a previously added on central building collection changed listener.
     *
     * @param listener The callback to remove.
     */
    void removeOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener);

    /**
     * Registers a callback for changes to the follow-user mode, which is the same int code read by
     * getFollowUserMode.
     */
    void addOnFollowUserModeChangedListener(BramerelMap.OnFollowUserModeChangedListener listener);

    /**
     * Removes a callback previously added with addOnFollowUserModeChangedListener.
     */
    void removeOnFollowUserModeChangedListener(BramerelMap.OnFollowUserModeChangedListener listener);

    /**
     * Sets the source of indoor positions for the map. The provider must not be null.
     */
    void setLocationProvider(@NonNull IndoorLocationProvider locationProvider);

    /**
     * Turns display of the user location on or off. Positions come from the provider given to
     * setLocationProvider.
     */
    void setLocationEnabled(boolean enabled);

    /**
     * Changes the floor displayed on the map.
     *
     * @param id id of the floor the map moves to
     * @param zoomMode how the camera moves there, one of the BramerelMapZoomMode values
     * @param zoomInset insets applied when the camera moves
     */
    void selectFloorById(@NonNull String id, int zoomMode, Insets zoomInset);

    /**
     * Overload without a zoom mode or insets, so the camera transition uses the implementation's
     * own defaults. The id must not be null.
     */
    void selectFloorById(@NonNull String id);

    /**
     * Changes the building displayed on the map.
     *
     * @param id id of the building the map moves to
     * @param zoomMode how the camera moves there, one of the BramerelMapZoomMode values
     * @param zoomInset insets applied when the camera moves
     */
    void selectBuildingById(@NonNull String id, int zoomMode, Insets zoomInset);

    /**
     * Overload without a zoom mode or insets, so the camera transition uses the implementation's
     * own defaults. The id must not be null.
     */
    void selectBuildingById(@NonNull String id);

    /**
     * Changes the venue displayed on the map.
     *
     * @param id id of the venue the map moves to
     */
    void selectVenueById(@NonNull String id);

    /**
     * Changes the venue displayed on the map.
     *
     * @param id id of the venue the map moves to
     * @param zoomMode how the camera moves there, one of the BramerelMapZoomMode values
     * @param zoomInset insets applied when the camera moves
     */
    void selectVenueById(@NonNull String id, int zoomMode, Insets zoomInset);

    /**
     * get the current floor on the map.
     *
     * @return the current floor information
     */
    @Nullable
    FloorInfo getSelectedFloor();

    /**
     * get the current building on the map.
     *
     * @return the id of the current building
     */
    @Nullable
    String getSelectedBuildingId();

    /**
     * get the current overlay venue on the map.
     * return null if the building doesn't have a venue.
     *
     * @return the id of the current venue
     */
    @Nullable
    String getSelectedVenueId();

    /**
     * get all the overlay buildings on the map.
     *
     * @return the map containing all overlay the buildings
     */
    Map<String, IndoorBuilding> getBuildings();

    /**
     * get all the overlay venues on the map.
     *
     * @return the map containing all overlay venues
     */
    Map<String, Venue> getVenues();

    /**
     * 判断怎么保持视角的
     */
    int getFollowUserMode();

    /**
     * Sets the follow-user mode as an int code, the same kind of value getFollowUserMode returns.
     * Listeners added with addOnFollowUserModeChangedListener are the way to observe mode changes.
     */
    void setFollowUserMode(int mode);

    /**
     * Lifecycle hook matching the Android callback of the same name.
     */
    void onPause();

    /**
     * Lifecycle hook matching the Android callback of the same name.
     */
    void onResume();

    /**
     * Lifecycle hook matching the Android callback of the same name.
     */
    void onDestroy();

    /**
     * 确认室外环境下地图是否展示
     */
    void setHiddenOutdoor(boolean hide);

    /**
     * 查看室外环境图层是否隐藏
     */
    boolean isHiddenOutdoor();

    /**
     * 确认室内环境楼层切换的方式
     */
  @Deprecated
    void setFloorSwitchMode(int mode);

    /**
     * Despite its is prefix, this method takes the new setting and returns nothing, so it acts as
     * a setter.
     */
    void isMaskNonSelectedSite(boolean enable);

    /**
     * Toggles automatic building switching.
     */
    void setBuildingAutoSwitch(boolean enable);

    /**
     * Toggles switching buildings by gesture.
     */
    void setBuildingGestureSwitch(boolean enabled);
}
