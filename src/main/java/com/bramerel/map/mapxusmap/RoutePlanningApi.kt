/*
 * Declares the Retrofit endpoint that POSTs a route planning query body to the route query path
 * and returns a call yielding the server result wrapping a route response.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface RoutePlanningApi {
    @POST("api/v3/route/query")
    fun route(@Body routePlanningQueryRequest: RoutePlanningQueryRequest): Call<MapServerResult<RouteResponseDto>>
}
