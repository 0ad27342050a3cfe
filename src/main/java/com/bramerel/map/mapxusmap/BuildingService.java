/*
 * Retrofit interface for building queries. Three searches hit the same api/v1/buildings endpoint
 * and differ only in the spatial filter they send: a center with a distance, a bounding box, or
 * the searchGlobal flag. A fourth call fetches one building by id as a path segment. Every
 * response wraps IndoorBuildingDataResult in MapServerResult.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BuildingService {
  /**
   * Retrofit leaves out query parameters whose value is null, so null keywords or distance are not
   * sent at all.
   */
  @GET("api/v1/buildings")
  Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsByCenter(
      @Query("region") int region,
      @Query("keywords") String keywords, @Query("center") String center,
      @Query("distance") Double distance,
      @Query("offset") int offset,
      @Query("page") int page);

  @GET("api/v1/buildings")
  Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsByBbox(@Query("region") int region,
      @Query("keywords") String keywords, @Query("bbox") String bbox,
      @Query("offset") int offset,
      @Query("page") int page);

  @GET("api/v1/buildings")
  Call<MapServerResult<IndoorBuildingDataResult>> searchBuildingsGlobal(
      @Query("region") int region,
      @Query("keywords") String keywords,
      @Query("searchGlobal") boolean searchGlobal,
      @Query("offset") int offset,
      @Query("page") int page);

  @GET("api/v1/buildings/{buildingId}")
  Call<MapServerResult<IndoorBuildingDataResult>> getBuilding(@Path("buildingId") String buildingId);
}
