/*
 * Draws a walking route onto the map style as GeoJSON sources with line and symbol layers, and
 * keeps the building and floor being viewed more prominent than the rest of the route.
 * paintRouteUsingResult first clears any earlier drawing. It then splits the route into segments
 * held in painterPathDto, tags every feature with a key of the form buildingId-floor or "outdoor",
 * adds the sources and a fixed stack of layers, and moves the camera to the first segment. While a
 * route is drawn, the painter listens to bramerelMap building and floor changes and recomputes
 * layer opacity through changeLayerOpacity; cleanRoute stops listening and removes every layer and
 * source. setRoutePainterResource restyles layers that already exist, and focusOnKeys reads
 * painterPathDto, so it needs a route to have been painted first.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.graphics.Insets;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource;
import com.bramerel.map.mapxusmap.overlay.utils.PropertyUtils;
import com.bramerel.map.mapxusmap.overlay.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.color;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.*;
import static com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID;
import static com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS;

/**
 * 封装路径的绘制和移出，实现跨楼层切换路径的显示与隐藏
 */
public class RoutePainter implements BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangedListener {
    /**
     * Used only to load the default route images through ResourceUtils in addDefaultImage.
     */
    private Context mContext;

    /**
     * Rebuilt on every paint from the path and its first and last points; it supplies the ordered
     * segment keys and the key-to-Paragraph map. It stays null until the first paint, and
     * focusOnKeys dereferences it.
     */
    private PainterPathDto painterPathDto;
    private MapboxMap mapboxMap;
    private BramerelMap bramerelMap;

    private RouteResponseDto routeResponseDto;

    /**
     * References to the layers added by the last paint, kept so setRoutePainterResource can
     * restyle them in place. cleanRoute sets them all back to null, so while they are null a
     * resource change only swaps images and opacity.
     */
    private SymbolLayer routeStartLayer = null, routeEndLayer = null;
    private SymbolLayer routeIndoorConnectorLayer = null;
    private SymbolLayer routeIndoorArrowLayer = null;
    private LineLayer routeIndoorLineLayer = null;

    private LineLayer routeStartSupplementLineLayer = null, routeEndSupplementLineLayer;

    private RoutePainterResource routePainterResource;
    /**
     * Copied from the resource and passed into the symbol and line opacity properties, so it takes
     * effect on the next changeLayerOpacity run.
     */
    private boolean hiddenTranslucentPaths = false;
    /**
     * One-shot callback: the overload that takes it stores it, and the paint clears it right after
     * calling it, so a later plain repaint does not fire it again.
     */
    private OnPainterAddedListener mOnPainterAddedListener;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param mapboxMap MapboxGLMap对象
     * @param bramerelMap Mapxus地图对象，用于监听建筑和楼层切换
     */
    public RoutePainter(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap) {
        // Images are added here only if the map style is already loaded; otherwise addDefaultImage
        // has to be called again later.
        this.mContext = context;
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routePainterResource = new RoutePainterResource();
        addDefaultImage();
    }

    /**
     * 设置绘制资源
     * @param routePainterResource 更改的绘制资源
     */
    public void setRoutePainterResource(RoutePainterResource routePainterResource) {
        // Swaps the resource and pushes its changes to whatever is already drawn. Each layer is
        // updated only when its field is non-null, that is, when a route has been painted and not
        // cleaned since. Layers created later read the new resource directly when they are built.
        this.routePainterResource = routePainterResource;
        // The changed images are registered under the names the layers already use, so icons
        // update without rebuilding any layer.
        HashMap<String, Bitmap> imageMap = ResourceUtils.getChangedImageMap(routePainterResource);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }

        if (routeIndoorLineLayer != null) {
            // The match keeps the same rule used at creation: a feature whose key is exactly
            // "outdoor" gets the outdoor color, and any buildingId-floor key, such as "B1-L2",
            // falls through to the indoor color.
            routeIndoorLineLayer.setProperties(
                    lineColor(match(Expression.get("key"), color(routePainterResource.getIndoorLineColor()),
                            stop("outdoor", color(routePainterResource.getOutdoorLineColor())))));
        }

        if (routeStartSupplementLineLayer != null) {
            routeStartSupplementLineLayer.setProperties(
                    lineColor(routePainterResource.getDashLineColor()));
        }

