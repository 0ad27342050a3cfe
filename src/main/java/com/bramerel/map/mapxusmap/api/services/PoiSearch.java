package com.bramerel.map.mapxusmap.api.services;

import androidx.annotation.NonNull;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;

/**
 * POI search, including site poi search, nearby poi search, bound poi search, detail poi search,
 * orientation poi search.
 */
public class PoiSearch {

    private static final String SEARCHER_NULL_INFO = "searcher is null, please call newInstance first.";
    /**
     * Resolved once in newInstance from the service provider and never reassigned. Every method
     * rechecks it for null and throws IllegalStateException when no implementation was supplied.
     */
    private final IPoiSearch poiSearchImpl;
    /**
     * Guards destroy so the implementation's destroy runs at most once per instance.
     */
    private boolean destroyed = false;

    private PoiSearch(IPoiSearch poiSearchImpl) {
        this.poiSearchImpl = poiSearchImpl;
    }

    /**
     * Each call builds a new wrapper around the search implementation the current map service
     * provider returns at that moment.
     */
    public static PoiSearch newInstance() {
        IPoiSearch poiSearchImpl = BramerelMapContext.getMapServiceProvider().getPoiSearch();
        return new PoiSearch(poiSearchImpl);
    }

    /**
     * set PoiSearch listener.
     *
     * @param listener result listener
     */
    public void setPoiSearchResultListener(PoiSearchResultListener listener) {
        // The implementation check runs before the listener check, so a null listener still
        // reports IllegalStateException when there is no implementation.
        if (poiSearchImpl != null) {
            if (listener != null) {
                poiSearchImpl.setPoiSearchResultListener(listener);
            } else {
                throw new IllegalArgumentException("listener can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * poi search in site.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInSite(@NonNull PoiInSiteSearchOption option) {
        if (poiSearchImpl != null) {
            return poiSearchImpl.searchPoiInSite(option);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * poi search in site.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInSite(@NonNull PoiInSiteSearchOption option, @NonNull PoiResponseListener listener) {
        if (poiSearchImpl != null) {
            return poiSearchImpl.searchPoiInSite(option, listener);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * nearby poi search.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchNearby(@NonNull PoiNearbySearchOption option, @NonNull PoiResponseListener listener) {
        if (poiSearchImpl != null) {
            if (option.mLocation != null) {
                // A radius of zero or below makes this return false without sending anything; only
                // a missing location throws. The radius is tested first, so the implementation
                // never sees a non-positive radius.
                return option.mMeterRadius > 0 && poiSearchImpl.searchNearby(option, listener);
            }
            throw new IllegalArgumentException("option or location can not be null");
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * nearby poi search.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (poiSearchImpl != null) {
            // Unlike the listener overload, this one also tests the option for null and reports it
            // as IllegalArgumentException.
            if (option != null && option.mLocation != null) {
                return option.mMeterRadius > 0 && poiSearchImpl.searchNearby(option);
            }
            throw new IllegalArgumentException("option or location can not be null");
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * bound poi search.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInBound(@NonNull PoiBoundSearchOption option, @NonNull PoiResponseListener listener) {
        if (poiSearchImpl != null) {
            // Only the bound is required here; the other option fields reach the implementation
            // unchecked.
            if (option.mBound != null) {
                return poiSearchImpl.searchInBound(option, listener);
            }
            throw new IllegalArgumentException("option or bound can not be null");
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * bound poi search.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInBound(PoiBoundSearchOption option) {
        if (poiSearchImpl != null) {
            if (option != null && option.mBound != null) {
                return poiSearchImpl.searchInBound(option);
            }
            throw new IllegalArgumentException("option or bound can not be null");
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search poi by option.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiByOption(@NonNull PoiSearchOption option, @NonNull PoiResponseListener listener) {
        if (poiSearchImpl != null) {
            // No option field is checked here; the option goes to the implementation as given.
            return poiSearchImpl.searchPoiByOption(option, listener);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * search poi by option.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiByOption(PoiSearchOption option) {
        if (poiSearchImpl != null) {
            return poiSearchImpl.searchPoiByOption(option);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * poi detail search.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiDetail(@NonNull DetailSearchOption option, @NonNull PoiDetailResponseListener listener) {
        if (poiSearchImpl != null) {
            // Either a single id or an id list is enough; the request is refused only when both
            // are null.
            if (option.id != null || option.ids != null) {
                return poiSearchImpl.searchPoiDetail(option, listener);
            } else {
                throw new IllegalArgumentException("option or uid can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * poi detail search.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiDetail(DetailSearchOption option) {
        if (poiSearchImpl != null) {
            if (option != null && (option.id != null || option.ids != null)) {
                return poiSearchImpl.searchPoiDetail(option);
            } else {
                throw new IllegalArgumentException("option or uid can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * orientation poi search.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiByOrientation(@NonNull PoiOrientationSearchOption option, @NonNull PoiOrientationResponseListener listener) {
        if (poiSearchImpl != null) {
            // The orientation and both indoor coordinates must be present; a missing latitude or
            // longitude throws rather than returning false.
            if (option.mOrientation != null && option.mIndoorLatLng.getLat() != null && option.mIndoorLatLng.getLon() != null) {
                return poiSearchImpl.searchByOrientation(option, listener);
            } else {
                throw new IllegalArgumentException("option or orientation or current location can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * orientation poi search.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiByOrientation(PoiOrientationSearchOption option) {
        if (poiSearchImpl != null) {
            // Same rules as the listener overload, plus a null option is reported as
            // IllegalArgumentException.
            if (option != null && option.mOrientation != null && option.mIndoorLatLng.getLat() != null && option.mIndoorLatLng.getLon() != null) {
                return poiSearchImpl.searchByOrientation(option);
            } else {
                throw new IllegalArgumentException("option or orientation or current location can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search poi category in site.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiCategoryInSite(@NonNull PoiCategorySearchOption option, @NonNull PoiCategoriesResponseListener listener) {
        if (poiSearchImpl != null) {
            // The option is passed through without any field checks.
            return poiSearchImpl.searchPoiCategoryInSite(option, listener);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * search poi category in site.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchPoiCategoryInSite(PoiCategorySearchOption option) {
        if (poiSearchImpl != null) {
            return poiSearchImpl.searchPoiCategoryInSite(option);
        }
        throw new IllegalStateException(SEARCHER_NULL_INFO);
    }

    /**
     * Only the first call reaches the implementation; later calls do nothing.
     */
    public void destroy() {
        if (!destroyed) {
            if (poiSearchImpl == null) {
                throw new IllegalStateException(SEARCHER_NULL_INFO);
            }
            destroyed = true;
            this.poiSearchImpl.destroy();
        }
    }

    /**
     * poi search callback interface.
     */
    public interface PoiResponseListener {
        /**
         * Indicates the callback of getting poi search result.
         *
         * @param result The poi search result.
         */
        void onGetPoiResult(PoiResult result);
    }

    /**
     * poi search callback interface for detail search.
     */
    public interface PoiDetailResponseListener {
        /**
         * Indicates the callback of getting poi detail result.
         *
         * @param result poi detail result
         */
        void onGetPoiDetailResult(PoiDetailResult result);
    }

    /**
     * poi search callback interface for orientation search.
     */
    public interface PoiOrientationResponseListener {
        /**
         * Indicates the callback of getting poi by orientation search result.
         *
         * @param result The poi orientation search result.
         */
        void onGetPoiByOrientationResult(@NonNull PoiOrientationResult result);
    }

    /**
     * poi search callback interface for category search.
     */
    public interface PoiCategoriesResponseListener {
        /**
         * Indicates the callback of getting poi categories result.
         *
         * @param result poi categories result
         */
        void onPoiCategoriesResult(@NonNull PoiCategoryResult result);
    }

    /**
     * search result listener, include poi, detail, orientation and category search.
     */
    public interface PoiSearchResultListener {
        /**
         * Indicates the callback of getting poi result.
         *
         * @param result The poi result of search.
         */
        void onGetPoiResult(PoiResult result);

        /**
         * Indicates the callback of getting poi detail result.
         *
         * @param result poi detail result
         */
        void onGetPoiDetailResult(PoiDetailResult result);

        /**
         * Indicates the callback of getting poi by orientation search result.
         *
         * @param result The poi orientation search result.
         */
        void onGetPoiByOrientationResult(PoiOrientationResult result);

        /**
         * Indicates the callback of getting poi categories result.
         *
         * @param result poi categories result
         */
        void onPoiCategoriesResult(PoiCategoryResult result);
    }

    /**
     * Every callback is a no-op, so a caller can extend this and override only the results it
     * needs.
     */
    public static class PoiSearchResultListenerAdapter implements PoiSearchResultListener {

        @Override
        public void onGetPoiResult(PoiResult result) {
            // search result callback
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            //poi detail result
        }

        @Override
        public void onGetPoiByOrientationResult(PoiOrientationResult result) {
            //orientation search result
        }

        @Override
        public void onPoiCategoriesResult(PoiCategoryResult result) {
            //poi categories result
        }
    }
}
