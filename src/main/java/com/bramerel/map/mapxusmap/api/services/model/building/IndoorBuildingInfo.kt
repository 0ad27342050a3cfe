/*
 * Holds one indoor building's data, read from JSON by Gson through the SerializedName keys
 * (accepting "id" as well as "buildingId") and writable to an Android Parcel through Parcelize.
 * Identity is narrowed to two ids: equals and hashCode look only at buildingId and venueId. So
 * copies that differ in names, floors, bounds or flags still count as the same building in sets
 * and map keys.
 */
package com.bramerel.map.mapxusmap.api.services.model.building

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import java.util.Objects
import kotlinx.parcelize.Parcelize

@Parcelize
data class IndoorBuildingInfo(
    @SerializedName(
        value = "buildingId",
        alternate = ["id"]
    ) var buildingId: String,
    @SerializedName("name") var nameMap: MultilingualObject<String>,
    @SerializedName("buildingName") var buildingNamesMap: MultilingualObject<String>? = null,
    @SerializedName("address") var addressMap: MultilingualObject<Address>? = null,
    var type: String? = null,
    var bbox: Bbox,
    var labelCenter: LatLng,
    var floors: List<FloorInfo> = emptyList(),
    @SerializedName("signalMap") var isHasSignalMap: Boolean = false,
    @SerializedName("visualMap") var isHasVisualMap: Boolean = false,
    var venueId: String,
    @SerializedName("venueName") var venueNameMap: MultilingualObject<String>? = null,
    var country: String? = null,
    var region: String? = null,
    var city: String? = null,
    @SerializedName("defaultFloor") var defaultDisplayFloorId: String? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Requires the exact runtime class, and a null argument yields false before the cast
        // below.
        if (other == null || IndoorBuildingInfo::class.java != other.javaClass) {
            return false
        }

        val that = other as IndoorBuildingInfo

        // Equal when both the building id and the venue id match
        return this.buildingId == that.buildingId && this.venueId == that.venueId
    }

    override fun hashCode(): Int {

        // Hashes the same two fields equals compares, so equal instances always give equal hash
        // codes.
        return Objects.hash(
            buildingId,
            venueId
        )
    }

    override fun toString(): String {
        // Spells out all sixteen constructor properties, including the ones equality ignores.
        return "IndoorBuildingInfo(buildingId=$buildingId, nameMap=$nameMap, buildingNamesMap=$buildingNamesMap, addressMap=$addressMap, type=$type, bbox=$bbox, labelCenter=$labelCenter, floors=$floors, isHasSignalMap=$isHasSignalMap, isHasVisualMap=$isHasVisualMap, venueId=$venueId, venueNameMap=$venueNameMap, country=$country, region=$region, city=$city, defaultDisplayFloorId=$defaultDisplayFloorId)"
    }


}
