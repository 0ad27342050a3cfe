package com.bramerel.map.mapxusmap

import android.util.Log

private const val TAG = "BramerelMap"

/** Logs this text at debug level. */
internal fun String.logTestD() {
    Log.d(TAG, this)
}

/** Logs this text at error level. */
internal fun String.logTestE() {
    Log.e(TAG, this)
}
