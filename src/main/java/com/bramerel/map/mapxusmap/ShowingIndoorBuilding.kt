/*
 * Parcelable holder pairing an indoor building with the name of its active floor; either may be
 * null.
 */
package com.bramerel.map.mapxusmap

import android.os.Parcelable

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding

import kotlinx.parcelize.Parcelize

@Parcelize
data class ShowingIndoorBuilding @JvmOverloads constructor(
        var indoorBuilding: IndoorBuilding? = null,
        var activeFloorName: String? = null
) : Parcelable
