/*
 * Converts a Mapbox LatLng into this library's LatLng by copying only latitude and longitude.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.LatLng

object LatLngConverter {

    @JvmStatic
    fun toBramerelLatLng(latLng: com.mapbox.mapboxsdk.geometry.LatLng): LatLng {
        return LatLng(latLng.latitude, latLng.longitude)
    }
}
