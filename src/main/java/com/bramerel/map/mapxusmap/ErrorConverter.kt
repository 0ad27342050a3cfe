/*
 * Turns an HTTP error response body into an ErrorBody. A missing body gives code -1 with a generic
 * message. Text is parsed as JSON by a lenient Gson that is built on first use.
 */
package com.bramerel.map.mapxusmap

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bramerel.map.mapxusmap.services.model.ErrorBody

import java.io.IOException

import okhttp3.ResponseBody

object ErrorConverter {

    private val gsonLazy: Lazy<Gson> = lazy { GsonBuilder().setLenient().create() }

    @Throws(IOException::class)
    fun parseErrorBody(body: ResponseBody?): ErrorBody {
        if (body == null) {
            return ErrorBody(-1, "Unknown error")
        }
        // use closes the response body even if reading or parsing throws, and rethrows the
        // IOException declared above.
        return body.use {
            it.string().let { plainText ->
                var errorBody: ErrorBody? = null
                try {
                    errorBody = getGson().fromJson(plainText, ErrorBody::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    "convertErrorBody: ${ex.message}"
                }
                // If parsing threw or produced null, the raw text becomes the message, so the
                // server's reply is kept.
                errorBody ?: ErrorBody(message = plainText)
            }
        }
    }

    private fun getGson(): Gson {
        return gsonLazy.value
    }
}
