package com.bramerel.map.mapxusmap.overlay.constant

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * Source and layer ids used when the overlay adds itself to the map style. Each layer refers to a
 * source by one of these strings, so a renamed id has to stay identical wherever it is used.
 */
object WalkRouteOverlayConstants {
    /**
     * The Overlay Below Layer ID for Maphive Location Component.
     */
    const val OVERLAY_BELOW_LAYER_ID = "mapbox-location-accuracy-layer"

    // Source Names
    /**
     * The route line in the map
     */
    const val ROUTE_LINE_SOURCE_NAME: String = "maphive-route-line-source"

    /**
     * Line connecting line segments of route in some places.
     */
    const val ROUTE_CONNECTOR_SOURCE_NAME: String = "maphive-route-connector-source"

    /**
     * WayPoint from each line segment of route.
     */
    const val ROUTE_WAYPOINT_SOURCE_NAME: String = "bramerel-route-waypoint-source"

    /**
     * The start position Marker for route.
     */
    const val ROUTE_START_SOURCE_NAME: String = "maphive-route-start-source"

    /**
     * The end position Marker for route.
     */
    const val ROUTE_END_SOURCE_NAME: String = "maphive-route-end-source"

    /**
     * Supplement Line for the Start Point to the Location on the Line
     */
    const val ROUTE_START_SUPPLEMENT_LINE_SOURCE_NAME: String =
        "maphive-route-start-supplement-line-source"

    /**
     * Supplement Line for the End Point to the Location on the Line
     */
    const val ROUTE_END_SUPPLEMENT_LINE_SOURCE_NAME: String =
        "maphive-route-end-supplement-line-source"

    /**
     * Supplement Line for the WayPoint Point to the Location on the Line
     */
    const val ROUTE_WAYPOINT_SUPPLEMENT_LINE_SOURCE_NAME: String =
        "route-waypoint-supplement-line-source"

    // Layer Names
    const val ROUTE_INDOOR_LINE_LAYER_NAME: String = "maphive-route-indoor-line-layer"
    /**
     * The arrow layer is a separate id from the line layer, so the arrows can be placed, sized and
     * removed without touching the line.
     */
    const val ROUTE_INDOOR_ARROW_LAYER_NAME: String = "maphive-route-indoor-arrow-layer"
    const val ROUTE_INDOOR_CONNECTOR_LAYER_NAME: String = "maphive-route-indoor-connector-layer"
    const val ROUTE_INDOOR_START_LAYER_NAME: String = "maphive-route-indoor-start-layer"
    /**
     * Unlike most ids here this one starts with "bramerel-", so it has to be matched exactly rather
     * than by a shared prefix.
     */
    const val ROUTE_WAYPOINT_LAYER_NAME: String = "bramerel-route-waypoint-layer"
    const val ROUTE_INDOOR_END_LAYER_NAME: String = "maphive-route-indoor-end-layer"
    const val ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME: String =
        "maphive-route-indoor-start-supplement-line-layer"
    const val ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME: String =
        "maphive-route-indoor-end-supplement-line-layer"
    /**
     * This id has no product prefix at all, unlike its start and end counterparts.
     */
    const val ROUTE_WAYPOINT_SUPPLEMENT_LINE_LAYER_NAME: String =
        "route-waypoint-supplement-line-layer"

    // Latlng Properties
    const val FLOOR_ID_PROPERTY_KEY: String = "key"
    /**
     * Feature property key whose value is a floor key or OUTDOOR_KEY.
     */
    const val LINE_COLOR_TYPE_PROPERTY_KEY: String = "lineColorType"

    // Indoor Line Color Type
    /**
     * The line color of a outdoor segment. (Its floobplan is null)
     */
    const val OUTDOOR_KEY: String = "outdoor"

    // Image Properties
    const val CONNECTOR_TYPE_ICON_PROPERTY: String = "maphive-connector-type-icon"
    /**
     * Feature property names holding an icon name per feature, so one symbol layer can show a
     * different image for each feature.
     */
    const val WAYPOINT_ICON_PROPERTY: String = "maphive-waypoint-icon"

    // Icon Name
    const val CONNECTOR_ICON_NAME_ELEVATOR_UP: String = "elevator_up"
    const val CONNECTOR_ICON_NAME_ELEVATOR_DOWN: String = "elevator_down"
    const val CONNECTOR_ICON_NAME_ESCALATOR_UP: String = "escalator_up"
    const val CONNECTOR_ICON_NAME_ESCALATOR_DOWN: String = "escalator_down"
    const val CONNECTOR_ICON_NAME_RAMP_UP: String = "ramp_up"
    const val CONNECTOR_ICON_NAME_RAMP_DOWN: String = "ramp_down"
    const val CONNECTOR_ICON_NAME_STAIRS_UP: String = "stairs_up"
    const val CONNECTOR_ICON_NAME_STAIRS_DOWN: String = "stairs_down"
    const val CONNECTOR_ICON_NAME_BUILDING_GATE: String = "building_gate"
    /**
     * Image names a symbol layer looks up in the map style; an image with the same name must be
     * registered before the layer can draw it.
     */
    const val ROUTE_INDOOR_START_ICON_NAME: String = "start-marker"
    const val ROUTE_INDOOR_END_ICON_NAME: String = "end-marker"
    const val ROUTE_WAYPOINT_ICON_NAME: String = "waypoint-marker"
    const val ROUTE_INDOOR_ARROW_ICON_NAME: String = "east-blue-arrow-01"

    // Layers' id
    @JvmField
    val WALK_OVERLAY_LAYERS: Array<String> = arrayOf(
        ROUTE_INDOOR_LINE_LAYER_NAME,
        ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
        ROUTE_INDOOR_ARROW_LAYER_NAME,
        ROUTE_INDOOR_START_LAYER_NAME,
        ROUTE_INDOOR_END_LAYER_NAME,
        ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME,
        ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME,
        ROUTE_WAYPOINT_LAYER_NAME,
        ROUTE_WAYPOINT_SUPPLEMENT_LINE_LAYER_NAME
    )

    // Default value for configs
    const val DEFAULT_INDOOR_LINE_COLOR: Int = -0xb64e2d
    /**
     * ARGB colour ints. An opaque alpha byte sets the sign bit of a 32-bit Int, which is why they
     * are written as negative hex.
     */
    const val DEFAULT_OUTDOOR_LINE_COLOR: Int = -0xa53575
    const val DEFAULT_SHUTTLE_BUS_LINE_COLOR: Int = -0xc57c8
    const val DEFAULT_DASH_LINE_COLOR: Int = -0x69696a

    /**
     * Mapbox icon-size is a multiplier of the image's own size, so 1.0 draws an icon at its
     * natural size.
     */
    const val DEFAULT_ARROW_SYMBOL_SPACING: Float = 1.0f
    const val DEFAULT_CONNECTOR_ICON_SIZE: Float = 1.0f
    const val DEFAULT_STARTEND_ICON_SIZE: Float = 1.0f
    /**
     * Arrows are drawn at half their image size.
     */
    const val DEFAULT_ARROW_ICON_SIZE: Float = 0.5f
    /**
     * Opacity is in the range 0 to 1.
     */
    const val DEFAULT_INACTIVE_ROUTE_OPACITY: Float = 0.4f
    /**
     * This is not const because an Expression is built at runtime. It is a literal so it can go
     * where a width Expression is expected.
     */
    val DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION: Expression = Expression.literal(8.0f)

    /**
     * Max count of waypoints.
     */
    const val MAX_WAYPOINT_COUNT: Int = 5
}
