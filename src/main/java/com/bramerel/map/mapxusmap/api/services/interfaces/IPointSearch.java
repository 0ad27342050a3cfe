/*
 * Declares the point search backend: init, destory, a listener setter, and one nearby
 * building-and-POI search that takes no per-call listener.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;

/**
 * The real implementation behind PointSearch.
 */
public interface IPointSearch {
    void init();

    void destory();

    void setPointSearchResultListener(PointSearch.PointSearchResultListener listener);

    boolean searchBuildingAndPoiNearby(PointNearbySearchOption option);
}
