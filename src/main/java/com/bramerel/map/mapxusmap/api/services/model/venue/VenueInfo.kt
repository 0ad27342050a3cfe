package com.bramerel.map.mapxusmap.api.services.model.venue

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import kotlinx.parcelize.Parcelize

/**
 * # Venue Information
 * @property id venue ID
 * @property nameMap venue name
 * @property addressMap venue address
 * @property type venue type
 * @property bbox bbox to describe venue
 * @property labelCenter coordinate of the label center
 * @property isHasSignalMap whether the venue has signal map
 * @property isHasVisualMap whether the venue has visual map
 * @property country the country where the venue is located
 * @property region the region where the venue is located
 * @property buildings buildings of the venue
 * @property defaultBuilding default building of the venue
 */
@Parcelize
class VenueInfo(
    var id: String,
    @SerializedName("name")
    var nameMap: MultilingualObject<String>,
    @SerializedName("address")
    var addressMap: MultilingualObject<Address>,
    var type: String? = null,
    var bbox: Bbox,
    var labelCenter: LatLng,
    @SerializedName("signalMap")
    var isHasSignalMap: Boolean = false,
    @SerializedName("visualMap")
    var isHasVisualMap: Boolean = false,
    var country: String? = null,
    var region: String? = null,
    var buildings: List<IndoorBuildingInfo> = emptyList(),
    var defaultBuilding: String? = null
) : Parcelable
