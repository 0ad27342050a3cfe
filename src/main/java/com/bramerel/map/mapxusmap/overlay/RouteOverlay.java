/*
 * Abstract base for route overlays: a subclass draws through addToMap and clears through
 * removeFromMap, using public map handles and start and end points that callers assign after
 * construction, since the constructor stores only the context.
 */
package com.bramerel.map.mapxusmap.overlay;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;

public abstract class RouteOverlay {
  public Context mContext;
  public BramerelMap bramerelMap;
  public MapboxMap mapboxMap;
  public RoutePlanningPoint startPoint;
  public RoutePlanningPoint endPoint;
  public LatLng startLatLng;
  public LatLng endLatLng;

  public RouteOverlay(Context context) {
    this.mContext = context;
  }

  public abstract void addToMap();

  public abstract void removeFromMap();

  public interface OnOverlayAddedListener {
    void onOverlayAdded();
  }
}
