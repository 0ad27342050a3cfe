package com.bramerel.map.mapxusmap.api.services.model.building

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A street address: house number and street.
 */
@Parcelize
data class Address(var housenumber: String?, var street: String?) : Parcelable
