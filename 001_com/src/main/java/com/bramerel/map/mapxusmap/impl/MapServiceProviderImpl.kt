package com.bramerel.map.mapxusmap.impl

import com.bramerel.map.mapxusmap.BuildingSearchImpl
import com.bramerel.map.mapxusmap.CategorySearcher
import com.bramerel.map.mapxusmap.MapboxInitializer
import com.bramerel.map.mapxusmap.PoiSearchImpl
import com.bramerel.map.mapxusmap.RemoteIndoorCoding
import com.bramerel.map.mapxusmap.RoutePlanningImpl
import com.bramerel.map.mapxusmap.VenueSearchImpl
import com.bramerel.map.mapxusmap.api.map.interfaces.IMapServiceProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.ICategorySearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IIndoorCoding
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning
import com.bramerel.map.mapxusmap.api.services.interfaces.IVenueSearch

/**
 * Map service provider, from this to create a quite lot services the map system needs.
 */
class MapServiceProviderImpl : IMapServiceProvider {
    /**
     * Every read of this getter constructs a new MapboxInitializer and nothing is cached, so two
     * reads never return the same object.
     */
    override val bramerelMapContext: IBramerelMapContext
        get() = MapboxInitializer()
    /**
     * Like each service below, this creates a fresh instance on every access; keep the returned
     * object if state must carry over between calls.
     */
    override val routePlanning: IRoutePlanning
        get() = RoutePlanningImpl()
    override val poiSearch: IPoiSearch
        get() = PoiSearchImpl()
    override val buildingSearch: IBuildingSearch
        get() = BuildingSearchImpl()
    override val venueSearch: IVenueSearch
        get() = VenueSearchImpl()
    override val indoorCoding: IIndoorCoding
        get() = RemoteIndoorCoding()
    override val categorySearch: ICategorySearch
        get() = CategorySearcher()
}
