/*
 * Abstract base for route overlays: stores the context given to the constructor and declares
 * protected route endpoints, coordinates and map handles, while subclasses supply how the route is
 * added to and removed from the map.
 */
package com.bramerel.map.component.overlay;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.LatLng;
import com.bramerel.services.model.planning.RoutePlanningPoint;

/**
 * 绘制路线基类
 * 所有的RouteOverlay实现该类
 */

public abstract class RouteOverlay {

  protected Context mContext;
  protected RoutePlanningPoint startPoint;
  protected RoutePlanningPoint endPoint;
  protected LatLng startLatLng;
  protected LatLng endLatLng;

  protected MapboxMap mapboxMap;
  protected BramerelMap bramerelMap;

  /**
   * Only declared here; nothing in this class calls onOverlayAdded.
   */
  public interface OnOverlayAddedListener {
    void onOverlayAdded();
  }

  public RouteOverlay(Context context) {
    this.mContext = context;
  }

  public abstract void addToMap();

  public abstract void removeFromMap();
}
