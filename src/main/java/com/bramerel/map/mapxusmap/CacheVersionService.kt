package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.services.model.CacheVersionDto
import retrofit2.Call
import retrofit2.http.GET

/**
 * Fetches the cache version descriptor (version.json).
 */
internal interface CacheVersionService {

    /**
     * The relative path is resolved against the base URL set in CacheVersionServiceFactory.
     */
    @GET("version.json")
    fun fetchVersion(): Call<CacheVersionDto>

}
