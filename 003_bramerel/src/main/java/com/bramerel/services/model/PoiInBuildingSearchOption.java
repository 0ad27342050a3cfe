/*
 * Holds the options for a point-of-interest search inside a building, adding a category to the
 * inherited building, keyword and paging fields; each setter stores its value and returns this
 * object so calls can be chained.
 */
package com.bramerel.services.model;

public class PoiInBuildingSearchOption extends InBuildingSearchOption {

    public String mCategory;

    @Override
    public InBuildingSearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }

    @Override
    public InBuildingSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    @Override
    public InBuildingSearchOption pageNum(int pageNum) {
        this.mPageNum = pageNum;
        return this;
    }

    @Override
    public InBuildingSearchOption pageCapacity(int capacity) {
        this.mPageCapacity = capacity;
        return this;
    }

    /**
     * The parent setters are declared to return InBuildingSearchOption, so a chain reaches this
     * method only if it is called first or the result is cast back.
     */
    public InBuildingSearchOption category(String category) {
        this.mCategory = category;
        return this;
    }

}
