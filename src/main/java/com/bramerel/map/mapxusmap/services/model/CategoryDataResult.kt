/*
 * Holds a list of category groups alongside a separate total count.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.category.CategoryGroup

data class CategoryDataResult(
    val categoryGroups: List<CategoryGroup>,
    val total: Int
)
