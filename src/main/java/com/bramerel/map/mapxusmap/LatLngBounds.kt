/*
 * Formats bounds as "swLng,swLat,neLng,neLat", with longitude before latitude at each corner.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

fun LatLngBounds.toBoundsString(): String {
    return StringBuilder().append(southwest.longitude)
        .append(",")
        .append(southwest.latitude)
        .append(",")
        .append(northeast.longitude)
        .append(",")
        .append(northeast.latitude).toString()
}
