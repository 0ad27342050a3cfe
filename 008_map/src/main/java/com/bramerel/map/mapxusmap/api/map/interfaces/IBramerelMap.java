package com.bramerel.map.mapxusmap.api.map.interfaces;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * The interface of {@link BramerelMap}
 */
public interface IBramerelMap {

    /**
     * It adds the added marker to the map based on the marker options.
     * @param markerOptions specify marker image, location, and details, etc.
     * @return returns a {@link BramerelMarker} object.
     */
    BramerelMarker addMarker(BramerelMarkerOptions markerOptions);

    /**
     * It adds the added markers to the map based on the list of marker options
     * @param markerOptionsList a list of {@link BramerelMarkerOptions} objects.
     * @return a list of {@link BramerelMarker} objects.
     */
    List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptionsList);

    /**
     * It removes the marker from the map.
     * @param marker the marker you want to remove.
     */
    void removeMarker(BramerelMarker marker);

    /**
     * Remove all markers.
     */
    void removeMarkers();

    /**
     * BramerelMap calls this once it succeeds and wraps the result in BramerelUiSettings.
     */
    IUiSettings getUiSettings();

    CameraPosition getCameraPosition();


    /**
     * Listener methods take the nested BramerelMap callback types, so this interface and BramerelMap
     * depend on each other.
     */
    void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener);

    void addOnMapClickListener(BramerelMap.OnMapClickListener onMapClickListener);

    void removeOnMapClickListener(BramerelMap.OnMapClickListener onMapClickListener);

    void addOnMapLongClickListener(BramerelMap.OnMapLongClickListener onMapLongClickListener);

    void removeOnMapLongClickListener(BramerelMap.OnMapLongClickListener onMapLongClickListener);

    void addOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    void removeOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener);

    void addOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener);

    void removeOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener);

    void addOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener);

    void removeOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener);

    void addOnFollowUserModeChangedListener(BramerelMap.OnFollowUserModeChangedListener listener);

    void removeOnFollowUserModeChangedListener(BramerelMap.OnFollowUserModeChangedListener listener);

    void setLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider);

    void setLocationEnabled(boolean isEnabled);

    /**
     * switchFloor and selectFloor are separate operations, and BramerelMap forwards each one to its
     * own method here.
     */
    void switchFloor(String floor);

    void switchBuilding(String buildingId);

    void selectFloor(String floor);

    /**
     * Select a floor to display based on the floorID.
     *
     * @param floor floor ID
     * @param zoom The zoom level of the selected floor.
     * @param paddings The bounds of the floor inside the screen. The paddings are the distances from the edges of the
     *                 screen to the bounds of the floor. Used to adjust the position of the bounds on screen.
     *                 Set the bounds of the floor inside the screen.
     */
    void selectFloor(String floor, int zoom, Insets paddings);

    void selectBuilding(String buildingId);

    /**
     * zoom is an int level and paddings are androidx Insets giving the distance from each screen
     * edge.
     */
    void selectBuilding(String buildingId, int zoom, Insets paddings);

    void selectBuilding(String buildingId, String floor);

    void selectBuilding(String buildingId, String floor, int zoom, Insets paddings);

    IndoorBuilding getCurrentIndoorBuilding();

    String getCurrentFloor();

    /**
     * Follow mode is a plain int; BramerelMap passes it through unchanged in both directions.
     */
    int getFollowUserMode();

    void setFollowUserMode(int followUserMode);

    void onPause();

    void onResume();

    /**
     * Not reachable through BramerelMap, which forwards only onPause and onResume.
     */
    void onDestroy();

    void setHiddenOutdoor(boolean isHiddenOutdoor);

    boolean isHiddenOutdoor();

    /**
     * It adds a symbol marker to the map based on the option.
     * @param option the options of the symbol marker.
     * @return a {@link SymbolMarker} object.
     */
    SymbolMarker addSymbolMarker(SymbolMarkerOptions option);

    /**
     * It adds symbol markers to the map based on the list of symbol marker options.
     * @param optionList list of {@link SymbolMarkerOptions}.
     * @return list of {@link SymbolMarker}.
     */
    List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> optionList);

    /**
     * It removes the symbol marker from the map.
     * @param marker the symbol marker to be removed.
     */
    void removeSymbolMarker(SymbolMarker marker);

    /**
     * Remove all symbol markers.
     */
    void removeSymbolMarkers();

    /**
     * Retrieve a map to the symbol markers.
     * @return all symbol markers in a Map presentation.
     */
    Map<String, SymbolMarker> getSymbolMarkersMap();

    /**
     * Add the listener for {@link SymbolMarker}.
     * @param onSymbolMarkerClickListener listener for {@link SymbolMarker} click event.
     */
    void addOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener onSymbolMarkerClickListener);

    /**
     * Remove the listener for {@link SymbolMarker}.
     * @param onSymbolMarkerClickListener OnSymbolMarkerClickListener to be removed.
     */
    void removeOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener onSymbolMarkerClickListener);
}
