/*
 * Keeps three separate listener lists, for indoor POI clicks, map clicks and long clicks, and
 * hands each event to every listener of that kind in the order they were added. The lists are
 * copy-on-write, so a notification loop walks a snapshot, and adding or removing listeners during
 * it does not disturb the loop. Adding the same listener twice makes it fire twice per event, and
 * each remove drops only one occurrence.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

import java.util.concurrent.CopyOnWriteArrayList

class MapListenerRegistry {
    private val poiClickListeners = CopyOnWriteArrayList<BramerelMap.OnIndoorPoiClickListener>()
    private val mapClickListeners = CopyOnWriteArrayList<BramerelMap.OnMapClickedListener>()
    private val mapLongClickListeners = CopyOnWriteArrayList<BramerelMap.OnMapLongClickedListener>()


    fun addOnIndoorPoiClickListener(onIndoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        poiClickListeners.add(onIndoorPoiClickListener)
    }

    fun removeOnIndoorPoiClickListener(onIndoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        poiClickListeners.remove(onIndoorPoiClickListener)
    }

    fun notifyIndoorPoiClick(poi: Poi?) {
        poiClickListeners.forEach {
            it?.onIndoorPoiClick(poi)
        }
    }

    fun notifyMapClick(
        point: LatLng?,
        floor: FloorInfo?,
        indoorBuilding: IndoorBuilding?,
        venue: Venue?
    ) {
        mapClickListeners.forEach {
            // The point is forced non-null, so a null point throws at the first listener and the
            // remaining listeners are skipped; with no listeners nothing is checked.
            it?.onMapClick(point!!, floor, indoorBuilding, venue)
        }
    }

    fun addOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapClickListeners.add(onMapClickedListener)
    }

    fun removeOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapClickListeners.remove(onMapClickedListener)
    }

    fun addOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapLongClickListeners.add(onMapLongClickedListener)
    }

    fun removeOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapLongClickListeners.remove(onMapLongClickedListener)
    }

    fun notifyMapLongClick(
        point: LatLng?,
        floor: FloorInfo?,
        indoorBuilding: IndoorBuilding?,
        venue: Venue?
    ) {
        mapLongClickListeners.forEach {
            // Same rule as map clicks: a null point ends the notification with an exception.
            it?.onMapLongClick(point!!, floor, indoorBuilding, venue)
        }
    }


}
