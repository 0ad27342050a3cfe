/*
 * Holds the style settings for the walking-route layers, builds seven route layers from those
 * settings and stacks them in the map style. The fields start with defaults; changeDefaultLayerRes
 * may overwrite them and must run before addLayer, because addLayer reads the fields once when it
 * builds the layers. changeLayerOpacity later finds layers by id in the current style, so it
 * touches only layers listed in WALK_OVERLAY_LAYERS that the style holds. Every call that touches
 * the style does nothing to the map while getStyle returns null.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;

import java.util.HashMap;

/**
 * 样式配置工具类
 */
public class LayerHelper {
    /**
     * 默认的各种线的颜色及箭头间距
     */
    private int outdoorLineColor = 0xFF5ACA8B;
    /**
     * ARGB colour for line features whose maphive-line_color is indoor_line, and the fallback for
     * any other value of that property.
     */
    private int indoorLineColor = 0xFF49B1D3;
    /**
     * Colour shared by the start and end dashed supplement lines.
     */
    private int dashLineColor = 0xFF969696;
    /**
     * Value of symbolSpacing for the arrow symbols placed along the route line.
     */
    private float arrowSymbolSpacing = 1;
    /**
     * 楼层内楼梯等图标大小，起点图标，终点图标，箭头大小倍数，过滤透明线段，默认为否
     */
    private float connectorIconSize = 1f;
    /**
     * Passed to createSymbolLayer for every symbol layer; addLayer then overrides the size on the
     * connector and arrow layers.
     */
    private float startEndIconSize = 1f;
    /**
     * Arrow icons default to half their image size.
     */
    private float arrowIconSize = 0.5f;
    /**
     * When false, the start supplement layer is still added but with visibility NONE; isAddEndDash
     * does the same for the end line.
     */
    private boolean isAddStartDash = true;
    private boolean isAddEndDash = true;
    /**
     * Passed to PropertyUtils for the arrow symbol layer and the line layers, not for the start,
     * end or connector layers.
     */
    private boolean hiddenTranslucentPaths = false;

    /**
     * 资源配置
      */
    private RoutePainterResource painterResource = null;

    /**
     * 地图
     */
    private MapboxMap mapboxMap;
    private BramerelMap bramerelMap;
    private Context context;

    /**
     *  "maphive-route-start-source"数据源起点图层，具体样式，在addLayer里修改
     */
    private SymbolLayer routeStartLayer = null;

    /**
     * "maphive-route-end-source"数据源终点图层，具体样式，在addLayer里修改
     */
    private SymbolLayer routeEndLayer = null;

    /**
     * "maphive-route-connector-source"数据源楼层内楼梯type图层，具体样式，在addLayer里修改
     */
    private SymbolLayer routeIndoorConnectorLayer = null;

    /**
     * "maphive-route-line-source"数据源固定箭头图层，方向箭头,具体样式，在addLayer里修改
     */
    private SymbolLayer routeIndoorArrowLayer = null;

    /**
     * "maphive-route-line-source"数据源固定线图层,具体样式，在addLayer里修改
     */
    private LineLayer routeIndoorLineLayer = null;

    /**
     * Dashed line from the start supplement source; its partner below does the same for the end.
     */
    private LineLayer routeStartSupplementLineLayer = null;

    private LineLayer routeEndSupplementLineLayer = null;

    public LayerHelper(BramerelMap bramerelMap, MapboxMap mapboxMap, Context context) {
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.context = context;
    }

    public void setHiddenTranslucentPaths(boolean hiddenTranslucentPaths) {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths;
    }

