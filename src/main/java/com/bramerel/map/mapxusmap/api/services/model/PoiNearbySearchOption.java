package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

import java.util.List;

/**
 * Option for a paged POI search around a location. mSort is "AbsoluteDistance" or
 * "ActualDistance" (the latter also sends mOrdinal).
 */
public class PoiNearbySearchOption extends PagingSearchOption {
    public LatLng mLocation;
    public int mMeterRadius = -1;
    public Integer mOrdinal;
    public String mSort = "AbsoluteDistance";
    public String mKeyword;
    public String mCategory;
    public List<String> mExcludeCategories;
    public String mVenueId;
    public String mBuildingId;
    public String mFloorId;
}
