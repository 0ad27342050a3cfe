package com.bramerel.map.mapxusmap.positioning

import android.hardware.SensorManager

import androidx.annotation.IntDef

/**
 * A collection of sensor accuracy values.
 *
 */
object SensorAccuracy {
    /**
     * The sensor has no contact, its values can't be trusted.
     */
    const val SENSOR_NO_CONTACT = -1

    /**
     * The sensor values are unreliable.
     */
    const val SENSOR_UNRELIABLE = 0

    /**
     * Low sensor accuracy.
     */
    const val SENSOR_ACCURACY_LOW = 1

    /**
     * Medium sensor accuracy.
     */
    const val SENSOR_ACCURACY_MEDIUM = 2

    /**
     * High sensor accuracy.
     */
    const val SENSOR_ACCURACY_HIGH = 3

    /**
     * The Android [IntDef] is an enumeration of possible sensor accuracy values.
     *
     * @see SensorAccuracy
     */
    @IntDef(
        SensorManager.SENSOR_STATUS_NO_CONTACT,
        SensorManager.SENSOR_STATUS_UNRELIABLE,
        SensorManager.SENSOR_STATUS_ACCURACY_LOW,
        SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM,
        SensorManager.SENSOR_STATUS_ACCURACY_HIGH
    )
    /**
     * Source retention means only lint checks this at build time; any Int still passes at runtime.
     */
    @Retention(
        AnnotationRetention.SOURCE
    )
    /**
     * The SENSOR_* constants above use the same values, -1 to 3, so either set fits.
     */
    annotation class Accuracy
}
