/*
 * Declares the building search backend: bound, global, nearby, detail and general-option searches.
 * Each comes in a form without a listener and a form that takes a per-call
 * BuildingResponseListener, and each returns a boolean whose meaning is left to the
 * implementation.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.BuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;

/**
 * The real implementation behind BuildingSearch.
 */
public interface IBuildingSearch {
    void destroy();

    /**
     * This takes a BuildingSearchResultListener, a different type from the
     * BuildingResponseListener that the two-argument searches take, so each kind of listener is
     * supplied on its own.
     */
    void setBuildingSearchResultListener(BuildingSearch.BuildingSearchResultListener listener);

    boolean searchInBound(BoundSearchOption option);

    boolean searchInBound(BoundSearchOption option, BuildingSearch.BuildingResponseListener listener);

    boolean searchInGlobal(GlobalSearchOption option);

    boolean searchInGlobal(GlobalSearchOption option, BuildingSearch.BuildingResponseListener listener);

    boolean searchNearby(NearbySearchOption option);

    boolean searchNearby(NearbySearchOption option, BuildingSearch.BuildingResponseListener listener);

    boolean searchBuildingDetail(DetailSearchOption option);

    boolean searchBuildingDetail(DetailSearchOption option, BuildingSearch.BuildingResponseListener listener);

    boolean searchBuildingByOption(BuildingSearchOption option);

    boolean searchBuildingByOption(BuildingSearchOption option, BuildingSearch.BuildingResponseListener listener);
}
