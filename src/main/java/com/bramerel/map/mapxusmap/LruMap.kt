package com.bramerel.map.mapxusmap

/**
 * Remembers up to [maxSize] items in the order they were last put; the least recently put goes
 * first when the map is full.
 */
internal class LruMap<T>(private val maxSize: Int) {
    private val items = LinkedHashMap<T, Unit>(16, 0.75f, true)

    fun put(item: T) {
        items[item] = Unit
        if (items.size > maxSize) items.remove(items.keys.first())
    }

    /** Of the given candidates, the one put most recently, or null when none was put. */
    fun get(vararg candidates: T): T? = items.keys.lastOrNull { it in candidates }
}
