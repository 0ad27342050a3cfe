/*
 * Groups building, floor and venue information into one immutable value, and none of the three
 * fields may be null.
 */
package com.bramerel.map.mapxusmap.api.services.model.indoorcoding

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

data class IndoorCodingResult(
    val building: IndoorBuildingInfo,
    val floor: FloorInfo,
    val venue: VenueInfo
)
