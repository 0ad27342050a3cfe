/*
 * Holds the filters of a paged POI search inside a bound as public fields with no setters, and
 * takes its paging defaults from PagingSearchOption (page 1, 10 results).
 */
package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;

import java.util.List;

/**
 * Option for a paged POI search inside a bound.
 */
public class PoiBoundSearchOption extends PagingSearchOption {
    public LatLngBounds mBound;
    public String mKeyword;
    public String mCategory;
    public List<String> mExcludeCategories;
    public String mVenueId;
    public String mBuildingId;
    public String mFloorId;
    public String mOrderBy;
}
