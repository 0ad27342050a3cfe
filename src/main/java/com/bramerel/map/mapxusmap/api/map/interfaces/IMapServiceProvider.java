/*
 * Gathers the map's service entry points behind one interface: an implementation hands out the map
 * context along with route planning, POI, building, venue, indoor coding, category and point
 * search objects, each through its own getter that returns the matching service interface.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.ICategorySearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IIndoorCoding;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.interfaces.IVenueSearch;

public interface IMapServiceProvider {

    IBramerelMapContext getBramerelMapContext();

    IRoutePlanning getRoutePlanning();

    IPoiSearch getPoiSearch();

    IBuildingSearch getBuildingSearch();

    IVenueSearch getVenueSearch();

    IIndoorCoding getIndoorCoding();

    ICategorySearch getCategorySearch();

    IPointSearch getPointSearch();
}
