package com.bramerel.map.mapxusmap.positioning

import android.location.Location

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * Determines a location on the indoor map.
 *
 * Use the IndoorLocation class to enable use of location services on your IndoorMap.
 *
 */
class IndoorLocation : Location {
    var building: String? = null
    var floorInfo: FloorInfo? = null
    /** The floor's code, the floor that route instructions name. */
    val floor: String? get() = floorInfo?.code
    /**
     * Backs getAccuracy; it starts from the copied Location's accuracy, or 0.
     */
    private var storedAccuracy = 0f

    constructor(building: String?, floorInfo: FloorInfo?, location: Location) : super(location) {
        this.building = building
        this.floorInfo = floorInfo
        storedAccuracy = location.accuracy
    }

    constructor(
        provider: String,
        floorInfo: FloorInfo?,
        building: String?,
        latitude: Double,
        longitude: Double,
        timeStamp: Long
    ) : super(provider) {
        // Only the provider, position and time are set; other Location fields keep their defaults.
        setLatitude(latitude)
        setLongitude(longitude)
        time = timeStamp
        this.floorInfo = floorInfo
        this.building = building
    }

    /**
     * Reports the accuracy stored on this object, taken from the copied Location or set by setAccuracy.
     */
    override fun getAccuracy(): Float {
        return storedAccuracy
    }

    override fun setAccuracy(accuracy: Float) {
        // The platform field is updated too, so Location's own state holds the same value.
        super.setAccuracy(accuracy)
        storedAccuracy = accuracy
    }

    override fun toString(): String {
        return "IndoorLocation{" +
                "building='" + building + '\'' +
                ", floorInfo='" + floorInfo + '\'' +
                ", accuracy=" + storedAccuracy +
                "} " + super.toString()
    }
}
