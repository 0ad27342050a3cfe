/*
 * Builds Mapbox icon and line opacity values from match expressions: features whose property
 * equals a given key are fully opaque, and all others fall back to a dimmed or hidden opacity.
 * Variants key either on the combined building-floor property or on a numeric sequence property.
 */
package com.bramerel.map.mapxusmap.overlay;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

public class PropertyUtils {

    /**
     * The key is buildingId, a hyphen, then floor, so B1 and 2 give B1-2; features with that value
     * or the bare value - stay at 1.0, and every other feature drops to 0.3.
     */
    public static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor) {
        return PropertyFactory.iconOpacity(Expression
            .match(get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                Expression.stop("-", 1.0f),
                Expression.stop(buildingId + "-" + floor, 1.0f)));
    }

    /**
     * Uses the same keys as the symbol variant, but the 0.0 fallback hides non-matching connectors
     * instead of dimming them.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
        return PropertyFactory.iconOpacity(Expression
            .match(get(BUILDINGID_FLOOR_PROPERTY), literal(0.0f),
                Expression.stop("-", 1.0f),
                Expression.stop(buildingId + "-" + floor, 1.0f)));
    }

    /**
     * Only the feature whose sequence property equals the given number is shown, with an integer
     * output of 1; all others get 0.0.
     */
    public static PropertyValue getConnectorLayerOpacityProperty(int sequence) {
        return PropertyFactory.iconOpacity(Expression
            .match(get("sequence"), literal(0.0f),
                Expression.stop(sequence, 1)));
    }

    /**
     * Matching features get 1.0 and all others 0.3.
     */
    public static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
        return PropertyFactory.iconOpacity(Expression
            .match(get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                Expression.stop("-", 1.0f),
                Expression.stop(buildingId + "-" + floor, 1.0f)));
    }

    public static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor) {
        return PropertyFactory.lineOpacity(Expression
            .match(get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                Expression.stop("-", 1),
                Expression.stop(buildingId + "-" + floor, 1)));
    }

    /**
     * Like the sequence connector variant, but other line segments stay visible at 0.3.
     */
    public static PropertyValue getLineSequenceLayerOpacityProperty(int sequence) {
        return PropertyFactory.lineOpacity(Expression
            .match(get("sequence"), literal(0.3f),
                Expression.stop(sequence, 1)));
    }
}
