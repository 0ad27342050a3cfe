/*
 * A generic envelope holding a message, a numeric code defaulting to zero, and an optional typed
 * result.
 */
package com.bramerel.map.mapxusmap.services.model

internal data class MapServerResult<T>(
    var message: String? = null,
    var code: Int = 0,
    var result: T? = null
)
