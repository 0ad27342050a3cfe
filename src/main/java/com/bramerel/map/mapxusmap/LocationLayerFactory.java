/*
 * Builds the GeoJSON source and the Mapbox layers that draw a location marker: symbol layers for
 * the marker's parts and a circle layer for its accuracy ring. createLocationLayer is called once
 * per layer id, and the id it receives decides that layer's rotation, image and offset. The layers
 * refer to the source only by its fixed id, so the source has to be in the style for them to
 * render.
 */
package com.bramerel.map.mapxusmap;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.switchCase;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circlePitchAlignment;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotationAlignment;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

/**
 * Every layer built here reads from the same "bramerel-location-source". Per-feature properties
 * drive rotation, icons, offsets and the accuracy circle, so updating the feature restyles all
 * layers.
 */
public class LocationLayerFactory {

    /**
     * The image name used when a layer id is not among the icon match stops.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Wraps the one feature whose properties every layer reads. Its id has to stay
     * "bramerel-location-source", because each layer names it directly.
     */
    public GeoJsonSource createLocationSource(Feature feature) {
        return new GeoJsonSource(
                "bramerel-location-source", feature, new GeoJsonOptions());
    }

    public Layer createLocationLayer(String layerId) {
        // The three GPS layers rotate by the GPS bearing property, while the bearing layer follows
        // the compass bearing. The foreground and stroke images switch to their stale variants
        // when the stale property is true. The shadow layer always uses a fixed image name, and
        // the bearing layer takes its image from the shadow-icon property.
        SymbolLayer layer = new SymbolLayer(layerId, "bramerel-location-source");
        // layerId goes in as a literal, so each match settles on a single branch for this layer.
        // An id outside the listed stops gets rotation 0, the empty image name and offset [0, 0].
        // Allowing overlap and ignoring placement keep the marker drawn when it collides with
        // other symbols and stop it from hiding them. Map rotation alignment measures the bearing
        // against the map rather than the screen. Only the foreground and shadow layers read an
        // offset property; the stroke and bearing layers fall back to [0, 0].
        layer.setProperties(
                iconAllowOverlap(true),
                iconIgnorePlacement(true),
                iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP),
                iconRotate(
                        match(
                                literal(layerId),
                                literal(0f),
                                stop(
                                        "bramerel-location-layer",
                                        Expression.get("bramerel-property-gps-bearing")),
                                stop(
                                        "bramerel-location-stroke-layer",
                                        Expression.get("bramerel-property-gps-bearing")),
                                stop(
                                        "bramerel-location-shadow",
                                        Expression.get("bramerel-property-gps-bearing")),
                                stop(
                                        "bramerel-location-bearing-layer",
                                        Expression.get("bramerel-property-compass-bearing")))),
                iconImage(
                        match(
                                literal(layerId),
                                literal(EMPTY_STRING),
                                stop(
                                        "bramerel-location-layer",
                                        switchCase(
                                                get("bramerel-property-location-stale"),
                                                get("bramerel-property-foreground-stale-icon"),
                                                get("bramerel-property-foreground-icon"))),
                                stop(
                                        "bramerel-location-stroke-layer",
                                        switchCase(
                                                get("bramerel-property-location-stale"),
                                                get("bramerel-property-background-stale-icon"),
                                                get("bramerel-property-background-icon"))),
                                stop(
                                        "bramerel-location-shadow",
                                        literal("bramerel-location-shadow-icon")),
                                stop(
                                        "bramerel-location-bearing-layer",
                                        Expression.get("bramerel-property-shadow-icon")))),
                iconOffset(
                        match(
                                literal(layerId),
                                literal(new Float[] {0f, 0f}),
                                stop(
                                        literal("bramerel-location-layer"),
                                        Expression.get("bramerel-property-foreground-icon-offset")),
                                stop(
                                        literal("bramerel-location-shadow"),
                                        Expression.get("bramerel-property-shadow-icon-offset")))));
        return layer;
    }

    /**
     * Radius, colour and opacity are read per feature, and the stroke reuses the fill colour
     * property. Map pitch alignment keeps the circle lying flat on the map when the camera is
     * tilted.
     */
    public Layer createAccuracyLayer() {
        return new CircleLayer("bramerel-location-accuracy-layer", "bramerel-location-source")
                .withProperties(
                        circleRadius(get("bramerel-property-accuracy-radius")),
                        circleColor(get("bramerel-property-accuracy-color")),
                        circleOpacity(get("bramerel-property-accuracy-alpha")),
                        circleStrokeColor(get("bramerel-property-accuracy-color")),
                        circlePitchAlignment(Property.CIRCLE_PITCH_ALIGNMENT_MAP));
    }
}
