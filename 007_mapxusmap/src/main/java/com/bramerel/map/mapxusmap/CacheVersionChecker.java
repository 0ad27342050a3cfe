/*
 * Checks the server's map tile version and clears the Mapbox ambient tile cache when that version
 * is newer than the one stored locally. checkCacheVersion fetches the version on a background
 * thread and compares it with the value in the "cache_version" preferences. When the server
 * version is newer it calls clearAmbientTileCache, whose success callback saves the new version.
 * prefs and tileVersion are first set inside that background task, so they stay null and 0 until a
 * check has returned a version.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.bramerel.map.mapxusmap.services.model.CacheVersionDto;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CacheVersionChecker {

    private static final String TAG = "g1";

    private static final String PREFS_NAME = "cache_version";

    private static final String KEY_TILE_VERSION = "tile_version";

    private Context context;

    private SharedPreferences prefs;

    /**
     * Holds the stored version, then the server version once a newer one is found; onSuccess
     * writes this value.
     */
    private int tileVersion;


    private TaskExecutors taskExecutors = new TaskExecutors();


    private CacheVersionService api;

    public CacheVersionChecker(Context context) {
        this.context = context;
        Retrofit retrofit = new Retrofit.Builder()
                .client(HttpClientFactory.createClient(true))
                .baseUrl(ServerConfig.getInstance().getCacheBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(CacheVersionService.class);
    }

    /**
     * Returns the body only for a 2xx response; null tells checkCacheVersion there is nothing to
     * compare.
     */
    private CacheVersionDto parseCacheVersion(Response<CacheVersionDto> response) {
        if (!response.isSuccessful()) {
            return null;
        }
        CacheVersionDto dto = response.body();
        return dto;
    }

    private void clearAmbientTileCache() {
        OfflineManager.getInstance(context).clearAmbientCache(new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                getTag();
                // The version is saved only after the cache is cleared, so a failed clear keeps
                // the old value and the next check tries again.
                prefs.edit().putInt(KEY_TILE_VERSION, tileVersion).apply();
            }

            @Override
            public void onError(@NonNull String message) {
                getTag();
                String errorMessage = "clearAmbientCache: onError: " + message;
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    public static int getTileVersion(CacheVersionChecker cacheVersionChecker) {
        return cacheVersionChecker.tileVersion;
    }

    public static SharedPreferences getPrefs(CacheVersionChecker cacheVersionChecker) {
        return cacheVersionChecker.prefs;
    }

    public void checkCacheVersion() {
        final Call<CacheVersionDto> call = api.getCacheVersion();
        taskExecutors.backgroundExecutor().execute(
                () -> {
                    CacheVersionDto versionDto;
                    try {
                        Response<CacheVersionDto> response = call.execute();
                        versionDto = parseCacheVersion(response);
                    } catch (Exception e) {
                        // Any failure simply ends this check; nothing here retries it.
                        String errorMessage = "run: getCacheVersion fail" + e.getMessage();
                        return;
                    }
                    if (versionDto == null) {
                        return;
                    }
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    // The default of -1 means that, with no stored version, any server version of
                    // 0 or more clears the cache. For example, stored 3 and server 5 clears the
                    // cache and then saves 5, while server 3 changes nothing.
                    tileVersion = prefs.getInt(KEY_TILE_VERSION, -1);
                    // a newer tile version on the server invalidates the ambient cache
                    if (versionDto.getVersion().getTile() > tileVersion) {
                        tileVersion = versionDto.getVersion().getTile();
                        clearAmbientTileCache();
                    }
                }
        );
    }

}
