/*
 * Contract behind IndoorCoding: a suspending lookup from latitude, longitude and an ordinal to a
 * nullable IndoorCodingResult, plus destroy.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces

import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult

interface IIndoorCoding {

    /**
     * 视图销毁，取消当前的任务
     */
    fun destroy()

    /**
     * indoor coding
     */
    suspend fun indoorCoding(lat: Double, lon: Double, ordinal: Int): IndoorCodingResult?
}
