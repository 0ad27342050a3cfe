/*
 * Holds POI search filters, adding text, location, ordering, category and venue, building and
 * floor scope fields to the paging fields inherited from PagingSearchOption. Each setter writes
 * one field without validation and returns this, so a chain like
 * PoiSearchOption().setKeywords("cafe").setFloorId(id) yields one configured object; unset fields
 * stay null.
 */
package com.bramerel.map.mapxusmap.api.services.model

/**
 * Search options for POI search.
 */
class PoiSearchOption : PagingSearchOption() {
    private var mKeywords: String? = null
    private var mCenter: String? = null
    /**
     * A whole number, unlike the Double distance in BuildingSearchOption and VenueSearchOption, so
     * fractional distances cannot be expressed here.
     */
    private var mDistance: Int? = null
    private var mBbox: String? = null
    private var mOrderBy: String? = null
    private var mSort: String? = null
    private var mExcludeCategories: String? = null
    private var mCategory: String? = null
    private var mVenueId: String? = null
    private var mBuildingId: String? = null
    private var mFloorId: String? = null

    /**
     * Last write wins: setKeywords("a").setKeywords(null) leaves mKeywords null, so passing null
     * clears an earlier value rather than being ignored.
     */
    fun setKeywords(keywords: String?): PoiSearchOption {
        mKeywords = keywords
        return this
    }

    fun getKeywords() = mKeywords

    fun setCenter(center: String?): PoiSearchOption {
        mCenter = center
        return this
    }

    fun getCenter() = mCenter

    fun setDistance(distance: Int?): PoiSearchOption {
        mDistance = distance
        return this
    }

    fun getDistance() = mDistance

    fun setBbox(bbox: String?): PoiSearchOption {
        mBbox = bbox
        return this
    }

    fun getBbox() = mBbox

    fun setOrderBy(orderBy: String?): PoiSearchOption {
        mOrderBy = orderBy
        return this
    }

    fun getOrderBy() = mOrderBy

    fun setSort(sort: String?): PoiSearchOption {
        mSort = sort
        return this
    }

    fun getSort() = mSort

    /**
     * Stored verbatim with no parsing or checks, as every setter in this class does.
     */
    fun setExcludeCategories(excludeCategories: String?): PoiSearchOption {
        mExcludeCategories = excludeCategories
        return this
    }

    fun getExcludeCategories() = mExcludeCategories

    fun setCategory(category: String?): PoiSearchOption {
        mCategory = category
        return this
    }

    fun getCategory() = mCategory

    fun setVenueId(venueId: String?): PoiSearchOption {
        mVenueId = venueId
        return this
    }

    fun getVenueId() = mVenueId

    fun setBuildingId(buildingId: String?): PoiSearchOption {
        mBuildingId = buildingId
        return this
    }

    fun getBuildingId() = mBuildingId

    fun setFloorId(floorId: String?): PoiSearchOption {
        mFloorId = floorId
        return this
    }

    fun getFloorId() = mFloorId
}
