package com.bramerel.map.mapxusmap.api.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * No language has a default; Gson reads the zhHans and zhHant fields from the "zh-Hans" and
 * "zh-Hant" keys.
 */
@Parcelize
data class MultilingualObjectWithoutDefault<T>(
  var en: T?,
  @SerializedName("zh-Hans")
  var zhHans: T?,
  @SerializedName("zh-Hant")
  var zhHant: T?,
  var ja: T?,
  var ko: T?,
  var fil: T?,
  var id: T?,
  var pt: T?,
  var th: T?,
  var vi: T?,
  var ar: T?,
) : Parcelable
