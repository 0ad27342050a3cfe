package com.bramerel.map.mapxusmap.api.map.model

import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A building shown on the map, read from the map's building features. Two buildings are equal when
 * their building and venue ids are, so a building read again after a camera move stays the same.
 */
@Parcelize
data class IndoorBuilding(var buildingId: String = "", var venueId: String = "") : Parcelable {
    /** The floors, bottom to top as the feature lists them; floorNames and ordinals run alongside. */
    @IgnoredOnParcel var floors: MutableList<FloorInfo> = mutableListOf()
    @IgnoredOnParcel var floorNames: Array<String> = emptyArray()
    @IgnoredOnParcel var ordinals: Array<String> = emptyArray()
    /** Floor name to floor id. */
    @IgnoredOnParcel var floorNameIdMap: Map<String, String> = emptyMap()
    @IgnoredOnParcel var defaultDisplayFloorId: String? = null
    @IgnoredOnParcel var buildingNameMap: MultilingualObject<String>? = null
    @IgnoredOnParcel var addressMap: MultilingualObject<Address>? = null
    @IgnoredOnParcel var buildingType: String? = null
    @IgnoredOnParcel var type: String? = null
    @IgnoredOnParcel private var bbox: Bbox? = null
    @IgnoredOnParcel private var labelCenter: LatLng? = null

    fun setBbox(bbox: Bbox) {
        this.bbox = bbox
    }

    fun getBbox(): Bbox? = bbox

    fun setLabelCenter(labelCenter: LatLng) {
        this.labelCenter = labelCenter
    }

    fun getLabelCenter(): LatLng? = labelCenter
}
