package com.bramerel.map.mapxusmap.positioning

object IndoorCodingCache {
    /**
     * Reads 0 until a non-null ordinal is set; only this object writes it.
     */
    var lastIndoorOrdinal: Int = 0
        private set;


    // A null ordinal leaves the last known one in place
    internal fun setLastIndoorOrdinal(int: Int?) {
        if (int != null) {
            lastIndoorOrdinal = int
        }
    }
}
