/*
 * Declares the point-of-interest search operations as a contract. It covers detail, nearby,
 * category, in-site, orientation, bounds and general option searches. Each search has two
 * overloads: one takes only its option object, and the other also takes a per-call listener from
 * PoiSearch. Every search returns a boolean. A separate setter registers a
 * PoiSearchResultListener, and destroy ends the searcher's use.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiSearchOption;

public interface IPoiSearch {

    void destroy();

    /**
     * The single-argument overload takes no listener. Its overload below adds a
     * PoiDetailResponseListener for this call.
     */
    boolean searchPoiDetail(DetailSearchOption detailSearchOption);

    boolean searchPoiDetail(DetailSearchOption detailSearchOption, PoiSearch.PoiDetailResponseListener listener);

    /**
     * Search nearby poi
     * @param poiNearbySearchOption request parameters
     * @return Search is completed
     */
    boolean searchNearby(PoiNearbySearchOption poiNearbySearchOption);

    /**
     * Same request as above, with a PoiResponseListener passed in for this call only.
     */
    boolean searchNearby(PoiNearbySearchOption poiNearbySearchOption, PoiSearch.PoiResponseListener listener);


    /**
     * Search poi by category
     * @param poiCategorySearchOption request parameters
     * @return Search is complete
     */
    boolean searchPoiCategoryInSite(PoiCategorySearchOption poiCategorySearchOption);

    /**
     * Category searches use their own PoiCategoriesResponseListener type rather than the
     * PoiResponseListener that most other overloads take.
     */
    boolean searchPoiCategoryInSite(PoiCategorySearchOption poiCategorySearchOption, PoiSearch.PoiCategoriesResponseListener listener);

    /**
     * Search pois in a venue, building or floor
     * @param poiInSiteSearchOption request parameters
     * @return Search is complete
     */
    boolean searchPoiInSite(PoiInSiteSearchOption poiInSiteSearchOption);

    boolean searchPoiInSite(PoiInSiteSearchOption poiInSiteSearchOption, PoiSearch.PoiResponseListener listener);

    /**
     * Orientation searches pair with the PoiOrientationResponseListener overload below, not the
     * shared PoiResponseListener.
     */
    boolean searchByOrientation(PoiOrientationSearchOption poiOrientationSearchOption);

    boolean searchByOrientation(PoiOrientationSearchOption poiOrientationSearchOption, PoiSearch.PoiOrientationResponseListener listener);

    /**
     * Bounds searches share the PoiResponseListener type with the nearby, in-site and general
     * option searches.
     */
    boolean searchInBound(PoiBoundSearchOption option);

    boolean searchInBound(PoiBoundSearchOption option, PoiSearch.PoiResponseListener listener);

    boolean searchPoiByOption(PoiSearchOption option);

    boolean searchPoiByOption(PoiSearchOption option, PoiSearch.PoiResponseListener listener);


    /**
     * Takes a PoiSearch.PoiSearchResultListener, a different type from every per-call listener
     * accepted by the overloads above.
     */
    void setPoiSearchResultListener(PoiSearch.PoiSearchResultListener listener);
}
