package com.bramerel.services.interfaces;

import com.bramerel.services.PoiSearch;
import com.bramerel.services.model.BoundSearchOption;
import com.bramerel.services.model.DetailSearchOption;
import com.bramerel.services.model.InBuildingSearchOption;
import com.bramerel.services.model.NearbySearchOption;

/**
 * Description:POI search method signature
 * <p>
 */
public interface IPoiSearch {

    /**
     * Lifecycle counterpart of destory below.
     */
    public void init();

    /**
     * Implementations override this exact spelling, so renaming it breaks every implementing
     * class.
     */
    public void destory();

    /**
     * Query the POI nearby the location
     */
    public boolean searchNearby(NearbySearchOption nearbySearchOption);

    /**
     * Query the POI within the location range
     */
    public boolean searchInBound(BoundSearchOption boundSearchOption);

    /**
     * Query POI in the building
     */
    public boolean searchPoiInBuilding(InBuildingSearchOption inBuildingSearchOption);

    /**
     * Query POI details
     */
    public boolean searchPoiDetail(DetailSearchOption poiDetailSearchOption);

    /**
     * Set POI search results listeners
     */
    public void setPoiSearchResultListener(
            PoiSearch.PoiSearchResultListener poiSearchResultListener);

}
