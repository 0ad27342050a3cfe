/*
 * Runs a remote category search over a map bound and turns each outcome into a CategoryResult
 * passed to the caller's listener. The Retrofit service is built lazily on the first search from
 * the constructor's base URL. Its Gson converter is lenient and registers
 * FlattenTypeAdapterFactory. The success, body-error, empty-body, HTTP-error and transport-failure
 * branches each call the listener once, and only a real result gets status 0. destroy cancels
 * calls still pending through the inherited tracker.
 */
package com.bramerel.map.mapxusmap

import com.google.gson.GsonBuilder
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.ICategorySearch
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.category.CategoryResult
import com.bramerel.map.mapxusmap.services.model.CategoryDataResult
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CategorySearcher(baseUrl: String = ServerUrls.getBaseUrl(BramerelMapContext.getContext())) :
    CallTracker(), ICategorySearch {

    private val categoryRemoteService by lazy {
        Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(true))
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder().registerTypeAdapterFactory(
                    FlattenTypeAdapterFactory()
                ).setLenient().create()
            ))
            .build()
            .create(CategoryService::class.java)
    }

    override fun destroy() {
        cancelPendingCalls()
    }

    override fun searchCategoriesByKeyword(
        option: BoundSearchOption,
        listener: (CategoryResult) -> Unit
    ): Boolean {
        // With no bound the method returns false and sends no request and calls no listener; true
        // only means a request was started.
        val bounds = option.mBound ?: return false

        // A blank or null keyword is sent as null.
        val keyword = option.mKeyword?.takeIf { it.isNotBlank() }

        request(
            categoryRemoteService.getCategoryGroups(
                keyword = keyword,
                bounds = bounds.toBoundsString()
            ), { _, response ->
                if (response.isSuccessful) {
                    val categoryMapServerResult = response.body()
                    // An HTTP success whose body carries a nonzero code is reported with that code.
                    if (categoryMapServerResult != null && categoryMapServerResult.code != 0) {
                        handleError(
                            ErrorBody(categoryMapServerResult.code, categoryMapServerResult.message ?: ""),
                            listener
                        )
                    } else {
                        // A success with code 0 but no result, or with no body at all, is reported
                        // as notFoundError.
                        categoryMapServerResult?.result?.let {
                            handleCategoryResult(it, listener)
                        } ?: handleError(notFoundError, listener)
                    }
                } else {
                    handleError(
                        ErrorConverter.parseErrorBody(response.errorBody()),
                        listener
                    )
                }
            }, { _, throwable ->
                handleError(
                    throwable.toErrorBody(),
                    listener
                )
            }
        )

        return true

    }

    private fun handleCategoryResult(
        categoryResult: CategoryDataResult,
        onGetData: ((CategoryResult) -> Unit)
    ) {
        // Status 0 is how callers tell real results apart from the error results built below.
        val mapCategoryResult =
            CategoryResult(categoryResult.categoryGroups, categoryResult.total).apply {
                status = 0
            }
        onGetData(mapCategoryResult)
    }

    /**
     * Always delivers an empty list with total 0. Status keeps the raw code, while error maps it.
     * Example: a 200 response whose body has code 10001 gives status 10001 and
     * SEARCH_OPTION_ERROR, and code 500 gives RESULT_NOT_FOUND.
     */
    private fun handleError(
        errorBody: ErrorBody = notFoundError,
        onGetData: ((CategoryResult) -> Unit)
    ) {
        onGetData(CategoryResult(emptyList(), 0).apply {
            status = errorBody.code
            error = when (errorBody.code) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            errorMessage = errorBody.toString()
        })
    }

}
