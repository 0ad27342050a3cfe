/*
 * Declares Retrofit calls on the venue endpoints. One fetches a venue by id; the others query the
 * venue list by keyword, centre and distance, bounding box, or a mix of these. Each returns an
 * unexecuted Call wrapping MapServerResult<VenueDataResult>.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.VenueDataResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface VenueService {

    @GET("api/v4/venues/{venueId}")
    fun getVenue(@Path("venueId") venueId: String): Call<MapServerResult<VenueDataResult>>

    @GET("api/v4/venues")
    fun searchVenuesByKeyword(
        @Query("keywords") keyword: String?,
        @Query("offset") offset: Int,
        @Query("page") page: Int
    ): Call<MapServerResult<VenueDataResult>>


    @GET("api/v4/venues")
    fun searchVenuesByCenter(
        @Query("keywords") keyword: String?,
        @Query("center") center: String,
        @Query("distance") distance: Double,
        @Query("offset") offset: Int,
        @Query("page") page: Int
    ): Call<MapServerResult<VenueDataResult>>


    @GET("api/v4/venues")
    fun searchVenuesByBbox(
        @Query("keywords") keyword: String?,
        @Query("bbox") bbox: String,
        @Query("offset") offset: Int,
        @Query("page") page: Int
    ): Call<MapServerResult<VenueDataResult>>


    /**
     * Retrofit leaves out a query parameter whose value is null, so the null defaults drop those
     * filters, while offset and page are always sent.
     */
    @GET("api/v4/venues")
    fun search(
        @Query("keywords") keyword: String? = null,
        @Query("center") center: String? = null,
        @Query("distance") distance: Double? = null,
        @Query("bbox") bbox: String? = null,
        @Query("offset") offset: Int,
        @Query("page") page: Int
    ): Call<MapServerResult<VenueDataResult>>
}
