/*
 * Draws a walking route on an indoor map and keeps it limited to the floor on screen. addToMap
 * turns the steps of the first leg of the first route into two GeoJSON sources, one of line
 * features and one of connector points, each tagged with a building id and floor. It then puts a
 * line, an arrow and a connector layer over those sources and registers a floor-change listener.
 * On each floor change the listener filters all three layers to the new building and floor and
 * animates the camera to the matching lines. The onMap flag, set by addToMap and cleared by
 * removeFromMap, decides whether the listener does anything.
 */
package com.bramerel.map.component.overlay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.map.model.LatLng;
import com.bramerel.services.model.planning.LegCoordinate;
import com.bramerel.services.model.planning.LegStepDto;
import com.bramerel.services.model.planning.RouteDto;
import com.bramerel.services.model.planning.RouteLegDto;
import com.bramerel.services.model.planning.RoutePlanningPoint;
import com.bramerel.services.model.planning.RouteResponseDto;

import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.any;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.exponential;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing;

/**
 * Source and layer ids are fixed strings, so each addToMap call first removes by id whatever an
 * earlier call put on the map before adding its own.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private static final String ROUTE_LINE_SOURCE_NAME = "route-line-source";
    private static final String ROUTE_CONNECTOR_SOURCE_NAME = "route-connector-source";

    private static final String ROUTE_INDOOR_LINE_LAYER_NAME = "route-indoor-line-layer";
    private static final String ROUTE_INDOOR_ARROW_LAYER_NAME = "route-indoor-arrow-layer";
    private static final String ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "route-indoor-connector-layer";
    /**
     * Keys written into every feature and read back by the filter expression.
     */
    private static final String BUILDINGID_PROPERTY = "buildingId";
    private static final String FLOOR_PROPERTY = "floor";

    /**
     * Compared ignoring case against each coordinate's type to find connector points.
     */
    private static final String CONNECTOR_TYPE = "connector";

    /**
     * Only routes[0].legs[0] of this response is drawn.
     */
    private RouteResponseDto routeResponseDto;

    /**
     * Start and end must be non-null, since their lat and lon are read here to build the endpoint
     * LatLng fields.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto path, RoutePlanningPoint start, RoutePlanningPoint end) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        routeResponseDto = path;
        startPoint = start;
        endPoint = end;
        startLatLng = new LatLng(start.getLat(), start.getLon());
        endLatLng = new LatLng(end.getLat(), end.getLon());
    }

    @Override
    public void addToMap() {
        // Sources go in before layers because the layers name the sources by id; the listener
        // comes last so onMap turns true only once the route is drawn.
        addDataSource(routeResponseDto);
        addLayer();
        initListener();
    }

    @Override
    public void removeFromMap() {
        // Cleared first so floor changes after removal neither filter nor zoom; the listener
        // itself stays registered.
        onMap = false;
        mapboxMap.removeLayer(ROUTE_INDOOR_LINE_LAYER_NAME);
        mapboxMap.removeLayer(ROUTE_INDOOR_ARROW_LAYER_NAME);
        mapboxMap.removeLayer(ROUTE_INDOOR_CONNECTOR_LAYER_NAME);

        // Sources are removed after the layers that use them, since the map does not drop a source
        // that a layer still uses.
        mapboxMap.removeSource(ROUTE_LINE_SOURCE_NAME);
        mapboxMap.removeSource(ROUTE_CONNECTOR_SOURCE_NAME);
    }

    /**
     * 添加数据
     */
    private void addDataSource(RouteResponseDto routeResponseDto) {
        // remove previous route data in map
        removeFromMap();

        // add route line data source
        List<LegStepDto> legStepDtos = routeResponseDto.getRoutes().get(0).getLegs().get(0).getSteps();
        // Sized to the step count, but steps that change floor are skipped, so it can end up
        // shorter.
        List<Feature> lineFeatureList = new ArrayList<>(legStepDtos.size());
        List<Feature> connectorFeatureList = new ArrayList<>();

        // add start and end point to leg
        addStartAndEndPointToLeg(legStepDtos);

        for (LegStepDto legStepDto : legStepDtos) {
            // A step whose first and last coordinates sit on different floors gets no line, and
            // its connector points are skipped too; floors "1" and "2" skip the step, while "1"
            // and an empty floor keep it.
            if(isStepDifferentFloor(legStepDto))continue;
            List<LegCoordinate> coordinates = legStepDto.getCoordinates();
            List<Point> routeCoordinates = new ArrayList<>();
            for (LegCoordinate legCoordinate : coordinates) {
                // GeoJSON points take longitude before latitude.
                routeCoordinates.add(Point.fromLngLat(legCoordinate.getLon(), legCoordinate.getLat()));
                // A connector coordinate is both a vertex of the line and its own point feature.
                if (CONNECTOR_TYPE.equalsIgnoreCase(legCoordinate.getType())) {
                    // add connector data source
                    connectorFeatureList.add(createConnectorFeature(legCoordinate, legStepDto));
                }
            }
            // One LineString feature per kept step, tagged with the step's building and floor
            // rather than with those of its coordinates.
            lineFeatureList.add(createLineFeature(routeCoordinates, legStepDto));
        }
        FeatureCollection lineFeatureCollection = FeatureCollection.fromFeatures(lineFeatureList);
        Source lineGenjsonSource = new GeoJsonSource(ROUTE_LINE_SOURCE_NAME, lineFeatureCollection);
        mapboxMap.addSource(lineGenjsonSource);

        // With no connectors this source is empty and the connector layer draws nothing.
        FeatureCollection connectorFeatureConnection = FeatureCollection.fromFeatures(connectorFeatureList);
        Source connectorGenjsonSource = new GeoJsonSource(ROUTE_CONNECTOR_SOURCE_NAME, connectorFeatureConnection);
        mapboxMap.addSource(connectorGenjsonSource);

    }

    /**
     * 添加起终点到步骤数据中
     */
    private void addStartAndEndPointToLeg(List<LegStepDto> legStepDtos) {
        // add start and end point as Points
        LegCoordinate startLegCoordinate = new LegCoordinate();
        // The endpoint coordinates copy building and floor from the planning points, so they count
        // in the floor check of the first and last steps.
        startLegCoordinate.setType("Point");
        startLegCoordinate.setBuildingId(startPoint.getBuildingId());
        startLegCoordinate.setFloor(startPoint.getFloor());
        startLegCoordinate.setLat(startPoint.getLat());
        startLegCoordinate.setLon(startPoint.getLon());

        LegCoordinate endLegCoordinate = new LegCoordinate();
        endLegCoordinate.setType("point");
        endLegCoordinate.setBuildingId(endPoint.getBuildingId());
        endLegCoordinate.setFloor(endPoint.getFloor());
        endLegCoordinate.setLat(endPoint.getLat());
        endLegCoordinate.setLon(endPoint.getLon());

        // The start goes in front of the first step and the end after the last, in the same step
        // when there is only one; this needs at least one step and coordinate lists that accept
        // add.
        legStepDtos.get(0).getCoordinates().add(0, startLegCoordinate);
        legStepDtos.get(legStepDtos.size() - 1).getCoordinates().add(endLegCoordinate);

    }

    private Feature createLineFeature(List<Point> routeCoordinates, LegStepDto legStepDto) {
        LineString lineString = LineString.fromLngLats(routeCoordinates);
        Feature lineFeature = Feature.fromGeometry(lineString);

        // A missing building or floor becomes "", which the filter's second branch keeps visible
        // on every floor.
        lineFeature.addStringProperty(BUILDINGID_PROPERTY, legStepDto.getBuildingId() == null ? "" : legStepDto.getBuildingId());
        lineFeature.addStringProperty(FLOOR_PROPERTY, legStepDto.getFloor() == null ? "" : legStepDto.getFloor());
        return lineFeature;
    }

    private Feature createConnectorFeature(LegCoordinate legCoordinate, LegStepDto legStepDto) {
        // The point takes its building and floor from the enclosing step, not from the connector
        // coordinate.
        Feature connectorFeature = Feature.fromGeometry(Point.fromLngLat(legCoordinate.getLon(), legCoordinate.getLat()));
        connectorFeature.addStringProperty(BUILDINGID_PROPERTY, legStepDto.getBuildingId() == null ? "" : legStepDto.getBuildingId());
        connectorFeature.addStringProperty(FLOOR_PROPERTY, legStepDto.getFloor() == null ? "" : legStepDto.getFloor());
        return connectorFeature;
    }

    /**
     * 判断该步骤中起终点是否跨楼层
     */
    private boolean isStepDifferentFloor(LegStepDto legStepDto) {
        // Reads the first and last coordinates, so a step with no coordinates would throw here.
        List<LegCoordinate> coordinates = legStepDto.getCoordinates();
        LegCoordinate firstLegCoordinate = coordinates.get(0);
        LegCoordinate lastLegCoordiante = coordinates.get(coordinates.size() - 1);
        String firstLegCoordinateFloor = firstLegCoordinate.getFloor();
        String lastLegCoordinateFloor = lastLegCoordiante.getFloor();
        // Different only when both floors are non-empty and differ ignoring case: "B1" and "b1"
        // count as the same floor, and one empty floor counts as the same.
        if (!TextUtils.isEmpty(firstLegCoordinateFloor) && !TextUtils.isEmpty(lastLegCoordinateFloor)
            && !firstLegCoordinateFloor.equalsIgnoreCase(lastLegCoordinateFloor)) {
            return true;
        }
        return false;
    }

    private void addLayer() {
        // line layer
        LineLayer routeIndoorLineLayer = new LineLayer(ROUTE_INDOOR_LINE_LAYER_NAME, ROUTE_LINE_SOURCE_NAME);
        routeIndoorLineLayer.setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineWidth(5f),
                lineColor(Color.parseColor("#FF49B1D3"))
        );
        mapboxMap.addLayer(routeIndoorLineLayer);

        // arrow layer
        SymbolLayer routeIndoorArrowLayer = new SymbolLayer(ROUTE_INDOOR_ARROW_LAYER_NAME, ROUTE_LINE_SOURCE_NAME);
        routeIndoorArrowLayer.setProperties(
                symbolPlacement(Property.SYMBOL_PLACEMENT_LINE_CENTER),
                iconAllowOverlap(true),
                iconImage("east-blue-arrow-01")
        );
        mapboxMap.addLayer(routeIndoorArrowLayer);

        // connector layer
        SymbolLayer routeIndoorConnectorLayer = new SymbolLayer(ROUTE_INDOOR_CONNECTOR_LAYER_NAME, ROUTE_CONNECTOR_SOURCE_NAME);
        routeIndoorConnectorLayer.setProperties(
                iconImage("up-down-01"),
                iconAllowOverlap(true),
                iconSize(1.3f),
                symbolSpacing(1.0f),

                // connector icons stay hidden until zoom level 17
                iconOpacity(
                        interpolate(exponential(1.0f), zoom(), stop(1.0f, 0), stop(16.8f, 0), stop(17f, 1))
                )

        );
        mapboxMap.addLayer(routeIndoorConnectorLayer);

    }

    /**
     * 添加监听事件
     */
    private void initListener() {
        // Keeps repeated addToMap calls from adding the same listener more than once; nothing here
        // unregisters it.
        if (!listenerRegistered) {
            bramerelMap.addOnFloorChangeListener(onFloorChangeListener);
            listenerRegistered = true;
        }
        onMap = true;
    }

    /**
     * Set once the floor listener has been added to the map and never cleared.
     */
    private boolean listenerRegistered;
    /**
     * True between addToMap and removeFromMap, and checked by the floor listener.
     */
    private boolean onMap;

    /**
     * 楼层改变后的监听事件
     */
    private BramerelMap.OnFloorChangeListener onFloorChangeListener = new BramerelMap.OnFloorChangeListener() {

        // The building id and floor drive both the layer filter and the camera fit, in that order.
        @Override
        public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
            if (!onMap) {
                return;
            }
            filterRoute(indoorBuilding.getBuildingId(), floor);
            zoomToSpan(indoorBuilding.getBuildingId(), floor);
        }
    };

    /**
     * 按楼层显示路线
     */
    private void filterRoute(String buildingId, String floor) {
        // get route filter expression
        Expression filterExpression = getFilterExpression(buildingId, floor);

        // filter line layer
        LineLayer routeLineLayer = (LineLayer) mapboxMap.getLayerAs(ROUTE_INDOOR_LINE_LAYER_NAME);
        // getLayerAs gives null when the layer is absent, so each layer is checked on its own.
        if (routeLineLayer != null) {
            routeLineLayer.setFilter(filterExpression);
        }

        // filter arrow layer
        SymbolLayer routeArrowLayer = (SymbolLayer) mapboxMap.getLayerAs(ROUTE_INDOOR_ARROW_LAYER_NAME);
        if (routeArrowLayer != null) {
            routeArrowLayer.setFilter(filterExpression);
        }

        // filter connector layer
        SymbolLayer routeConnectorLayer = (SymbolLayer) mapboxMap.getLayerAs(ROUTE_INDOOR_CONNECTOR_LAYER_NAME);
        if (routeConnectorLayer != null) {
            routeConnectorLayer.setFilter(filterExpression);
        }
    }

    /**
     * 获取路径的过滤楼层的Expression
     */
    private Expression getFilterExpression(String buildingId, String floor) {
        // A feature matches when both its properties equal the given building and floor, or when
        // both are empty; for building "A" and floor "2" it keeps A/2 and ""/"" and hides A/1. The
        // match is exact, unlike the case-insensitive floor check used to skip steps.
        return any(
                all(eq(get(BUILDINGID_PROPERTY), buildingId),
                        eq(get(FLOOR_PROPERTY), floor)),
                all(eq(get(BUILDINGID_PROPERTY), ""),
                        eq(get(FLOOR_PROPERTY), ""))
        );
    }

    /**
     * 将地图缩放到该楼层路线范围
     */
    public void zoomToSpan(String buildingId, String floor) {
        // No source, for example after removeFromMap, leaves the camera where it is.
        GeoJsonSource geoJsonSource = (GeoJsonSource) mapboxMap.getSourceAs(ROUTE_LINE_SOURCE_NAME);
        if (geoJsonSource == null) {
            return;
        }
        // The same filter as the layers, so the camera fits exactly the lines on screen for this
        // floor.
        List<Feature> featureList = geoJsonSource.querySourceFeatures(getFilterExpression(buildingId, floor));

        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        // With no lines on this floor the camera does not move.
        if (featureList.size() == 0) {
            return;
        }

        for (Feature feature : featureList) {
            Geometry featureGeometry = feature.geometry();
            List<com.mapbox.mapboxsdk.geometry.LatLng> latLngList = new ArrayList<>();
            // Both single and multi-part line geometries are handled, and every vertex of each
            // goes into the bounds.
            if (featureGeometry instanceof LineString) {
                LineString lineString = (LineString) feature.geometry();
                for (Point point : lineString.coordinates()) {
                    latLngList.add(new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude(), point.longitude()));
                }

            } else if (featureGeometry instanceof MultiLineString) {
                MultiLineString multiLineString = (MultiLineString) feature.geometry();
                for (List<Point> points: multiLineString.coordinates()) {
                    for (Point point : points) {
                        latLngList.add(new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude(), point.longitude()));
                    }
                }

            }
            latLngBoundsBuilder.includes(latLngList);
        }
        // Animates to the combined bounds of all matched lines, with 100 px padding.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100));
    }
}
