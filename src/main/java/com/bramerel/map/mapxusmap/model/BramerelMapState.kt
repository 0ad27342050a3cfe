/*
 * Holds the map's current venue, building and floor selection, plus the last floor chosen per
 * venue and per building. Only the controller types named as extension receivers can change the
 * selection and the building and venue maps, because the setters are private. floorSwitchMode
 * picks which remembered floor getFloorKey returns.
 */
package com.bramerel.map.mapxusmap.model

import com.bramerel.map.mapxusmap.FloorSelectionController
import com.bramerel.map.mapxusmap.OutdoorLayerController
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

/**
 * 地图状态
 */
class BramerelMapState(mapOptions: BramerelMapOptions) {
    @Deprecated("")
    var stateId: String = ""
    var indoorBuilding: IndoorBuilding? = null
        private set
    var floorInfo: FloorInfo? = null
        private set
    var venueId: String? = null
        private set
    val buildingId: String?
        get() = indoorBuilding?.buildingId

    // <buildingId, IndoorBuelding>
    var buildingMap: Map<String, IndoorBuilding> = emptyMap()
        private set
    // <venueId, Venue>
    var venueMap: Map<String, Venue> = emptyMap()
        private set
    // <venueId, floorStr>
    val venueFloorMap: MutableMap<String?, String?> = mutableMapOf()
    // <buildingId, floorStr>
    val buildingFloorMap: MutableMap<String?, String?> = mutableMapOf()
    val venueBuildingIds = mutableMapOf<String?, List<String>>()
    // 101: floors kept per venue, 102: floors kept per building
    var floorSwitchMode = mapOptions.floorSwitchMode ?: 101
        private set

    /**
     * With mode 101 the floor comes from the building's venue, and with 102 from the building
     * itself. Any other mode returns null.
     */
    fun getFloorKey(indoorBuilding: IndoorBuilding): String? {
        return if (floorSwitchMode == 101)
            venueFloorMap[indoorBuilding.venueId]
        else if (floorSwitchMode == 102)
            buildingFloorMap[indoorBuilding.buildingId]
        else null
    }

    /**
     * Same lookup as above, for building info instead of a loaded building.
     */
    fun getFloorKey(indoorBuildingInfo: IndoorBuildingInfo): String? {
        return if (floorSwitchMode == 101)
            venueFloorMap[indoorBuildingInfo.venueId]
        else if (floorSwitchMode == 102)
            buildingFloorMap[indoorBuildingInfo.buildingId]
        else null
    }

    fun getVenueFloor(venueId: String): String? = venueFloorMap[venueId]

    /**
     * False whenever no building is selected, since the map holds no null values.
     */
    fun containsBuilding() = buildingMap.values.contains(indoorBuilding)

    internal fun FloorSelectionController.updateSelection(venueId: String?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo?) {
        this@BramerelMapState.venueId = venueId
        this@BramerelMapState.indoorBuilding = indoorBuilding
        this@BramerelMapState.floorInfo = floorInfo

        // A null floor leaves the remembered floors untouched. Both maps are written whatever the
        // mode, e.g. ordinal 2 stores "2" under the venue and the building, so a later mode change
        // still finds a floor.
        if (floorInfo != null) {
            venueId?.let { venueFloorMap[it] = floorInfo.ordinal.toString() }
            indoorBuilding?.let { buildingFloorMap[it.buildingId] = floorInfo.ordinal.toString() }
        }
    }

    internal fun OutdoorLayerController.setBuildingMap(buildingMap: Map<String, IndoorBuilding>) {
        this@BramerelMapState.buildingMap = buildingMap
    }

    internal fun OutdoorLayerController.setVenueMap(venueMap: Map<String, Venue>) {
        this@BramerelMapState.venueMap = venueMap
    }

    /**
     * Only the mode changes; the remembered floors are kept.
     */
    fun IBramerelMap.changeFloorSwitchMode(floorSwitchMode: Int) {
        this@BramerelMapState.floorSwitchMode = floorSwitchMode
    }
}
