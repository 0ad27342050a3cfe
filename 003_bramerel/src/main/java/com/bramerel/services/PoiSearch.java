/*
 * Front end for point-of-interest searches that gets an IPoiSearch from the map service provider,
 * initializes it and forwards checked requests to it. Callers create it with newInstance, register
 * a listener, then call a search method, each returning the delegate's boolean. Every search
 * method throws IllegalStateException for a null delegate and IllegalArgumentException when
 * required option fields are null. destroy releases the delegate at most once, guarded by a flag.
 */
package com.bramerel.services;

import com.bramerel.map.BramerelMapContext;
import com.bramerel.services.interfaces.IPoiSearch;
import com.bramerel.services.model.BoundSearchOption;
import com.bramerel.services.model.DetailSearchOption;
import com.bramerel.services.model.InBuildingSearchOption;
import com.bramerel.services.model.NearbySearchOption;
import com.bramerel.services.model.poi.PoiDetailResult;
import com.bramerel.services.model.poi.PoiResult;

/**
 * This class is used to search POI(Building, Room etc)
 */
public class PoiSearch {

    /**
     * Delegate that does the searching; assigned only by the constructor.
     */
    private IPoiSearch poiSearch;

    /**
     * Only destroy reads this flag; the search methods do not consult it.
     */
    private boolean destroyed = false;

    /**
     * Package-private, so code outside this package goes through newInstance, which initializes
     * the delegate before wrapping it.
     */
    PoiSearch(IPoiSearch poiSearch) {
        this.poiSearch = poiSearch;
    }

    /**
     * Create poi search instance
     */
    public static PoiSearch newInstance() {
        IPoiSearch poiSearch = BramerelMapContext.getMapServiceProvider().getPoiSearch();
        // init runs before the wrapper exists, so every PoiSearch built here holds an already
        // initialized delegate.
        poiSearch.init();
        return new PoiSearch(poiSearch);
    }

    /**
     * Set PoiSearchListener
     */
    public void setPoiSearchResultListener(PoiSearchResultListener poiSearchResultListener) {
        // The delegate can only be null here if the constructor was given null directly, since
        // newInstance would already have failed calling init on it.
        if (poiSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (poiSearchResultListener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        poiSearch.setPoiSearchResultListener(poiSearchResultListener);
    }

    /**
     * search pois in building
     * @param option
     *        InBuildingSearchOption
     * @return whether search success
     */
    public boolean searchInBuilding(InBuildingSearchOption option) {
        if (poiSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // Option, building id and keyword must all be non-null; other option fields are passed on
        // unchecked.
        if (option == null || option.mBuildingId == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or city or keyworld can not be null");
        }
        return poiSearch.searchPoiInBuilding(option);
    }

    /**
     * search pois nearby
     * @param option
     *        NearbySearchOption
     * @return whether search success
     */
    public boolean searchNearby(NearbySearchOption option) {
        if (poiSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mLocation == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or location or keyworld can not be null");
        }
        // A radius of zero or less returns false without reaching the delegate instead of
        // throwing, so mRadius 0 or -5 both yield false.
        if(option.mRadius <= 0) {
            return false;
        }
        return poiSearch.searchNearby(option);
    }

    /**
     * search pois in rectangular area
     * @param option
     *        BoundSearchOption
     * @return whether search success
     */
    public boolean searchInBound(BoundSearchOption option) {
        if (poiSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        if (option == null || option.mBound == null || option.mKeyword == null) {
            throw new IllegalArgumentException(
                    "option or bound or keyworld can not be null");
        }
        return poiSearch.searchInBound(option);
    }

    /**
     * search poi detail
     * @param option
     *        DetailSearchOption
     * @return whether search success
     */
    public boolean searchPoiDetail(DetailSearchOption option) {
        if (poiSearch == null) {
            throw new IllegalStateException(
                    "searcher is null, please call newInstance first.");
        }
        // Detail search needs only the id; no keyword is required.
        if (option == null || option.id == null) {
            throw new IllegalArgumentException(
                    "option or uid can not be null");
        }
        return poiSearch.searchPoiDetail(option);
    }

    /**
     * destroy poi search instance
     */
    public void destroy() {
        if (!destroyed) {
            // The flag is set before calling destory, so even if that call throws, a later destroy
            // will not call it again.
            destroyed = true;
            poiSearch.destory();
        }
    }



    /**
     * Listener passed straight to the delegate by setPoiSearchResultListener; one method receives
     * a PoiResult and the other a PoiDetailResult.
     */
    public interface PoiSearchResultListener {

        /**
         * Set result of the call
         */
        void onGetPoiResult(PoiResult poiResult);

        /**
         * Set result of the detail call
         */
        void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

    }

}
