package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds;

public class BoundSearchOption extends PagingSearchOption {

    public String mKeyword;
    public LatLngBounds mBound;

    public BoundSearchOption(){
        // mBound stays null until bound() is called; keyword defaults to "*".
        mBound = null;
        mKeyword = "*";
    }

    /**
     * Enter keyword for retrieval
     */
    public BoundSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    /**
     * Enter the latitude and longitude range to be queried
     */
    public BoundSearchOption bound(LatLngBounds bounds) {
        this.mBound = bounds;
        return this;
    }

    /**
     * Number of retrieved pages
     */
    @Override
    public PagingSearchOption pageNum(int pageNum) {
        // The return type is the base PagingSearchOption, so a chain must call keyword and bound
        // before pageNum or pageCapacity.
        this.mPageNum = pageNum;
        return this;
    }

    /**
     * Capacity per page
     */
    @Override
    public PagingSearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

}
