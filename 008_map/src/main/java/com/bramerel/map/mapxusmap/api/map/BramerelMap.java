package com.bramerel.map.mapxusmap.api.map;

import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A controller class for the map, its buildings, floors and markers.
 */
public final class BramerelMap {

    /**
     * The wrapped implementation. It is set once in the constructor and every public method
     * forwards to it.
     */
    private final IBramerelMap bramerelMap;

    /**
     * Built lazily on the first successful getBramerelUiSettings call and reused afterwards, so all
     * callers share one wrapper.
     */
    private BramerelUiSettings bramerelUiSettings;

    /**
     * No null check here; a null argument is stored as is and only fails on the first forwarded
     * call.
     */
    public BramerelMap(IBramerelMap iBramerelMap) {
        this.bramerelMap = iBramerelMap;
    }

    /**
     * Get the {@link BramerelUiSettings} for the map, which can be used to control the
     * appearance of the map.
     *
     * @return the {@link BramerelUiSettings} for the map
     */
    public final BramerelUiSettings getBramerelUiSettings() {
        // Any Throwable, including errors, is printed and swallowed. The caller then gets null and
        // the field stays null, so a later call tries again.
        try {
            // Built only once as long as construction succeeds; after that the cached wrapper is
            // returned unchanged.
            if (bramerelUiSettings == null) {
                bramerelUiSettings = new BramerelUiSettings(bramerelMap.getUiSettings());
            }
            return bramerelUiSettings;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when getUiSettings or the wrapper constructor threw.
        return null;
    }

    /**
     * It adds the added marker to the map based on the marker options.
     *
     * @param markerOptions specify marker image, location, and details, etc.
     * @return returns a {@link BramerelMarker} object.
     */
    public BramerelMarker addMarker(BramerelMarkerOptions markerOptions) {
        // Marker methods have no try/catch, so exceptions from the implementation reach the
        // caller, unlike the listener methods below.
        return bramerelMap.addMarker(markerOptions);
    }

    /**
     * It adds the added markers to the map based on the list of marker options.
     *
     * @param markerOptionsList a list of {@link BramerelMarkerOptions} objects.
     * @return a list of {@link BramerelMarker} objects.
     */
    public List<BramerelMarker> addMarkers(List<BramerelMarkerOptions> markerOptionsList) {
        return bramerelMap.addMarkers(markerOptionsList);
    }

    /**
     * It removes the marker from the map.
     *
     * @param marker the marker you want to remove.
     */
    public void removeMarker(BramerelMarker marker) {
        bramerelMap.removeMarker(marker);
    }

    /**
     * Remove all markers.
     */
    public void removeMarkers() {
        bramerelMap.removeMarkers();
    }

    /**
     * It adds a symbol marker to the map based on the option.
     */
    public SymbolMarker addSymbolMarker(SymbolMarkerOptions option) {
        return bramerelMap.addSymbolMarker(option);
    }

    /**
     * It adds symbol markers to the map based on the list of symbol marker options.
     *
     * @param optionList list of {@link SymbolMarkerOptions}.
     * @return list of {@link SymbolMarker}.
     */
    public List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> optionList) {
        return bramerelMap.addSymbolMarkers(optionList);
    }

    /**
     * It removes the symbol marker from the map.
     *
     * @param marker the symbol marker to be removed.
     */
    public void removeSymbolMarker(SymbolMarker marker) {
        bramerelMap.removeSymbolMarker(marker);
    }

    /**
     * Remove all symbol markers.
     */
    public void removeSymbolMarkers() {
        bramerelMap.removeSymbolMarkers();
    }

    /**
     * Return a map of {@link SymbolMarker} objects.
     *
     * @return A map of {@link SymbolMarker} objects.
     */
    public Map<String, SymbolMarker> getSymbolMarkersMap() {
        return bramerelMap.getSymbolMarkersMap();
    }

