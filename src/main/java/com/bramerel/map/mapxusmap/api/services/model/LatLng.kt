package com.bramerel.map.mapxusmap.api.services.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A coordinate as the map-data server sends it.
 */
@Parcelize
data class LatLng(var lat: Double, var lon: Double) : Parcelable
