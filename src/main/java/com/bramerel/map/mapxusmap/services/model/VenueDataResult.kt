/*
 * Holds venue info entries and a total count, empty and zero by default.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

data class VenueDataResult(
    var venues: List<VenueInfo> = emptyList(),
    val total: Int = 0
)