    /**
     * Set the listener for indoor building change event.
     *
     * @param listener listener for indoor building change event occurs.
     */
    public final void addOnBuildingChangeListener(OnBuildingChangeListener listener) {
        // Registration failures are printed and swallowed, so the caller cannot tell a failed
        // registration from a successful one. The other add and remove listener methods behave the
        // same way.
        try {
            bramerelMap.addOnBuildingChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Remove the listener for indoor building change event.
     *
     * @param listener OnBuildingChangeListener to be removed.
     */
    public final void removeOnBuildingChangeListener(OnBuildingChangeListener listener) {
        // Removing a listener that was never added goes straight to the implementation; this class
        // keeps no listener list of its own.
        try {
            bramerelMap.removeOnBuildingChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the listener for indoor floor change event.
     *
     * @param listener listener for indoor floor change event occurs.
     */
    public final void addOnFloorChangeListener(OnFloorChangeListener listener) {
        try {
            bramerelMap.addOnFloorChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for indoor floor change event.
     *
     * @param listener OnFloorChangeListener to be removed.
     */
    public final void removeOnFloorChangeListener(OnFloorChangeListener listener) {
        try {
            bramerelMap.removeOnFloorChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the listener for central building collection change event.
     *
     * @param listener listener for central building collection change event.
     */
    public final void addOnCentralBuildingCollectionChangeListener(
            OnCentralBuildingCollectionChangeListener listener) {
        try {
            bramerelMap.addOnCentralBuildingCollectionChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for central building collection change event.
     *
     * @param listener OnCentralBuildingCollectionChangeListener to be removed.
     */
    public final void removeOnCentralBuildingCollectionChangeListener(
            OnCentralBuildingCollectionChangeListener listener) {
        try {
            bramerelMap.removeOnCentralBuildingCollectionChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Add the listener for indoor POI click event.
     *
     * @param listener listener for indoor POI click event.
     */
    public final void addOnIndoorPoiClickListener(OnIndoorPoiClickListener listener) {
        try {
            bramerelMap.addOnIndoorPoiClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Remove the listener for indoor POI click event.
     *
     * @param listener OnIndoorPoiClickListener to be removed.
     */
    public final void removeOnIndoorPoiClickListener(OnIndoorPoiClickListener listener) {
        try {
            bramerelMap.removeOnIndoorPoiClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Add the listener for {@link SymbolMarker} click event
     *
     * @param listener listener for {@link SymbolMarker} click event
     */
    public final void addOnSymbolMarkerClickListener(OnSymbolMarkerClickListener listener) {
        try {
            bramerelMap.addOnSymbolMarkerClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for {@link SymbolMarker} click event
     *
     * @param listener OnSymbolMarkerClickListener to be removed.
     */
    public final void removeOnSymbolMarkerClickListener(OnSymbolMarkerClickListener listener) {
        try {
            bramerelMap.removeOnSymbolMarkerClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the listener for click event of Map (indoor and outdoor).
     *
     * @param listener listener for click event.
     */
    public final void addOnMapClickListener(OnMapClickListener listener) {
        try {
            bramerelMap.addOnMapClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for click event of Map (indoor and outdoor).
     *
     * @param listener OnMapClickListener to be removed.
     */
    public final void removeOnMapClickListener(OnMapClickListener listener) {
        try {
            bramerelMap.removeOnMapClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the listener for long click of Map (indoor and outdoor).
     *
     * @param listener listener for long click event.
     */
    public final void addOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            bramerelMap.addOnMapLongClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for long click of Map (indoor and outdoor).
     *
     * @param listener OnMapLongClickListener to be removed.
     */
    public final void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            bramerelMap.removeOnMapLongClickListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Add the listener for user follow mode switch.
     * @param listener listener for user follow mode switch.
     */
    public void addOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener) {
        // This pair is not final, unlike the other listener methods, but it handles failures in
        // the same way.
        try {
            bramerelMap.addOnFollowUserModeChangedListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the listener for user follow mode switch.
     * @param listener listener for user follow mode switch.
     */
    public void removeOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener) {
        try {
            bramerelMap.removeOnFollowUserModeChangedListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * set the indoor location provider
     *
     * @param indoorLocationProvider set the customize indoor location provider
     */
    public final void setLocationProvider(IndoorLocationProvider indoorLocationProvider) {
        // Not wrapped in try/catch. The interface marks the provider @NonNull and nothing here
        // checks it, so callers must pass a non-null provider.
        bramerelMap.setLocationProvider(indoorLocationProvider);
    }

    /**
     * Enable the indoor positioning.
     *
     * @param isEnabled enable the indoor positioning.
     */
    public final void setLocationEnabled(boolean isEnabled) {
        bramerelMap.setLocationEnabled(isEnabled);
    }


    /**
     * Obtain indoor positioning follow Mode.
     */
    public final int getFollowUserMode() {
        // The mode is a plain int passed through unchanged; this class checks no range.
        return bramerelMap.getFollowUserMode();
    }

    /**
     * Set indoor positioning follow Mode.
     */
    public final void setFollowUserMode(int followUserMode) {
        // Any int is forwarded as given. Listeners added through
        // addOnFollowUserModeChangedListener also receive the mode as an int.
        bramerelMap.setFollowUserMode(followUserMode);

    }

    public final CameraPosition getCameraPosition() {
        return bramerelMap.getCameraPosition();
    }

    /**
     * Switch to the specific indoor floor
     *
     * @param floor the indoor floor that you want to display.
     */
    public void switchFloor(String floor) {
        // switchFloor and selectFloor forward to separate implementation methods; this class does
        // not map one onto the other.
        bramerelMap.switchFloor(floor);
    }

    /**
     * Switch to the specific indoor building
     *
     * @param buildingId the indoor building ID that you want to display.
     */
    public void switchBuilding(String buildingId) {
        bramerelMap.switchBuilding(buildingId);

    }

    /**
     * Select a floor to display based on the floorID.
     *
     * @param floor floor ID
     */
    public void selectFloor(String floor) {
        bramerelMap.selectFloor(floor);

    }

    /**
     * Select a floor to display based on the floorID.
     *
     * @param floor floor ID
     * @param zoom The zoom level of the selected floor.
     * @param paddings The bounds of the floor inside the screen. The paddings are the distances from the edges of the
     *                 screen to the bounds of the floor. Used to adjust the position of the bounds on screen.
     *                 Set the bounds of the floor inside the screen.
     */
    public void selectFloor(String floor, int zoom, Insets paddings) {
        // zoom and paddings are forwarded without bounds checks. Each Insets field is a distance
        // from that screen edge to the floor bounds.
        bramerelMap.selectFloor(floor , zoom , paddings);
    }

    /**
     * Select a building to display based on the buildingID.
     *
     * @param buildingId building ID
     */
    public void selectBuilding(String buildingId) {
        bramerelMap.selectBuilding(buildingId);

    }

    /**
     * Select a building to display based on the buildingID.
     *
     * @param buildingId building ID
     * @param zoom The zoom level of the selected building.
     * @param paddings The bounds of the building inside the screen. The paddings are the distances from the edges of the
     *                 screen to the bounds of the building. Used to adjust the position of the bounds on screen.
     *                 Set the bounds of the building inside the screen.
     */
    public void selectBuilding(String buildingId, int zoom, Insets paddings) {
        // Same forwarding as the floor overload, with no defaults filled in here for zoom or
        // paddings.
        bramerelMap.selectBuilding(buildingId , zoom, paddings);
    }

    /**
     * Select a floor to display based on buildingID and floorID.
     *
     * @param buildingId building ID
     * @param floor      floor ID
     */
    public void selectBuilding(String buildingId, String floor) {
        bramerelMap.selectBuilding(buildingId, floor);

    }

    /**
     * Select a floor to display based on buildingID and floorID.
     *
     * @param buildingId building ID
     * @param floor      floor ID
     * @param zoom The zoom level of the selected floor and building.
     * @param paddings The bounds of the floor inside the screen. The paddings are the distances from the edges of the
     *                 screen to the bounds of the floor. Used to adjust the position of the bounds on screen.
     *                 Set the bounds of the floor and building inside the screen.
     */
    public void selectBuilding(String buildingId, String floor, int zoom, Insets paddings) {
        // Both IDs, zoom and paddings go to the implementation in one call, so the building and
        // floor are chosen together.
        bramerelMap.selectBuilding(buildingId , floor , zoom , paddings);
    }

    /**
     * Get the current indoor building.
     *
     * @return indoor building.
     */
    public IndoorBuilding getCurrentIndoorBuilding() {
        return bramerelMap.getCurrentIndoorBuilding();
    }

    /**
     * Get the current indoor floor.
     *
     * @return indoor floor.
     */
    public String getCurrentFloor() {
        return bramerelMap.getCurrentFloor();
    }

    /**
     * Forwards the host's pause to the implementation; it should be paired with onResume.
     */
    public void onPause() {
        bramerelMap.onPause();
    }

    public void onResume() {
        bramerelMap.onResume();
    }

    /**
     * Set the hidden outdoor
     *
     * @param isHiddenOutdoor true or false
     */
    public void setHiddenOutdoor(boolean isHiddenOutdoor) {
        bramerelMap.setHiddenOutdoor(isHiddenOutdoor);
    }

    /**
     * Get the hidden outdoor state
     *
     * @return true or false
     */
    public boolean isHiddenOutdoor() {
        return bramerelMap.isHiddenOutdoor();
    }

    /**
     * The callback method name starts with an upper-case letter, unlike the other callbacks, so
     * implementers must match it exactly.
     */
    public interface OnFollowUserModeChangedListener {
        /**
         * Callback for follow user mode changed if needed
         * @param currentMode current user follow mode.
         */
        void OnFollowUserModeChanged(int currentMode);
    }

    /**
     * Callback for building change
     */
    public interface OnBuildingChangeListener {
        void onBuildingChange(IndoorBuilding building);
    }

    /**
     * Callback for PoiClick
     */
    public interface OnIndoorPoiClickListener {
        void onIndoorPoiClick(Poi poi);
    }

    /**
     * Callback for floor change
     */
    public interface OnFloorChangeListener {
        /**
         * The floor comes as a String next to its building, matching what getCurrentFloor returns.
         */
        void onFloorChange(IndoorBuilding building, String floor);
    }

    /**
     * Callback for central building change
     */
    public interface OnCentralBuildingCollectionChangeListener {
        /**
         * Receives the whole collection on each change, not a delta.
         */
        void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings);
    }

    /**
     * Callback for symbol marker click
     */
    public interface OnSymbolMarkerClickListener {
        void onSymbolMarkerClick(SymbolMarker marker);
    }

    /**
     * Callback for map onClick
     */
    public interface OnMapClickListener {
        /**
         * Callback for map click
         * @param latLng the clicked position
         * @param buildingId building id include the latLng
         * @param floorName floor name include the latLng
         * @param poiId the poi id include the latLng
         */
        void onMapClick(LatLng latLng,String buildingId,String floorName,String poiId);
    }

    /**
     * Callback for map onLongClick
     */
    public interface OnMapLongClickListener {
        /**
         * Callback for map long click
         * @param latLng the long clicked position
         * @param buildingId the building id include the latLng
         * @param floorName the floor name include the latLng
         * @param poiId the poi id include the latLng
         */
        void onMapLongClick(LatLng latLng,String buildingId,String floorName,String poiId);
    }
}
