/*
 * Holds options for a nearby search around a point as a mutable fluent builder: each setter
 * overwrites one public field and returns this, so calls chain in any order and a later call wins.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

public class PointNearbySearchOption {
    public int mPageNum;
    public int mPageCapacity;
    public String mCategory;
    public String mKeyword;
    public LatLng mLocation;
    public double mMeterRadius;

    /**
     * Defaults are page 1, 100 results per page, an empty category and keyword, no location, and a
     * radius of -1 until meterRadius is called.
     */
    public PointNearbySearchOption() {
        this.mPageNum = 1;
        this.mPageCapacity = 100;
        this.mCategory = "";
        this.mKeyword = "";
        this.mLocation = null;
        this.mMeterRadius = -1;
    }

    /**
     * 关键词搜索
     */
    public PointNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    /**
     * 筛选特定分类商户
     */
    public PointNearbySearchOption category(String category) {
        mCategory = category;
        return this;
    }

    public PointNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    /**
     * Takes an int but stores it in a double field, so 250 is kept as 250.0.
     */
    public PointNearbySearchOption meterRadius(int meterRadius) {
        this.mMeterRadius = meterRadius;
        return this;
    }

    /**
     * Page of results to fetch
     *
     * @param pageNum Page number, default: 1
     */
    public PointNearbySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    /**
     * Results per page
     *
     * @param pageCapacity Page capacity, default: 100
     */
    public PointNearbySearchOption pageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
        return this;
    }
}
