/*
 * Wraps a POI search backend from the map provider and checks arguments before each call.
 * newInstance gets the backend from the map context's service provider, initialises it and wraps
 * it. Callers register a result listener, then issue searches. Each search method rejects a
 * missing backend with IllegalStateException and a missing required option field with
 * IllegalArgumentException, then forwards the option and returns the backend's boolean. Results
 * arrive later through PoiSearchResultListener callbacks rather than as return values, and destroy
 * releases the backend.
 */
package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;

/**
 * POI Search module.
 *
 */
public class PoiSearch {

    /**
     * Backend that the listener setter and every search forward to; it is assigned only in the
     * constructor.
     */
    private IPoiSearch poiSearchImpl;
    private boolean destroyed = false;
    /**
     * Shared message for the IllegalStateException that the listener setter and every search
     * method raise when no backend is held.
     */
    private static final String SEARCHER_NULL_INFO = "searcher is null, please call newInstance first.";

    /**
     * Private so that instances come only from newInstance, which has already called init on the
     * backend.
     */
    private PoiSearch(IPoiSearch poiSearchImpl) {
        this.poiSearchImpl = poiSearchImpl;
    }

    /**
     * Establish POI Search instance.
     */
    public static PoiSearch newInstance() {
        IPoiSearch poiSearch = BramerelMapContext.getMapServiceProvider().getPoiSearch();
        // init runs before the wrapper exists, so a caller can never reach a backend that has not
        // been initialised.
        poiSearch.init();
        return new PoiSearch(poiSearch);
    }

    /**
     * Set POI search result listener. The callback methods will be invoked after search finished.
     */
    public void setPoiSearchResultListener(PoiSearchResultListener poiSearchResultListener) {
        // The backend check comes before the argument check, so a missing backend is reported as a
        // state error even when the listener is also null.
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        if (poiSearchResultListener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        poiSearchImpl.setPoiSearchResultListener(poiSearchResultListener);
    }

    /**
     * Search POI in building. This method should be invoked before {@link #destroy()}
     */
    public boolean searchInBuilding(PoiInBuildingSearchOption inBuildingSearchOption) {
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        // Only the option and its building id are required here; any other option fields pass to
        // the backend unchecked.
        if (inBuildingSearchOption == null || inBuildingSearchOption.mBuildingId == null) {
            throw new IllegalArgumentException("option or buildingId can not be null");
        }
        return poiSearchImpl.searchPoiInBuilding(inBuildingSearchOption);
    }

    /**
     * Search POI nearby. This method should be invoked before {@link #destroy()}
     *
     * @return false if the radius is not positive
     */
    public boolean searchNearby(PoiNearbySearchOption nearbySearchOption) {
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        if (nearbySearchOption == null || nearbySearchOption.mLocation == null) {
            throw new IllegalArgumentException("option or location can not be null");
        }
        // Written as a negated "greater than zero" test, so any value that fails that comparison
        // returns false without contacting the backend. For example, a radius of 0 or -5 gives
        // false, while 50 is forwarded.
        if (!(nearbySearchOption.mMeterRadius > 0)) {
            return false;
        }
        return poiSearchImpl.searchNearby(nearbySearchOption);
    }

    /**
     * Search POI in bound. This method should be invoked before {@link #destroy()}
     */
    public boolean searchInBound(PoiBoundSearchOption boundSearchOption) {
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        if (boundSearchOption == null || boundSearchOption.mBound == null) {
            throw new IllegalArgumentException("option or bound can not be null");
        }
        return poiSearchImpl.searchInBound(boundSearchOption);
    }

    /**
     * Search POI detail. This method should be invoked before {@link #destroy()}
     */
    public boolean searchPoiDetail(DetailSearchOption detailSearchOption) {
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        // Passes if either the single id or the id collection is set. For example, id null with
        // ids present is accepted, and both null is rejected.
        if (detailSearchOption == null || (detailSearchOption.id == null && detailSearchOption.ids == null)) {
            throw new IllegalArgumentException("option or uid can not be null");
        }
        return poiSearchImpl.searchPoiDetail(detailSearchOption);
    }

    /**
     * Search POI by orientation. This method should be invoked before {@link #destroy()}
     */
    public boolean searchPoiByOrientation(PoiOrientationSearchOption poiOrientationSearchOption) {
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        // Requires the orientation and both the latitude and the longitude of the indoor position.
        if (poiOrientationSearchOption == null || poiOrientationSearchOption.mOrientation == null ||
                poiOrientationSearchOption.mIndoorLatLng.getLat() == null || poiOrientationSearchOption.mIndoorLatLng.getLon() == null) {
            throw new IllegalArgumentException("option or orientation or current location can not be null");
        }
        return poiSearchImpl.searchByOrientation(poiOrientationSearchOption);
    }

    /**
     * Search POI category in building.
     */
    public boolean searchPoiCategoryInBuilding(PoiCategorySearchOption poiCategorySearchOption) {
        // Same pattern as the other searches: a state check, then a check that the option and its
        // building id are present.
        if (poiSearchImpl == null) {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
        if (poiCategorySearchOption == null || poiCategorySearchOption.mBuildingId == null) {
            throw new IllegalArgumentException("option or building id can not be null");
        }
        return poiSearchImpl.searchPoiCategoryInBuilding(poiCategorySearchOption);
    }

    /**
     * Destroy PoiSearch instance. Only the first call takes effect.
     */
    public void destroy() {
        // The flag makes repeated calls no-ops, so the backend's destory runs at most once; the
        // search methods do not read this flag.
        if (!destroyed) {
            destroyed = true;
            poiSearchImpl.destory();
        }
    }


    /**
     * Callback set passed to the backend through setPoiSearchResultListener, with one method for
     * each kind of result.
     */
    public interface PoiSearchResultListener {
        void onGetPoiResult(PoiResult poiResult);

        void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

        void onGetPoiByOrientationResult(PoiOrientationResult poiOrientationResult);

        void onPoiCategoriesResult(PoiCategoryResult poiCategoryResult);
    }

    /**
     * Every callback is empty, so a caller can subclass this and override only the results it
     * handles.
     */
    public static class PoiSearchResultListenerAdapter implements PoiSearchResultListener {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiByOrientationResult(PoiOrientationResult poiOrientationResult) {

        }

        @Override
        public void onPoiCategoriesResult(PoiCategoryResult poiCategoryResult) {
        }
    }
}
