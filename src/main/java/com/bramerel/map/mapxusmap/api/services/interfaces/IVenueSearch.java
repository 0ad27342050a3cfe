/*
 * Declares the venue search backend with the same five searches as the building contract, using
 * four of the same option types, each with and without a listener argument. Unlike the building
 * contract, the per-call listener is the same VenueSearchResultListener type that
 * setVenueSearchResultListener takes.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.VenueSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.VenueSearchOption;

/**
 * The real implementation behind VenueSearch.
 */
public interface IVenueSearch {
    void destroy();

    void setVenueSearchResultListener(VenueSearch.VenueSearchResultListener listener);

    boolean searchInBound(BoundSearchOption option);

    boolean searchInBound(BoundSearchOption option, VenueSearch.VenueSearchResultListener listener);

    boolean searchInGlobal(GlobalSearchOption option);

    boolean searchInGlobal(GlobalSearchOption option, VenueSearch.VenueSearchResultListener listener);

    boolean searchNearby(NearbySearchOption option);

    boolean searchNearby(NearbySearchOption option, VenueSearch.VenueSearchResultListener listener);

    boolean searchVenueDetail(DetailSearchOption option);

    boolean searchVenueDetail(DetailSearchOption option, VenueSearch.VenueSearchResultListener listener);

    /**
     * The general-option search takes VenueSearchOption, not a building option. Its boolean
     * result, like the others', is defined by the implementation.
     */
    boolean searchVenueByOption(VenueSearchOption option);

    boolean searchVenueByOption(VenueSearchOption option, VenueSearch.VenueSearchResultListener listener);
}
