package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Fluent builder for searches within a building. Every setter returns this, so calls can be
 * chained.
 */
public class InBuildingSearchOption extends PagingSearchOption {

    /**
     * 建筑ID，非必须参数
     */
    public String mBuildingId = null;

    /**
     * Poi名字
     */
    public String mKeyword = null;

    @Deprecated
    public String mFloor = null;

    /**
     * 设置 Poi 查询的建筑Id
     *
     * @param buildingId 建筑 Id
     * @return InBuildingSearchOption
     */
    public InBuildingSearchOption buildingId(String buildingId) {
        this.mBuildingId = buildingId;
        return this;
    }

    @Deprecated
    public InBuildingSearchOption floor(String floor) {
        this.mFloor = floor;
        return this;
    }

    /**
     * 设置 Poi 查询字段
     *
     * @param keyword 搜索关键字
     * @return InBuildingSearchOption
     */
    public InBuildingSearchOption keyword(String keyword) {
        this.mKeyword = keyword;
        return this;
    }

    /**
     * 分页查询参数，第几页
     *
     * @param pageNum 查询页
     * @return InBuildingSearchOption
     */
    @Override
    public InBuildingSearchOption pageNum(int pageNum) {
        // The return type is narrowed so a chain keeps the buildingId() and keyword() setters
        // after paging calls.
        this.mPageNum = pageNum;
        return this;
    }

    /**
     * 分页查询参数，每页的查询Poi数额
     *
     * @param capacity 查询容量
     * @return InBuildingSearchOption
     */
    @Override
    public InBuildingSearchOption pageCapacity(int capacity) {
        this.mPageCapacity = capacity;
        return this;
    }

}
