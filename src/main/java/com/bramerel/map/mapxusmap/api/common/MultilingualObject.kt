/*
 * Holds one value of type T for each language code, with a required default and optional localized
 * variants, so Gson can read it from JSON and Android can pass it as a Parcelable.
 */
package com.bramerel.map.mapxusmap.api.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class MultilingualObject<T>(
    var default: @RawValue T,
    var en: @RawValue T? = null,
    @SerializedName("zh-Hans")
    var zhHans: @RawValue T? = null,
    @SerializedName("zh-Hant")
    var zhHant: @RawValue T? = null,
    @SerializedName("zh-Hant-TW")
    var zhHantTW: @RawValue T? = null,
    var ja: @RawValue T? = null,
    var ko: @RawValue T? = null,
    var fil: @RawValue T? = null,
    var id: @RawValue T? = null,
    var pt: @RawValue T? = null,
    var th: @RawValue T? = null,
    var vi: @RawValue T? = null,
    var ar: @RawValue T? = null,
): Parcelable
