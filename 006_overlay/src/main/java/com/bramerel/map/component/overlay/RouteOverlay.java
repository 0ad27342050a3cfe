/*
 * Abstract base for a route drawn on the map, holding the context, the two map handles and the
 * route's start and end, which subclasses set and then add to or remove from the map.
 */
package com.bramerel.map.component.overlay;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.LatLng;
import com.bramerel.services.model.planning.RoutePlanningPoint;

public abstract class RouteOverlay {

    protected Context mContext;
    protected MapboxMap mapboxMap;
    protected BramerelMap bramerelMap;

    protected LatLng startLatLng;
    protected LatLng endLatLng;
    protected RoutePlanningPoint startPoint;
    protected RoutePlanningPoint endPoint;

    public RouteOverlay(Context context) {
        mContext = context;
    }

    /**
     * 添加到地图
     */
    public abstract void addToMap();

    /**
     * 从地图移除
     */
    public abstract void removeFromMap();

}
