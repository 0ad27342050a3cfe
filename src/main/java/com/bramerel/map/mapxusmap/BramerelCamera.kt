/*
 * Fits the map camera to a venue, building or floor by fetching its bounds through asynchronous
 * venue or building searches, then moving or animating the camera onto the returned box. When
 * zooming is enabled, selectVenue, selectFloorById and zoomToBuilding each start a search whose
 * listener ends in moveCameraToBbox. A venue result may first chain into a second, building
 * search. The caller's zoomMode travels unchanged through the listeners and decides at the end
 * whether the camera jumps, animates or stays. getCurrentCameraPosition reads the other way,
 * combining the live camera with ids from the shared map state.
 */
package com.bramerel.map.mapxusmap

import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.BramerelMapZoomMode
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition
import com.bramerel.map.mapxusmap.api.services.BuildingSearch
import com.bramerel.map.mapxusmap.api.services.VenueSearch
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueResult
import com.bramerel.map.mapxusmap.model.BramerelMapState

internal class BramerelCamera(
    private val mapboxMap: MapboxMap,
    private val bramerelMapState: BramerelMapState,
    private val mapView: MapView,
) {

    companion object {
        private const val TAG = "BramerelCamera"

        /**
         * Only the first venue of the result is used. With a default building it chains into a
         * building-detail search through zoomToBuilding; otherwise it fits the venue's own bbox. A
         * null or empty venue list leaves the camera untouched.
         */
        private fun onVenueSearched(
            bramerelCamera: BramerelCamera,
            zoomMode: Int,
            insets: Insets,
            venueResult: VenueResult
        ) {
            val venueInfo = venueResult.venueInfoList?.firstOrNull()
            if (venueResult.venueInfoList != null && venueInfo != null) {
                if (venueInfo.defaultBuilding != null) {
                    bramerelCamera.zoomToBuilding(venueInfo.defaultBuilding!!, zoomMode, insets)
                } else {
                    bramerelCamera.moveCameraToBbox(venueInfo.bbox, zoomMode, insets)
                }
            }
        }
    }

    /**
     * Builds the SDK camera position from the current camera. A null target stays null, floorId is
     * null when no floor is set, and a missing building id becomes an empty string.
     */
    fun getCurrentCameraPosition(): CameraPosition {
        with(mapboxMap.cameraPosition) {
            return CameraPosition.Builder().bearing(bearing)
                .target(target?.let {
                    LatLngConverter.toBramerelLatLng(
                        it
                    )
                })
                .tilt(tilt)
                .zoom(zoom)
                .floorId(bramerelMapState.floorInfo?.id)
                .buildingId(bramerelMapState.buildingId ?: "").build()
        }
    }

    /**
     * @param zoomMode NONE(0) ANIMATE WITH INSETS(1) MOVE WITH INSETS(2)
     */
    fun selectVenue(venueId: String, zoomMode: Int, insets: Insets?) {
        // Blank ids are ignored, and null insets mean no padding.
        if (venueId.isBlank()) return
        val finalInsets = insets ?: Insets.NONE
        if (zoomMode == BramerelMapZoomMode.ZoomDisable) {
            bramerelMapState.venueMap[venueId]?.let {
                // Prefers the venue's default display building, else its first building id;
                // first() throws when the venue has no buildings.
                val buildingId = it.defaultDisplayBuildingId ?: it.venueBuildingIds.first()
                zoomToBuilding(buildingId, zoomMode, finalInsets)
            }
        } else {
            // Each call makes a fresh search. The result arrives later through the listener and
            // goes to onVenueSearched with the insets captured here.
            val venueSearch = VenueSearch.newInstance()
            venueSearch.setVenueSearchResultListener {
                onVenueSearched(this, zoomMode, finalInsets, it)
            }
            val detailOption = DetailSearchOption().id(venueId)
            venueSearch.searchVenueDetail(detailOption)
        }
    }


    /**
     * @param zoomMode NONE(0) ANIMATE WITH INSETS(1) MOVE WITH INSETS(2)
     */
    fun selectFloorById(floorId: String, zoomMode: Int, insets: Insets?) {
        if (floorId.isBlank()) return
        if (zoomMode == BramerelMapZoomMode.ZoomDisable) {
            return
        } else {
            val buildingSearch = BuildingSearchImpl()
            // The listener accepts a null result, and a result without indoor building info leaves
            // the camera unchanged.
            val listener = object : BuildingSearch.BuildingSearchResultListenerAdapter() {
                override fun onGetBuildingDetailResult(buildingDetailResult: BuildingDetailResult?) {
                    buildingDetailResult?.indoorBuildingInfo?.let {
                        moveCameraToBbox(it.bbox, zoomMode, insets ?: Insets.NONE)
                    }
                }
            }
            buildingSearch.setBuildingSearchResultListener(listener)
            buildingSearch.searchBuildingByFloorId(floorId)
        }
    }

    /**
     * Inner so its callback can reach this camera's moveCameraToBbox. Null insets are passed
     * through and become no padding there.
     */
    internal  inner class BuildingDetailListener(
        private val zoomMode: Int,
        private val insets: Insets?
    ) : BuildingSearch.BuildingSearchResultListenerAdapter() {

        override fun onGetBuildingDetailResult(buildingDetailResult: BuildingDetailResult) {
            buildingDetailResult.indoorBuildingInfo?.let { indoorBuildingInfo ->
                moveCameraToBbox(indoorBuildingInfo.bbox, zoomMode, insets)
            }
        }
    }

    fun moveCameraToBbox(bbox: Bbox, zoomMode: Int, insets: Insets?) {
        if (mapView.isDestroyed) return
        val finalInsets = insets ?: Insets.NONE
        // LatLngBounds.from takes north, east, south, west, so the max latitude and longitude go
        // first. The insets become pixel padding in left, top, right, bottom order.
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
            LatLngBounds.from(
                bbox.maxLat, bbox.maxLon,
                bbox.minLat, bbox.minLon
            ),
            finalInsets.left, finalInsets.top,
            finalInsets.right, finalInsets.bottom
        )
        if (!mapView.isDestroyed) {
            // ZoomDirect jumps and ZoomAnimated flies over 1800 ms. Any other mode, ZoomDisable
            // included, matches no branch and leaves the camera where it is.
            when (zoomMode) {
                BramerelMapZoomMode.ZoomDirect -> mapboxMap.moveCamera(cameraUpdate)
                BramerelMapZoomMode.ZoomAnimated -> mapboxMap.animateCamera(cameraUpdate, 1800)
            }
        }
    }


    /**
     * @param zoomMode NONE(0) ANIMATE WITH INSETS(1) MOVE WITH INSETS(2)
     */
    private fun zoomToBuilding(buildingId: String, zoomMode: Int, insets: Insets?) {
        // Blank ids are ignored and disabled zooming skips the search; otherwise the building
        // detail result is handled by BuildingDetailListener.
        if (buildingId.isBlank()) return
        if (zoomMode == BramerelMapZoomMode.ZoomDisable) {
            return
        } else {
            val buildingSearch = BuildingSearchImpl()
            buildingSearch.setBuildingSearchResultListener(BuildingDetailListener(zoomMode, insets))
            buildingSearch.searchBuildingDetail(DetailSearchOption().id(buildingId))
        }
    }

}
