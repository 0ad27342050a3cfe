/*
 * Declares a Retrofit GET endpoint that sends a latitude, longitude and ordinal floor as query
 * parameters and returns the server-wrapped indoor coding result, which may be null.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import retrofit2.http.GET
import retrofit2.http.Query

internal interface IndoorCodingService {
    @GET("api/v3/locate/indoor-coding")
    suspend fun indoorCoding(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("ordinalFloor") ordinalFloor: Int
    ): MapServerResult<IndoorCodingResult>?
}
