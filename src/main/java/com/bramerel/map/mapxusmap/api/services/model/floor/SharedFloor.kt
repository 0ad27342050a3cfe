/*
 * Parcelable Floor with a multilingual name, optional building and venue references and flags;
 * code is derived from the name, not stored.
 */
package com.bramerel.map.mapxusmap.api.services.model.floor

import android.os.Parcelable

import com.bramerel.map.mapxusmap.api.common.MultilingualObject

import kotlinx.parcelize.Parcelize

/**
 * 共享楼层
 */
@Parcelize
class SharedFloor(
    override val id: String,
    val name: MultilingualObject<String>,
    override val ordinal: Int,
    val signalMap: Boolean? = null,
    val visualMap: Boolean? = null,
    val refBuilding: List<String>? = null,
    val refVenueId: String? = null,
    internal val persistence: Boolean? = null
) : Floor(), Parcelable {

    /**
     * Computed on each read from name.default; as it is not a constructor property, it is not
     * parcelled.
     */
    override val code: String
        get() = name.default

    /**
     * Convenience form that wraps code into a MultilingualObject and leaves every optional field
     * null.
     */
    constructor(id: String, code: String, ordinal: Int) : this(id, MultilingualObject(code), ordinal)

    override fun toString(): String {
        return "SharedFloor(${super.toString()} refBuilding: ${refBuilding?.joinToString()} refVenueId: $refVenueId persistence: $persistence)"
    }

}
