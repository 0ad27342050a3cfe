/*
 * Mutable, chainable venue search filters (keywords, center, distance and bounding box) layered on
 * PagingSearchOption's paging fields; each setter overwrites its field and returns this.
 */
package com.bramerel.map.mapxusmap.api.services.model

/**
 * Search options for venue search.
 */
class VenueSearchOption : PagingSearchOption() {
    private var mKeywords: String? = null
    private var mCenter: String? = null
    private var mDistance: Double? = null
    private var mBbox: String? = null

    fun setKeywords(keywords: String?): VenueSearchOption {
        mKeywords = keywords
        return this
    }

    fun getKeywords() = mKeywords

    fun setCenter(center: String?): VenueSearchOption {
        mCenter = center
        return this
    }

    fun getCenter() = mCenter

    /**
     * Takes a nullable Double; a later call with null resets the distance to unset, so getDistance
     * then returns null.
     */
    fun setDistance(distance: Double?): VenueSearchOption {
        mDistance = distance
        return this
    }

    fun getDistance() = mDistance

    fun setBbox(bbox: String?): VenueSearchOption {
        mBbox = bbox
        return this
    }

    fun getBbox() = mBbox
}
