/*
 * Holds the identifiers and numbers shared by the walking-route overlay: source and layer names
 * registered on the Mapbox style, the GeoJSON feature property keys that layers and expressions
 * read, connector types and icon names, and coordinate indices. PropertyUtils matches on
 * BUILDINGID_FLOOR_PROPERTY, so every route feature needs that key set in the same
 * "building-floor" form for floor highlighting to work. A feature whose value differs from the
 * selected key falls back to reduced or zero opacity.
 */
package com.bramerel.map.component.overlay;

class WalkRouteOverlayConstants {
    /**
     * The name of the corresponding source of the mapbox map
     */
    static final String ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source";
    static final String ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source";
    static final String ROUTE_START_END_SOURCE_NAME = "maphive-route-start-end-source";
    static final String ROUTE_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-supplement-line-source";
    /**
     * The corresponding layer name of the mapbox map
     */
    static final String ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer";
    static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer";
    static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer";
    static final String ROUTE_INDOOR_START_END_LAYER_NAME = "maphive-route-indoor-start-end-layer";
    static final String ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-supplement-line-layer";

    /**
     * The name of the custom properties in the geojson object
     */
    static final String BUILDINGID_PROPERTY = "maphive-buildingId";
    static final String FLOOR_PROPERTY = "maphive-floor";
    /**
     * Holds buildingId and floor joined by "-", which is the exact form PropertyUtils compares
     * against; the bare value "-" is also matched as full opacity.
     */
    static final String BUILDINGID_FLOOR_PROPERTY = "maphive-building-floor";
    static final String CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon";

    /**
     * Groups the five indoor route layer names in one array; unlike the other fields it is not
     * final, so both the reference and its entries can be reassigned.
     */
    static String[] WALK_OVERLAY_LAYERS = {ROUTE_INDOOR_LINE_LAYER_NAME, ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
            ROUTE_INDOOR_ARROW_LAYER_NAME, ROUTE_INDOOR_START_END_LAYER_NAME,
            ROUTE_INDOOR_SUPPLEMENT_LINE_LAYER_NAME};


    /**
     * Connector constants
     */
    static final int SIGN_UPSTAIRS = 100;
    static final int SIGN_DOWNSTAIRS = -100;
    static final String TYPE_ELEVATOR_CUSTOMER = "elevator_customer";
    static final String TYPE_ELEVATOR_GOOD = "elevator_good";
    static final String TYPE_ESCALATOR = "escalator";
    static final String TYPE_RAMP = "ramp";
    static final String TYPE_STAIRS = "stairs";

    /**
     * Icon names come in up and down pairs for each connector kind; there is only one elevator
     * pair, named for goods elevators, while TYPE_ELEVATOR_CUSTOMER and TYPE_ELEVATOR_GOOD are
     * separate types.
     */
    static final String CONNECTOR_ICON_NAME_ELEVATOR_UP = "elevator-good-up-01";
    static final String CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "elevator-good-down-01";
    static final String CONNECTOR_ICON_NAME_ESCALATOR_UP = "escalator-up-01";
    static final String CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "escalator-down-01";
    static final String CONNECTOR_ICON_NAME_RAMP_UP = "ramp-up-01";
    static final String CONNECTOR_ICON_NAME_RAMP_DOWN = "ramp-down-01";
    static final String CONNECTOR_ICON_NAME_STAIRS_UP = "stairs-up-01";
    static final String CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs-down-01";

    /**
     * The coordinate position in the point array
     */
    static final int POINT_COORDINATE_LAT_INDEX = 1;
    /**
     * GeoJSON positions list longitude before latitude, so index 0 reads longitude and index 1
     * reads latitude from a point array.
     */
    static final int POINT_COORDINATE_LNG_INDEX = 0;

}