    /**
     * 创建并添加默认资源文件
     */
    public void addDefaultImage(){
        // If the style is not loaded, the images are not added, and layers that name them will
        // have no icon.
        HashMap imageMap = ResourceUtils.getDefaultImageMap(context);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }
    }

    /**
     * 修改默认的图层资源及样式
     * @deprecated 该方法已被弃用，不建议再使用
     */
    @Deprecated
    public void changeDefaultLayerRes(WalkRouteResource walkRouteResource) {
        // Custom images are added first; each value below replaces its default only when it is
        // non-zero or non-null, so a colour of 0 leaves the default, and an outdoor colour of 0
        // keeps 0xFF5ACA8B.
        HashMap imageMap = ResourceUtils.getChangedImageMap(walkRouteResource, context);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }
        if (walkRouteResource.getOutdoorLineColor() != 0) {
            outdoorLineColor = walkRouteResource.getOutdoorLineColor();
        }
        if (walkRouteResource.getIndoorLineColor() != 0) {
            indoorLineColor = walkRouteResource.getIndoorLineColor();
        }
        if (walkRouteResource.getDashLineColor() != 0) {
            dashLineColor = walkRouteResource.getDashLineColor();
        }
        if (walkRouteResource.getArrowSymbolSpacing() != 0) {
            arrowSymbolSpacing = walkRouteResource.getArrowSymbolSpacing();
        }
        if (walkRouteResource.getStartEndIconSize() != 0) {
            startEndIconSize = walkRouteResource.getStartEndIconSize();
        }
        if (walkRouteResource.getArrowIconSize() != 0) {
            arrowIconSize = walkRouteResource.getArrowIconSize();
        }
        if (walkRouteResource.getConnectorIconSize() != 0) {
            connectorIconSize = walkRouteResource.getConnectorIconSize();
        }
        // Boolean fields use null, not false, to mean keep the default.
        if (walkRouteResource.isAddStartDash() != null) {
            isAddStartDash = walkRouteResource.isAddStartDash();
        }
        if (walkRouteResource.isAddEndDash() != null) {
            isAddEndDash = walkRouteResource.isAddEndDash();
        }
        if (walkRouteResource.getHiddenTranslucentPaths() != null) {
            hiddenTranslucentPaths = walkRouteResource.getHiddenTranslucentPaths();
        }
    }

    /**
     * 创建图标图层
     * @param layerName 图层名称
     * @param sourceName 数据源名称
     * @param iconName 图标名称
     * @return 返回创建后的图层
     */
    public SymbolLayer createSymbolLayer(String layerName, String sourceName, Object iconName) {
        // iconName is either a fixed image name or an Expression that picks a name per feature;
        // any other type fails the cast. Start/end size, bottom anchor, overlap and spacing 1 are
        // the base that callers override.
        SymbolLayer symbolLayer = new SymbolLayer(layerName, sourceName).withProperties(
                (iconName instanceof String) ? PropertyFactory.iconImage((String) iconName) : PropertyFactory.iconImage((Expression) iconName),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM), PropertyFactory.iconSize(startEndIconSize),
                PropertyFactory.iconAllowOverlap(true), PropertyFactory.symbolSpacing(1f)
        );
        return symbolLayer;
    }

    /**
     * 创建图层
     */
    public void addLayer() {
        // These ids are the anchors for addLayerBelow below and are matched by id in
        // changeLayerOpacity, so renaming one means changing both places.
        routeStartLayer = createSymbolLayer("maphive-route-indoor-start-layer", "maphive-route-start-source",
                "start-marker");
        routeEndLayer = createSymbolLayer("maphive-route-indoor-end-layer", "maphive-route-end-source",
                "end-marker");
        // Each connector feature picks its icon from its maphive-connector-type-icon property; the
        // size is then reset to connectorIconSize.
        routeIndoorConnectorLayer = createSymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source",
                Expression.get("maphive-connector-type-icon"));
        routeIndoorConnectorLayer.setProperties(PropertyFactory.iconSize(connectorIconSize));
        routeIndoorArrowLayer = createSymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source", "east-blue-arrow-01");
        // Arrows follow the line geometry, centred on it and spaced by arrowSymbolSpacing, instead
        // of sitting at a point with a bottom anchor.
        routeIndoorArrowLayer.setProperties(PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER), PropertyFactory.symbolSpacing(arrowSymbolSpacing),
                PropertyFactory.iconSize(arrowIconSize));
        routeIndoorLineLayer = new LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source");
        // match reads each feature's maphive-line_color: outdoor_line uses the outdoor colour, and
        // indoor_line or any other value uses the indoor colour.
        routeIndoorLineLayer.setProperties(PropertyFactory.lineWidth(7f),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineColor(Expression.match(Expression.get("maphive-line_color"),
                        Expression.color(indoorLineColor),
                        Expression.stop("outdoor_line", Expression.color(outdoorLineColor)),
                        Expression.stop("indoor_line", Expression.color(indoorLineColor)))));
        // Dash array {1, 1} draws dashes and gaps each one line width long, here 7 px.
        routeStartSupplementLineLayer = new LineLayer("maphive-route-indoor-start-supplement-line-layer",
                "maphive-route-start-supplement-line-source").withProperties(
                        PropertyFactory.lineWidth(7f),
                PropertyFactory.lineColor(dashLineColor),
                PropertyFactory.visibility(isAddStartDash ? Property.VISIBLE: Property.NONE),
                PropertyFactory.lineDasharray(new Float[]{1f, 1f}));
        routeEndSupplementLineLayer = new LineLayer("maphive-route-indoor-end-supplement-line-layer",
                "maphive-route-end-supplement-line-source").withProperties(
                        PropertyFactory.lineWidth(7f),
                PropertyFactory.lineColor(dashLineColor),
                PropertyFactory.visibility(isAddEndDash ? Property.VISIBLE: Property.NONE),
                PropertyFactory.lineDasharray(new Float[]{1f, 1f}));
        // Stacking from top to bottom: start and end below OVERLAY_BELOW_LAYER_ID, then connector,
        // arrows, route line and the two supplement lines, so icons and arrows draw over the line.
        // Each anchor layer is added before the layers placed under it.
        if (mapboxMap.getStyle()!= null) {
            mapboxMap.getStyle().addLayerBelow(routeStartLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(routeEndLayer, WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(routeIndoorConnectorLayer, "maphive-route-indoor-start-layer");
            mapboxMap.getStyle().addLayerBelow(routeIndoorArrowLayer, "maphive-route-indoor-connector-layer");
            mapboxMap.getStyle().addLayerBelow(routeIndoorLineLayer, "maphive-route-indoor-arrow-layer");
            mapboxMap.getStyle().addLayerBelow(routeStartSupplementLineLayer, "maphive-route-indoor-line-layer");
            mapboxMap.getStyle().addLayerBelow(routeEndSupplementLineLayer, "maphive-route-indoor-line-layer");
        }
    }

    /**
     * 根据当前的楼栋楼层id，过滤图层
     * @param buildingId
     * @param floorName
     */
    public void changeLayerOpacity(String buildingId, String floorName) {
        // Chooses the opacity property by layer: start/end and connector ids get their own rules,
        // other symbol layers (the arrows) and all line layers use the hiddenTranslucentPaths
        // variant, and ids missing from the style are skipped.
        for(String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS){
            Layer layer = mapboxMap.getStyle()!= null ? mapboxMap.getStyle().getLayerAs(layerId) : null;
            if(layer != null){
                if (layer instanceof SymbolLayer) {
                    if(layer.getId().equals("maphive-route-indoor-start-layer") || layer.getId().equals("maphive-route-indoor-end-layer")) {
                        layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(buildingId, floorName));
                    } else if(layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(buildingId, floorName));
                    } else {
                        layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(buildingId, floorName, hiddenTranslucentPaths));
                    }
                }
                if (layer instanceof LineLayer) {
                    layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(buildingId, floorName, hiddenTranslucentPaths));
                }
            }
        }
    }
}
