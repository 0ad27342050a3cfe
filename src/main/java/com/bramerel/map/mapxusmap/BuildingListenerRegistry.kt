/*
 * Keeps three independent listener lists, for building changes, floor changes and changes to the
 * central building collection. Each list has add and remove calls and a notify method that passes
 * its arguments to every registered listener of that kind. Callbacks run synchronously on
 * whichever thread calls notify.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import java.util.concurrent.CopyOnWriteArrayList

class BuildingListenerRegistry {

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners during a notify pass: the loop
     * walks a snapshot taken when it starts, so such changes apply from the next notify.
     */
    val buildingChangeListeners = CopyOnWriteArrayList<BramerelMap.OnBuildingChangeListener>()
    val floorChangeListeners = CopyOnWriteArrayList<BramerelMap.OnFloorChangedListener>()

    val centralBuildingListeners =
        CopyOnWriteArrayList<BramerelMap.OnCentralBuildingCollectionChangeListener>()

    /**
     * No duplicate check: adding the same listener twice makes each notify call it twice, and one
     * remove drops only one copy.
     */
    fun addBuildingChangeListener(onBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        buildingChangeListeners.add(onBuildingChangeListener)
    }

    fun removeBuildingChangeListener(onBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        buildingChangeListeners.remove(onBuildingChangeListener)
    }

    fun notifyBuildingChange(indoorBuilding: IndoorBuilding?) {
        buildingChangeListeners.forEach {
            // The safe call skips null entries, which a Java caller could put into the public
            // list.
            it?.onBuildingChange(indoorBuilding)
        }
    }

    fun addFloorChangedListener(onFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        floorChangeListeners.add(onFloorChangedListener)
    }

    fun removeFloorChangedListener(onFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        floorChangeListeners.remove(onFloorChangedListener)
    }

    fun notifyFloorChange(venue: Venue?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo?) {
        floorChangeListeners.forEach {
            it?.onFloorChange(venue, indoorBuilding, floorInfo)
        }
    }


    fun addCentralBuildingListener(onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        centralBuildingListeners.add(onCentralBuildingCollectionChangeListener)
    }

    fun removeCentralBuildingListener(onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        centralBuildingListeners.remove(onCentralBuildingCollectionChangeListener)
    }

    fun notifyCentralBuildingChange(indoorBuilding: List<IndoorBuilding>?) {
        centralBuildingListeners.forEach {
            it?.onCentralBuildingCollectionChange(indoorBuilding)
        }
    }

}
