package com.bramerel.map.mapxusmap.api.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IVenueSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.VenueSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueResult;

/**
 * venue search, including global search, nearby venue search, bound venue search, detail venue
 * search.
 */
public class VenueSearch {
    private static final String SEARCHER_NULL_INFO = "searcher is null, please call newInstance first.";
    /**
     * Resolved once from the service provider; each method throws IllegalStateException if it is
     * null.
     */
    private final IVenueSearch venueSearchImpl;
    /**
     * Guards destroy so the implementation's destroy is called at most once.
     */
    private boolean destroyed = false;

    private VenueSearch(IVenueSearch venueSearchImpl) {
        this.venueSearchImpl = venueSearchImpl;
    }

    /**
     * Each call wraps the venue searcher the current map service provider returns.
     */
    public static VenueSearch newInstance() {
        IVenueSearch venueSearchImpl = BramerelMapContext.getMapServiceProvider().getVenueSearch();
        return new VenueSearch(venueSearchImpl);
    }

    /**
     * set venue search listener.
     *
     * @param listener result listener
     */
    public void setVenueSearchResultListener(@Nullable VenueSearchResultListener listener) {
        // A null listener throws IllegalArgumentException. The implementation check comes first,
        // so with no implementation the result is IllegalStateException instead.
        if (venueSearchImpl != null) {
            if (listener != null) {
                venueSearchImpl.setVenueSearchResultListener(listener);
            } else {
                throw new IllegalArgumentException("listener can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search venue near the given location.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchNearby(@NonNull NearbySearchOption option, @NonNull VenueSearchResultListener listener) {
        if (venueSearchImpl != null) {
            // Location and keyword are both required and throw if missing. A distance of zero or
            // below only makes the call return false without contacting the implementation.
            if (option.mLocation != null && option.mKeyword != null) {
                return option.mDistance > 0 && venueSearchImpl.searchNearby(option, listener);
            } else {
                throw new IllegalArgumentException("option or location or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search venue near the given location.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchNearby(@NonNull NearbySearchOption option) {
        if (venueSearchImpl != null) {
            // Same rules as the listener overload: missing location or keyword throws,
            // non-positive distance returns false.
            if (option.mLocation != null && option.mKeyword != null) {
                return option.mDistance > 0 && venueSearchImpl.searchNearby(option);
            } else {
                throw new IllegalArgumentException("option or location or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search venue in the bound.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInBound(@NonNull BoundSearchOption option, @NonNull VenueSearchResultListener listener) {
        if (venueSearchImpl != null) {
            // Bound and keyword are both required; unlike nearby search, no numeric range is
            // checked.
            if (option.mBound != null && option.mKeyword != null) {
                return venueSearchImpl.searchInBound(option, listener);
            } else {
                throw new IllegalArgumentException("option or bound or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search venue in the bound.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInBound(@NonNull BoundSearchOption option) {
        if (venueSearchImpl != null) {
            if (option.mBound != null && option.mKeyword != null) {
                return venueSearchImpl.searchInBound(option);
            } else {
                throw new IllegalArgumentException("option or bound or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * global venue search by keywords.
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInGlobal(@NonNull GlobalSearchOption option, @NonNull VenueSearchResultListener listener) {
        if (venueSearchImpl != null) {
            // Only the keyword is required for a global search; nothing else in the option is
            // checked.
            if (option.mKeyword != null) {
                return venueSearchImpl.searchInGlobal(option, listener);
            } else {
                throw new IllegalArgumentException("option or bound or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * global venue search by keywords.
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchInGlobal(@NonNull GlobalSearchOption option) {
        if (venueSearchImpl != null) {
            if (option.mKeyword != null) {
                return venueSearchImpl.searchInGlobal(option);
            } else {
                throw new IllegalArgumentException("option or bound or keyword can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * venue search by venue option
     *
     * @param option   search option
     * @param listener result listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchVenueByOption(@NonNull VenueSearchOption option, @NonNull VenueSearchResultListener listener) {
        if (venueSearchImpl != null) {
            // No option field is checked; the implementation receives the option as given.
            return venueSearchImpl.searchVenueByOption(option, listener);
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * venue search by venue option
     *
     * @param option search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchVenueByOption(@NonNull VenueSearchOption option) {
        if (venueSearchImpl != null) {
            return venueSearchImpl.searchVenueByOption(option);
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search detail for venue.
     *
     * @param option   detail search option
     * @param listener detail search listener
     * @return true: search request send, false: fail to send request
     */
    public boolean searchVenueDetail(@NonNull DetailSearchOption option, @NonNull VenueSearchResultListener listener) {
        if (venueSearchImpl != null) {
            // Either id or ids is enough; only when both are null does this throw.
            if (option.id != null || option.ids != null) {
                return venueSearchImpl.searchVenueDetail(option, listener);
            } else {
                throw new IllegalArgumentException("option or id can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * search detail for venue.
     *
     * @param option detail search option
     * @return true: search request send, false: fail to send request
     */
    public boolean searchVenueDetail(@NonNull DetailSearchOption option) {
        if (venueSearchImpl != null) {
            // Same id rule as the listener overload.
            if (option.id != null || option.ids != null) {
                return venueSearchImpl.searchVenueDetail(option);
            } else {
                throw new IllegalArgumentException("option or id can not be null");
            }
        } else {
            throw new IllegalStateException(SEARCHER_NULL_INFO);
        }
    }

    /**
     * Only the first call reaches the implementation; repeated calls are ignored.
     */
    public void destroy() {
        if (!this.destroyed) {
            if (venueSearchImpl == null) {
                throw new IllegalStateException(SEARCHER_NULL_INFO);
            }
            this.destroyed = true;
            this.venueSearchImpl.destroy();
        }
    }

    /**
     * venue search callback interface.
     */
    public interface VenueSearchResultListener {
        /**
         * Indicates the callback of getting venue search result.
         *
         * @param result venue search result
         */
        void onGetVenueResult(@NonNull VenueResult result);
    }
}
