package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.IIndoorCoding
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult

/**
 * Entry class for indoor coding service.
 *
 * Use [indoorCoding] to transform latlon to address.
 *
 * Call [destroy] to cancel the current work.
 */
class IndoorCoding constructor(private val iIndoorCodingImpl: IIndoorCoding) {

    /**
     * Unlike CategorySearch, the constructor is public, so an implementation can also be passed in
     * directly.
     */
    companion object {
        @JvmStatic
        fun newInstance() = IndoorCoding(BramerelMapContext.getMapServiceProvider().indoorCoding)
    }

    fun destroy() = iIndoorCodingImpl.destroy()

    /**
     * Must be called from a coroutine. A null result is passed through to the caller.
     */
    suspend fun indoorCoding(lat: Double, lon: Double, ordinal: Int): IndoorCodingResult? {
        return iIndoorCodingImpl.indoorCoding(lat, lon, ordinal)
    }
}
