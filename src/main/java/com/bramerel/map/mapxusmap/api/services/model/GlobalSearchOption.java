/*
 * Options for a paged keyword search; each setter changes this instance and returns it, so calls
 * can be chained.
 */
package com.bramerel.map.mapxusmap.api.services.model;

public class GlobalSearchOption extends PagingSearchOption {

    public String mKeyword;

    public GlobalSearchOption(){
        // The keyword starts empty here, while BoundSearchOption starts with "*".
        mKeyword = "";
    }
    /**
     * Enter keyword for retrieval
     */
    public GlobalSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    /**
     * Number of retrieved pages
     */
    @Override
    public PagingSearchOption pageNum(int pageNum) {
        // The return type is PagingSearchOption, so keyword() can't be chained after this call
        // without a cast.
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
