/*
 * Declares one access point through which callers obtain the map context and the route planning,
 * point-of-interest search and building search services.
 */
package com.bramerel.map.interfaces;

import com.bramerel.services.interfaces.IBuildingSearch;
import com.bramerel.services.interfaces.IPoiSearch;
import com.bramerel.services.interfaces.IRoutePlanning;

public interface IMapServiceProvider {

    IBramerelMapContext getBramerelMapContext();

    IRoutePlanning getRoutePlanning();

    IPoiSearch getPoiSearch();

    IBuildingSearch getBuildingSearch();

}
