/*
 * Declares the Retrofit GET endpoint that fetches category groups for an optional keyword inside a
 * bounding-box string, wrapped in a map server result.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.services.model.CategoryDataResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

internal interface CategoryService {
    @GET("api/v5/categories/group")
    fun getCategoryGroups(
        @Query("keywords") keyword: String?,
        @Query("bbox") bounds: String
    ): Call<MapServerResult<CategoryDataResult>>
}
