/*
 * Supplies the map system's services by building a fresh implementation for each requested
 * interface. Every getter calls a constructor with no arguments and keeps no reference, so the
 * provider holds no state and calls may come in any order. A caller that needs one shared instance
 * must keep the first result rather than call the getter again.
 */
package com.bramerel.map.mapxusmap.impl

import com.bramerel.map.mapxusmap.BuildingSearchImpl
import com.bramerel.map.mapxusmap.CategorySearcher
import com.bramerel.map.mapxusmap.MapboxInitializer
import com.bramerel.map.mapxusmap.PoiSearchImpl
import com.bramerel.map.mapxusmap.PointSearchImpl
import com.bramerel.map.mapxusmap.RemoteIndoorCoding
import com.bramerel.map.mapxusmap.RoutePlanningImpl
import com.bramerel.map.mapxusmap.VenueSearchImpl
import com.bramerel.map.mapxusmap.api.map.interfaces.IMapServiceProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.ICategorySearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IIndoorCoding
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning
import com.bramerel.map.mapxusmap.api.services.interfaces.IVenueSearch

/**
 * Map service provider, from this to create a quite lot services the map system needs.
 */
class MapServiceProviderImpl : IMapServiceProvider {
    /**
     * The map context comes from MapboxInitializer, and a second call yields a separate object
     * instead of the one already handed out.
     */
    override fun getBramerelMapContext(): IBramerelMapContext = MapboxInitializer()
    override fun getRoutePlanning(): IRoutePlanning = RoutePlanningImpl()
    override fun getPoiSearch(): IPoiSearch = PoiSearchImpl()
    override fun getBuildingSearch(): IBuildingSearch = BuildingSearchImpl()
    override fun getVenueSearch(): IVenueSearch = VenueSearchImpl()
    override fun getIndoorCoding(): IIndoorCoding = RemoteIndoorCoding()
    override fun getCategorySearch(): ICategorySearch = CategorySearcher()
    /**
     * Adding a service means adding an override here that pairs its interface with one concrete
     * class.
     */
    override fun getPointSearch(): IPointSearch = PointSearchImpl()
}
