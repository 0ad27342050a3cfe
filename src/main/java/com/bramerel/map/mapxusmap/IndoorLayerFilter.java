/*
 * Controls which indoor map features a Mapbox style shows. initLayers must run first, once a style
 * is loaded: it collects the layer ids starting with "bramerel", limits building layers to
 * features having "building", and snapshots each layer's filter. filterByLevel then narrows every
 * other collected layer to one level and building, while building and venue layers are sent to
 * applyBuildingOpacity instead. setOutdoorHidden switches the composite-source layers and records
 * the choice in the map state. Filters and source ids go through reflection, so a layer type
 * without those methods is skipped silently.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Building and facility level controller
 */
public class IndoorLayerFilter {

  private static final String TAG = "MapIndoorRenderer";
  private static final String PREFIX = "bramerel";
  // composite是Mapbox style的一个source
  private static final String COMPOSITE_SOURCE = "composite";
  private static final String BUILDING_KEY = "building";
  private static final String LEVEL_KEY = "ref:level";
  private static final String BUILDING_REF_KEY = "ref:building";
  /**
   * Below this zoom every building is fully opaque; at or above it, the selected building fades
   * out.
   */
  private static final double ZOOM_THRESHOLD = 15.6;
  private Context context;
  private MapboxMap mapboxMap;
  private BramerelMapState bramerelMapState;
  private PropertyValue<String> none = null;
  private PropertyValue<String> visible = null;

  /**
   * Base filter of each bramerel layer as captured by initLayers, keyed by layer id. filterByLevel
   * always starts from these, so repeated level changes replace the level conditions rather than
   * stacking them.
   */
  private Map<String, Expression> layerFilters = new HashMap<>();
  /**
   * Empty until initLayers runs, so filterByLevel changes nothing before that.
   */
  private List<String> bramerelLayerIds = new ArrayList<>();

  public IndoorLayerFilter(MapboxMap mapboxMap, BramerelMapState bramerelMapState, Context context) {
    this.mapboxMap = mapboxMap;
    this.context = context;
    this.bramerelMapState = bramerelMapState;
  }

  /**
   * 隐藏背景地图
   */
  private void hideOutdoorLayers() {
    for (Layer layer : mapboxMap.getStyle().getLayers()) {
      // Background layers have no source and are never toggled.
      if (layer instanceof BackgroundLayer) {
        continue;
      }
      if (isCompositeLayer(layer)) {
        mapboxMap.getStyle().getLayer(layer.getId()).setProperties(PropertyFactory.visibility("none"));
      }

    }
  }

  /**
   * 显示背景地图
   */
  private void showOutdoorLayers() {
    for (Layer layer : mapboxMap.getStyle().getLayers()) {
      if (layer instanceof BackgroundLayer) {
        continue;
      }
      if (isCompositeLayer(layer)) {
        mapboxMap.getStyle().getLayer(layer.getId()).setProperties(PropertyFactory.visibility("visible"));
      }
    }
  }

  private void setLayerFilter(Layer layer, Expression expression) {
    Class<? extends Layer> layerClass = layer.getClass();
    try {
      // An exception from the lookup or the call is ignored, and the layer keeps its current
      // filter.
      Method method = layerClass.getMethod("setFilter", Expression.class);
      method.invoke(layer, expression);
    } catch (Exception e) {
    }
  }

  private String getLayerSourceId(Layer layer) {
    Class<? extends Layer> layerClass = layer.getClass();
    try {
      Method method = layerClass.getMethod("getSourceId");
      return (String) method.invoke(layer);
    } catch (Exception e) {
      // A null id makes isCompositeLayer return false for this layer.
      return null;
    }
  }

  private boolean isCompositeLayer(Layer layer) {
    return COMPOSITE_SOURCE.equals(getLayerSourceId(layer));
  }

  private Expression getLayerFilter(Layer layer) {
    Class<? extends Layer> layerClass = layer.getClass();
    try {
      Method method = layerClass.getMethod("getFilter");
      return (Expression) method.invoke(layer);
    } catch (Exception e) {
      // A layer without getFilter gets this placeholder stored as its base filter.
      return new Expression(null);
    }
  }

