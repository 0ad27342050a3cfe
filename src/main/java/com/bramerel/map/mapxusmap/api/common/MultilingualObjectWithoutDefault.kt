/*
 * Holds one nullable T per language, read from JSON keys by Gson (the Chinese variants use the
 * keys zh-Hans and zh-Hant) and passed between Android components as a Parcelable.
 */
package com.bramerel.map.mapxusmap.api.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * RawValue fields go through Parcel.writeValue, so T must be a type Parcel can write at runtime.
 */
@Parcelize
data class MultilingualObjectWithoutDefault<T>(
  var en: @RawValue T?,
  @SerializedName("zh-Hans")
  var zhHans: @RawValue T?,
  @SerializedName("zh-Hant")
  var zhHant: @RawValue T?,
  var ja: @RawValue T?,
  var ko: @RawValue T?,
  var fil: @RawValue T?,
  var id: @RawValue T?,
  var pt: @RawValue T?,
  var th: @RawValue T?,
  var vi: @RawValue T?,
  var ar: @RawValue T?,
) : Parcelable
