/*
 * Immutable record of one category group in a venue, carrying a count, parent identifiers, and
 * multilingual title and venue names.
 */
package com.bramerel.map.mapxusmap.api.services.model.category

import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.common.MultilingualObjectWithoutDefault

/**
 * Only description may be null.
 */
data class CategoryGroup(
    val category: String,
    val count: Int,
    val description: String?,
    val featureType: String,
    val id: String,
    val parents: List<String>,
    val title: MultilingualObjectWithoutDefault<String>,
    val venueId: String,
    val venueNames: MultilingualObject<String>
)
