package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;

/**
 * Each search call takes its own option type and returns a boolean. Where documented, the boolean
 * reports whether the search completed.
 */
public interface IPoiSearch {

    void init();

    void destory();

    boolean searchPoiDetail(DetailSearchOption detailSearchOption);

    /**
     * Search nearby poi
     * @param poiNearbySearchOption request parameters
     * @return Search is completed
     */
    boolean searchNearby(PoiNearbySearchOption poiNearbySearchOption);


    /**
     * Search poi by category
     * @param poiCategorySearchOption request parameters
     * @return Search is complete
     */
    boolean searchPoiCategoryInBuilding(PoiCategorySearchOption poiCategorySearchOption);

    /**
     * Search pois in a building
     * @param poiInBuildingSearchOption request parameters
     * @return Search is complete
     */
    boolean searchPoiInBuilding(PoiInBuildingSearchOption poiInBuildingSearchOption);

    /**
     * Orientation and bound searches return the same kind of boolean as the documented searches
     * above.
     */
    boolean searchByOrientation(PoiOrientationSearchOption poiOrientationSearchOption);

    boolean searchInBound(PoiBoundSearchOption option);


    void setPoiSearchResultListener(PoiSearch.PoiSearchResultListener listener);
}
