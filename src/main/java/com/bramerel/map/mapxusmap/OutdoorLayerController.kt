package com.bramerel.map.mapxusmap

import android.graphics.RectF
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.model.BramerelMapState

/**
 * Keeps the state's buildings and venues those of the map's building and venue features in view,
 * read through MapFeatureParser after each style load and camera stop, and reports them to
 * [callback]: the zoom, a change of the buildings in view, and from the indoor zoom (15.6) on the
 * buildings in the middle of the view, from which one is selected.
 */
internal class OutdoorLayerController(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val bramerelMapState: BramerelMapState,
    private val callback: MapStateCallback
) {
    init {
        mapView.addOnWillStartLoadingMapListener { callback.onMapLoadStart() }
        mapView.addOnDidFinishLoadingStyleListener { refresh() }
        mapboxMap.addOnCameraIdleListener { refresh() }
    }

    private fun refresh() {
        if (mapboxMap.style == null) return
        val width = mapView.width.toFloat()
        val height = mapView.height.toFloat()
        val features = mapboxMap.queryRenderedFeatures(RectF(0f, 0f, width, height))
        val venues = MapFeatureParser.parseVenues(features).associateBy { it.id }
        with(bramerelMapState) { setVenueMap(venues) }
        val buildings = MapFeatureParser.parseBuildingsWithState(features, bramerelMapState)
        val changed = buildings.map { it.buildingId }.toSet() != bramerelMapState.buildingMap.keys
        with(bramerelMapState) { setBuildingMap(buildings.associateBy { it.buildingId }) }

        val zoom = mapboxMap.cameraPosition.zoom
        callback.onZoomChanged(zoom)
        if (zoom >= OsmTagKeys.buildingZoomThreshold) {
            val middle = RectF(width / 4, height / 4, width * 3 / 4, height * 3 / 4)
            val ids = MapFeatureParser.parseBuildingsFromFeatures(mapboxMap.queryRenderedFeatures(middle))
                .map { it.buildingId }
            callback.onBuildingsLoaded(buildings.filter { it.buildingId in ids })
        }
        if (changed) callback.onMapReset()
    }
}
