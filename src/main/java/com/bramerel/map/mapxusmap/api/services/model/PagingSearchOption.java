package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Paging part of a search option: page number (from 1) and results per page.
 */
public class PagingSearchOption {

    public int mPageNum = 1;

    public int mPageCapacity = 10;

    public PagingSearchOption pageNum(int pageNum) {
        this.mPageNum = pageNum;
        return this;
    }

    public PagingSearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }
}
