/*
 * Checks a remote version descriptor and clears the Mapbox ambient tile cache when the server
 * reports a higher tile version than the one saved on the device. checkCacheVersion enqueues the
 * fetch through the CallTracker base, so destroy can cancel it. The response callback reads the
 * saved version, keeps any higher server version in tileVersion, and starts the clear. The new
 * number is written to SharedPreferences only in the clear's success callback, so if a clear
 * fails, the next check still sees the old value and clears again.
 */
package com.bramerel.map.mapxusmap

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.services.model.CacheVersionDto
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class CacheManager(private val context: Context) : CallTracker() {

    companion object {
        private const val TAG = "CacheManager"
        private const val PREFS_NAME = "cache_version"
        private const val KEY_TILE_VERSION = "tile_version"
    }

    /**
     * Created on first access from the constructor's context; the same preferences file is read in
     * the response callback and written after a successful clear.
     */
    val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Lazy initialization of cache version service
    private val cacheVersionRemoteService by lazy(CacheVersionServiceFactory)
    /**
     * Starts at 0 and changes only after a successful response: it then holds the saved version,
     * or the higher server version waiting to be saved.
     */
    var tileVersion = 0

    fun checkCacheVersion() {
        enqueue(cacheVersionRemoteService.fetchVersion(), { _, response ->
            if (response.isSuccessful) {
                response.body()?.let {
                    // The -1 default means a device with no saved version treats any server
                    // version of 0 or more as newer, so the first check always clears the cache.
                    tileVersion = sharedPreferences.getInt(KEY_TILE_VERSION, -1)
                    // Clear the ambient tile cache only when the server reports a newer tile version
                    if (it.version.tile > tileVersion) {
                        tileVersion = it.version.tile
                        clearAmbientCache()
                    }
                }
            } else {
                Log.d(TAG, "response failed: \$${response.errorBody()}")
            }
        }, FailureLogger::handleFailure)
    }

    /**
     * Cancels pending calls.
     */
    fun destroy() {
        cancelPendingCalls()
    }

    private fun clearAmbientCache() {
        OfflineManager.getInstance(context).clearAmbientCache(object : OfflineManager.FileSourceCallback {
            override fun onSuccess() {
                // tileVersion still holds the server value set before the clear started, so that
                // is the number saved here.
                sharedPreferences.edit().putInt(KEY_TILE_VERSION, tileVersion).apply()
            }

            override fun onError(message: String) {
                Log.e(TAG, "clearAmbientCache: onError: $message")
            }
        })
    }

    /**
     * Used as the lazy initializer, so the Retrofit service is built on first use of
     * cacheVersionRemoteService; its base URL comes from BramerelMapContext rather than the
     * constructor's context.
     */
    private object CacheVersionServiceFactory : () -> CacheVersionService {
        override fun invoke(): CacheVersionService {
            return Retrofit.Builder()
                .client(HttpClientFactory.createHttpClient(true))
                .baseUrl(ServerUrls.getCacheControlBaseUrl(BramerelMapContext.getContext()))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CacheVersionService::class.java)
        }
    }

    private object FailureLogger {
        /**
         * Passed by reference as the enqueue failure handler; it only logs, so tileVersion and the
         * saved version stay unchanged.
         */
        fun handleFailure(call: Call<CacheVersionDto>, t: Throwable) {
            Log.e(TAG, "onFailure: $t")
        }
    }
}
