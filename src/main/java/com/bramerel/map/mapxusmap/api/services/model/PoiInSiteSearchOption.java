package com.bramerel.map.mapxusmap.api.services.model;

import java.util.List;

/**
 * Option for a paged POI search in a venue, building or floor.
 */
public class PoiInSiteSearchOption extends PagingSearchOption {
    public String mKeyword;
    public String mCategory;
    public List<String> mExcludeCategories;
    public String mVenueId;
    public String mBuildingId;
    public String mFloorId;
    public String mOrderBy;
}
