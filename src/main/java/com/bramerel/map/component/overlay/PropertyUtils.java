/*
 * Builds Mapbox opacity properties for route layers from match expressions that compare one
 * feature property with fixed keys. The floor-based methods make opaque the features tagged "-" or
 * tagged with the current building-floor key; the sequence-based methods make opaque the single
 * segment whose sequence number matches the argument.
 */
package com.bramerel.map.component.overlay;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;

/**
 * 路线图层透明度属性构建工具
 */

class PropertyUtils {

  /**
   * Features with any other key fall to the default of 0.3. Example: buildingId "B1" and floor "2"
   * give the key "B1-2", so icons tagged "B1-2" or "-" are opaque and an icon tagged "B1-3" is
   * dimmed. A null argument is joined in as the text "null".
   */
  static PropertyValue getSymbolLayerOpacityProperty(String buildingId, String floor) {
    return PropertyFactory.iconOpacity(
        match(
            get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
            literal(0.3f),
            stop("-", 1f),
            stop(buildingId + "-" + floor, 1f)
        )
    );
  }

  /**
   * Unlike the symbol version, the default here is 0, so connector icons on other floors disappear
   * entirely instead of being dimmed.
   */
  static PropertyValue getConnectorLayerOpacityProperty(String buildingId, String floor) {
    return PropertyFactory.iconOpacity(
        match(
            get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
            literal(0f),
            stop("-", 1f),
            stop(buildingId + "-" + floor, 1f)
        )
    );
  }

  /**
   * Reads the literal "sequence" property, not a shared constant. With sequence 2, only the
   * connector tagged 2 shows, and every other connector gets opacity 0.
   */
  static PropertyValue getConnectorLayerOpacityProperty(int sequence) {
    return PropertyFactory.iconOpacity(
        match(
            get("sequence"),
            literal(0f),
            stop(sequence, 1)
        )
    );
  }

  /**
   * Start/end icons on the current floor or "-" are shown, and the others at 0.3.
   */
  static PropertyValue getStartEndLayerOpacityProperty(String buildingId, String floor) {
    return PropertyFactory.iconOpacity(
        match(
            get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
            literal(0.3f),
            stop("-", 1f),
            stop(buildingId + "-" + floor, 1f)
        )
    );
  }

  /**
   * Uses the same keys as the icon methods but drives line opacity, so route lines on other floors
   * stay visible at 0.3.
   */
  static PropertyValue getLineLayerOpacityProperty(String buildingId, String floor) {
    return PropertyFactory.lineOpacity(
        match(
            get(WalkRouteOverlayConstants.BUILDINGID_FLOOR_PROPERTY),
            literal(0.3f),
            stop("-", 1),
            stop(buildingId + "-" + floor, 1)
        )
    );
  }

  /**
   * Keeps every segment visible: the segment with the matching sequence is opaque, and the rest
   * dim to 0.3 rather than vanishing.
   */
  static PropertyValue getLineSequenceLayerOpacityProperty(int sequence) {
    return PropertyFactory.lineOpacity(
        match(
            get("sequence"),
            literal(0.3f),
            stop(sequence, 1)
        )
    );
  }
}
