/*
 * Turns taps and long presses on a Mapbox map into indoor-aware click events for a
 * MapInteractionListener. The constructor registers both gesture listeners. Each gesture launches
 * a main-thread coroutine that first checks a square hit box for rendered symbols, then for
 * place-layer POIs, then checks the floor, floor-label and building layers at the touch point.
 * Floor and building hits are resolved to building and venue objects through the maps in
 * BramerelMapState, and each event is handed to the listener through another launch on the same
 * scope. destroy() unregisters the listeners and cancels pending work.
 */
package com.bramerel.map.mapxusmap

import android.graphics.PointF
import android.graphics.RectF
import com.mapbox.geojson.Feature
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.internal.closeQuietly
import java.util.concurrent.Executors

class MapClickDispatcher(
        private val mMapboxMap: MapboxMap,
        private val bramerelMapState: BramerelMapState,
        private val indoorGestureDetectorListener: MapInteractionListener,
        var buildingClickEnabled: Boolean
) {
    private val executorDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Main keeps map queries and listener callbacks on the UI thread. SupervisorJob stops one
     * failing launch from cancelling the others.
     */
    private val scope =
        CoroutineScope(
            Dispatchers.Main + SupervisorJob() + CoroutineName(
                TAG))

    companion object {
        val TAG: String = MapClickDispatcher::class.java.simpleName
        // Half the side of the hit box, in screen pixels: a tap at (100, 200) queries the rect
        // from 80 to 120 in x and from 180 to 220 in y.
        const val TOUCH_RADIUS = 20
    }

    private val mapClickListener = MapboxMap.OnMapClickListener { handleMapClick(it) }
    private val mapLongClickListener = MapboxMap.OnMapLongClickListener { handleMapLongClick(it) }

    init {
        mMapboxMap.addOnMapClickListener(mapClickListener)
        mMapboxMap.addOnMapLongClickListener(mapLongClickListener)
    }

    /**
     * Returns false at once so the click is not consumed; the lookup runs later in the launched
     * coroutine. A rendered symbol under the touch suppresses any event from this tap.
     */
    private fun handleMapClick(point: LatLng): Boolean {
        scope.launch {
            val screenPoint = mMapboxMap.projection.toScreenLocation(point)
            val rect = RectF(
                    screenPoint.x - TOUCH_RADIUS,
                    screenPoint.y - TOUCH_RADIUS,
                    screenPoint.x + TOUCH_RADIUS,
                    screenPoint.y + TOUCH_RADIUS
            )

            val symbolClicked = MapFeatureParser.hasRenderedSymbolsIn(rect, mMapboxMap)
            var poiClicked = false

            // Check for poi features only if zoom is at least 15.6
            if (mMapboxMap.cameraPosition.zoom >= OsmTagKeys.buildingZoomThreshold && !symbolClicked) {
                poiClicked = queryPoi(rect, point)
            }
            // Also reached below the zoom threshold, where POIs are never queried.
            if (!symbolClicked && !poiClicked) {
                recognizeMapClick(screenPoint, false)
            }
        }
        return false
    }

    /**
     * Unlike a tap, a long press never looks up POIs; only a rendered symbol suppresses it.
     */
    private fun handleMapLongClick(point: LatLng): Boolean {
        scope.launch {
            val screenPoint = mMapboxMap.projection.toScreenLocation(point)
            val rect = RectF(
                screenPoint.x - TOUCH_RADIUS,
                screenPoint.y - TOUCH_RADIUS,
                screenPoint.x + TOUCH_RADIUS,
                screenPoint.y + TOUCH_RADIUS
            )
            val symbolClicked = MapFeatureParser.hasRenderedSymbolsIn(rect, mMapboxMap)
            if (!symbolClicked) {
                recognizeMapClick(screenPoint, true)
            }
        }
        return false
    }

    // When a single-ring Polygon is present, drops Polygons and MultiPolygons that have more than one ring
    fun filterFeatures(features: List<Feature>): List<Feature> {
        // Example: [single-ring Polygon A, Polygon B with a hole, Point C] gives [A, C]. A
        // MultiPolygon is kept only if none of its polygons has an inner ring. Without any
        // single-ring Polygon the list is returned unchanged, even when every polygon has holes;
        // an empty list stays empty.
        val containsSingleRingPolygon = features.any { feature ->
            feature.geometry() is Polygon && (feature.geometry() as Polygon).coordinates().size == 1
        }

        // If no single-ring Polygon found, return original features list
        if (!containsSingleRingPolygon) {
            return features
        }

        // Filter out Polygon and MultiPolygon features with more than one ring
        return features.filter { feature ->
            when (feature.geometry()) {
                is Polygon -> {
                    val polygon = feature.geometry() as Polygon
                    polygon.coordinates().size <= 1
                }
                is MultiPolygon -> {
                    val multiPolygon = feature.geometry() as MultiPolygon
                    multiPolygon.coordinates().none { polygon ->
                        polygon.size > 1
                    }
                }
                else -> true
            }
        }
    }

    /**
     * Returns false without querying when no indoor building is set. Features carrying a
     * "building" property are excluded, and only the first match is reported. The notification is
     * delivered asynchronously, so true means a POI was found, not that the listener has run.
     */
    fun queryPoi(rect: RectF, lng: LatLng): Boolean {
        if(bramerelMapState.indoorBuilding == null) return false
        val filter = (Expression.not(Expression.has("building")))
        val ids = LayerUtils.getPlaceLayerIds(mMapboxMap)
        val features = mMapboxMap.queryRenderedFeatures(rect, filter, *ids)
        if(features.isNotEmpty()) {
            val feature = features.first()
            notifyIndoorPoiClick(MapFeatureParser.createPoi(feature, lng, bramerelMapState))
            return true
        }
        return false
    }

    /**
     * Queries the exact touch point rather than the hit box. Filtering runs only when a layer
     * returns more than one feature.
     */
    fun recognizeMapClick(point: PointF, isLongClick: Boolean) {
        val lng = mMapboxMap.projection.fromScreenLocation(point)
        var floorFeatures =
                mMapboxMap.queryRenderedFeatures(point, "bramerel-level-fill")
        var floorLabelFeatures = mMapboxMap.queryRenderedFeatures(point, "bramerel-level-fill-front")
        var buildingFeatures = mMapboxMap.queryRenderedFeatures(point, "bramerel-building-line")
        if (floorFeatures.size > 1) {
            floorFeatures = filterFeatures(floorFeatures)
        }
        if(floorLabelFeatures.size > 1) {
            floorLabelFeatures = filterFeatures(floorLabelFeatures)
        }
        if(buildingFeatures.size > 1) {
            buildingFeatures = filterFeatures(buildingFeatures)
        }
        // Priority: a floor label beats a floor fill, any floor beats a building outline, and the
        // outline counts only while buildingClickEnabled is true; otherwise a plain click with no
        // indoor context is sent.
        if (floorFeatures.isNotEmpty() || floorLabelFeatures.isNotEmpty()) {
            val feature = if (floorLabelFeatures.isNotEmpty()) floorLabelFeatures[0] else floorFeatures[0]
            val floorId: String = MapFeatureParser.getPropertyOrEmpty(feature, "id")
            val floorName: String = MapFeatureParser.getPropertyOrEmpty(feature, "name")
            val ordinalString: String = MapFeatureParser.getPropertyOrEmpty(feature, "ordinal")
            // Floor features name their building through "ref:building", while building features
            // use "id". An id missing from buildingMap yields a null building and a null venue.
            val buildingId = MapFeatureParser.getPropertyOrEmpty(feature, "ref:building")
            val building = bramerelMapState.buildingMap[buildingId]
            val venue = building?.let { bramerelMapState.venueMap[it.venueId] }
            // A missing or non-numeric ordinal gives a null floor info.
            dispatchClick(
                isLongClick,
                lng,
                ordinalString.toIntOrNull()?.let { FloorInfo(floorId, floorName, it) },
                building,
                venue)
        } else if(buildingFeatures.isNotEmpty() && buildingClickEnabled) {
            val feature = buildingFeatures[0]
            val buildingId: String = MapFeatureParser.getPropertyOrEmpty(feature, "id")
            val building = bramerelMapState.buildingMap[buildingId]
            val venue = building?.let { bramerelMapState.venueMap[it.venueId] }
            dispatchClick(
                isLongClick, lng, null, building, venue)
        } else {
           dispatchClick(isLongClick, lng, null, null, null)
        }
    }

    /**
     * Converts the Mapbox LatLng to the library's own LatLng type and routes it by gesture type;
     * any of the context arguments may be null.
     */
    fun dispatchClick(
        isLongClick: Boolean,
        lng: LatLng,
        floorInfo: FloorInfo?,
        building: IndoorBuilding?,
        venue: Venue?,
    ) {
        if (isLongClick) {
            notifyMapLongClick(
                LatLngConverter.toBramerelLatLng(lng), floorInfo, building, venue)
        } else {
            notifyMapClick(
                LatLngConverter.toBramerelLatLng(lng), floorInfo, building, venue)
        }
    }

    /**
     * Callbacks run on a later main-thread turn, not inside the caller. After destroy() the scope
     * is cancelled, so a launch does not run its block.
     */
    fun notifyIndoorPoiClick(poi: Poi) {
        scope.launch {
            indoorGestureDetectorListener.onIndoorPoiClick(poi)
        }
    }

    fun notifyMapClick(latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?) {
        scope.launch {
            indoorGestureDetectorListener.onMapClick(latLng, floorInfo, building, venue)
        }
    }
    fun notifyMapLongClick(latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng,floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?) {
        scope.launch {
            indoorGestureDetectorListener.onMapLongClick(latLng, floorInfo, building, venue)
        }
    }

    /**
     * Removing the listeners first stops new gestures from launching work. Cancelling the scope
     * drops lookups and callbacks still pending, so the instance cannot be reused afterwards.
     */
    fun destroy() {
        mMapboxMap.removeOnMapClickListener(mapClickListener)
        mMapboxMap.removeOnMapLongClickListener(mapLongClickListener)
        executorDispatcher.closeQuietly()
        scope.cancel()
    }

}
