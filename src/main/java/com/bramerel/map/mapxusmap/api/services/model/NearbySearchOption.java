package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * Description:nearby search option
 */

public class NearbySearchOption extends PagingSearchOption {

    public String mKeyword;
    public LatLng mLocation;
    public double mDistance;

    public NearbySearchOption(){
        // Defaults: "*" keyword, null location, and -1 radius until radius() sets a value.
        mKeyword = "*";
        mLocation = null;
        mDistance = -1;
    }

    /**
     * Enter keyword for retrieval
     */
    public  NearbySearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    /**
     * Enter the corresponding latitude and longitude of the center point of the retrieval
     */
    public NearbySearchOption location(LatLng location) {
        this.mLocation = location;
        return this;
    }

    /**
     * Enter the retrieval radius
     */
    public NearbySearchOption radius(int radius) {
        this.mDistance = radius;
        return this;
    }


    /**
     * Number of retrieved pages
     */
    @Override
    public NearbySearchOption pageNum(int pageNum) {
        // The covariant return keeps the chain typed as NearbySearchOption, so paging may come
        // before keyword, location or radius.
        this.mPageNum = pageNum;
        return this;
    }

    /**
     * Capacity per page
     */
    @Override
    public NearbySearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

}
