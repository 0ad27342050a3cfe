/*
 * Holds building info entries, empty by default and reassignable, plus a total defaulting to zero.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

data class IndoorBuildingDataResult(
    var buildings: List<IndoorBuildingInfo> = emptyList(),
    val total: Int = 0
)
