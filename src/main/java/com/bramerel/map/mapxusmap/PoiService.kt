/*
 * Declares the Retrofit calls for POI search, lookup by id and category listing. Each response is
 * wrapped in MapServerResult. The four search methods all call api/v3/pois with different query
 * sets. Retrofit leaves out a @Query whose argument is null, so nullable parameters act as
 * optional filters. Non-null parameters such as center, bbox and distance are always sent. In
 * every search, pageCapacity is sent as "offset" and pageNum as "page".
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface PoiService {
    /**
     * Distance-based search: center, sort and distance are always sent, and the other filters are
     * added only when they are not null.
     */
    @GET("api/v3/pois")
    fun searchPoisNearCenter(
        @Query("excludeCategories") excludeCategories: String?,
        @Query("category") category: String?,
        @Query("keywords") keyword: String?,
        @Query("center") center: String,
        @Query("venueId") venueId: String?,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?,
        @Query("sort") sort: String,
        @Query("distance") distance: Int,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * Area search: bbox is always sent and center and distance are never sent; results are ordered
     * by orderBy when it is given.
     */
    @GET("api/v3/pois")
    fun searchPoisInBbox(
        @Query("category") category: String?,
        @Query("orderBy") orderBy: String?,
        @Query("excludeCategories") excludeCategories: String?,
        @Query("keywords") keyword: String?,
        @Query("venueId") venueId: String?,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?,
        @Query("bbox") bbox: String,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * Search without any geometry parameter, so the area is limited only by the venue, building
     * and floor ids that are not null.
     */
    @GET("api/v3/pois")
    fun searchPoisInVenue(
        @Query("category") category: String?,
        @Query("orderBy") orderBy: String?,
        @Query("excludeCategories") excludeCategories: String?,
        @Query("venueId") venueId: String?,
        @Query("keywords") keyword: String?,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * Every filter here is nullable, including sort and the boxed distance, so the caller chooses
     * which of the bbox or center parameters are sent; a null distance is left out of the request.
     */
    @GET("api/v3/pois")
    fun searchPoisFiltered(
        @Query("orderBy") orderBy: String?,
        @Query("bbox") bbox: String?,
        @Query("excludeCategories") excludeCategories: String?,
        @Query("category") category: String?,
        @Query("keywords") keyword: String?,
        @Query("center") center: String?,
        @Query("venueId") venueId: String?,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?,
        @Query("sort") sort: String?,
        @Query("distance") distance: Int?,
        @Query("offset") pageCapacity: Int,
        @Query("page") pageNum: Int
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * Sends orientation as "angle" and searchType as "distanceSearchType"; the result is a plain
     * PoiInfo list rather than the paged PoiInfoDataResult.
     */
    @GET("api/v3/pois/orientation")
    fun getPoiOrientation(
        @Query("angle") orientation: Int,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?,
        @Query("ordinal") ordinal: Int?,
        @Query("center") center: String,
        @Query("distance") distance: Int,
        @Query("distanceSearchType") searchType: String
    ): Call<MapServerResult<List<PoiInfo>>>

    /**
     * poiId fills the {ids} path segment on the v4 path, and Retrofit URL-encodes it by default.
     */
    @GET("api/v4/pois/{ids}")
    fun getPoiById(
        @Path("ids") poiId: String
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * Category listing on the v2 path; all three ids are optional and are left out when null.
     */
    @GET("api/v2/categories/pois")
    fun getPoiCategories(
        @Query("venueId") venueId: String?,
        @Query("buildingId") buildingId: String?,
        @Query("floorId") floorId: String?
    ): Call<MapServerResult<List<PoiCategoryInfo>>>
}
