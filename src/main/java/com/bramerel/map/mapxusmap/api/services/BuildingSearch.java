/*
 * Forwards building searches to a searcher taken from the map service provider when the instance
 * is created and reused for every later call. Each method first throws IllegalStateException if
 * that searcher is null, then checks the option fields its search needs and throws
 * IllegalArgumentException when one is null. Each search comes in two forms, the second of which
 * also hands the searcher a per-call BuildingResponseListener. Results are whatever the searcher
 * returns, apart from the nearby check that can return false on its own.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.BuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;

/**
 * Thin wrapper that checks arguments before handing building searches to the provider's
 * IBuildingSearch.
 */
public class BuildingSearch {

    /**
     * Not final, but nothing in this class reassigns it after construction; it is null whenever
     * the provider returned no searcher.
     */
    private IBuildingSearch buildingSearch;

    /**
     * Only destroy reads or writes this flag.
     */
    private boolean destroyed = false;

    /**
     * Package-private, so outside callers go through newInstance.
     */
    BuildingSearch(IBuildingSearch buildingSearch) {
        this.buildingSearch = buildingSearch;
    }

    /**
     * Each call asks BramerelMapContext's current service provider for a searcher; a null result
     * is accepted here and only fails at the first method call on the instance.
     */
    public static BuildingSearch newInstance() {
        IBuildingSearch buildingSearch = BramerelMapContext.getMapServiceProvider().getBuildingSearch();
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
        // Tested after the searcher, so when both are missing the caller sees the state error, not
        // the argument error.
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
        if(option.mDistance <= 0) {
            return false;
        }
        // Returns whatever the searcher reports for sending the request.
        return buildingSearch.searchNearby(option);
    }

    /**
     * Same checks as the one-argument form; the listener itself is never tested for null and goes
     * to the searcher as given.
     */
    public boolean searchNearby(NearbySearchOption option, BuildingResponseListener listener) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mLocation == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or location or keyworld can not be null");
        }
        // The && short-circuits, so a distance of 0 returns false without calling the searcher,
        // while a distance of 5 forwards the request and returns the searcher's answer.
        return option.mDistance > 0 && buildingSearch.searchNearby(option, listener);
    }


    /**
     * Requires the option, its bound and its keyword; no numeric field is tested, so the
     * searcher's answer is returned directly.
     */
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

    /**
     * The listener is passed through without a null check, as in the other listener overloads.
     */
    public boolean searchInBound(BoundSearchOption option, BuildingResponseListener listener) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mBound == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or bound or keyworld can not be null");
        }
        return buildingSearch.searchInBound(option, listener);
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

    /**
     * Uses the same keyword-only check as the one-argument form, and the listener is forwarded
     * unchecked.
     */
    public boolean searchInGlobal(GlobalSearchOption option, BuildingResponseListener listener) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or bound or keyworld can not be null");
        }
        return buildingSearch.searchInGlobal(option, listener);
    }

    /**
     * No option check at all: even a null option is passed straight to the searcher, which decides
     * how to handle it.
     */
    public boolean searchBuildingByOption(BuildingSearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        return buildingSearch.searchBuildingByOption(option);
    }

    /**
     * Like the one-argument form, neither the option nor the listener is tested here.
     */
    public boolean searchBuildingByOption(BuildingSearchOption option, BuildingResponseListener listener) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        return buildingSearch.searchBuildingByOption(option, listener);
    }

    public boolean searchBuildingDetail(DetailSearchOption option) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // Detail search requires an id or an id list.
        if (option == null || (option.id == null && option.ids == null)) {
            throw new IllegalArgumentException(
                    "option or uid can not be null");
        }
        return buildingSearch.searchBuildingDetail(option);
    }

    /**
     * Either an id or an id list is enough; only both being null throws, and an empty list passes
     * this check.
     */
    public boolean searchBuildingDetail(DetailSearchOption option, BuildingResponseListener listener) {
        if (buildingSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || (option.id == null && option.ids == null)) {
            throw new IllegalArgumentException(
                    "option or uid can not be null");
        }
        return buildingSearch.searchBuildingDetail(option, listener);
    }

    /**
     * Destroy the building search instance; repeated calls have no effect.
     */
    public void destroy() {
        // The flag makes repeated calls no-ops. The search methods do not read it.
        if (!destroyed) {
            // Runs before the flag is set, so when it throws the flag stays false and a later call
            // tries again.
            if (buildingSearch == null) {
                throw new IllegalStateException(
                        "searcher is null, please call newInstance first.");
            }
            destroyed = true;
            buildingSearch.destroy();
        }
    }

    /**
     * Set through setBuildingSearchResultListener; one callback takes list results and the other
     * detail results.
     */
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

    /**
     * Receives the result of one search call.
     */
    public interface BuildingResponseListener {
        /**
         * The detail-search overloads take this same type, so their results also arrive through
         * onGetBuildingResult as a BuildingResult.
         */
        void onGetBuildingResult(BuildingResult buildingResult);
    }

    /**
     * Both callbacks are empty, so a subclass needs to override only the result it cares about.
     */
    public static class BuildingSearchResultListenerAdapter implements BuildingSearchResultListener {

        @Override
        public void onGetBuildingResult(BuildingResult buildingResult) {
            // building search result
        }

        @Override
        public void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult) {
            // building detail result
        }
    }

}
