package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Option for the POI categories in a venue, building or floor.
 */
public class PoiCategorySearchOption {
    public String mVenueId;
    public String mBuildingId;
    public String mFloorId;
}
