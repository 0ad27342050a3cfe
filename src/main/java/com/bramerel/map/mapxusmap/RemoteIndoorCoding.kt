/*
 * Looks up indoor coding for a coordinate and floor ordinal through a Retrofit service. It returns
 * the decoded result, or null when the call throws or reports an error.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.IIndoorCoding
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RemoteIndoorCoding : CallTracker(), IIndoorCoding {
    companion object {
        private const val TAG = "IIndoorCoding"
    }

    /**
     * Built on first use, so BramerelMapContext must already hold a context then; the base URL
     * joins two string resources.
     */
    private val remoteServiceLazy = lazy {
        Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(false))
            .baseUrl(
                BramerelMapContext.getContext().getString(R.string.digital_map_base_url) +
                        BramerelMapContext.getContext().getString(R.string.mapserver_url)
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IndoorCodingService::class.java)
    }

    private fun getRemoteService(): IndoorCodingService =
        remoteServiceLazy.value

    override suspend fun indoorCoding(lat: Double, lng: Double, ordinal: Int): IndoorCodingResult? =
        try {
            val r = getRemoteService().indoorCoding(lat, lng, ordinal)
            // A null response or any code other than 0 yields null. On success the floor's ordinal
            // is overwritten with the requested one.
            if (r?.code != 0) null else (r.result as? IndoorCodingResult)?.also { it.floor.ordinal = ordinal }
        } catch (e: Exception) {
            null
        }

    override fun destroy() = cancelPendingCalls()
}
