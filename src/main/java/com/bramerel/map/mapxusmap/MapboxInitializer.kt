/*
 * Starts the map engine with the MapLibre tile server and a null key, then routes its HTTP
 * requests through a shared client with request logging turned off.
 */
package com.bramerel.map.mapxusmap

import android.content.Context
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.WellKnownTileServer
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext

class MapboxInitializer : IBramerelMapContext {
    override fun init(context: Context) {
        Mapbox.getInstance(context, null, WellKnownTileServer.MapLibre)
        HttpRequestUtil.setOkHttpClient(HttpClientFactory.createHttpClient(false))
        HttpRequestUtil.setLogEnabled(false)
    }
}
