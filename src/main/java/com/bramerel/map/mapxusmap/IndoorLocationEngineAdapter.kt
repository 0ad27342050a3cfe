/*
 * Adapts an optional IndoorLocationProvider to the map SDK's location engine and compass engine
 * contracts. Location updates flow through IndoorLocationProviderListener objects registered on
 * the provider. requestLocationUpdatesWithLooper and removeLocationUpdatesByCallback cast their
 * untyped callback to that listener type, so callers pass a listener such as the ProviderListener
 * returned by requestCurrentLocation. That listener forwards each location change to a
 * LocationEngineCallback. start and stop toggle the provider through a shared started flag.
 * Without a provider, most calls do nothing or return null or zero.
 */
package com.bramerel.map.mapxusmap

import android.app.PendingIntent
import android.os.Looper
import com.mapbox.mapboxsdk.location.CompassEngine
import com.mapbox.mapboxsdk.location.CompassListener
import com.mapbox.mapboxsdk.location.engine.LocationEngineCallback
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.engine.LocationEngineResult
import com.bramerel.map.mapxusmap.positioning.ErrorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProviderListener

class IndoorLocationEngineAdapter(private val provider: IndoorLocationProvider?) :
    LocationEngineProxy<Any>, CompassEngine {
    /**
     * Ensures the provider is started at most once between stops; the flag changes only when a
     * provider exists.
     */
    private var started = false

    fun start() {
        if (provider != null && !started) {
            provider.start()
            started = true
        }
    }

    fun stop() {
        if (provider != null && started) {
            provider.stop()
            started = false
        }
    }

    /**
     * Reads the provider's last location on every access, so it is null whenever there is no
     * provider.
     */
    val currentLocation: IndoorLocation?
        get() = provider?.lastLocation

    /**
     * Fetches nothing itself: the callback is reached only after the returned listener is
     * registered on the provider, for example through requestLocationUpdatesWithLooper.
     */
    override fun requestCurrentLocation(callback: LocationEngineCallback<LocationEngineResult?>?): IndoorLocationProviderListener {
        return ProviderListener(callback)
    }

    class ProviderListener(private val callback: LocationEngineCallback<LocationEngineResult?>?) :
        IndoorLocationProviderListener {
        override fun onProviderStarted() {}

        override fun onProviderStopped() {}

        /**
         * Every provider error reaches the callback as the same generic exception; the ErrorInfo
         * details are not passed on.
         */
        override fun onProviderError(errorInfo: ErrorInfo) {
            if (callback != null) {
                callback.onFailure(Exception("Current provider disabled"))
            }
        }

        override fun onIndoorLocationChange(location: IndoorLocation?) {
            // Exceptions from building the result or from the callback are printed and swallowed,
            // so they do not leave this method.
            try {
                callback?.onSuccess(LocationEngineResult.create(location))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCompassChanged(angle: Float, sensorAccuracy: Int) {}
    }

    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult?>?) {
        // With no last location, the callback is neither succeeded nor failed.
        val location: IndoorLocation? = provider?.lastLocation
        if (location != null && callback != null) {
            try {
                callback.onSuccess(LocationEngineResult.create(location))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The request and looper are ignored, and the listener is added straight to the provider; a
     * null listener with a non-null provider throws a NullPointerException at the !! operator.
     */
    fun addLocationListener(
        request: LocationEngineRequest?,
        listener: IndoorLocationProviderListener?,
        looper: Looper?
    ) {
        if (provider != null) {
            provider.addListener(listener!!)
        }
    }

    @Throws(SecurityException::class)
    override fun requestLocationUpdates(request: LocationEngineRequest?, intent: PendingIntent?) {
        // PendingIntent-based updates are not supported.
    }

    /**
     * A null listener is skipped here, unlike in addLocationListener.
     */
    fun removeLocationListener(listener: IndoorLocationProviderListener?) {
        if (listener != null && provider != null) {
            provider.removeListener(listener)
        }
    }

    override fun removeLocationUpdates(intent: PendingIntent?) {
        // PendingIntent-based updates are not supported.
    }

    override fun addCompassListener(compassListener: CompassListener) {
        if (provider != null) {
            provider.addCompassListener(compassListener)
        }
    }

    override fun removeCompassListener(compassListener: CompassListener) {
        if (provider != null) {
            provider.removeCompassListener(compassListener)
        }
    }

    /**
     * Without a provider, the heading reads as 0f and the accuracy status below reads as 0.
     */
    override fun getLastHeading(): Float {
        return if (provider != null) provider.lastCompass else 0f
    }

    override fun getLastAccuracySensorStatus(): Int {
        return if (provider != null) provider.lastAccuracySensorStatus else 0
    }

    override fun requestLocationUpdatesWithLooper(
        request: LocationEngineRequest?,
        callback: Any?,
        looper: Looper?
    ) {
        // Any non-null callback that is not an IndoorLocationProviderListener throws a
        // ClassCastException at this cast.
        addLocationListener(
            request,
            callback as IndoorLocationProviderListener?,
            looper
        )
    }

    override fun removeLocationUpdatesByCallback(callback: Any?) {
        // The same cast applies here; a null callback is then ignored by removeLocationListener.
        removeLocationListener(callback as IndoorLocationProviderListener?)
    }
}
