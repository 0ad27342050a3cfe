package com.bramerel.map.mapxusmap.api.services.model.poi

import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import kotlinx.parcelize.Parcelize

/**
 * A POI category found in a venue, building or floor.
 */
@Parcelize
data class PoiCategoryInfo(
    var category: String,
    var title: MultilingualObject<String>? = null
) : Parcelable
