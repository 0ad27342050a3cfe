/*
 * Moves the map to whatever a BramerelMapOptions selects, with one target per call. A POI target
 * is asynchronous: navigateTo returns at once, and the floor and camera change later inside the
 * listener when the detail result arrives. Floor, building and venue targets go straight to the
 * optional indoor selector with animated zoom and the options' insets. They are skipped when the
 * selector is null.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMapZoomMode
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult

/**
 * Applies the selection given in [com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions].
 * When a POI id was supplied, fires a [PoiSearch] and drives indoor selection + camera off the
 * result; otherwise falls back to floor / building / venue ids in that order.
 */
internal class MapOptionsNavigator(
    private val mapboxMap: MapboxMap,
    private val indoorSelector: BramerelMapMapboxImpl?,
) {

    fun navigateTo(bramerelMapOptions: BramerelMapOptions) {
        val poiId = bramerelMapOptions.poiId
        // Branches are tried in order and only the first non-blank id is used; for example,
        // options with both a floorId and a venueId select only the floor. When every id is null
        // or blank, nothing happens.
        when {
            !poiId.isNullOrBlank() -> {
                // A new PoiSearch is made for each call, and its listener carries the requested
                // zoom level into the result handler.
                val poiSearch = PoiSearch.newInstance()
                poiSearch.setPoiSearchResultListener(PoiDetailListener(bramerelMapOptions.zoomLevel))
                poiSearch.searchPoiDetail(DetailSearchOption().id(poiId))
            }
            !bramerelMapOptions.floorId.isNullOrBlank() ->
                indoorSelector?.selectFloorById(bramerelMapOptions.floorId, BramerelMapZoomMode.ZoomAnimated, bramerelMapOptions.zoomInsets)
            !bramerelMapOptions.buildingId.isNullOrBlank() ->
                indoorSelector?.selectBuildingById(bramerelMapOptions.buildingId, BramerelMapZoomMode.ZoomAnimated, bramerelMapOptions.zoomInsets)
            !bramerelMapOptions.venueId.isNullOrBlank() ->
                indoorSelector?.selectVenueById(bramerelMapOptions.venueId, BramerelMapZoomMode.ZoomAnimated, bramerelMapOptions.zoomInsets)
        }
    }

    private inner class PoiDetailListener(private val zoomLevel: Double?) :
        PoiSearch.PoiSearchResultListenerAdapter() {
        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
            // A result without poiInfo is ignored entirely.
            poiDetailResult.poiInfo?.let { poiInfo ->
                poiInfo.floorId?.let { indoorSelector?.selectFloorById(it, BramerelMapZoomMode.ZoomDisable, null) }
                val position = LatLng(
                    poiInfo.location.lat,
                    poiInfo.location.lon
                )
                // A null zoomLevel keeps the current zoom: with the camera at 17.5 and no
                // zoomLevel, the camera moves to the POI and stays at 17.5.
                val zoom = zoomLevel ?: mapboxMap.cameraPosition.zoom
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
            }
        }
    }
}
