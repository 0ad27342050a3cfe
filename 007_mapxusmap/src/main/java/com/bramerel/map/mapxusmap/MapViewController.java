/*
 * applyOptions picks a map style, then either looks up a POI and moves the camera to it or selects
 * a building. It also registers a one-shot style-load listener that applies the outdoor-hidden
 * setting. The POI path is asynchronous: PoiDetailListener receives the detail result, moves the
 * camera, and selects the POI's floor only after the move finishes. The static accessors expose
 * the objects passed to the constructor to other code.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;

/**
 * Applies BramerelMapOptions to a map view and holds the map objects it works on.
 */
public class MapViewController {

  private IndoorLayerFilter indoorRenderer;
  private com.mapbox.mapboxsdk.maps.MapView mapView;
  private Context context;
  private MapboxMap mapboxMap;
  private BramerelMapImpl bramerelMap;
  private MapboxMapViewProvider mapViewProvider;

  public MapViewController(Context context,
      com.mapbox.mapboxsdk.maps.MapView mapboxMapView, MapboxMap mapboxMap,
      BramerelMapImpl bramerelMap,
      MapboxMapViewProvider mapboxMapViewProvider, IndoorLayerFilter mapIndoorRenderer) {
    this.context = context;
    this.mapView = mapboxMapView;
    this.mapboxMap = mapboxMap;
    this.bramerelMap = bramerelMap;
    this.mapViewProvider = mapboxMapViewProvider;
    this.indoorRenderer = mapIndoorRenderer;
  }

  public void applyOptions(BramerelMapOptions options) {
    // Null options leave the map untouched: no style is set and no listener is registered.
    if (options == null) {
      return;
    }

    // Style precedence is the custom style, then the style in the options, then the server's
    // default style, then style id 105.
    if (options.getCustomStyle() != null) {
      mapViewProvider.setCustomStyle(options.getCustomStyle());
    } else if(options.getStyle() != null) {
      mapViewProvider.setStyle(options.getStyle());
    } else if (ServerConfig.getInstance().getDefaultStyle() != null ){
      mapViewProvider.setStyle(ServerConfig.getInstance().getDefaultStyle());
    } else {
      // fallback style id
      mapViewProvider.setStyle(105);
    }

    // A POI id wins over a building id. When both are set, the building id and floor in the
    // options are ignored. The zoom level goes to the listener instead.
    if(options.getPoiId() != null) {
      final PoiSearch poiSearch = PoiSearch.newInstance();
      poiSearch.setPoiSearchResultListener(new PoiDetailListener(options.getZoomLevel()));
      DetailSearchOption detailSearchOption = new DetailSearchOption();
      detailSearchOption.id(options.getPoiId());
      poiSearch.searchPoiDetail(detailSearchOption);
    } else if(options.getBuildingId() != null) {
      // The floor and zoom insets come straight from the options; no camera move is made here.
      bramerelMap.selectBuilding(options.getBuildingId(), options.getFloor(), 2, options.getZoomInsets());
    }

    // The listener removes itself on its first call, so the outdoor-hidden flag is applied once,
    // on the next completed style load.
    mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
      @Override
      public void onDidFinishLoadingStyle() {
        indoorRenderer.setOutdoorHidden(options.isHiddenOutdoor());
        mapView.removeOnDidFinishLoadingStyleListener(this);
      }
    });
  }

  public class PoiDetailListener extends PoiSearch.PoiSearchResultListenerAdapter {
    private Double zoomLevel;

    public PoiDetailListener(Double zoomLevel) {
      this.zoomLevel = zoomLevel;
    }

    @Override
    public void onGetPoiDetailResult(
        PoiDetailResult poiDetailResult) {
      // A null result or a result without POI info leaves the camera and floor unchanged.
      if(poiDetailResult != null && poiDetailResult.getPoiInfo() != null){
        PoiInfo poiInfo = poiDetailResult.getPoiInfo();
        MapboxMap.CancelableCallback cancelableCallback = new MapboxMap.CancelableCallback() {
          @Override
          public void onCancel() {

          }

          @Override
          public void onFinish() {
            // The floor is selected only when the camera move completes; a cancelled move leaves
            // the floor as it was.
            bramerelMap.selectFloor(poiInfo.getFloor());
          }
        };
        LatLng latLng1 = poiInfo.getLocation();
        // Without a zoom level in the options, the current camera zoom is kept. For example, a
        // null zoom with the camera at 17 only recentres the map at zoom 17.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
            new com.mapbox.mapboxsdk.geometry.LatLng(latLng1.getLat(), latLng1.getLon()),
            zoomLevel != null ? zoomLevel : mapboxMap.getCameraPosition().zoom),
            cancelableCallback);
      }
    }
  }

  /**
   * Static accessors return the controller's fields as given to the constructor; they may be null
   * if null was passed in.
   */
  public static IndoorLayerFilter getIndoorRenderer(MapViewController controller) {
    return controller.indoorRenderer;
  }

  public static com.mapbox.mapboxsdk.maps.MapView getMapView(MapViewController controller) {
    return controller.mapView;
  }

  public static BramerelMapImpl getBramerelMap(MapViewController controller) {
    return controller.bramerelMap;
  }

  public static MapboxMap getMapboxMap(MapViewController controller) {
    return controller.mapboxMap;
  }
}
