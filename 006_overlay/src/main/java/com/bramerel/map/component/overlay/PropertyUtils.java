/*
 * Builds Mapbox style opacity properties that bring one building floor of a walking route to the
 * front. Each method wraps a match expression that reads the feature's combined building-floor
 * property. It returns full opacity 1 when that value equals "-" or the given buildingId and floor
 * joined by "-", and a lower fallback otherwise. The four methods differ only in that fallback and
 * in whether they set icon or line opacity.
 */
package com.bramerel.map.component.overlay;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;
import static com.bramerel.map.component.overlay.WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY;

class PropertyUtils {
    /**
     * For buildingId "B1" and floor "2" the key is "B1-2", so a feature tagged "B1-3" gets 0.3 and
     * stays faintly visible, while features tagged "B1-2" or "-" get 1.
     */
    static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor) {
        //0.3f和0f是透明度
        PropertyValue symbolLayerOpacityProperty = iconOpacity(
                match(
                        get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                        // stops
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
        return symbolLayerOpacityProperty;
    }

    /**
     * Unlike the symbol and start-end variants, the fallback here is 0, so connector icons on any
     * other floor vanish instead of fading.
     */
    static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
        //0.3f和0f是透明度
        PropertyValue connectorLayerOpacityProperty = iconOpacity(
                match(
                        get(BUILDINGID_FLOOR_PROPERTY), literal(0f),
                        // stops
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
        return connectorLayerOpacityProperty;
    }

    static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
        //0.3f和0f是透明度
        PropertyValue startEndLayerOpacityProperty = iconOpacity(
                match(
                        get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                        // stops
                        stop("-", 1f),
                        stop(buildingId + "-" + floor, 1f)
                )
        );
        return startEndLayerOpacityProperty;
    }

    /**
     * Uses the same matching as the icon variants but sets lineOpacity, so it only has an effect
     * on a line layer; its stops use integer 1 where the others use 1f.
     */
    static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor) {
        //0.3f和0f是透明度
        PropertyValue startEndLayerOpacityProperty = lineOpacity(
                match(
                        get(BUILDINGID_FLOOR_PROPERTY), literal(0.3f),
                        // stops
                        stop("-", 1),
                        stop(buildingId + "-" + floor, 1)
                )
        );
        return startEndLayerOpacityProperty;
    }
}
