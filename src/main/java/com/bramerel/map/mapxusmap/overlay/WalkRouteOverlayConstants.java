/*
 * Holds the shared names for the walk-route overlay's map sources, layers and feature properties,
 * plus connector type strings, icon names and coordinate indices, so the code that builds and
 * styles the overlay refers to one set of keys.
 */
package com.bramerel.map.mapxusmap.overlay;

public class WalkRouteOverlayConstants {

  public static final String ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source";
  public static final String ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source";
  public static final String ROUTE_START_END_SOURCE_NAME = "maphive-route-start-end-source";
  public static final String ROUTE_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-supplement-line-source";


  public static final String ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer";
  public static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer";
  public static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer";
  public static final String ROUTE_INDOOR_START_END_LAYER_NAME = "maphive-route-indoor-start-end-layer";

  public static final String ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME="maphive-route-indoor-supplement-line-layer";

  /**
   * Collects the five indoor layer names in one array, in the order line, connector, arrow,
   * start-end, then supplement line.
   */
  public static String[] WALK_OVERLAY_LAYERS = {
      ROUTE_INDOOR_LINE_LAYER_NAME,
      ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
      ROUTE_INDOOR_ARROW_LAYER_NAME,
      ROUTE_INDOOR_START_END_LAYER_NAME,
      ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME
  };

  public static final String BUILDINGID_PROPERTY = "maphive-buildingId";
  public static final String FLOOR_PROPERTY = "maphive-floor";
  /**
   * The property that PropertyUtils matches against keys built as buildingId, a hyphen, then
   * floor.
   */
  public static final String BUILDINGID_FLOOR_PROPERTY = "maphive-building-floor";
  public static final String CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon";

  public static final int SIGN_UPSTAIRS = 100;
  public static final int SIGN_DOWNSTAIRS = -100;
  public static final String TYPE_ELEVATOR_CUSTOMER = "elevator_customer";
  public static final String TYPE_ELEVATOR_GOOD = "elevator_good";
  public static final String TYPE_ESCALATOR = "escalator";
  public static final String TYPE_RAMP = "ramp";
  public static final String TYPE_STAIRS = "stairs";
  /**
   * Elevator, escalator and ramp share one icon name for both directions; only stairs have
   * separate up and down icons.
   */
  public static final String CONNECTOR_ICON_NAME_ELEVATOR_UP = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_ESCALATOR_UP = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_RAMP_UP = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_RAMP_DOWN = "up-down-01";
  public static final String CONNECTOR_ICON_NAME_STAIRS_UP = "stairs-up-01";
  public static final String CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs-down-01";

  /**
   * Indexes into a point's coordinate pair, with longitude at 0 and latitude at 1, the GeoJSON
   * order.
   */
  public static final int POINT_COORDINATE_LAT_INDEX = 1;
  public static final int POINT_COORDINATE_LNG_INDEX = 0;
}
