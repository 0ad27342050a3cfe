package com.bramerel.map.mapxusmap.api.map.model

import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.building.Address

/**
 * A venue shown on the map, read from the map's venue features; equal venues have equal ids.
 */
data class Venue(val id: String) {
    var defaultDisplayBuildingId: String? = null
    var defaultDisplayOrdinal: String? = null
    var venueType: String? = null
    var nameMap: MultilingualObject<String>? = null
    var addressMap: MultilingualObject<Address>? = null
    var venueBuildingIds: Array<String> = emptyArray()
}
