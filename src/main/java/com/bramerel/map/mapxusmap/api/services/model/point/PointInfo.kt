package com.bramerel.map.mapxusmap.api.services.model.point

import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import kotlinx.parcelize.Parcelize

/**
 * A building or POI found around a point; a POI carries the names of its building when that
 * building was found too.
 */
@Parcelize
data class PointInfo @JvmOverloads constructor(
    var id: String?,
    var buildingId: String?,
    var floor: String?,
    var category: String?,
    var name: Map<String, String?>?,
    var location: LatLng?,
    var buildingName: Map<String, String?>? = null
) : Parcelable
