/*
 * Starts the map engine with no access token and the MapLibre tile server. It then gives the
 * engine's HTTP layer an OkHttp client from HttpClientFactory.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.WellKnownTileServer;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext;

/**
 * Initializes the map engine and its HTTP client.
 */
public class MapInitializer implements IBramerelMapContext {

    @Override
    public void init(Context context) {
        Mapbox.getInstance(context, null, WellKnownTileServer.MapLibre);
        HttpRequestUtil.setOkHttpClient(HttpClientFactory.createHttpClient(false));
    }

}
