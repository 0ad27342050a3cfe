/*
 * Finds a floor by a string ordinal, giving null for a blank ordinal or an empty floor list; the
 * wrappers delegate to this lookup.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

fun findFloorByOrdinal(floors: List<FloorInfo>?, ordinal: String?): FloorInfo? {
    if (ordinal.isNullOrBlank()) {
        return null
    }
    if (floors.isNullOrEmpty()) {
        return null
    }

    // A non-numeric ordinal such as "B1" makes toInt throw NumberFormatException instead of
    // returning null.
    return floors.firstOrNull { it.getOrdinal() == ordinal.toInt()}
}

/**
 * True only when the lookup finds a floor.
 */
fun containsFloor(floors: List<FloorInfo>?, ordinal: String?): Boolean {
    findFloorByOrdinal(floors, ordinal)?.let {
        return true
    } ?: return false
}

fun IndoorBuilding.containsFloor(ordinal: String?): Boolean {
    return containsFloor(floors, ordinal)
}

fun findFloorByOrdinal(building: IndoorBuilding, ordinal: String?): FloorInfo? {
  return findFloorByOrdinal(building.floors, ordinal)
}
