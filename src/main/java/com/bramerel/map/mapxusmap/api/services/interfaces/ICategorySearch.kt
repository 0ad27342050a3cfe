/*
 * Contract that CategorySearch forwards to unchanged: a keyword search bounded by a
 * BoundSearchOption that reports through a callback and returns a Boolean, plus destroy.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces

import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.category.CategoryResult

/**
 * The real implement of CategorySearch
 */
interface ICategorySearch {
    fun destroy()
    fun searchCategoriesByKeyword(option: BoundSearchOption, listener: (CategoryResult) -> Unit): Boolean
}
