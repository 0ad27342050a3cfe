/*
 * Adapts a Mapbox map and view to the IBramerelMap interface. Floor selections from
 * FloorSelectionController go through floorChangeHandler, which updates the indoor renderer's
 * filter, restarts location and notifies building and floor listeners. Map clicks from
 * MapClickDispatcher go through mapClickListener, which may select a building before notifying
 * gesture listeners. Map-state events from OutdoorLayerController go to buildingSelectionListener.
 * The indoor renderer is created only in onStyleLoaded, so anything that reaches it earlier hits
 * an uninitialized lateinit; saveRendererState carries its outdoor-hiding and mask flags into the
 * next renderer. Selection state is read straight from the shared BramerelMapState.
 */
package com.bramerel.map.mapxusmap

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.BramerelMapZoomMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider

/**
 * Implements IBramerelMap on a Mapbox map: wires floor selection, indoor rendering, location,
 * annotations and listener registries, and keeps their state in step.
 */
internal class BramerelMapMapboxImpl(
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    private val uiSetting: MapUiSettings,
    private val bramerelSelector: FloorSelectionController,
    private val bramerelMapState: BramerelMapState,
    private val mapBuildingListenerDispatcher: BuildingListenerRegistry,
    private val mapGestureListenerDispatcher: MapListenerRegistry,
    private val bramerelCamera: BramerelCamera,
    private val bramerelPointAnnotationManager: PointAnnotationManager,
    private val bramerelMapOptions: BramerelMapOptions
) : IBramerelMap {

    /**
     * Stays null until setLocationProvider is first called. Until then every location method here
     * does nothing, and getFollowUserMode returns 0.
     */
    private var locationController: BramerelLocationLayer? = null

    private val mapClickDispatcher: MapClickDispatcher
    private val outdoorLayerController: OutdoorLayerController
    /**
     * Assigned anew on every style load. Callers that may run before the first load check
     * isInitialized first.
     */
    private lateinit var mapIndoorRenderer: MapIndoorRenderer
    /**
     * When false, map and indoor POI clicks still reach listeners but no longer select a building
     * or floor.
     */
    private var buildingGestureEnabled = true

    /**
     * Receives selections from bramerelSelector, which registers it in init and clears it in
     * onDestroy. The renderer filter is updated before location restarts and before any listener
     * is notified, so listeners see the map already filtered. The venue passed to floor listeners
     * is the first entry in venueMap whose id equals the building's venueId, or null when none
     * matches.
     */
    private val floorChangeHandler = object : FloorSelectionListener {
        override fun onBuildingFloorSelected(building: IndoorBuilding?, info: FloorInfo?) {
            updateRendererFloor(building?.venueId, building?.buildingId, info)
            restartLocationIfEnabled()
            mapBuildingListenerDispatcher.notifyBuildingChange(building)
            mapBuildingListenerDispatcher.notifyFloorChange(
                bramerelMapState.venueMap.values.firstOrNull {
                    it.id == building?.venueId
                }, building, info
            )
        }
    }
    /**
     * Receives map-state callbacks from OutdoorLayerController, which is given this object in
     * init.
     */
    private val buildingSelectionListener = object : MapStateCallback {
        override fun onMapReset() {
            // Copies the building values into a list before the selector refresh. Central-building
            // listeners therefore get a fixed snapshot rather than a live view of the map.
            val currentBuildings = bramerelMapState.buildingMap.values.toList()
            bramerelSelector.refreshFloorSelector()
            // Reapplies the filter for whatever selection the shared state holds after the reset.
            updateRendererFloor(
                bramerelMapState.venueId,
                bramerelMapState.buildingId,
                bramerelMapState.floorInfo
            )
            mapBuildingListenerDispatcher.notifyCentralBuildingChange(currentBuildings)
        }

        override fun onBuildingsLoaded(indoorBuildings: List<IndoorBuilding>) {
            bramerelSelector.setBuildings(indoorBuildings)
        }

        override fun onMapLoadStart() {
        }

        // Requires the renderer to exist, since updateOutlineOpacity is called without an
        // isInitialized check.
        override fun onZoomChanged(newZoom: Double) {
            mapIndoorRenderer.updateOutlineOpacity(newZoom)
            // Below the indoor zoom level the selected building is cleared
            if (newZoom < OsmTagKeys.buildingZoomThreshold && bramerelMapState.indoorBuilding != null) {
                // Clears the selection only if a building is currently selected. This avoids
                // repeated clears while zooming out further.
                bramerelSelector.selectFloorOfBuilding(null, null)
            }
        }

    }
    private val mapClickListener = object : MapInteractionListener {

        override fun onMapLongClick(
            latLng: LatLng,
            info: FloorInfo?,
            building: IndoorBuilding?,
            venue: Venue?
        ) {
            mapGestureListenerDispatcher.notifyMapLongClick(latLng, info, building, venue)
        }

        override fun onMapClick(
            latLng: LatLng,
            info: FloorInfo?,
            building: IndoorBuilding?,
            venue: Venue?
        ) {
            // Selects only at or above the building zoom threshold and only while building
            // gestures are enabled. It passes zoom mode 0 and no insets. A click outside any
            // building passes a null building id.
            if (this@BramerelMapMapboxImpl.getCameraPosition().zoom >= OsmTagKeys.buildingZoomThreshold && buildingGestureEnabled) {
                bramerelSelector.selectFloorOfBuilding(building?.buildingId, info?.id, 0, Insets.NONE)
            }
            // Listeners are notified whether or not a selection happened.
            mapGestureListenerDispatcher.notifyMapClick(latLng, info, building, venue)
        }

        override fun onIndoorPoiClick(poi: Poi?) {
            // Uses the POI's building id and floor, so clicking a POI can move the selection to
            // its building and floor.
            if (this@BramerelMapMapboxImpl.getCameraPosition().zoom >= OsmTagKeys.buildingZoomThreshold && buildingGestureEnabled) {
                bramerelSelector.selectFloorOfBuilding(poi?.getBuildingId(), poi?.getFloor(), 0, Insets.NONE)
            }
            mapGestureListenerDispatcher.notifyIndoorPoiClick(poi)
        }
    }
    /**
     * Ignores style changes that arrive before the renderer exists. onStyleLoaded later reads the
     * current style from uiSetting, so the latest value is still applied.
     */
    private val borderStyleListener = { borderStyle: BuildingBorderStyle ->
        if (::mapIndoorRenderer.isInitialized) {
            mapIndoorRenderer.buildingBorderStyle = borderStyle
        }
    }
    /**
     * Holds the renderer's outdoor-hiding flag between renderers. saveRendererState writes it and
     * onStyleLoaded reads it.
     */
    private var hiddenOutdoor = false
    /**
     * Starts from the options value and is later overwritten by saveRendererState. It seeds the
     * floor-only mode of each new renderer.
     */
    private var maskNonSelectedSite: Boolean

    /**
     * Registers the annotation manager as a floor and building listener so annotations follow the
     * selection. onDestroy undoes each registration.
     */
    init {
        addOnFloorChangedListener(bramerelPointAnnotationManager)
        addOnBuildingChangeListener(bramerelPointAnnotationManager)
        mapClickDispatcher = MapClickDispatcher(
            mapboxMap,
            bramerelMapState,
            mapClickListener,
            bramerelMapOptions.isMaskNonSelectedSite()
        )
        outdoorLayerController =
            OutdoorLayerController(mapView, mapboxMap, bramerelMapState, buildingSelectionListener)
        bramerelSelector.setListener(floorChangeHandler)
        uiSetting.addBuildingBorderStyleListener(borderStyleListener)
        maskNonSelectedSite = bramerelMapOptions.isMaskNonSelectedSite()
    }

    /**
     * Annotations, click handling, the selector link, the renderer and the border-style listener
     * are torn down regardless of permissions. Only disabling the location layer depends on them.
     */
    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        // Location is turned off only when either permission is granted, which is why the lint
        // warning is suppressed.
        if (ActivityCompat.checkSelfPermission(
                BramerelMapContext.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                BramerelMapContext.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationController?.setLocationLayerEnabled(false)
        }
        removeOnFloorChangedListener(bramerelPointAnnotationManager)
        removeOnBuildingChangeListener(bramerelPointAnnotationManager)
        bramerelPointAnnotationManager.destroy()
        mapClickDispatcher.destroy()
        // Detaching the handler stops later selector events from reaching a renderer that is about
        // to be released.
        bramerelSelector.setListener(null)

        if (::mapIndoorRenderer.isInitialized) {
            mapIndoorRenderer.release()
        }
        uiSetting.removeBuildingBorderStyleListener(borderStyleListener)
    }

    /**
     * Must run on each style load, because the previous renderer's layers belong to the old style.
     * Location layers are cleared first, then a renderer is built with the saved flags and the
     * current border style. The current selection is then reapplied; with no building selected the
     * filter gets empty ids and a null floor.
     */
    fun onStyleLoaded(
        style: Style
    ) {
        locationController?.clearLayers()
        mapIndoorRenderer = MapIndoorRenderer(
            style,
            bramerelMapState,
            uiSetting.getBuildingBorderStyle(),
            hiddenOutdoor,
            maskNonSelectedSite
        )
        mapIndoorRenderer.copyBramerelLayers()
        bramerelMapState.indoorBuilding?.let {
            updateRendererFloor(it.venueId, it.buildingId, bramerelMapState.floorInfo)
        } ?: run {
            updateRendererFloor(null, null, null)
        }
    }

    /**
     * Stops updates only while the layer is enabled, so a disabled layer is left untouched across
     * pause and resume.
     */
    override fun onPause() {
        if (locationController?.isLocationLayerEnabled == true) {
            locationController?.stop()
        }
    }

    override fun onResume() {
        if (locationController?.isLocationLayerEnabled == true) {
            locationController?.start()
        }
    }

    /**
     * Called after every floor change so the location layer picks up the new floor.
     */
    fun restartLocationIfEnabled() {
        if (locationController?.isLocationLayerEnabled == true) {
            locationController?.restart()
        }
    }

    /**
     * Intended before a style swap. It saves the outdoor and floor-only flags so the next
     * onStyleLoaded recreates them, then releases the renderer. Before any style has loaded,
     * nothing is saved.
     */
    fun saveRendererState() {
        if (::mapIndoorRenderer.isInitialized) {
            hiddenOutdoor = mapIndoorRenderer.hiddenOutdoor
            maskNonSelectedSite = mapIndoorRenderer.floorOnlyMode
            mapIndoorRenderer.release()
        }
    }

    override fun getUiSettings(): IUiSettings {
        return uiSetting
    }

    override fun getCameraPosition(): CameraPosition {
        return bramerelCamera.getCurrentCameraPosition()
    }

    override fun addOnIndoorPoiClickListener(indoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        mapGestureListenerDispatcher.addOnIndoorPoiClickListener(indoorPoiClickListener)
    }

    override fun removeOnIndoorPoiClickListener(indoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        mapGestureListenerDispatcher.removeOnIndoorPoiClickListener(indoorPoiClickListener)
    }

    override fun addOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapGestureListenerDispatcher.addOnMapClickedListener(onMapClickedListener)
    }

    override fun removeOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapGestureListenerDispatcher.removeOnMapClickedListener(onMapClickedListener)
    }

    override fun addOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapGestureListenerDispatcher.addOnMapLongClickedListener(onMapLongClickedListener)
    }

    override fun removeOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapGestureListenerDispatcher.removeOnMapLongClickedListener(onMapLongClickedListener)
    }

    override fun addOnBuildingChangeListener(indoorBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        mapBuildingListenerDispatcher.addBuildingChangeListener(indoorBuildingChangeListener)
    }

    override fun removeOnBuildingChangeListener(indoorBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        mapBuildingListenerDispatcher.removeBuildingChangeListener(indoorBuildingChangeListener)
    }

    override fun addOnFloorChangedListener(indoorBuildingFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        mapBuildingListenerDispatcher.addFloorChangedListener(indoorBuildingFloorChangedListener)
    }

    override fun removeOnFloorChangedListener(indoorBuildingFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        mapBuildingListenerDispatcher.removeFloorChangedListener(indoorBuildingFloorChangedListener)
    }

    override fun addOnCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        mapBuildingListenerDispatcher.addCentralBuildingListener(onCentralBuildingCollectionChangeListener)
    }

    override fun removeOnCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        mapBuildingListenerDispatcher.removeCentralBuildingListener(onCentralBuildingCollectionChangeListener)
    }

    /**
     * On the first call this creates the location layer with the given provider. Later calls only
     * swap the provider on the existing layer.
     */
    @RequiresPermission(anyOf = ["android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"])
    override fun setLocationProvider(indoorLocationProvider: IndoorLocationProvider) {
        locationController?.setIndoorLocationProvider(indoorLocationProvider) ?: run {
            locationController = BramerelLocationLayer(
                this,
                bramerelMapState,
                indoorLocationProvider,
                mapView,
                mapboxMap
            )
        }
    }

    /**
     * Has no effect until a provider has been set, because the layer does not exist before then.
     */
    @RequiresPermission(anyOf = ["android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"])
    override fun setLocationEnabled(enabled: Boolean) {
        locationController?.run {
            setLocationLayerEnabled(enabled)
        }
    }

    /**
     * A listener added before setLocationProvider is not kept anywhere.
     */
    override fun addOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        locationController?.run {
            addFollowUserModeListener(listener)
        }
    }

    override fun removeOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        locationController?.run {
            removeFollowUserModeListener(listener)
        }
    }

    /**
     * Delegates to the selector's focusFloor; the floor id alone identifies the target.
     */
    override fun selectFloorById(floorId: String, zoomMode: Int, insets: Insets?) {
        bramerelSelector.focusFloor(floorId, zoomMode, insets)
    }

    /**
     * Shorter form that uses an animated zoom and no insets.
     */
    override fun selectFloorById(floorId: String) {
        selectFloorById(floorId, BramerelMapZoomMode.ZoomAnimated, null)
    }

    /**
     * Passes a null floor id, so the selector chooses which floor of the building to show.
     */
    override fun selectBuildingById(buildingId: String, zoomMode: Int, insets: Insets?) {
        bramerelSelector.selectFloorOfBuilding(
            buildingId,
            null,
            zoomMode,
            insets
        )
    }

    override fun selectBuildingById(buildingId: String) {
        selectBuildingById(buildingId, BramerelMapZoomMode.ZoomAnimated, null)
    }

    override fun selectVenueById(venueId: String) {
        selectVenueById(venueId, BramerelMapZoomMode.ZoomAnimated, null)
    }

    override fun selectVenueById(venueId: String, zoomMode: Int, insets: Insets?) {
        bramerelSelector.selectVenue(venueId, zoomMode, insets)
    }

    override fun getSelectedFloor(): FloorInfo? {
        return bramerelMapState.floorInfo
    }

    override fun getSelectedBuildingId(): String? {
        return bramerelMapState.buildingId
    }

    override fun getSelectedVenueId(): String? {
        return bramerelMapState.venueId
    }

    override fun getBuildings(): Map<String, IndoorBuilding> {
        return bramerelMapState.buildingMap
    }

    override fun getVenues(): Map<String, Venue> {
        return bramerelMapState.venueMap
    }

    override fun getFollowUserMode(): Int {
        // Returns 0 when no location layer exists yet.
        return locationController?.getFollowUserMode() ?: 0
    }

    override fun setFollowUserMode(followUserMode: Int) {
        locationController?.run {
            setFollowUserMode(followUserMode)
        }
    }

    /**
     * Requires a loaded style. The renderer is called without an isInitialized check, and false is
     * passed as its second argument.
     */
    override fun setHiddenOutdoor(hidden: Boolean) {
        mapIndoorRenderer.setHiddenOutdoor(hidden, false)
    }

    /**
     * Reads the live renderer rather than the saved hiddenOutdoor field. The field only changes in
     * saveRendererState.
     */
    override fun isHiddenOutdoor(): Boolean {
        return mapIndoorRenderer.hiddenOutdoor
    }

    /**
     * Changes the mode in the shared state, then refilters only when a building is selected. With
     * no building selected there is nothing to redraw.
     */
    override fun setFloorSwitchMode(floorSwitchMode: Int) {
        with(bramerelMapState) { changeFloorSwitchMode(floorSwitchMode) }
        bramerelMapState.indoorBuilding?.let {
            updateRendererFloor(it.venueId, it.buildingId, bramerelMapState.floorInfo)
        }
    }

    /**
     * Sets the renderer's floor-only mode and the click dispatcher's building-click flag to the
     * same value. The saved maskNonSelectedSite field changes only when saveRendererState next
     * runs.
     */
    override fun isMaskNonSelectedSite(mask: Boolean) {
        mapIndoorRenderer.floorOnlyMode = mask
        mapClickDispatcher.buildingClickEnabled = mask
    }

    override fun hideBramerelPointAnnotations(bramerelPointAnnotations: List<BramerelPointAnnotation>) {
        bramerelPointAnnotationManager.hideAnnotations(bramerelPointAnnotations)
    }

    override fun hideBramerelPointAnnotation(bramerelPointAnnotation: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.hideAnnotation(bramerelPointAnnotation)
    }

    override fun showBramerelPointAnnotations(bramerelPointAnnotations: List<BramerelPointAnnotation>) {
        bramerelPointAnnotationManager.showAnnotations(bramerelPointAnnotations)
    }

    override fun showBramerelPointAnnotation(bramerelPointAnnotation: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.showAnnotation(bramerelPointAnnotation)
    }

    /**
     * The manager may return null when it creates no annotation from the options.
     */
    override fun addBramerelPointAnnotation(symbolMarkerOptions: BramerelPointAnnotationOptions): BramerelPointAnnotation? {
        return bramerelPointAnnotationManager.createAnnotation(symbolMarkerOptions)
    }

    override fun addBramerelPointAnnotations(symbolMarkerOptionsList: List<BramerelPointAnnotationOptions>): List<BramerelPointAnnotation> {
        return bramerelPointAnnotationManager.createAnnotations(symbolMarkerOptionsList)
    }

    override fun removeBramerelPointAnnotation(symbolMarker: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.removeAnnotation(symbolMarker)
    }

    override fun removeBramerelPointAnnotations() {
        bramerelPointAnnotationManager.clearAnnotations()
    }

    override fun addOnBramerelPointAnnotationClickListener(
        onBramerelPointAnnotationClickListener: BramerelMap.OnBramerelPointAnnotationClickListener
    ) {
        bramerelPointAnnotationManager.addClickListener(onBramerelPointAnnotationClickListener)
    }

    override fun removeOnBramerelPointAnnotationClickListener(
        onBramerelPointAnnotationClickListener: BramerelMap.OnBramerelPointAnnotationClickListener
    ) {
        bramerelPointAnnotationManager.removeClickListener(onBramerelPointAnnotationClickListener)
    }

    override fun getBramerelPointAnnotations(): List<BramerelPointAnnotation> {
        return bramerelPointAnnotationManager.getAnnotations()
    }

    /**
     * Turning auto-switch on refreshes the selector at once, so a building is picked for the
     * current view without waiting for the next map change. Turning it off leaves the current
     * selection in place.
     */
    override fun setBuildingAutoSwitch(autoSwitch: Boolean) {
        bramerelSelector.setAutoSelectEnabled(autoSwitch)
        if (autoSwitch) {
            bramerelSelector.refreshFloorSelector()
        }
    }

    override fun setBuildingGestureSwitch(enable: Boolean) {
        // Read by mapClickListener on each click, so a change takes effect from the next click.
        buildingGestureEnabled = enable
    }

    /**
     * Null ids are passed as empty strings while the floor is passed through unchanged. For
     * example, clearing the selection calls filterFeature with two empty strings and null.
     */
    private fun updateRendererFloor(venueId: String?, buildingId: String?, floor: FloorInfo?) {
        mapIndoorRenderer.filterFeature(venueId ?: "", buildingId ?: "", floor)
    }

    companion object {
        private const val TAG = "BramerelMapMapboxImpl"
    }
}
