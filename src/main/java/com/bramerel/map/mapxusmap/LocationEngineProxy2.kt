/*
 * Adapts a LocationEngineProxy to the Mapbox LocationEngine interface. For callback-based update
 * requests, each LocationEngineCallback is exchanged for a delegate object of type T from
 * requestCurrentLocation. The pair is stored in callbackMap, and T is what the delegate receives.
 * removeLocationUpdates looks up and removes that same T, so removal only works for callbacks
 * registered here. getLastLocation and the PendingIntent overloads pass straight through and never
 * touch the map.
 */
package com.bramerel.map.mapxusmap

import android.app.PendingIntent
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.mapbox.mapboxsdk.location.engine.LocationEngine
import com.mapbox.mapboxsdk.location.engine.LocationEngineCallback
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.engine.LocationEngineResult
import java.util.concurrent.ConcurrentHashMap

/**
 * LocationEngine that forwards to a [LocationEngineProxy] and maps each
 * LocationEngineCallback to the delegate's own callback object.
 */
internal class LocationEngineProxy2<T>(private val locationEngineImpl: LocationEngineProxy<T>) :
    LocationEngine {

    /**
     * Null until the first registration, then a ConcurrentHashMap keyed by the caller's callback.
     */
    private var callbackMap: MutableMap<LocationEngineCallback<LocationEngineResult>, T>? = null

    @Throws(SecurityException::class)
    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        locationEngineImpl.getLastLocation(callback)
    }

    @Throws(SecurityException::class)
    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    ) {
        val delegateCallback = registerCallback(callback)
        // A null looper falls back to the main looper, so updates for a null looper are delivered
        // on the main thread.
        val callbackLooper = looper ?: Looper.getMainLooper()
        locationEngineImpl.requestLocationUpdatesWithLooper(request, delegateCallback, callbackLooper)
    }

    @Throws(SecurityException::class)
    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        intent: PendingIntent?
    ) {
        locationEngineImpl.requestLocationUpdates(request, intent)
    }

    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        val delegateCallback = unregisterCallback(callback)
        // A callback that was never registered, or was already removed, forwards nothing to the
        // delegate.
        if (delegateCallback != null) {
            locationEngineImpl.removeLocationUpdatesByCallback(delegateCallback)
        }
    }

    override fun removeLocationUpdates(intent: PendingIntent?) {
        locationEngineImpl.removeLocationUpdates(intent)
    }

    @VisibleForTesting
    fun getCallbackCount(): Int {
        // Returns 0 before any registration, because the map has not been created yet.
        return callbackMap?.size ?: 0
    }

    @VisibleForTesting
    fun registerCallback(callback: LocationEngineCallback<LocationEngineResult>): T {
        if (callbackMap == null) {
            callbackMap = ConcurrentHashMap()
        }

        // prevent duplicate registration of LocationEngineCallback
        val delegateCallback = callbackMap!![callback] ?: locationEngineImpl.requestCurrentLocation(
            callback
        )!!
        // For a callback that is already registered, this stores the same T again. Registering the
        // same callback twice therefore keeps one entry, and requestCurrentLocation runs only the
        // first time.
        callbackMap!![callback] = delegateCallback

        return delegateCallback
    }

    @VisibleForTesting
    fun unregisterCallback(callback: LocationEngineCallback<LocationEngineResult>): T? {
        // Returns null when the map was never created or the callback is not in it.
        return callbackMap?.remove(callback)
    }
}
