/*
 * Pairs a nullable POI list with a read-only total that defaults to zero.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo

data class PoiInfoDataResult(
    var pois: List<PoiInfo>? = null,
    val total: Int = 0
)
