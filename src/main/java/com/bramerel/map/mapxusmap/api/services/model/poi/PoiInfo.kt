package com.bramerel.map.mapxusmap.api.services.model.poi

import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A POI as the map-data server returns it.
 */
@Parcelize
data class PoiInfo(
    @SerializedName(value = "poiId", alternate = ["id"]) var poiId: String,
    @SerializedName("name") var nameMap: MultilingualObject<String>? = null,
    var venueId: String? = null,
    var buildingId: String? = null,
    var floorId: String? = null,
    var floor: String? = null,
    var ordinal: Int? = null,
    @SerializedName("category") var defaultCategory: String? = null,
    var location: LatLng,
    var distance: Double? = null
) : Parcelable
