/*
 * Static helpers for comparing collections and for picking the value closest to zero, where a tie
 * between x and -x goes to the positive one.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import kotlin.math.abs

object MapUtils {

    /**
     * Check if two collections contain exactly the same elements.
     *
     * This method does not guarantee no duplicates.
     */
    @JvmStatic
    fun containsSameElements(first: Collection<*>?, second: Collection<*>?): Boolean {
        if (first == null || second == null) {
            return false
        }
        // Equal size plus containsAll, so [a, a, b] and [a, b, b] count as the same.
        if (first.size != second.size) {
            return false
        }

        return first.containsAll(second)
    }

    @JvmStatic
    fun minAbsValue(strings: Array<String>?): String {
        if (strings.isNullOrEmpty()) {
            return 0.toString()
        }
        var minimumAbsoluteValue = Integer.MAX_VALUE
        var trueValue = Integer.MIN_VALUE
        strings.forEach {
            if (it == "0") {
                return "0"
            }
            val i = it.toInt()
            val abs = abs(i)
            if (abs < minimumAbsoluteValue) {
                minimumAbsoluteValue = abs
                trueValue = i
            } else if (abs == minimumAbsoluteValue) {
                trueValue = trueValue.coerceAtLeast(i)
            }
        }
        return trueValue.toString()
    }

    @JvmStatic
    fun nearestFloorOrdinal(floors: List<FloorInfo>): Int {
        if (floors.isEmpty()) {
            return 0
        }
        var minimumAbsoluteValue = Integer.MAX_VALUE
        var trueValue = Integer.MIN_VALUE
        var index = 0
        floors.forEach {
            if (it.ordinal == 0) {
                return it.ordinal
            }
            val abs = abs(it.ordinal)
            if (abs < minimumAbsoluteValue) {
                minimumAbsoluteValue = abs
                trueValue = it.ordinal
                index = floors.indexOf(it)
            } else if (abs == minimumAbsoluteValue) {
                if (it.ordinal > trueValue) index = floors.indexOf(it)
                trueValue = trueValue.coerceAtLeast(it.ordinal)
            }
        }
        return floors[index].ordinal
    }
}