  /**
   * 设置建筑物透明度
   *
   * @param buildingId 建筑物Id
   * @param layerId      mabox的layerId
   */
  private void applyBuildingOpacity(String buildingId, String layerId) {
    if (mapboxMap.getStyle() == null) {
      return;
    }
    // Only these two ids, compared ignoring case, are changed; other building and venue layers are
    // left as they are.
    if (layerId.equalsIgnoreCase("bramerel-building-line")) {
      FillLayer layer = (FillLayer) mapboxMap.getStyle().getLayer(layerId);
      if (layer != null) {
        // Below zoom 15.6 every feature has opacity 1. At or above it, a feature whose "id" equals
        // buildingId gets 0 and all others get 1, so at zoom 17 the chosen building's fill
        // disappears.
        PropertyValue<Expression> bgOpacity = PropertyFactory.fillOpacity(
          Expression.step(
              Expression.zoom(), Expression.literal(1.0f),
              Expression.stop(
                  ZOOM_THRESHOLD,
                  Expression.match(Expression.get("id"),
                      Expression.literal(1.0f),
                      Expression.stop(buildingId, 0.0f)
                  )
              )
          )
        );
        layer.setProperties(bgOpacity);
      }
    }
    if (layerId.equalsIgnoreCase("bramerel-building-line-color")) {
      LineLayer lineLayer = (LineLayer) mapboxMap.getStyle().getLayer(layerId);
      if (lineLayer != null) {
        PropertyValue<Expression> lineOpacity = PropertyFactory.lineOpacity(
          Expression.step(
              Expression.zoom(), Expression.literal(1.0f),
              Expression.stop(
                  ZOOM_THRESHOLD,
                  Expression.match(Expression.get("id"),
                      Expression.literal(1.0f),
                      Expression.stop(buildingId, 0.0f)
                  )
              )
          )
        );
        lineLayer.setProperties(lineOpacity);
      }
    }

  }

  /**
   * Rebuilds the id list and the snapshots from scratch, so calling it again after a style change
   * replaces the old state.
   */
  public void initLayers() {
    bramerelLayerIds = new ArrayList<>();
    for (Layer layer : mapboxMap.getStyle().getLayers()) {
      if (layer.getId().startsWith(PREFIX)) {
        bramerelLayerIds.add(layer.getId());
      }
    }
    for (String id : bramerelLayerIds) {
      // The has("building") filter is set before the snapshots below are taken, so it becomes part
      // of each building layer's base filter.
      if (id.toLowerCase().contains(BUILDING_KEY)) {
        Layer parent = mapboxMap.getStyle().getLayer(id);
        setLayerFilter(parent, Expression.has(BUILDING_KEY));
      }
    }
    layerFilters = new HashMap<>();
    for (String id : bramerelLayerIds) {
      Layer layer = mapboxMap.getStyle().getLayer(id);
      layerFilters.put(id, getLayerFilter(layer));
    }
  }

  /**
   * 隐藏或显示背景地图
   *
   * @param hide true隐藏
   */
  public void setOutdoorHidden(boolean hide) {
    if (hide) {
      hideOutdoorLayers();
    } else {
      showOutdoorLayers();
    }
    bramerelMapState.setHiddenOutdoor(hide);
  }

  /**
   * 根据楼层分层显示
   *
   * @param buildingId 建筑物Id
   * @param level      楼层ID
   */
  public void filterByLevel(String buildingId, String level) {
    if (mapboxMap == null) {
      return;
    }
    for (String id : bramerelLayerIds) {
      // Building and venue layers are never level-filtered; they go through applyBuildingOpacity
      // and keep their filters.
      if (!id.toLowerCase().startsWith(PREFIX) ||
          id.toLowerCase().contains(BUILDING_KEY) ||
          id.toLowerCase().contains("venue")) {
        applyBuildingOpacity(buildingId, id);
        continue;
      }
      String key = LEVEL_KEY;
      // Level layers match the level against "id" instead of "ref:level".
      if (id.startsWith("bramerel-level")) {
        key = "id";
      }
      Expression parentFilter = layerFilters.get(id);
      Expression filter;
      // Without a snapshot the layer gets only the level and building conditions.
      if (parentFilter == null) {
        filter = Expression.all(Expression.eq(Expression.get(key), level),
            Expression.eq(Expression.get(BUILDING_REF_KEY), buildingId)
        );
      } else {
        filter = Expression.all(parentFilter, Expression.eq(Expression.get(key), level),
            Expression.eq(Expression.get(BUILDING_REF_KEY), buildingId)
        );
      }
      if (mapboxMap.getStyle() != null) {
        Layer layer = mapboxMap.getStyle().getLayer(id);
        if (layer != null) {
          // A null level stops the whole loop, so later layers keep their old filters, while
          // building layers already visited have had their opacity set.
          if (level == null) {
            return;
          }
          setLayerFilter(layer, filter);
        }
      }
    }

  }
}
