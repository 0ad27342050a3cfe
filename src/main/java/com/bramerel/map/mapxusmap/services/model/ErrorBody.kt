/*
 * Error payload carrying a message and an integer code defaulting to 10001.
 */
package com.bramerel.map.mapxusmap.services.model

data class ErrorBody(val code: Int = 10001, val message: String)
