/*
 * Builds icon and line opacity values from match expressions on feature properties that
 * FeatureUtils writes. The building-floor variants keep features on the given floor, and those
 * keyed "-" (no building and no floor), fully opaque, while every other feature gets the fallback
 * value. The sequence variants single out one instruction index instead.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;

public class PropertyUtils {

    /**
     * With hiddenTranslucentPaths set, icons on other floors get opacity 0 rather than 0.3. For
     * building "B1" and floor "2", only features keyed "B1-2" or "-" stay at 1.
     */
    public static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor, boolean hiddenTranslucentPaths) {
        return iconOpacity(
                match(
                        get("maphive-building-floor"),
                        literal(hiddenTranslucentPaths ? 0f : 0.3f),
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
    }

    /**
     * Unlike the symbol variant, this one always hides connectors on other floors with opacity 0.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
        return iconOpacity(
                match(
                        get("maphive-building-floor"),
                        literal(0f),
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
    }

    /**
     * Only the connector whose sequence equals currentSequence is shown. An end connector carries
     * its instruction index plus one, so a floor change at instruction 3 shows its start icon for
     * 3 and its end icon for 4.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(int currentSequence) {
        return iconOpacity(
                match(
                        get("sequence"),
                        literal(0f),
                        stop(currentSequence, 1)
                )
        );
    }

    public static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
        return iconOpacity(
                match(
                        get("maphive-building-floor"),
                        literal(0.3f),
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
    }

    public static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor, boolean hiddenTranslucentPaths) {
        return PropertyFactory.lineOpacity(
                match(
                        get("maphive-building-floor"),
                        literal(hiddenTranslucentPaths ? 0f : 0.3f),
                        stop("-", 1),
                        stop(buildingId + "-" + floor, 1)
                )
        );
    }

    /**
     * The current instruction's line stays opaque and every other line drops to 0.3, so none are
     * hidden.
     */
    public static PropertyValue getLineSequenceLayerOpacityProperty(int currentSequence) {
        return PropertyFactory.lineOpacity(
                match(
                        get("sequence"),
                        literal(0.3f),
                        stop(currentSequence, 1)
                )
        );
    }
}
