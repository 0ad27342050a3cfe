/*
 * Retrofit interface that fetches the cache version descriptor from version.json under the
 * configured base URL.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.services.model.CacheVersionDto;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CacheVersionService {
  @GET("version.json")
  Call<CacheVersionDto> getCacheVersion();
}