        if (routeEndSupplementLineLayer != null) {
            routeEndSupplementLineLayer.setProperties(
                    lineColor(routePainterResource.getDashLineColor()));
        }

        if (routeIndoorArrowLayer != null) {
            routeIndoorArrowLayer.setProperties(
                    symbolSpacing(routePainterResource.getArrowSymbolSpacing()));
        }

        if (routeStartLayer != null) {
            routeStartLayer.setProperties(
                    iconSize(routePainterResource.getStartEndIconSize()));
        }

        if (routeEndLayer != null) {
            routeEndLayer.setProperties(
                    iconSize(routePainterResource.getStartEndIconSize()));
        }

        if (routeIndoorArrowLayer != null) {
            routeIndoorArrowLayer.setProperties(
                    iconSize(routePainterResource.getArrowIconSize()));
        }

        if (routeIndoorConnectorLayer != null) {
            routeIndoorConnectorLayer.setProperties(
                    iconSize(routePainterResource.getConnectorIconSize()));
        }

        // Visibility of the dashed connecting lines follows the resource's start and end dash
        // flags, as it does when the layers are created.
        if (routeStartSupplementLineLayer != null) {
            routeStartSupplementLineLayer.setProperties(
                    visibility(routePainterResource.isAddStartDash() ? "visible" : "none"));
        }

        if (routeEndSupplementLineLayer != null) {
            routeEndSupplementLineLayer.setProperties(
                    visibility(routePainterResource.isAddEndDash() ? "visible" : "none"));
        }

