/*
 * Declares Retrofit requests to a building service: four searches filter a single list endpoint,
 * while two lookups put an identifier into the path. Each method returns an unexecuted Call
 * wrapping MapServerResult of IndoorBuildingDataResult, which the caller must enqueue or execute
 * to get data.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every search method hits the same endpoint and differs only in which query keys it sends.
 */
internal interface BuildingApi {

    /**
     * The page size is sent under the offset key and the page index under page, and Retrofit omits
     * keywords from the query when it is null.
     */
    @GET("api/v4/buildings")
    fun searchByCenter(
        @Query("keywords") keywords: String?,
        @Query("center") center: String,
        @Query("distance") distance: Double,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<IndoorBuildingDataResult>>

    @GET("api/v4/buildings")
    fun searchByBbox(
        @Query("keywords") keywords: String?,
        @Query("bbox") bbox: String,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<IndoorBuildingDataResult>>

    @GET("api/v4/buildings")
    fun searchByKeyword(
        @Query("keywords") keywords: String?,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<IndoorBuildingDataResult>>

    /**
     * Retrofit drops null parameters from the URL, so a call given only keywords sends the same
     * query as searchByKeyword.
     */
    @GET("api/v4/buildings")
    fun search(
        @Query("keywords") keywords: String? = null,
        @Query("center") center: String? = null,
        @Query("distance") distance: Double? = null,
        @Query("bbox") bbox: String? = null,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<IndoorBuildingDataResult>>

    /**
     * Retrofit URL-encodes the id before placing it in the path segment.
     */
    @GET("api/v4/buildings/{buildingId}")
    fun getBuildingById(
        @Path(value = "buildingId") buildingId: String
    ): Call<MapServerResult<IndoorBuildingDataResult>>

    /**
     * A floor lookup returns the same building result type as the other methods.
     */
    @GET("api/v4/buildings/floors/{floorId}")
    fun getFloorById(
        @Path(value = "floorId") floorId: String
    ): Call<MapServerResult<IndoorBuildingDataResult>>
}
