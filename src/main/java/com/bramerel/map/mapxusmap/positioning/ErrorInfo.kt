/*
 * Holds a positioning error code and message as a Parcelable value, with constants naming the
 * codes; the init block fills in a default message when none is given.
 */
package com.bramerel.map.mapxusmap.positioning

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class ErrorInfo(var errorCode: Int, var errorMessage: String = "") : Parcelable {

    companion object {
        const val ERROR_UNKNOWN = 100
        const val ERROR_NETWORK = 101
        const val ERROR_LACKS_PERMISSION = 102
        const val ERROR_WIFI_DISABLED = 103
        const val ERROR_LOCATION_SERVICE_DISABLED = 104
        const val ERROR_LACKS_SENSOR = 105
        const val ERROR_NONSUPPORT = 106
        const val ERROR_SERVER_EXCEPTION = 107
        const val WARNING = 108
    }

    init {
        // Only a blank message is replaced. For example, ErrorInfo(101) gets "Network error",
        // while ErrorInfo(102) gets "Unknown error", because only the network and server codes
        // have their own text.
        if (errorMessage.isBlank()) {
            errorMessage = when (errorCode) {
                ERROR_NETWORK -> {
                    "Network error"
                }

                ERROR_SERVER_EXCEPTION -> {
                    "Server exception"
                }

                else -> {
                    "Unknown error"
                }
            }
        }
    }
}
