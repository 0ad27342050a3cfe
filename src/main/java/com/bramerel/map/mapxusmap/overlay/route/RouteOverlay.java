/*
 * Abstract base for drawing a route result on a map, marked deprecated. It keeps the map handles,
 * the route response and the two planning points, and derives start and end LatLng values from
 * them. Subclasses supply default images, adding and removing; the constructor calls
 * addDefaultImage itself.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;

@Deprecated
public abstract class RouteOverlay {
    public Context mContext;
    /**
     * Mapbox 地图
     */
    public MapboxMap mapboxMap;
    public BramerelMap bramerelMap;
    /**
     * 保存查询结果
     */
    public RouteResponseDto routeResponseDto;

    public boolean isAutoZoom;

    /** 起终点信息 **/
    public RoutePlanningPoint startPoint, endPoint;
    public LatLng startLatLng, endLatLng;
    public RouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto routeResponseDto,
                        RoutePlanningPoint startPoint, RoutePlanningPoint endPoint, boolean isAutoZoom) {
        mContext = context;
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // Dereferences both planning points, so a null startPoint or endPoint throws
        // NullPointerException here.
        this.startLatLng = new LatLng(startPoint.getLat(), startPoint.getLon());
        this.endLatLng = new LatLng(endPoint.getLat(), endPoint.getLon());
        this.isAutoZoom = isAutoZoom;

        // Runs inside this constructor, before any subclass field initializers, so implementations
        // may rely only on fields assigned above.
        addDefaultImage();
    }

    public abstract void addDefaultImage();

    /**
     * 将结果数据添加到地图上
     */
    public abstract void addToMap();

    public interface OnOverlayAddedListener {
        void onOverlayAdded();
    }

    public abstract void removeFromMap();
}
