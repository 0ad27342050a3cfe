package com.bramerel.map.mapxusmap.positioning

/**
 * Used to receive updates from an [IndoorLocationProvider].
 * This will receive notifications about the location being updated.
 *
 */
interface IndoorLocationProviderListener {
    /**
     * This will be called when the Provider has started.
     *
     *
     * Once this method is called, the user will receive location updates.
     *
     */
    fun onProviderStarted()

    /**
     * This will be called when the Provider was stopped.
     *
     *
     * Once this method is called, the user will stop receiving location updates.
     *
     */
    fun onProviderStopped()

    /**
     * This will be called when the Provider encounters an error.
     *
     * @param errorInfo [ErrorInfo]The error received from the provider.
     */
    fun onProviderError(errorInfo: ErrorInfo)

    /**
     * This will be called when the Provider gets a new indoor location.
     *
     * @param indoorLocation [IndoorLocation]The new location received by the Provider.
     */
    fun onIndoorLocationChange(indoorLocation: IndoorLocation?)

    /**
     * This will be called when the Provider gets a new compass.
     *
     * @param angle          The compass angle
     * @param sensorAccuracy @SensorAccuracy sensorAccuracy
     */
    fun onCompassChanged(angle: Float, @SensorAccuracy.Accuracy sensorAccuracy: Int)
}
