package com.bramerel.map.mapxusmap.api.map.interfaces;

import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;

/**
 * Bramerel map service providers for search and route planning
 */
public interface IMapServiceProvider {

    /**
     * Accessors for the search and routing services; implementations decide whether each call
     * returns a new or shared instance.
     */
    IRoutePlanning getRoutePlanning();

    IPoiSearch getPoiSearch();

    IBuildingSearch getBuildingSearch();

    IPointSearch getPointSearch();

    IBramerelMapContext getBramerelMapContext();

    /**
     * Set the default style for the buildings.
     *
     * @param styleId the id of the style
     */
    void setDefaultStyle(Integer styleId);
}
