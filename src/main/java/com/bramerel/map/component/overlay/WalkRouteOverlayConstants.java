/*
 * Gathers the source and layer ids, feature property keys, connector types, icon names and
 * coordinate indices that the walking-route overlay code shares. PropertyUtils reads
 * BUILDINGID_FLOOR_PROPERTY from here when it builds its opacity expressions.
 */
package com.bramerel.map.component.overlay;

/**
 * 步行路线绘制常量定义
 */

class WalkRouteOverlayConstants {

  /**
   * These are the ids for registering sources and layers in the map style, and Mapbox refuses to
   * add a source or layer whose id is already present.
   */
  static final String ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source";
  static final String ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source";
  static final String ROUTE_START_END_SOURCE_NAME = "maphive-route-start-end-source";
  static final String ROUTE_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-supplement-line-source";
  static final String ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer";
  static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer";
  static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer";
  static final String ROUTE_INDOOR_START_END_LAYER_NAME = "maphive-route-indoor-start-end-layer";
  static final String ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-supplement-line-layer";

  static final String BUILDINGID_PROPERTY = "maphive-buildingId";

  static final String FLOOR_PROPERTY = "maphive-floor";

  /**
   * PropertyUtils compares values of this property with "-" and with buildingId + "-" + floor, so
   * features must be tagged in that format, for example "B1-2".
   */
  static final String BUILDINGID_FLOOR_PROPERTY = "maphive-building-floor";

  static final String CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon";

  /**
   * Holds all five layer ids declared above, so the walk-route layers can be handled together as
   * one set.
   */
  static String[] WALK_OVERLAY_LAYERS = new String[]{
      ROUTE_INDOOR_LINE_LAYER_NAME,
      ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
      ROUTE_INDOOR_ARROW_LAYER_NAME,
      ROUTE_INDOOR_START_END_LAYER_NAME,
      ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME
  };

  static final int SIGN_UPSTAIRS = 100;
  static final int SIGN_DOWNSTAIRS = -100;
  static final String TYPE_ELEVATOR_CUSTOMER = "elevator_customer";
  static final String TYPE_ELEVATOR_GOOD = "elevator_good";
  static final String TYPE_ESCALATOR = "escalator";
  static final String TYPE_RAMP = "ramp";
  static final String TYPE_STAIRS = "stairs";
  /**
   * Elevator, escalator and ramp use the same icon name for both directions, and only stairs have
   * separate up and down icons.
   */
  static final String CONNECTOR_ICON_NAME_ELEVATOR_UP = "up-down-01";
  static final String CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "up-down-01";
  static final String CONNECTOR_ICON_NAME_ESCALATOR_UP = "up-down-01";
  static final String CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "up-down-01";
  static final String CONNECTOR_ICON_NAME_RAMP_UP = "up-down-01";
  static final String CONNECTOR_ICON_NAME_RAMP_DOWN = "up-down-01";
  static final String CONNECTOR_ICON_NAME_STAIRS_UP = "stairs-up-01";
  static final String CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs-down-01";

  /**
   * These are positions in a point's coordinate array, with longitude first and latitude second,
   * which is the GeoJSON order.
   */
  static final int POINT_COORDINATE_LNG_INDEX = 0;
  static final int POINT_COORDINATE_LAT_INDEX = 1;

}
