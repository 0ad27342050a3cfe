package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.ICategorySearch
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.category.CategoryResult

/**
 * The entry class for category search service.
 * The query is limited by a [BoundSearchOption].
 */
class CategorySearch private constructor(private val iCategorySearch: ICategorySearch) {
    /**
     * The constructor is private, so this factory is the only way to build one. It takes the
     * implementation from the service provider in BramerelMapContext.
     */
    companion object {
        @JvmStatic
        fun newInstance() = CategorySearch(BramerelMapContext.getMapServiceProvider().categorySearch)
    }

    fun destroy() = iCategorySearch.destroy()

    /**
     * A listener interface for callers that cannot pass a Kotlin lambda.
     */
    interface CategoryResponseListener {
        fun onGetCategoryResult(categoryResult: CategoryResult)
    }

    /**
     * Returns the implementation's Boolean unchanged. The listener is wrapped in a lambda that
     * forwards each result to it.
     */
    fun searchCategoriesByKeyword(option: BoundSearchOption,
                                  listener: CategoryResponseListener): Boolean =
            iCategorySearch.searchCategoriesByKeyword(option) {
                listener.onGetCategoryResult(it)
            }
}
