package com.bramerel.services;

import com.bramerel.map.BramerelMapContext;
import com.bramerel.services.interfaces.IBuildingSearch;
import com.bramerel.services.model.BoundSearchOption;
import com.bramerel.services.model.DetailSearchOption;
import com.bramerel.services.model.GlobalSearchOption;
import com.bramerel.services.model.NearbySearchOption;
import com.bramerel.services.model.building.BuildingDetailResult;
import com.bramerel.services.model.building.BuildingResult;

/**
 * Thin wrapper that checks arguments before handing building searches to the provider's
 * IBuildingSearch.
 */
public class BuildingSearch {

    private IBuildingSearch buildingSearch;

    private boolean destroyed = false;

    /**
     * Package-private, so outside callers go through newInstance, which runs init first.
     */
    BuildingSearch(IBuildingSearch buildingSearch) {
        this.buildingSearch = buildingSearch;
    }

    public static BuildingSearch newInstance() {
        IBuildingSearch buildingSearch = BramerelMapContext.getMapServiceProvider().getBuildingSearch();
        // init runs before wrapping, so every instance from newInstance starts initialised.
        buildingSearch.init();
        return new BuildingSearch(buildingSearch);
    }

    /**
     * Set BuildingSearchListener
     */
    public void setBuildingSearchResultListener(BuildingSearchResultListener poiSearchResultListener) {
        // Guards instances built through the package constructor with a null searcher.
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (poiSearchResultListener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        buildingSearch.setBuildingSearchResultListener(poiSearchResultListener);
    }

    public boolean searchNearby(NearbySearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // A null option, location or keyword throws instead of returning false.
        if (option == null || option.mLocation == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or location or keyworld can not be null");
        }
        // A zero or negative radius returns false without sending a request.
        if(option.mRadius <= 0) {
            return false;
        }
        // Returns whatever the searcher reports for sending the request.
        return buildingSearch.searchNearby(option);
    }


    public boolean searchInBound(BoundSearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mBound == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or bound or keyworld can not be null");
        }
        return buildingSearch.searchInBound(option);
    }

    public boolean searchInGlobal(GlobalSearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // Global search needs only a keyword. The bound is not checked here.
        if (option == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or bound or keyworld can not be null");
        }
        return buildingSearch.searchInGlobal(option);
    }

    public boolean searchBuildingDetail(DetailSearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // Detail search requires only the id.
        if (option == null || option.id == null) {
            throw new IllegalArgumentException(
                    "option or uid can not be null");
        }
        return buildingSearch.searchBuildingDetail(option);
    }

    /**
     * Destroy the building search instance; repeated calls have no effect.
     */
    public void destroy() {
        // The flag makes repeated calls no-ops. The search methods do not read it.
        if (!destroyed) {
            destroyed = true;
            buildingSearch.destory();
        }
    }

    public interface BuildingSearchResultListener {

        /**
         * Set result of the call
         */
        void onGetBuildingResult(BuildingResult buildingResult);

        /**
         * Set result of the detail call
         */
        void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult);


    }

}
