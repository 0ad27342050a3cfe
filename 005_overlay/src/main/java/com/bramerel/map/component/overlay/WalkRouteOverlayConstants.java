/*
 * Gathers the ids, feature property keys, direction signs, connector types and icon names shared
 * by WalkRouteOverlay and PropertyUtils, so that the values written when features are built match
 * those later matched and removed.
 */
package com.bramerel.map.component.overlay;

public class WalkRouteOverlayConstants {
    static final String ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source";
    static final String ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source";
    static final String ROUTE_START_END_SOURCE_NAME = "maphive-route-start-end-source";

    static final String ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer";
    static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer";
    static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer";
    static final String ROUTE_INDOOR_START_END_LAYER_NAME = "maphive-route-indoor-start-end-layer";

    /**
     * Property keys stored on every feature; the building-floor value is the building id and the
     * floor joined by "-".
     */
    static final String BUILDINGID_PROPERTY = "maphive-buildingId";
    static final String FLOOR_PROPERTY = "maphive-floor";
    static final String BUILDINGID_FLOOR_PROPERTY = "maphive-building-floor";
    static final String CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon";

    /**
     * Layers whose opacity is reset on each floor alignment, in the order they are visited.
     */
    static String[] WALK_OVERLAY_LAYERS = {
            ROUTE_INDOOR_LINE_LAYER_NAME,
            ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
            ROUTE_INDOOR_ARROW_LAYER_NAME,
            ROUTE_INDOOR_START_END_LAYER_NAME
    };

    /**
     * Compared with an instruction's sign; any other value marks a same-floor instruction that
     * draws a line.
     */
    static final int SIGN_UPSTAIRS = 100;
    static final int SIGN_DOWNSTAIRS = -100;

    /**
     * Compared case-sensitively with an instruction's type to choose a connector icon.
     */
    static final String TYPE_ELEVATOR_CUSTOMER = "elevator_customer";
    static final String TYPE_ELEVATOR_GOOD = "elevator_good";
    static final String TYPE_ESCALATOR = "escalator";
    static final String TYPE_RAMP = "ramp";
    static final String TYPE_STAIRS = "stairs";

    static final String CONNECTOR_ICON_NAME_ELEVATOR_UP = "elevator-good-up-01";
    static final String CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "elevator-good-down-01";
    static final String CONNECTOR_ICON_NAME_ESCALATOR_UP = "escalator-up-01";
    static final String CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "escalator-down-01";
    static final String CONNECTOR_ICON_NAME_RAMP_UP = "ramp-up-01";
    static final String CONNECTOR_ICON_NAME_RAMP_DOWN = "ramp-down-01";
    static final String CONNECTOR_ICON_NAME_STAIRS_UP = "stairs-up-01";
    static final String CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs-down-01";

    /**
     * Positions in each route coordinate array: longitude at 0, latitude at 1.
     */
    static final int POINT_COORDINATE_LAT_INDEX = 1;
    static final int POINT_COORDINATE_LNG_INDEX = 0;
}
