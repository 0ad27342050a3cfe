package com.bramerel.map.mapxusmap.api.services.model.section

import android.os.Parcelable

import com.bramerel.map.mapxusmap.api.common.MultilingualObject

import kotlinx.parcelize.Parcelize

/**
 * @param id 分区 id
 * @param sectionName 分区名称
 * @param category 分区的类别
 * @param correlationId 对应 POI 的唯一标识符
 */
@Parcelize
data class Section(
    val id: String,
    val sectionName: MultilingualObject<String>,
    val category: String,
    val correlationId: String?,
) : Parcelable {

    // Sections are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The exact class check means only another Section can be equal.
        if (other == null || Section::class.java != other.javaClass) {
            return false
        }
        other as Section
        return id == other.id
    }

    /**
     * Replaces the data-class hash over all four fields, so sections sharing an id hash alike and
     * collapse into one entry in a HashSet.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
