/*
 * Keeps one process-wide last indoor ordinal, starting at 0; null updates leave it unchanged.
 */
package com.bramerel.map.mapxusmap.positioning

object IndoorCodingCache {
    var lastIndoorOrdinal: Int = 0
        private set

    internal fun setLastIndoorOrdinal(ordinal: Int?) {
        ordinal?.let {
            lastIndoorOrdinal = it
        }
    }
}
