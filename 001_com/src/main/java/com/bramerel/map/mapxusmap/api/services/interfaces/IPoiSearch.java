package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiSearchOption;

/**
 * The real implementation behind PoiSearch. The one-argument forms report to the listener set with
 * setPoiSearchResultListener; the others also to the listener passed in.
 */
public interface IPoiSearch {
    void destroy();

    void setPoiSearchResultListener(PoiSearch.PoiSearchResultListener listener);

    boolean searchInBound(PoiBoundSearchOption option);

    boolean searchInBound(PoiBoundSearchOption option, PoiSearch.PoiResponseListener listener);

    boolean searchNearby(PoiNearbySearchOption option);

    boolean searchNearby(PoiNearbySearchOption option, PoiSearch.PoiResponseListener listener);

    boolean searchPoiDetail(DetailSearchOption option);

    boolean searchPoiDetail(DetailSearchOption option, PoiSearch.PoiDetailResponseListener listener);

    boolean searchPoiInSite(PoiInSiteSearchOption option);

    boolean searchPoiInSite(PoiInSiteSearchOption option, PoiSearch.PoiResponseListener listener);

    boolean searchByOrientation(PoiOrientationSearchOption option);

    boolean searchByOrientation(PoiOrientationSearchOption option, PoiSearch.PoiOrientationResponseListener listener);

    boolean searchPoiCategoryInSite(PoiCategorySearchOption option);

    boolean searchPoiCategoryInSite(PoiCategorySearchOption option, PoiSearch.PoiCategoriesResponseListener listener);

    boolean searchPoiByOption(PoiSearchOption option);

    boolean searchPoiByOption(PoiSearchOption option, PoiSearch.PoiResponseListener listener);
}
