/*
 * Searches for buildings and points of interest around a coordinate by wrapping an IPointSearch
 * taken from the map service provider. newInstance initializes that implementation before wrapping
 * it, then a listener is registered and searches are issued through it. Results arrive through the
 * PointSearchResultListener callback rather than the return value. destroy releases the
 * implementation once.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult;

/**
 * 搜索经纬度转换室内定位信息
 */
public class PointSearch{

    /**
     * The implementation every call delegates to; each public method throws IllegalStateException
     * if it is null.
     */
    private IPointSearch pointSearchImpl;
    /**
     * Set by the first destroy so later destroy calls do nothing.
     */
    private boolean destroyed = false;
    private static final String SEARCHER_NULL_INFO = "searcher is null, please call newInstance first.";

    private PointSearch(IPointSearch searchImpl) {
        this.pointSearchImpl = searchImpl;
    }

    /**
     * The implementation is initialized here, before wrapping, so the instance is ready as soon as
     * it is returned.
     */
    public static PointSearch newInstance() {
        IPointSearch pointSearch = BramerelMapContext.getMapServiceProvider().getPointSearch();
        pointSearch.init();
        return new PointSearch(pointSearch);
    }

    public void setPointSearchResultListener(PointSearchResultListener listener) {
        if (pointSearchImpl != null) {
            if (listener != null) {
                pointSearchImpl.setPointSearchResultListener(listener);
            } else {
                throw new IllegalArgumentException("listener can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * 在 radius 米内以坐标点 point 为中心搜索与关键词 keyword 相关的建筑和 POI
     *
     * @param pointNearbySearchOption 搜索信息
     * @return 是否能正常搜索
     */
    public boolean searchBuildingAndPoiNearby(PointNearbySearchOption pointNearbySearchOption) {
        if (pointSearchImpl != null) {
            if (pointNearbySearchOption != null && pointNearbySearchOption.mLocation != null
                && pointNearbySearchOption.mKeyword != null) {
                // The negated comparison also rejects NaN, so a zero, negative or NaN radius
                // returns false without reaching the implementation.
                if (!(pointNearbySearchOption.mMeterRadius > 0.0)) {
                    return false;
                }
                return pointSearchImpl.searchBuildingAndPoiNearby(pointNearbySearchOption);
            } else {
                throw new IllegalArgumentException(
                    "option or location or keyworld can not be null");
            }
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * 销毁当前Searcher
     */
    public void destroy() {
        // Only the first call reaches the implementation; repeated calls return quietly.
        if (!destroyed) {
            if (pointSearchImpl == null) {
                throw new IllegalStateException(SEARCHER_NULL_INFO);
            }
            destroyed = true;
            pointSearchImpl.destory();
        }
    }

    /**
     * 搜索回调接口
     */
    public interface PointSearchResultListener {

        /**
         * 返回结果回调
         *
         * @param pointResult 结果
         */
        void onGetPointResult(PointResult pointResult);
    }

}
