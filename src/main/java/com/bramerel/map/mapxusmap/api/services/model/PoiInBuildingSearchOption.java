/*
 * Holds options for a search scoped by building id as a fluent chain: each override writes a field
 * inherited from InBuildingSearchOption and returns this typed as the subclass, so a chain can
 * still reach category() afterwards.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class PoiInBuildingSearchOption extends InBuildingSearchOption {
    /**
     * Public and set only by category(); it stays null until that call.
     */
    public String mCategory;

    @Override
    public PoiInBuildingSearchOption buildingId(String buildingId) {
        mBuildingId = buildingId;
        return this;
    }

    /**
     * Building floor
     */
    @Override
    @Deprecated
    public PoiInBuildingSearchOption floor(String floor) {
        mFloor = floor;
        return this;
    }


    @Override
    public PoiInBuildingSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }


    @Override
    public PoiInBuildingSearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    @Override
    public PoiInBuildingSearchOption pageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
        return this;
    }


    public PoiInBuildingSearchOption category(String category) {
        mCategory = category;
        return this;
    }
}
