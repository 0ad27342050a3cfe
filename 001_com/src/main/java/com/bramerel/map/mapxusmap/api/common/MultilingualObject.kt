package com.bramerel.map.mapxusmap.api.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Each field holds one language's value; hyphenated JSON keys map through SerializedName, other
 * keys match property names.
 */
@Parcelize
data class MultilingualObject<T>(
    var default: T,
    var en: T? = null,
    @SerializedName("zh-Hans")
    var zhHans: T? = null,
    @SerializedName("zh-Hant")
    var zhHant: T? = null,
    @SerializedName("zh-Hant-TW")
    var zhHantTW: T? = null,
    var ja: T? = null,
    var ko: T? = null,
    var fil: T? = null,
    var id: T? = null,
    var pt: T? = null,
    var th: T? = null,
    var vi: T? = null,
    var ar: T? = null,
): Parcelable
