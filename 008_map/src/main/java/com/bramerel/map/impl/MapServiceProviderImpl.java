/*
 * Hands out the map context and the route, POI, building and point search services behind the
 * IMapServiceProvider interface. Each getter builds a new implementation on every call and keeps
 * nothing, so a caller that needs one shared instance must hold on to the object it gets.
 */
package com.bramerel.map.impl;

import com.bramerel.map.interfaces.IMapServiceProvider;
import com.bramerel.map.interfaces.IBramerelMapContext;
import com.bramerel.services.impl.BuildingSearchImpl;
import com.bramerel.services.impl.PoiSearchImpl;
import com.bramerel.services.impl.PointSearchImpl;
import com.bramerel.services.impl.RoutePlanningImpl;
import com.bramerel.services.interfaces.IBuildingSearch;
import com.bramerel.services.interfaces.IPoiSearch;
import com.bramerel.services.interfaces.IPointSearch;
import com.bramerel.services.interfaces.IRoutePlanning;

public class MapServiceProviderImpl implements IMapServiceProvider {
    @Override
    public IBramerelMapContext getBramerelMapContext() {
        // Two calls return two separate context objects; nothing is cached here.
        return new BramerelMapContextImpl();
    }

    @Override
    public IRoutePlanning getRoutePlanning() {
        return new RoutePlanningImpl();
    }

    @Override
    public IPoiSearch getPoiSearch() {
        return new PoiSearchImpl();
    }

    @Override
    public IBuildingSearch getBuildingSearch() {
        return new BuildingSearchImpl();
    }

    @Override
    public IPointSearch getPointSearch() {
        return new PointSearchImpl();
    }
}
