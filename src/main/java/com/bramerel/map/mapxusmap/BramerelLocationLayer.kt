/*
 * Shows the user's indoor position on a Mapbox map through its LocationComponent, fed by an
 * IndoorLocationProvider wrapped in an IndoorLocationEngineAdapter. Provider callbacks store the
 * latest location and push it into the component. They also drive camera moves that select the
 * location's floor while the camera follows the user. When following is off, the location layers
 * are dimmed or restored depending on whether the location matches the map state's building and
 * floor. Camera tracking changes become follow modes 0, 2 and 8, which go to registered listeners.
 * Activation waits for the map style, so the component may not be ready right after construction.
 */
package com.bramerel.map.mapxusmap

import android.Manifest
import androidx.annotation.RequiresPermission
import com.bramerel.map.mapxusmap.api.map.BramerelMapZoomMode
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.CompassListener
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.positioning.ErrorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Construction needs a location permission because init activates the location component right
 * away.
 */
internal class BramerelLocationLayer @RequiresPermission(
    anyOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION]
) constructor(
    val bramerelMap: IBramerelMap,
    private val bramerelMapState: BramerelMapState,
    private var indoorLocationProvider: IndoorLocationProvider,
    val mapView: MapView,
    val mapboxMap: MapboxMap
) {
    private val locationComponent = mapboxMap.locationComponent
    /**
     * A cache of the style layers whose id starts with LAYER_PREFIX; refreshLayers fills it lazily
     * and clearLayers empties it after each activation. Copy-on-write lists let callbacks iterate
     * while other calls modify them.
     */
    private val mapLayers = CopyOnWriteArrayList<Layer>()
    private val followModeListeners = CopyOnWriteArrayList<BramerelMap.OnFollowUserModeChangedListener>()
    // Follow user mode: 0 = none, 2 = follow user, 8 = follow user with heading
    private var followUserMode = 2
    /**
     * Only set at declaration, so only the first location that arrives while the component is
     * enabled can trigger the initial zoom.
     */
    private var pendingInitialZoom = true
    /**
     * Null until the first enabled update; setFollowUserMode then tests the point (0, 0) for
     * visibility.
     */
    private var lastLocation: IndoorLocation? = null
    /**
     * Computed in setFollowUserMode; when false, re-entering tracking zooms to DEFAULT_ZOOM
     * instead of keeping the current zoom.
     */
    private var locationVisible = false
    private lateinit var indoorLocationEngine: IndoorLocationEngineAdapter
    /**
     * Last heading and accuracy from the provider, replayed when switching to mode 8.
     */
    private var compassReading: Pair<Float, Int> = Pair(0f, 0)
    private val indoorListener by lazy {
        object : IndoorLocationProviderListener {
            override fun onProviderStarted() {}
            override fun onProviderStopped() {}
            override fun onProviderError(errorInfo: ErrorInfo) {}

            override fun onIndoorLocationChange(location: IndoorLocation?) {
                // Updates that arrive while the component is disabled are dropped and do not
                // overwrite lastLocation.
                if(!locationComponent.isLocationComponentEnabled) return
                lastLocation = location
                locationComponent.forceLocationUpdate(lastLocation)
                // A location without floorInfo still moves the puck but triggers no camera move or
                // floor change.
                location?.floorInfo?.let { handleCameraMovement(it.id) }
                if (pendingInitialZoom) {
                    // For example, a camera at zoom 14 or 16.5 is moved to 15.8, while one at 17.5
                    // keeps its zoom.
                    if (mapboxMap.cameraPosition.zoom < 17.0) {
                        locationComponent.zoomWhileTracking(DEFAULT_ZOOM)
                    }
                    pendingInitialZoom = false
                }
            }

            override fun onCompassChanged(heading: Float, accuracy: Int) {
                compassReading = Pair(heading, accuracy)
            }
        }
    }

    /**
     * On the first heading after each activation, installs the indoor engine as the component's
     * compass engine; compassEngineApplied is reset in setIndoorLocationProvider.
     */
    private val compassListener = object : CompassListener {
        override fun onCompassChanged(heading: Float) {
            if (!compassEngineApplied) {
                locationComponent.compassEngine = indoorLocationEngine
                compassEngineApplied = true
            }
        }

        override fun onCompassAccuracyChange(status: Int) {}
    }

    private val cameraTrackingListener = object : OnCameraTrackingChangedListener {
        override fun onCameraTrackingDismissed() {}

        override fun onCameraTrackingChanged(currentMode: Int) {
            // Re-sends the last location and re-runs the camera move; the zoom is forced to
            // DEFAULT_ZOOM only when the location was off screen at the last setFollowUserMode
            // call.
            val adapt = {
                locationComponent.forceLocationUpdate(lastLocation)
                handleCameraMovement(
                    lastLocation?.floorInfo?.id,
                    if (locationVisible) null else DEFAULT_ZOOM
                )
            }
            // The mode is notified before adapt runs, so handleCameraMovement sees a non-zero
            // followUserMode and takes the tracking branch.
            when (currentMode) {
                CameraMode.TRACKING -> {notifyFollowUserModeChanged(2); adapt()}
                CameraMode.TRACKING_COMPASS -> {notifyFollowUserModeChanged(8); adapt()}
                CameraMode.NONE, CameraMode.NONE_COMPASS -> {notifyFollowUserModeChanged(0)}
                else -> {notifyFollowUserModeChanged(0)}
            }
        }
    }

    private var compassEngineApplied = false

    /**
     * Sends the constructor's provider through the same setup, which initializes
     * indoorLocationEngine before start or stop can use it.
     */
    init {
        setIndoorLocationProvider(indoorLocationProvider)
    }

    private fun notifyFollowUserModeChanged(newMode: Int) {
        // Repeating the current mode is a no-op, so listeners hear only real changes.
        if (followUserMode != newMode) {
            followUserMode = newMode
            followModeListeners.forEach {
                it?.OnFollowUserModeChanged(followUserMode)
            }
        }
    }

    /**
     * Handle camera movement based on the specified parameters.
     * @param floorId The ID of the floor to be selected.
     * @param cameraZoom The zoom level of the camera. If null, the current camera zoom is kept.
     */
    private fun handleCameraMovement(floorId: String?, cameraZoom: Double? = null) {
        if(!locationComponent.isLocationComponentEnabled) return
        // While following, a zero-duration zoomWhileTracking runs. The floor is selected in both
        // onCancel and onFinish, so the floor changes even if the zoom is interrupted.
        if (followUserMode != 0) {
            val callback = {
                if (!floorId.isNullOrBlank()) {
                    bramerelMap.selectFloorById(floorId, BramerelMapZoomMode.ZoomDisable, null)
                }
                Unit
            }
            locationComponent.zoomWhileTracking(
                cameraZoom ?: mapboxMap.cameraPosition.zoom,
                0,
                object : MapboxMap.CancelableCallback {
                    override fun onCancel() = callback()

                    override fun onFinish() = callback()
                }
            )
        } else {
            // When not following, the camera is left alone and only the layer opacity is
            // refreshed.
            refreshLayers()
        }
    }

    private fun updateLayerOpacity(
        fillOpacityFactor: Float,
        textOpacityFactor: Float
    ) {
        mapLayers.forEach {
            // Circle layers take the fill factor; every other cached layer takes the icon opacity
            // factor.
            if (it is CircleLayer) {
                it.setProperties(circleOpacity(fillOpacityFactor))
            } else {
                it.setProperties(iconOpacity(textOpacityFactor))
            }
        }
    }



    /**
     * Starts listening for location information provided by the configured
     * [IndoorLocationProvider].
     */
    internal fun start() {
        locationComponent.onStart()
        indoorLocationEngine.start()
    }

    /**
     * Stops listening for location information provided by the configured
     * [IndoorLocationProvider].
     */
    internal fun stop() {
        locationComponent.onStop()
        indoorLocationEngine.stop()
    }

    /**
     * Adds a listener that will be called when the follow user mode changes.
     *
     * @param listener The listener to be added.
     */
    fun addFollowUserModeListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        // Adding a listener that is already registered is ignored.
        if (!followModeListeners.contains(listener)) {
            followModeListeners.add(listener)
        }
    }

    /**
     * Removes a previously added listener from the list of follow user mode listeners.
     *
     * @param listener The listener to be removed.
     */
    fun removeFollowUserModeListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        followModeListeners.remove(listener)
    }


    /**
     * Set the followUserMode for the Bramerel map.
     *
     * @param mode The desired follow user mode.
     */
    fun setFollowUserMode(mode: Int) {
        // Visibility is captured before the mode changes, for use by cameraTrackingListener.
        locationVisible = mapboxMap.projection.visibleRegion.latLngBounds.contains(LatLng(lastLocation?.latitude?: .0, lastLocation?.longitude?: .0))
        try {
            // followUserMode is not written here; it changes only when cameraTrackingListener
            // reports the new camera mode. Values other than 0, 2 and 8 are ignored.
            when (mode) {
                0 -> {
                    locationComponent.cameraMode = CameraMode.NONE
                }

                2 -> {
                    locationComponent.cameraMode = CameraMode.TRACKING
                }

                8 -> {
                    locationComponent.cameraMode = CameraMode.TRACKING_COMPASS
                    // Replays the last known heading so the compass camera has a bearing without
                    // waiting for a new reading.
                    indoorLocationProvider.forceDispatchCompassChange(compassReading.first, compassReading.second)
                }
                else -> {}
            }
        } catch (e: Exception) {
            // The camera mode could not be applied; the mode stays unchanged.
        }
    }

    /**
     * Returns the mode last reported through the tracking listener, which may differ from the last
     * requested mode.
     */
    fun getFollowUserMode(): Int = followUserMode


    /**
     * Sets whether to enable or disable the display of the location layer on the Bramerel map.
     *
     * @param enabled If true, the location layer will be displayed; if false, it will be hidden.
     */
    @RequiresPermission(anyOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    fun setLocationLayerEnabled(enabled: Boolean) {
        try {
            locationComponent.isLocationComponentEnabled = enabled
        } catch (e: Exception) {
            // The location component is not ready; the request is ignored.
        }
    }


    /**
     * An empty cache makes the next refreshLayers collect the layers again from the current style.
     */
    fun clearLayers(){
        mapLayers.clear()
    }


    /**
     * Set the IndoorLocationProvider for the Bramerel map.
     *
     * @param indoorLocationProvider The IndoorLocationProvider to set.
     */
    @RequiresPermission(anyOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    internal fun setIndoorLocationProvider(indoorLocationProvider: IndoorLocationProvider) {
        // Detaches and stops the previous engine. This is skipped on the first call from init,
        // when no engine exists yet.
        if (::indoorLocationEngine.isInitialized) {
            indoorLocationEngine.removeCompassListener(compassListener)
            indoorLocationEngine.stop()
        }
        this.indoorLocationProvider.removeListener(this.indoorListener)
        this.indoorLocationProvider = indoorLocationProvider
        // Each provider gets a fresh adapter, which is stopped and then started.
        indoorLocationEngine = IndoorLocationEngineAdapter(indoorLocationProvider)
        indoorLocationEngine.stop()
        indoorLocationEngine.start()
        indoorLocationProvider.addListener(this.indoorListener)
        // Activation runs once the style is loaded, so everything below happens later than this
        // call returns.
        mapboxMap.getStyle {
            val locationComponentActivationOptions = LocationComponentActivationOptions
                .builder(mapView.context, it)
                .locationEngineRequest(LocationEngineRequest.Builder(1000).setFastestInterval(200).setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build())
                .useDefaultLocationEngine(false)
                .locationEngine(LocationEngineProxy2(indoorLocationEngine))
                .locationComponentOptions(
                    LocationComponentOptions
                        .builder(mapView.context)
                        .compassAnimationEnabled(true)
                        .enableStaleState(true)
                        .accuracyAnimationEnabled(true)
                        .build()
                )
                .build()

            locationComponent.activateLocationComponent(locationComponentActivationOptions)
            locationComponent.locationEngine = LocationEngineProxy2(indoorLocationEngine)
            // Resetting the flag makes compassListener install the new engine as compass engine on
            // its next heading.
            compassEngineApplied = false
            indoorLocationEngine.removeCompassListener(compassListener)
            indoorLocationEngine.addCompassListener(compassListener)
            locationComponent.renderMode = RenderMode.COMPASS
            try {
                locationComponent.cameraMode = CameraMode.TRACKING
                locationComponent.isLocationComponentEnabled = true
            } catch (e: Exception) {
                // The location component could not be enabled yet.
            }
            locationComponent.removeOnCameraTrackingChangedListener(cameraTrackingListener)
            locationComponent.addOnCameraTrackingChangedListener(cameraTrackingListener)
            clearLayers()
        }
    }

    /**
     * Follows a change of the shown floor; the provider keeps running.
     */
    internal fun restart() = refreshLayers()

    private fun refreshLayers() {
        if(!locationComponent.isLocationComponentEnabled) return
        val currentLocation = indoorLocationEngine.currentLocation
        currentLocation?.let {
            if (mapLayers.isEmpty()) {
                // On the first call the cache is filled from the style, then the method calls
                // itself so the filled cache reaches the opacity branch.
                mapboxMap.getStyle {
                    val allLayers = it.layers
                    allLayers.forEach { layer ->
                        if (layer.id.startsWith(LAYER_PREFIX)) mapLayers.add(layer)
                    }
                    refreshLayers()
                }

            } else {
                if (currentLocation.building == null) {
                    updateLayerOpacity(0.15f, 1f)
                } else {
                    // For example, a location in building B1 on floor F2 with the map showing
                    // B1/F2 gets 0.15 fill and full icons. Another floor or building gets 0.05 and
                    // 0.3. A location with no building also gets 0.15 and 1.
                    if (currentLocation.building == bramerelMapState.buildingId && currentLocation.floorInfo?.id == bramerelMapState.floorInfo?.id) {
                        updateLayerOpacity(0.15f, 1f)
                    } else {
                        updateLayerOpacity(0.05f, 0.3f)
                    }
                }
            }
        }
    }

    val isLocationLayerEnabled: Boolean
        get() {
            // Reports false instead of throwing when the component has not been activated.
            var enabled = false
            try{
                enabled = locationComponent.isLocationComponentEnabled
            }catch (e: RuntimeException){
                // The location component is not activated; report it as disabled.
            }
            return enabled
        }

    companion object {
        const val TAG = "LocationLayerPlugin"
        private const val LAYER_PREFIX = "mapbox-location"
        /**
         * Used for the initial zoom and when tracking resumes with the location off screen.
         */
        private const val DEFAULT_ZOOM = 15.8
    }
}
