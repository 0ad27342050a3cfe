/*
 * Prepares the map style to show a walking route: it registers marker and connector icon bitmaps,
 * builds the symbol and line layers that draw from the route sources, and later fades those layers
 * by floor. addImage and addLayer act only when the map has a style and otherwise do nothing. The
 * layers find their icons by image name, so the images must be in the style for icons to appear.
 * changeLayerOpacity looks layers up by the ids in WalkRouteOverlayConstants and passes the floor
 * pair to PropertyUtils for each kind of layer.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.bramerel.map.mapxusmap.R;
import com.bramerel.map.mapxusmap.overlay.PropertyUtils;
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;

import java.util.HashMap;
import java.util.Map;

public class LayerUtils {

    /**
     * Each key becomes the image name in the style; start-marker and end-marker are the names the
     * start and end layers in addLayer ask for, so renaming only one side leaves that marker
     * without an icon.
     */
    public static void addImage(MapboxMap mapboxMap, Context context) {

        HashMap<String, Drawable> drawables = new HashMap<>();
        // icons at route connectors and the start/end markers
        drawables.put("elevator_up",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_up, null));
        drawables.put("elevator_down",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.elevator_down, null));
        drawables.put("escalator_up",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_up, null));
        drawables.put("escalator_down",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.escalator_down, null));
        drawables.put("ramp_up",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_up, null));
        drawables.put("ramp_down",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.ramp_down, null));
        drawables.put("stairs_up",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_up, null));
        drawables.put("stairs_down",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.stairs_down, null));
        drawables.put("start-marker",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.green_marker, null));
        drawables.put("end-marker",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.red_marker, null));


        // Load Drawables information to HashMap for adding image to map style
        HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
        // Drawables are converted to bitmaps because the style takes images as a map from name to
        // bitmap.
        for (Map.Entry<String, Drawable> images : drawables.entrySet()) {
            bitmapHashMap.put(images.getKey(), BitmapUtils.getBitmapFromDrawable(images.getValue()));
        }
        // Without a style the bitmaps are built but not added, and nothing here retries later.
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(bitmapHashMap);
        }
    }

    /**
     * A String iconImage is used as one fixed image name for every feature; any other value is
     * cast to Expression so the icon can be read per feature, and an object of another type throws
     * ClassCastException.
     */
    public static SymbolLayer createSymbolLayer(String layerId, String sourceId, Object iconImage) {
        SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
        PropertyValue<?> expressionPropertyValue;
        if (iconImage instanceof String) {
            expressionPropertyValue = PropertyFactory.iconImage((String) iconImage);
        } else {
            expressionPropertyValue = PropertyFactory.iconImage((Expression) iconImage);
        }
        // Overlap is allowed so markers stay visible when they crowd other symbols; callers
        // override these defaults by setting the same property again, as addLayer does for size
        // and anchor.
        symbolLayer.setProperties(
                expressionPropertyValue,
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconSize(0.7f),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.symbolSpacing(1f)
        );
        return symbolLayer;
    }

    public static void addLayer(MapboxMap mapboxMap) {
        SymbolLayer startLayer = createSymbolLayer("maphive-route-indoor-start-layer", "maphive-route-start-source", "start-marker");
        SymbolLayer endLayer = createSymbolLayer("maphive-route-indoor-end-layer", "maphive-route-end-source", "end-marker");
        SymbolLayer connectorLayer = createSymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source",
                // used "EXPRESSION" in source data to set the icon
                Expression.get("maphive-connector-type-icon"));
        // The connector icon name is read from each feature's maphive-connector-type-icon
        // property, and size 0.8 replaces the 0.7 default.
        connectorLayer.setProperties(PropertyFactory.iconSize(0.8f));
        // Create a SymbolLayer with direction arrow icons along the route line
        SymbolLayer routeArrowLayer = createSymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source",
                "east-blue-arrow-01");
        // This layer shares the route line source; line placement repeats the arrow along the
        // geometry, and the centered anchor keeps it on the line instead of above it.
        routeArrowLayer.setProperties(PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE), PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER), PropertyFactory.iconSize(0.5f));

        // create/show route line layer; the line color is chosen by the line color property of the source geojson data
        LineLayer indoorWalkRouteLineLayer = new LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source");
        indoorWalkRouteLineLayer.setProperties(
                PropertyFactory.lineWidth(7f),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineColor(Expression.match(
                        Expression.get("maphive-line_color"),
                        Expression.color(-11947565),
                        Expression.stop("outdoor_line", Expression.color(-10827125)),
                        Expression.stop("indoor_line", Expression.color(-11947565))
                ))
        );

        // create/show the supplement line layer by the style of source supplement data
        LineLayer supplementLayer = new LineLayer("maphive-route-indoor-supplement-line-layer", "maphive-route-supplement-line-source");
        supplementLayer.setProperties(
                PropertyFactory.lineWidth(7f),
                PropertyFactory.lineColor(-6908266),
                PropertyFactory.lineDasharray(new Float[]{1f, 1f})
        );
        // Order matters because each layer is placed below one that must already be in the style,
        // giving bottom to top: supplement, line, arrow, connector, start, end, all below the
        // overlay anchor layer.
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addLayerBelow(startLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(endLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(connectorLayer, "maphive-route-indoor-start-layer");
            mapboxMap.getStyle().addLayerBelow(routeArrowLayer, "maphive-route-indoor-connector-layer");
            mapboxMap.getStyle().addLayerBelow(indoorWalkRouteLineLayer, "maphive-route-indoor-arrow-layer");
            mapboxMap.getStyle().addLayerBelow(supplementLayer, "maphive-route-indoor-line-layer");
        }
    }

    public static void changeLayerOpacity(MapboxMap mapboxMap, String fromFloor, String toFloor) {

        // Layers missing from the style are skipped, and so is every layer when there is no style.
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            Layer layer = null;
            if (mapboxMap.getStyle() != null) {
                layer = mapboxMap.getStyle().getLayerAs(layerId);
            }
            if (layer == null) {
                continue;
            }

            // Every line layer, route and supplement alike, gets the same floor-based opacity.
            if (layer instanceof LineLayer) {
                layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(fromFloor, toFloor));
            }
            if (layer instanceof SymbolLayer) {
                // Start and end markers share one opacity rule; the continue keeps them from also
                // getting the generic symbol rule below.
                if (layer.getId().equals("maphive-route-indoor-start-layer") ||
                        layer.getId().equals("maphive-route-indoor-end-layer")) {
                    layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(fromFloor, toFloor));
                    continue;
                }
                if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                    layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(fromFloor, toFloor));
                    continue;
                }
                // Any other symbol layer, such as the direction arrows, gets the generic symbol
                // opacity.
                layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(fromFloor, toFloor));
            }
        }

    }
}
