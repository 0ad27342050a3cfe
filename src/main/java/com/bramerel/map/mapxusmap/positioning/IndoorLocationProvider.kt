package com.bramerel.map.mapxusmap.positioning

import android.util.Log
import com.mapbox.mapboxsdk.location.CompassListener
import java.util.concurrent.CopyOnWriteArrayList

abstract class IndoorLocationProvider {

    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop is running,
     * because each loop iterates over a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<IndoorLocationProviderListener>()

    private val compassListeners = CopyOnWriteArrayList<CompassListener>()

    var lastLocation: IndoorLocation? = null
    /**
     * Float.MAX_VALUE is far from any real reading, so the first compass update always passes the
     * threshold check.
     */
    var lastCompass = Float.MAX_VALUE
    var lastAccuracySensorStatus: Int = 0

    val name: String
        get() = javaClass.simpleName

    /**
     * Adds a listener to receive updates from this IndoorLocationProvider.
     *
     * @param listener listener to receive updates from this IndoorLocationProvider
     */
    fun addListener(listener: IndoorLocationProviderListener) {
        // A listener equal to one already registered is not added again, so it gets each event
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Remove registered listener to stop receiving updates from this IndoorLocationProvider.
     *
     * @param listener listener to stop receiving updates from this IndoorLocationProvider
     */
    fun removeListener(listener: IndoorLocationProviderListener) {
        listeners.remove(listener)
    }

    /**
     * Registers a CompassListener to receive updates from this IndoorLocationProvider.
     *
     * @param compassListener listener to receive compass updates from this IndoorLocationProvider
     */
    fun addCompassListener(compassListener: CompassListener) {
        if (!compassListeners.contains(compassListener)) {
            compassListeners.add(compassListener)
        }
    }

    /**
     * Remove a CompassListener from receiving updates from this IndoorLocationProvider.
     *
     * @param compassListener listener to stop receiving compass updates from this IndoorLocationProvider
     */
    fun removeCompassListener(compassListener: CompassListener) {
        compassListeners.remove(compassListener)
    }

    /**
     * Whether or not this IndoorLocationProvider supports Floor.
     * 是否支持楼层变化通知 -- true为支持, false为不支持
     *
     * @return true if this IndoorLocationProvider supports Floor,
     *  false otherwise
     */
    abstract fun supportsFloor(): Boolean

    /**
     * Starts this IndoorLocationProvider.
     * 开始定位
     *
     */
    abstract fun start()

    /**
     * Stops this IndoorLocationProvider.
     * 结束定位
     */
    abstract fun stop()

    /**
     * Whether or not this IndoorLocationProvider is started.
     * 定位状态是否处于开始
     *
     * @return true if this IndoorLocationProvider is started,
     *  false otherwise
     */
    abstract fun isStarted(): Boolean

    fun dispatchOnProviderStarted() {
        for (listener in listeners) {
            listener.onProviderStarted()
        }
    }

    fun dispatchOnProviderStopped() {
        for (listener in listeners) {
            listener.onProviderStopped()
        }
    }

    fun dispatchOnProviderError(errorInfo: ErrorInfo?) {
        for (listener in listeners) {
            listener.onProviderError(errorInfo!!)
        }
    }

    fun dispatchIndoorLocationChange(indoorLocation: IndoorLocation?) {
        lastLocation?.let {
            // An update that matches the last one in latitude, longitude, building and floor id is
            // dropped; other fields are not compared. A null update is never dropped.
            if (indoorLocation != null &&
                it.latitude == indoorLocation.latitude &&
                it.longitude == indoorLocation.longitude &&
                it.building == indoorLocation.building &&
                it.floorInfo?.id == indoorLocation.floorInfo?.id
            ) {
                return@dispatchIndoorLocationChange
            }
        }
        // The cached ordinal and lastLocation are updated before listeners run, so listeners that
        // read them see the new location.
        IndoorCodingCache.setLastIndoorOrdinal(indoorLocation?.floorInfo?.ordinal)
        lastLocation = indoorLocation
        for (listener in listeners) {
            listener.onIndoorLocationChange(indoorLocation)
        }
    }

    fun dispatchCompassChange(compass: Float, sensorAccuracy: Int) {
        dispatchCompassChangeWithLastCompass(compass, sensorAccuracy)
    }

    internal fun forceDispatchCompassChange(compass: Float, sensorAccuracy: Int) {
        // Comparing against Float.MAX_VALUE instead of the stored value makes the threshold check
        // pass, so the reading is sent even if it is unchanged.
        dispatchCompassChangeWithLastCompass(compass, sensorAccuracy, Float.MAX_VALUE)
    }

    private fun dispatchCompassChangeWithLastCompass(
        compass: Float,
        sensorAccuracy: Int,
        lastCompass: Float? = null
    ) {
        try {
            val nowCompassAzimuth = lastCompass ?: this.lastCompass

            // 查看角度是否变化的足够
            if (Math.abs(compass - nowCompassAzimuth) < COMPASS_DISPATCH_THRESHOLD) {
                // For example, with a last value of 90 and a new reading of 93, the difference of
                // 3 is below 5, so nothing is stored or sent. lastCompass stays 90, so slow drift
                // adds up until it reaches 5.
                return
            }
            //记录上次角度并且通知所有的更新者
            this.lastCompass = compass
            this.lastAccuracySensorStatus = sensorAccuracy

            for (listener in listeners) {
                try {
                    listener.onCompassChanged(compass, sensorAccuracy)
                } catch (e: Exception) {
                    Log.e(name, "dispatchCompassChange: ${e.message}", e)
                }
            }
            for (compassListener in compassListeners) {
                // Every CompassListener gets both the heading and the accuracy on each dispatch,
                // even when the accuracy has not changed.
                try {
                    compassListener.onCompassChanged(compass)
                    compassListener.onCompassAccuracyChange(sensorAccuracy)
                } catch (e: Exception) {
                    Log.e(name, "dispatchCompassChange: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(name, "dispatchCompassChange: ${e.message}", e)
        }
    }

    private companion object {
        @Deprecated("不再使用，只用来判断是否在一个楼层上")
        private const val COMPASS_DISPATCH_THRESHOLD = 5
    }
}
