/*
 * Builds the Mapbox opacity properties that WalkRouteOverlay applies when a floor is shown. Each
 * method matches a feature's combined building-floor key against the shown building and floor.
 * Features with that key, or with the bare "-" key that a feature with no building and no floor
 * gets, draw fully opaque, and every other feature falls to a dimmed default. Each result is
 * logged before it is returned.
 */
package com.bramerel.map.component.overlay;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.bramerel.log.Logger;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity;

public class PropertyUtils {

    /**
     * Applied to the arrow symbols along the route line. For building "B1" and floor "2", a
     * feature keyed "B1-2" or "-" gets 1.0 and one keyed "B1-3" gets 0.3.
     */
    static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor) {
        PropertyValue pv = iconOpacity(match(
                get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
                literal(0.3f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
        Logger.i(pv.toString());
        return pv;
    }

    /**
     * Same match as the other symbol properties but with a default of 0, so connector icons on
     * other floors are hidden rather than dimmed.
     */
    static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
        PropertyValue pv = iconOpacity(match(
                get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
                literal(0f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
        Logger.i(pv.toString());
        return pv;
    }


    /**
     * Start and end markers on another floor stay visible at 0.3, so the far end of a multi-floor
     * route still shows faintly.
     */
    static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
        PropertyValue pv = iconOpacity(match(
                get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
                literal(0.3f),
                stop("-", 1.0f),
                stop(buildingId + "-" + floor, 1.0f)));
        Logger.i(pv.toString());
        return pv;
    }


    /**
     * Sets lineOpacity rather than iconOpacity because it targets the route line layer.
     */
    static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor) {
        PropertyValue pv = lineOpacity(match(
                get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
                literal(0.3f),
                stop("-", 1),
                stop(buildingId + "-" + floor, 1)));
        Logger.i(pv.toString());
        return pv;
    }

}
