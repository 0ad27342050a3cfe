/*
 * Sealed base for floors: subclasses supply id, code and ordinal, from which equality, hashing and
 * toString are built.
 */
package com.bramerel.map.mapxusmap.api.services.model.floor

/**
 * 楼层基类
 */
sealed class Floor {
    /**
     * 楼层 id
     */
    abstract val id: String

    /**
     * 楼层代码
     */
    abstract val code: String

    /**
     * 楼层排序，从小到大
     */
    abstract val ordinal: Int

    /**
     * Only id is compared, so floors sharing an id are equal whatever their subclass or other
     * fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Floor) {
            return false
        }
        return other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "id=$id, code=$code, ordinal=$ordinal"
    }
}