        this.hiddenTranslucentPaths = routePainterResource.getHiddenTranslucentPaths();
        // Without a selected floor, the floor code is passed as null, as when outside any building.
        // Opacity is recomputed so a new hiddenTranslucentPaths value takes effect at once.
        FloorInfo selectedFloor = bramerelMap.getSelectedFloor();
        changeLayerOpacity(bramerelMap.getSelectedBuildingId(), selectedFloor == null ? null : selectedFloor.getCode());
    }

    /**
     * 初始化SDK绘路线所用的图片资源
     */
    public void addDefaultImage() {
        // Does nothing while the style is null, because the images can only be registered on a
        // loaded style.
        HashMap<String, Bitmap> imageMap = ResourceUtils.getDefaultImageMap(mContext);
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addImagesAsync(imageMap);
        }
    }

    /**
     * 改变图层透明度，使得不显示本层以外的绘制信息，切换楼层时需要用
     *
     * @param buildingId 切换到的建筑物Id
     * @param floor      切换到的楼层
     */
    public void changeLayerOpacity(String buildingId, String floor) {
        // Layers listed in WALK_OVERLAY_LAYERS that are not in the style are skipped, and nothing
        // happens while the style is null. A null buildingId or floor is passed through to
        // PropertyUtils unchanged; callers use it to mean outside any building.
        for (String layerId : WALK_OVERLAY_LAYERS) {
            Layer layer;
            if (mapboxMap.getStyle() != null) {
                layer = mapboxMap.getStyle().getLayerAs(layerId);
            } else {
                layer = null;
            }
            if (layer != null) {
                if (layer instanceof SymbolLayer) {
                    // Start and end markers and connector icons get their own opacity properties
                    // that do not take hiddenTranslucentPaths. Any other symbol layer, such as the
                    // arrow layer, and every line layer do receive the flag.
                    if (layer.getId().equals("maphive-route-indoor-start-layer") || layer.getId().equals("maphive-route-indoor-end-layer")) {
                        layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(buildingId, floor));
                    } else if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(buildingId, floor));
                    } else {
                        layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(buildingId, floor, hiddenTranslucentPaths));
                    }
                }

                if (layer instanceof LineLayer) {
                    layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(buildingId, floor, hiddenTranslucentPaths));
                }
            }
        }
    }

    /**
     * Connector icons may overlap other symbols only while a building is selected. When
     * indoorBuilding is null, overlap is turned off, so colliding connector icons can be dropped
     * by symbol placement.
     */
    @Override
    public void onBuildingChange(IndoorBuilding indoorBuilding) {
        if (mapboxMap.getStyle() != null) {
            Layer layer = mapboxMap.getStyle().getLayerAs("maphive-route-indoor-connector-layer");
            // The instanceof test also covers a null result when the connector layer has not been
            // added yet.
            if ((layer instanceof SymbolLayer) && layer.getId().equals("maphive-route-indoor-connector-layer")) {
                layer.setProperties(iconAllowOverlap(indoorBuilding != null));
            }
        }
    }

    /**
     * Registered only while a route is drawn, because paintRouteUsingResult adds this listener and
     * cleanRoute removes it.
     */
    @Override
    public void onFloorChange(Venue venue, IndoorBuilding indoorBuilding, FloorInfo floorInfo) {
        // Outside any building only the outdoor parts stay opaque.
        changeLayerOpacity(indoorBuilding == null ? null : indoorBuilding.getBuildingId(), floorInfo == null ? null : floorInfo.getCode());
    }

    /**
     * Stores the callback before painting, so the paint can call and then clear it once its layers
     * are added.
     */
    public void paintRouteUsingResult(RouteResponseDto result, OnPainterAddedListener onPainterAddedListener) {
        this.mOnPainterAddedListener = onPainterAddedListener;
        paintRouteUsingResult(result);
    }

    /**
     * 绘制路径
     *
     * @param result 路径搜索结果
     */
    public void paintRouteUsingResult(RouteResponseDto result) {
        // Only the first path of the result is drawn; its indoor points give the start and end
        // used for markers and dashed lines.
        routeResponseDto = result;
        paintRouteUsingResult(result.getPaths().get(0), result.getPaths().get(0).getIndoorPoints());
    }

    /**
     * Returns null before the first paint.
     */
    public PainterPathDto getPainterPathDto() {
        return painterPathDto;
    }

    /**
     * Requires a non-empty pois list: its first entry is the route start and its last entry is the
     * end, and with a single entry both are the same point.
     */
    public void paintRouteUsingResult(PathDto routeResult, List<IndoorLatLng> pois) {
        // Cleaning first matters because the sources and layers below use fixed ids, and adding an
        // id that is already in the style fails. It also removes the listeners, so registering
        // them again here never leaves duplicates.
        cleanRoute();
        this.bramerelMap.addOnBuildingChangeListener(this);
        this.bramerelMap.addOnFloorChangedListener(this);
        IndoorLatLng first = pois.get(0);
        IndoorLatLng last = pois.get(pois.size() - 1);
        painterPathDto = new PainterPathDto(routeResult, first, last);

        // 补充路径线
        List<Feature> startFeatures = new ArrayList<>();
        // The dashed start line joins the requested start point to the first point of the first
        // segment, covering the gap between where the user is and where the computed path begins.
        String firstKey = painterPathDto.getKeys().get(0);
        if (firstKey != null) {
            Paragraph firstParagraph = painterPathDto.getParagraphs().get(firstKey);
            LatLng firstPoint = firstParagraph.getPoints().get(0);

            List<Point> firstPointSet = new ArrayList<>();
            firstPointSet.add(Point.fromLngLat(first.getLon(), first.getLat()));
            firstPointSet.add(Point.fromLngLat(firstPoint.getLongitude(), firstPoint.getLatitude()));

            Feature startSupplementFeature = Feature.fromGeometry(LineString.fromLngLats(firstPointSet));

            // Whether the start has a building id picks the tag, but the indoor tag is taken from
            // the first segment's building and floor, not the start point's own. For a segment in
            // building B1 on floor L2, both properties become "B1-L2".
            if (TextUtils.isEmpty(first.getBuildingId())) {
                startSupplementFeature.addStringProperty("key", "outdoor");
                startSupplementFeature.addStringProperty("maphive-building-floor", "-");
            } else {
                startSupplementFeature.addStringProperty("key", String.format("%s-%s", firstParagraph.getBuildingId(), firstParagraph.getFloor()));
                startSupplementFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", firstParagraph.getBuildingId(), firstParagraph.getFloor()));
            }

            startFeatures.add(startSupplementFeature);
        }

        List<Feature> endFeatures = new ArrayList<>();
        // Mirrors the start case: the dashed end line runs from the last point of the last segment
        // to the requested end point.
        String lastKey = painterPathDto.getKeys().get(painterPathDto.getKeys().size() - 1);
        if (lastKey != null) {
            Paragraph lastParagraph = painterPathDto.getParagraphs().get(lastKey);
            LatLng lastPoint = lastParagraph.getPoints().get(lastParagraph.getPoints().size() - 1);

            List<Point> lastPointSet = new ArrayList<>();
            lastPointSet.add(Point.fromLngLat(last.getLon(), last.getLat()));
            lastPointSet.add(Point.fromLngLat(lastPoint.getLongitude(), lastPoint.getLatitude()));

            Feature endSupplementFeature = Feature.fromGeometry(LineString.fromLngLats(lastPointSet));

            if (TextUtils.isEmpty(last.getBuildingId())) {
                endSupplementFeature.addStringProperty("key", "outdoor");
                endSupplementFeature.addStringProperty("maphive-building-floor", "-");
            } else {
                endSupplementFeature.addStringProperty("key", String.format("%s-%s", lastParagraph.getBuildingId(), lastParagraph.getFloor()));
                endSupplementFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", lastParagraph.getBuildingId(), lastParagraph.getFloor()));
            }

            endFeatures.add(endSupplementFeature);
        }

        // Each collection holds at most one feature and is empty when the first or last key is
        // null.
        GeoJsonSource routeStartSupplementLineSource = new GeoJsonSource("maphive-route-start-supplement-line-source", FeatureCollection.fromFeatures(startFeatures));
        GeoJsonSource routeEndSupplementLineSource = new GeoJsonSource("maphive-route-end-supplement-line-source", FeatureCollection.fromFeatures(endFeatures));

        // With no loaded style, nothing is added, yet the layer fields below are still assigned,
        // so later restyling calls reach layers that are not on the map.
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addSource(routeStartSupplementLineSource);
            mapboxMap.getStyle().addSource(routeEndSupplementLineSource);
        }

        // These use the dash color from the resource. The visibility follows the start and end
        // dash flags.
        routeStartSupplementLineLayer = new LineLayer("maphive-route-indoor-start-supplement-line-layer", "maphive-route-start-supplement-line-source")
                .withProperties(
                        lineWidth(8f),
                        lineColor(routePainterResource.getDashLineColor()),
                        lineCap("round"),
                        visibility(routePainterResource.isAddStartDash() ? "visible" : "none"),
                        lineDasharray(new Float[]{1f, 2f})
                );

        routeEndSupplementLineLayer = new LineLayer("maphive-route-indoor-end-supplement-line-layer", "maphive-route-end-supplement-line-source")
                .withProperties(
                        lineWidth(8f),
                        lineColor(routePainterResource.getDashLineColor()),
                        lineCap("round"),
                        visibility(routePainterResource.isAddEndDash() ? "visible" : "none"),
                        lineDasharray(new Float[]{1f, 2f})
                );

        // The markers take their tag from the start and end points' own building and floor, unlike
        // the dashed lines, which use the segment's values.
        List<Feature> startMarkerFeatures = new ArrayList<>();
        Feature startMarkerFeature = Feature.fromGeometry(Point.fromLngLat(first.getLon(), first.getLat()));
        if (!TextUtils.isEmpty(first.getBuildingId())) {
            startMarkerFeature.addStringProperty("key", String.format("%s-%s", first.getBuildingId(), first.getFloor()));
            startMarkerFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", first.getBuildingId(), first.getFloor()));
        } else {
            startMarkerFeature.addStringProperty("key", "outdoor");
            startMarkerFeature.addStringProperty("maphive-building-floor", "-");
        }
        startMarkerFeatures.add(startMarkerFeature);
        List<Feature> endMarkerFeatures = new ArrayList<>();
        Feature endMarkerFeature = Feature.fromGeometry(Point.fromLngLat(last.getLon(), last.getLat()));
        if (!TextUtils.isEmpty(last.getBuildingId())) {
            endMarkerFeature.addStringProperty("key", String.format("%s-%s", last.getBuildingId(), last.getFloor()));
            endMarkerFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", last.getBuildingId(), last.getFloor()));
        } else {
            endMarkerFeature.addStringProperty("key", "outdoor");
            endMarkerFeature.addStringProperty("maphive-building-floor", "-");
        }
        endMarkerFeatures.add(endMarkerFeature);
        GeoJsonSource routeStartSource = new GeoJsonSource("maphive-route-start-source", FeatureCollection.fromFeatures(startMarkerFeatures));
        GeoJsonSource routeEndSource = new GeoJsonSource("maphive-route-end-source", FeatureCollection.fromFeatures(endMarkerFeatures));

        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addSource(routeStartSource);
            mapboxMap.getStyle().addSource(routeEndSource);
        }

        // The icon names refer to images that must already be registered in the style through
        // addDefaultImage or setRoutePainterResource. Overlap is allowed so the markers are always
        // placed.
        routeStartLayer = new SymbolLayer("maphive-route-indoor-start-layer", "maphive-route-start-source")
                .withProperties(
                        iconImage("start-marker"),
                        iconAnchor("bottom"),
                        iconSize(routePainterResource.getStartEndIconSize()),
                        iconAllowOverlap(true),
                        symbolSpacing(1f)
                );
        routeEndLayer = new SymbolLayer("maphive-route-indoor-end-layer", "maphive-route-end-source")
                .withProperties(
                        iconImage("end-marker"),
                        iconAnchor("bottom"),
                        iconSize(routePainterResource.getStartEndIconSize()),
                        iconAllowOverlap(true),
                        symbolSpacing(1f)
                );
        // 起始点和终点的标注

        List<Feature> lineFeatures = new ArrayList<>();
        // Each segment yields one line feature and up to two connector features: its first point
        // when it has a start point type, and its last point when it has an end point type.
        List<Feature> connectorFeatures = new ArrayList<>();
        // 分解成多个feature，以便于改变样式
        for (Paragraph step : painterPathDto.getParagraphs().values()) {
            if (step.getStartPointType() != null) {
                Feature connectorFeature = Feature.fromGeometry(Point.fromLngLat(
                        step.getPoints().get(0).getLongitude(), step.getPoints().get(0).getLatitude()));
                if (!TextUtils.isEmpty(step.getBuildingId())) {
                    connectorFeature.addStringProperty("key", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
                    connectorFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
                } else {
                    connectorFeature.addStringProperty("key", "outdoor");
                    connectorFeature.addStringProperty("maphive-building-floor", "-");
                }
                String iconName;
                // Maps the connector type to the name of an image in the style. Any other type
                // maps to an empty name, which the connector layer reads as the icon.
                switch (step.getStartPointType()) {
                    case ElevatorUp:
                        iconName = "elevator_up";
                        break;
                    case ElevatorDown:
                        iconName = "elevator_down";
                        break;
                    case EscalatorUp:
                        iconName = "escalator_up";
                        break;
                    case EscalatorDown:
                        iconName = "escalator_down";
                        break;
                    case RampUp:
                        iconName = "ramp_up";
                        break;
                    case RampDown:
                        iconName = "ramp_down";
                        break;
                    case StairsUp:
                        iconName = "stairs_up";
                        break;
                    case StairsDown:
                        iconName = "stairs_down";
                        break;
                    case BuildingGate:
                        iconName = "building_gate";
                        break;
                    default:
                        iconName = "";
                }
                connectorFeature.addStringProperty("maphive-connector-type-icon", iconName);
                connectorFeatures.add(connectorFeature);
            }

            // Same mapping as above, placed at the segment's last point instead of its first.
            if (step.getEndPointType() != null) {
                Feature connectorFeature = Feature.fromGeometry(Point.fromLngLat(
                        step.getPoints().get(step.getPoints().size() - 1).getLongitude(),
                        step.getPoints().get(step.getPoints().size() - 1).getLatitude()));
                if (!TextUtils.isEmpty(step.getBuildingId())) {
                    connectorFeature.addStringProperty("key", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
                    connectorFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
                } else {
                    connectorFeature.addStringProperty("key", "outdoor");
                    connectorFeature.addStringProperty("maphive-building-floor", "-");
                }
                String iconName;
                switch (step.getEndPointType()) {
                    case ElevatorUp:
                        iconName = "elevator_up";
                        break;
                    case ElevatorDown:
                        iconName = "elevator_down";
                        break;
                    case EscalatorUp:
                        iconName = "escalator_up";
                        break;
                    case EscalatorDown:
                        iconName = "escalator_down";
                        break;
                    case RampUp:
                        iconName = "ramp_up";
                        break;
                    case RampDown:
                        iconName = "ramp_down";
                        break;
                    case StairsUp:
                        iconName = "stairs_up";
                        break;
                    case StairsDown:
                        iconName = "stairs_down";
                        break;
                    case BuildingGate:
                        iconName = "building_gate";
                        break;
                    default:
                        iconName = "";
                }
                connectorFeature.addStringProperty("maphive-connector-type-icon", iconName);
                connectorFeatures.add(connectorFeature);
            }

            List<Point> pointSet = new ArrayList<>();
            for (LatLng p : step.getPoints()) {
                pointSet.add(Point.fromLngLat(p.getLongitude(), p.getLatitude()));
            }

            // One line feature per segment, so opacity and color expressions can tell floors apart
            // by the key and maphive-building-floor properties.
            Feature lineFeature = Feature.fromGeometry(LineString.fromLngLats(pointSet));
            if (!TextUtils.isEmpty(step.getBuildingId())) {
                lineFeature.addStringProperty("key", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
                lineFeature.addStringProperty("maphive-building-floor", String.format("%s-%s", step.getBuildingId(), step.getFloor()));
            } else {
                lineFeature.addStringProperty("key", "outdoor");
                lineFeature.addStringProperty("maphive-building-floor", "-");
            }
            lineFeatures.add(lineFeature);
        }

        GeoJsonSource lineSource = new GeoJsonSource("maphive-route-line-source", FeatureCollection.fromFeatures(lineFeatures));
        GeoJsonSource connectorSource = new GeoJsonSource("maphive-route-connector-source", FeatureCollection.fromFeatures(connectorFeatures));

        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().addSource(lineSource);
            mapboxMap.getStyle().addSource(connectorSource);
        }

        // Round joins and caps keep the segment ends smooth where consecutive segments meet. Color
        // comes from a match on the key: "outdoor" gives the outdoor color, and every other key
        // gives the indoor color.
        routeIndoorLineLayer = new LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source")
                .withProperties(
                        lineWidth(8f),
                        lineJoin("round"),
                        lineCap("round"),
                        lineColor(match(Expression.get("key"), color(routePainterResource.getIndoorLineColor()),
                                stop("outdoor", color(routePainterResource.getOutdoorLineColor()))))
                );
        // 根据是否在室内使用不同的线颜色

        routeIndoorArrowLayer = new SymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source")
                .withProperties(
                        iconImage("east-blue-arrow-01"),
                        iconAllowOverlap(true),
                        symbolPlacement("line"),
                        iconAnchor("center"),
                        symbolSpacing(routePainterResource.getArrowSymbolSpacing()),
                        iconSize(routePainterResource.getArrowIconSize())
                );
        // 箭头地标绘制

        routeIndoorConnectorLayer = new SymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source")
                .withProperties(
                        iconSize(routePainterResource.getConnectorIconSize()),
                        iconAllowOverlap(true),
                        iconAnchor("bottom"),
                        symbolSpacing(1f),
                        iconImage(get("maphive-connector-type-icon"))
                );
        // 连接点（电梯、扶梯、楼梯等）的图标绘制

        if (mapboxMap.getStyle() != null) {
            // Each call inserts directly below a layer added just before it, so the stack from top
            // to bottom is end marker, start marker, connectors, arrows, route line, end dashed
            // line, start dashed line, all under OVERLAY_BELOW_LAYER_ID. The calls therefore have
            // to stay in this order.
            mapboxMap.getStyle().addLayerBelow(routeStartLayer, OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(routeEndLayer, OVERLAY_BELOW_LAYER_ID);
            mapboxMap.getStyle().addLayerBelow(routeIndoorConnectorLayer, "maphive-route-indoor-start-layer");
            mapboxMap.getStyle().addLayerBelow(routeIndoorArrowLayer, "maphive-route-indoor-connector-layer");
            mapboxMap.getStyle().addLayerBelow(routeIndoorLineLayer, "maphive-route-indoor-arrow-layer");
            mapboxMap.getStyle().addLayerBelow(routeStartSupplementLineLayer, "maphive-route-indoor-line-layer");
            mapboxMap.getStyle().addLayerBelow(routeEndSupplementLineLayer, "maphive-route-indoor-line-layer");
        }

        // After painting, the camera frames the first segment with the default padding, and the
        // callback in focusOnKeys then selects that segment's floor.
        List<String> keys = new ArrayList<>();
        keys.add(painterPathDto.getKeys().get(0));
        focusOnKeys(keys, null);

        if (mOnPainterAddedListener != null) {
            mOnPainterAddedListener.onPainterAdded();
            mOnPainterAddedListener = null;
        }
    }

    /**
     * Drops the listeners and layer references before touching the style. Layers are removed
     * before their sources so that no layer still refers to a source when that source is removed.
     * Removing ids that are not present is how a repeat call, or a call before any paint, is
     * handled.
     */
    public void cleanRoute() {
        this.bramerelMap.removeOnFloorChangedListener(this);
        this.bramerelMap.removeOnBuildingChangeListener(this);

        routeStartLayer = null;
        routeEndLayer = null;
        routeIndoorConnectorLayer = null;
        routeIndoorArrowLayer = null;
        routeIndoorLineLayer = null;
        routeStartSupplementLineLayer = null;
        routeEndSupplementLineLayer = null;
        if (mapboxMap.getStyle() != null) {
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-line-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-arrow-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-connector-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-end-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-supplement-line-layer");
            mapboxMap.getStyle().removeLayer("maphive-route-indoor-end-supplement-line-layer");
            mapboxMap.getStyle().removeSource("maphive-route-line-source");
            mapboxMap.getStyle().removeSource("maphive-route-start-source");
            mapboxMap.getStyle().removeSource("maphive-route-end-source");
            mapboxMap.getStyle().removeSource("maphive-route-start-supplement-line-source");
            mapboxMap.getStyle().removeSource("maphive-route-end-supplement-line-source");
            mapboxMap.getStyle().removeSource("maphive-route-connector-source");
        }
    }

    /**
     * 当跨楼层绘图后，切换建筑物调用此方法以改变绘制图层的透明度
     *
     * @param buildingId 切换到的建筑物
     * @param floor      切换到的楼层
     */
    public void changeOnBuilding(String buildingId, String floor) {
        // Same effect as changeLayerOpacity; a null building or floor is treated as outside any
        // building.
        changeLayerOpacity(buildingId, floor);
    }

    /**
     * 视角锁定到路径的某一部分，如果params的padding为null，则使用默认〔10，10，10，10〕
     *
     * @param keys   路径分段的keys
     * @param params 页边距，用于控制锁定到何处
     */
    public void focusOnKeys(List<String> keys, Insets params) {
        // Gathers the points of every listed segment that has any; unknown keys and empty segments
        // add nothing.
        List<LatLng> points = new ArrayList<>();
        for (String key : keys) {
            Paragraph paragraph = painterPathDto.getParagraphs().get(key);
            if (paragraph != null && paragraph.getPoints() != null && !paragraph.getPoints().isEmpty()) {
                points.addAll(paragraph.getPoints());
            }
        }

        // A single point is duplicated because the bounds builder needs at least two points. For
        // example, one segment holding one point gives a degenerate box at that point.
        if (points.size() < 2) {
            points.add(points.get(0));
        }

        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .includes(points)
                .build();

        // The floor to show is taken from the first key only, even when several keys are framed.
        // If that key has no segment, the camera does not move at all.
        Paragraph paragraph = painterPathDto.getParagraphs().get(keys.get(0));
        if (paragraph != null) {
            // Both finishing and cancelling the animation select the segment's floor, when it has
            // a floor id, and reapply opacity, so an interrupted move still leaves the matching
            // floor shown.
            MapboxMap.CancelableCallback cancelableCallback = new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    if (paragraph.getFloorId() != null) bramerelMap.selectFloorById(paragraph.getFloorId(), 0, null);
                    changeLayerOpacity(paragraph.getBuildingId(), paragraph.getFloor());
                }

                @Override
                public void onFinish() {
                    if (paragraph.getFloorId() != null) bramerelMap.selectFloorById(paragraph.getFloorId(), 0, null);
                    changeLayerOpacity(paragraph.getBuildingId(), paragraph.getFloor());
                }
            };
            // The default padding is 10 on every side; a non-null params value replaces all four
            // sides.
            Insets insets = Insets.of(10, 10, 10, 10);
            if (params != null) {
                insets = params;
            }
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, insets.left, insets.top, insets.right, insets.bottom), cancelableCallback);
        }
    }

    /**
     * 设置监听器，绘制完成后回调给application
     */
    public interface OnPainterAddedListener {
        /**
         * 回调方法，将在绘制路径后回调
         */
        void onPainterAdded();

    }
}
