package com.bramerel.map.mapxusmap.api.services.model.planning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The type Route planning point.
 *
 * @property lon the lon
 * @property lat the lat
 * @property floorId floor id for planning point
 */
@Parcelize
data class RoutePlanningPoint(
    val lon: Double,
    val lat: Double,
    val floorId: String? = null,
) : Parcelable
