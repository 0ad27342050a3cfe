/*
 * Holds the indoor map's selection and on-screen state: the selected venue, building and floor,
 * the buildings, venues and shared floors currently visible, and the floor-switching scope.
 * Mutators are extension functions on scope receivers, so only code that holds a
 * SelectedStateUpdateScope, ScreenStateUpdateScope or IBramerelMap can call them. Selection and
 * building updates first set a plain property and then push the same value into a StateFlow, so
 * both views stay in step. A per-venue floor ordinal is kept as a string and is overwritten for
 * all venues when the scope switches to VENUE.
 */
package com.bramerel.map.mapxusmap.impl.state

import com.bramerel.map.mapxusmap.ScreenStateUpdateScope
import com.bramerel.map.mapxusmap.SelectedStateUpdateScope
import com.bramerel.map.mapxusmap.api.map.SwitchFloorScope
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.floor.Floor
import com.bramerel.map.mapxusmap.api.services.model.floor.SharedFloor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BramerelMapState(initialSwitchFloorScope: SwitchFloorScope) {
    var stateKey = ""
    var selectedVenueId: String? = null
        private set
    var selectedBuilding: IndoorBuilding? = null
        private set
    var selectedFloor: Floor? = null
        private set

    val selectedBuildingId: String?
        get() = selectedBuilding?.buildingId

    var buildingsInScreen = emptyMap<String, IndoorBuilding>()
        private set
    var buildingsInScreenCenter = emptyMap<String, IndoorBuilding>()
        private set
    var venuesInScreen = emptyMap<String, Venue>()
        private set
    var sharedFloorsInScreen = emptyMap<String, SharedFloor>()
        private set
    var floorOverlapMap = emptyMap<String, List<String>>()
        private set

    /**
     * Keys are venue ids and values are floor ordinals as strings. updateSelectedState fills it
     * one venue at a time, and changeSwitchFloorScope can overwrite every entry.
     */
    val selectedFloorOrdinals = mutableMapOf<String, String?>()
    private var floorVisibility = emptyMap<String, Boolean>()
    /**
     * first is the active scope. second is the ordinal of the last selected floor, or null until a
     * floor is selected or after a selection with a null floor.
     */
    var switchFloorScopeState: Pair<SwitchFloorScope, Int?> = Pair(initialSwitchFloorScope, null)
        private set

    // State管理
    private val mutableSelectedState = MutableStateFlow<Triple<String?, IndoorBuilding?, Floor?>>(Triple(null, null, null))
    val selectedStateFlow = mutableSelectedState.asStateFlow()

    // 屏幕内建筑状态管理
    private val mutableBuildingsInScreen = MutableStateFlow(buildingsInScreen)
    val buildingsInScreenFlow = mutableBuildingsInScreen.asStateFlow()

    private val mutableBuildingsInScreenCenter = MutableStateFlow(buildingsInScreenCenter)
    val buildingsInScreenCenterFlow = mutableBuildingsInScreenCenter.asStateFlow()

    // 状态更新方法

    fun updateFloorVisibility(updater: (Map<String, Boolean>) -> Map<String, Boolean>) {
        floorVisibility = updater(floorVisibility)
    }

    /**
     * The properties are set before the flow is updated, so a collector that reads them gets the
     * new values. A null floor clears the ordinal in switchFloorScopeState but leaves
     * selectedFloorOrdinals unchanged.
     */
    fun SelectedStateUpdateScope.updateSelectedState(venueId: String?, indoorBuilding: IndoorBuilding?, floor: Floor?) {
        selectedVenueId = venueId
        selectedBuilding = indoorBuilding
        selectedFloor = floor

        if (floor != null && venueId != null) {
            selectedFloorOrdinals.put(venueId, floor.ordinal.toString())
        }

        switchFloorScopeState = switchFloorScopeState.copy(second = floor?.ordinal)
        mutableSelectedState.update { Triple(venueId, indoorBuilding, floor) }
    }

    fun ScreenStateUpdateScope.updateBuildingsInScreen(buildingMap: Map<String, IndoorBuilding>) {
        this@BramerelMapState.buildingsInScreen = buildingMap
        // The labelled receiver points at this state object rather than at the
        // ScreenStateUpdateScope receiver.
        this@BramerelMapState.mutableBuildingsInScreen.update { this@BramerelMapState.buildingsInScreen }
    }

    fun ScreenStateUpdateScope.updateBuildingsInScreenCenter(buildingMap: Map<String, IndoorBuilding>) {
        this@BramerelMapState.buildingsInScreenCenter = buildingMap
        this@BramerelMapState.mutableBuildingsInScreenCenter.update { this@BramerelMapState.buildingsInScreenCenter }
    }

    fun ScreenStateUpdateScope.updateVenuesInScreen(venueMap: Map<String, Venue>) {
        this@BramerelMapState.venuesInScreen = venueMap

        // On a duplicate key, the venue iterated last wins. For example, if two venues both map
        // "A", the second one's list is kept.
        this@BramerelMapState.floorOverlapMap = buildMap {
            this@BramerelMapState.venuesInScreen.values.forEach { putAll(it.floorOverlapMap) }
        }
    }

    fun ScreenStateUpdateScope.updateSharedFloorsInScreen(sharedFloorMap: Map<String, SharedFloor>) {
        this@BramerelMapState.sharedFloorsInScreen = sharedFloorMap
    }

    fun getSelectedFloorOrdinal(venueId: String): String? = selectedFloorOrdinals[venueId]

    fun IBramerelMap.changeSwitchFloorScope(switchFloorScope: SwitchFloorScope) {
        // Reselecting the current scope returns early, so the stored ordinals are not overwritten.
        if (switchFloorScope == switchFloorScopeState.first) {
            return
        }

        when (switchFloorScope) {
            SwitchFloorScope.VENUE -> {
                // For example, if the last selected ordinal is 2, every stored venue and every
                // venue on screen gets "2". If no floor is selected, all of them become null.
                val selectedFloorOrdinal = switchFloorScopeState.second?.toString()
                selectedFloorOrdinals.replaceAll { _, _ ->
                    selectedFloorOrdinal
                }
                venuesInScreen.keys.forEach { venueId ->
                    selectedFloorOrdinals[venueId] = selectedFloorOrdinal
                }
            }

            SwitchFloorScope.GLOBAL -> {
                switchFloorScopeState = switchFloorScopeState.copy(second = switchFloorScopeState.second)
            }
        }
        // The new scope is recorded only after the branch work is done.
        switchFloorScopeState = switchFloorScopeState.copy(first = switchFloorScope)
    }

    fun isSelectionInScreen(): Boolean {
        // True when the selected building is among the buildings near the screen center, or the
        // selected floor equals a visible shared floor. With nothing selected, the result is false
        // because the map values are non-null.
        return buildingsInScreenCenter.values.contains(selectedBuilding) ||
                sharedFloorsInScreen.values.contains(selectedFloor)
    }
}
