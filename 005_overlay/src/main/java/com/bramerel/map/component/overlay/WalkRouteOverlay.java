/*
 * Draws a planned walking route on a Mapbox map and keeps it in step with the shown floor.
 * addToMap turns the first path of a route response into three GeoJSON sources: route lines,
 * floor-change connector points, and start and end points. It adds four layers over them,
 * registers a floor listener once, then either switches the map to the start floor or aligns the
 * route directly. Aligning dims features off the shown building and floor and fits the camera to
 * that floor's lines. The static line source, shared by every instance, is what zoomToSpan
 * queries, and removeFromMap nulls it.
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
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.map.model.LatLng;
import com.bramerel.services.model.planning.InstructionDto;
import com.bramerel.services.model.planning.LegCoordinate;
import com.bramerel.services.model.planning.LegStepDto;
import com.bramerel.services.model.planning.PathDto;
import com.bramerel.services.model.planning.RoutePlanningPoint;
import com.bramerel.services.model.planning.RouteResponseDto;

import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.any;
import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing;
import static com.bramerel.map.component.overlay.PropertyUtils.getConnectorLayerOpacityProperty;
import static com.bramerel.map.component.overlay.PropertyUtils.getLineLayerOpacityProperty;
import static com.bramerel.map.component.overlay.PropertyUtils.getStartEndLayerOpacityProperty;
import static com.bramerel.map.component.overlay.PropertyUtils.getSymbolLayerOpacityProperty;
import static com.bramerel.map.component.overlay.WalkRouteOverlayConstants.*;

/**
 * mapboxMap, bramerelMap, startPoint, endPoint, startLatLng and endLatLng are assigned here but
 * not declared in this class, so they are inherited.
 */
public class WalkRouteOverlay extends RouteOverlay {

    /**
     * The route given to the constructor; addDataSource reads only its first path.
     */
    private RouteResponseDto routeResponseDto;

    /**
     * Keeps the floor listener from being added twice when addToMap runs again. removeFromMap
     * never resets it, so after the first call the listener stays registered and is muted through
     * onMap instead.
     */
    private boolean floorListenerRegistered;

    /**
     * True from initListener until removeFromMap; while it is false the floor listener returns
     * without touching the map.
     */
    private boolean onMap;

    /**
     * Static, so one value is shared by every WalkRouteOverlay. It holds the line source added by
     * the latest addDataSource, and zoomToSpan returns early while it is null.
     */
    private static GeoJsonSource routeLineGenjsonSource;

    /**
     * Only stores the inputs; nothing reaches the map until addToMap. The start and end points are
     * also copied into LatLng values from their lat and lon.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto path, RoutePlanningPoint start, RoutePlanningPoint end) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = path;
        this.startPoint = start;
        this.endPoint = end;

        this.startLatLng = new LatLng(start.getLat(), start.getLon());
        this.endLatLng = new LatLng(end.getLat(), end.getLon());
    }

    /**
     * Sources must exist before addLayer, because every layer names its source by id.
     */
    public void addToMap() {
        addDataSource(routeResponseDto);
        addLayer();
        initListener();
        // A start point with an empty floor skips both switching and aligning, which leaves the
        // map as it is.
        if (!TextUtils.isEmpty(startPoint.getFloor())) {
            // If the map shows another floor, for example "3" while the start is on "1", the map
            // is switched to "1". If no floor is shown yet, or the start floor is already shown,
            // the route is aligned at once.
            if (bramerelMap.getCurrentFloor() != null && !bramerelMap.getCurrentFloor().equals(startPoint.getFloor())) {
                bramerelMap.switchFloor(startPoint.getFloor());
            } else {
                alignRoute(startPoint.getBuildingId(), startPoint.getFloor());
            }
        }
    }

    /**
     * onMap is cleared first so the floor listener ignores later changes. Layers are removed
     * before the sources they read from.
     */
    public void removeFromMap() {
        onMap = false;
        mapboxMap.removeLayer(ROUTE_INDOOR_LINE_LAYER_NAME);
        mapboxMap.removeLayer(ROUTE_INDOOR_ARROW_LAYER_NAME);
        mapboxMap.removeLayer(ROUTE_INDOOR_CONNECTOR_LAYER_NAME);
        mapboxMap.removeLayer(ROUTE_INDOOR_START_END_LAYER_NAME);

        mapboxMap.removeSource(ROUTE_LINE_SOURCE_NAME);
        mapboxMap.removeSource(ROUTE_START_END_SOURCE_NAME);
        // Clearing the shared field makes later zoomToSpan calls, from this or any other instance,
        // return without doing anything.
        routeLineGenjsonSource = null;

        mapboxMap.removeSource(ROUTE_CONNECTOR_SOURCE_NAME);
    }

    /**
     * 指引数据放入数据源
     */
    private void addDataSource(RouteResponseDto routeResponseDto) {
        // Clears any route drawn before, so the source and layer ids added below are not already
        // on the map.
        removeFromMap();
        // Instruction intervals index into this coordinate array, and each entry is read through
        // the LAT and LNG index constants.
        PathDto pathDto = routeResponseDto.getPaths().get(0);
        double[][] coordinates = pathDto.getPoints().getCoordinates();

        List<InstructionDto> instructions = pathDto.getInstructions();

        List<Feature> routeFeatureList = new ArrayList<>(instructions.size());
        List<Feature> connectorFeatureList = new ArrayList<>();
        // Each instruction yields either two connector points for a floor change, or one line
        // feature for walking on one floor. A route over two floors therefore draws as separate
        // per-floor lines joined by connector icons.
        for (int i = 0; i < instructions.size(); i++) {
            // 每一个指引
            InstructionDto instruction = instructions.get(i);
            // 获取该指引经过的点对应coordinates坐标数组中的范围
            Integer[] interval = instruction.getInterval();
            // 该指引经过的坐标点
            List<double[]> currentInstructionCoordinates = new ArrayList<>();
            // Both ends of the interval are inclusive: an interval of [3, 7] copies the five
            // coordinates at indices 3 to 7.
            for (int j = interval[0]; j <= interval[1]; j++) {
                currentInstructionCoordinates.add(coordinates[j]);
            }
            // A floor-change instruction draws no line. Its first point is tagged with this
            // instruction's building and floor, and its last point with those of the next
            // instruction, so each connector icon belongs to the floor it sits on. Both icons take
            // this instruction's sign and type. Because instructions.get(i + 1) is read, such an
            // instruction is expected to have one after it.
            if (instruction.getSign() == SIGN_UPSTAIRS || instruction.getSign() == SIGN_DOWNSTAIRS) {// 上下楼类型指引
                double[] coordinate = currentInstructionCoordinates.get(0);
                // A null building or floor becomes an empty string, so a point lacking both gets
                // the key "-", which the opacity match and the zoom filter treat as belonging to
                // every floor.
                String floor = instruction.getFloor() == null ? "" : instruction.getFloor();
                String buildingId = instruction.getBuildingId() == null ? "" : instruction.getBuildingId();
                connectorFeatureList.add(createConnectorFeature(coordinate[POINT_COORDINATE_LAT_INDEX], coordinate[POINT_COORDINATE_LNG_INDEX], buildingId, floor, instruction.getSign(), instruction.getType()));

                double[] nextFloorCoordinate = currentInstructionCoordinates.get(currentInstructionCoordinates.size() - 1);
                InstructionDto nextFloorInstruction = instructions.get(i + 1);
                String nextFloor = nextFloorInstruction.getFloor() == null ? "" : nextFloorInstruction.getFloor();
                String nextBuildingId = nextFloorInstruction.getBuildingId() == null ? "" : nextFloorInstruction.getBuildingId();
                connectorFeatureList.add(createConnectorFeature(nextFloorCoordinate[POINT_COORDINATE_LAT_INDEX], nextFloorCoordinate[POINT_COORDINATE_LNG_INDEX], nextBuildingId, nextFloor, instruction.getSign(), instruction.getType()));
            } else {// 同楼层之间的指引
                List<Point> routeCoordinates = new ArrayList<>();
                // The first line starts at the exact start point and the last line ends at the
                // exact end point, so the drawn route reaches both markers. If the first or last
                // instruction is a floor change, no line gets that point.
                if (i == 0) {
                    routeCoordinates.add(Point.fromLngLat(startPoint.getLon(), startPoint.getLat()));
                }
                for (double[] currentInstructionCoordinate : currentInstructionCoordinates) {
                    routeCoordinates.add(Point.fromLngLat(currentInstructionCoordinate[POINT_COORDINATE_LNG_INDEX], currentInstructionCoordinate[POINT_COORDINATE_LAT_INDEX]));
                }
                if (i == instructions.size() - 1) {
                    routeCoordinates.add(Point.fromLngLat(endPoint.getLon(), endPoint.getLat()));
                }
                routeFeatureList.add(createLineFeature(routeCoordinates, instruction));
            }
        }

        // An empty list still gives a valid, empty collection, so a route with no same-floor
        // instruction adds an empty line source.
        FeatureCollection routeFeatureCollection = FeatureCollection.fromFeatures(routeFeatureList);
        //设置数据源
        routeLineGenjsonSource = new GeoJsonSource(ROUTE_LINE_SOURCE_NAME, routeFeatureCollection);
        mapboxMap.addSource(routeLineGenjsonSource);


        FeatureCollection connectorFeatureCollection = FeatureCollection.fromFeatures(connectorFeatureList);
        //设置数据源
        Source connectorGenjsonSource = new GeoJsonSource(ROUTE_CONNECTOR_SOURCE_NAME, connectorFeatureCollection);
        mapboxMap.addSource(connectorGenjsonSource);


        // The start marker goes in before the end marker. Each is tagged with its own building and
        // floor, so only the marker on the shown floor draws fully opaque.
        List<Feature> startEndFeatureList = new ArrayList<>();
        startEndFeatureList.add(createStartEndFeature(startPoint));
        startEndFeatureList.add(createStartEndFeature(endPoint));
        FeatureCollection startEndFeatureCollection = FeatureCollection.fromFeatures(startEndFeatureList);
        //设置数据源
        Source startEndGenjsonSource = new GeoJsonSource(ROUTE_START_END_SOURCE_NAME, startEndFeatureCollection);
        mapboxMap.addSource(startEndGenjsonSource);
    }

    /**
     * 创建routeLine的feature
     *
     * @param routeCoordinates 路线坐标集合
     * @param instruction 坐标对应的指引方向对象
     * @return 路线的feature
     */
    private Feature createLineFeature(List<Point> routeCoordinates, InstructionDto instruction) {
        // Each line carries the building, the floor and the combined key, and the combined key is
        // what the opacity match and the zoom filter read. Building "B1" with floor "2" gives
        // "B1-2".
        LineString lineString = LineString.fromLngLats(routeCoordinates);
        Feature feature = Feature.fromGeometry(lineString);
        String buildingId = instruction.getBuildingId() == null ? "" : instruction.getBuildingId();
        feature.addStringProperty(BUILDINGID_PROPERTY, buildingId);
        String floor = instruction.getFloor() == null ? "" : instruction.getFloor();
        feature.addStringProperty(FLOOR_PROPERTY, floor);
        String buildingIdFloor = buildingId + "-" + floor;
        feature.addStringProperty(BUILDINGID_FLOOR_PROPERTY, buildingIdFloor);
        return feature;
    }

    /**
     * 创建connector的图标feature
     *
     * @param lat 纬度的值
     * @param lon 经度的值
     * @param buildingId 楼栋id
     * @param floor 楼层
     * @param sign 判断上行还是下行
     * @param type 电梯或扶梯等类型
     * @return connector的图标feature
     */
    private Feature createConnectorFeature(double lat, double lon, String buildingId, String floor, int sign, String type) {
        // Point.fromLngLat takes longitude first, so lon and lat are swapped relative to the
        // parameter order.
        Feature feature = Feature.fromGeometry(Point.fromLngLat(lon, lat));
        feature.addStringProperty(BUILDINGID_PROPERTY, buildingId);
        feature.addStringProperty(FLOOR_PROPERTY, floor);
        String buildingIdFloor = buildingId + "-" + floor;
        feature.addStringProperty(BUILDINGID_FLOOR_PROPERTY, buildingIdFloor);

        // Customer and goods elevators share the same up and down icons. type must not be null,
        // since equals is called on it. Any other type, or a sign other than the two known ones,
        // leaves the icon property unset.
        if (type.equals(TYPE_ELEVATOR_CUSTOMER) && sign == SIGN_UPSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ELEVATOR_UP);
        } else if (type.equals(TYPE_ELEVATOR_CUSTOMER) && sign == SIGN_DOWNSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ELEVATOR_DOWN);
        } else if (type.equals(TYPE_ELEVATOR_GOOD) && sign == SIGN_UPSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ELEVATOR_UP);
        } else if (type.equals(TYPE_ELEVATOR_GOOD) && sign == SIGN_DOWNSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ELEVATOR_DOWN);
        } else if (type.equals(TYPE_ESCALATOR) && sign == SIGN_UPSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ESCALATOR_UP);
        } else if (type.equals(TYPE_ESCALATOR) && sign == SIGN_DOWNSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_ESCALATOR_DOWN);
        } else if (type.equals(TYPE_RAMP) && sign == SIGN_UPSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_RAMP_UP);
        } else if (type.equals(TYPE_RAMP) && sign == SIGN_DOWNSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_RAMP_DOWN);
        } else if (type.equals(TYPE_STAIRS) && sign == SIGN_UPSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_STAIRS_UP);
        } else if (type.equals(TYPE_STAIRS) && sign == SIGN_DOWNSTAIRS) {
            feature.addStringProperty(CONNECTOR_TYPE_ICON_PROPERTY, CONNECTOR_ICON_NAME_STAIRS_DOWN);
        }

        return feature;
    }

    /**
     * 创建开始点和结束点的图标的feature
     *
     * @param point 开始点/结束点的RoutePlanningPoint
     * @return 开始点/结束点的图标的feature
     */
    private Feature createStartEndFeature(RoutePlanningPoint point) {
        // Same tagging as the line and connector features; a null building or floor is stored as
        // an empty string.
        Feature feature = Feature.fromGeometry(Point.fromLngLat(point.getLon(), point.getLat()));
        String buildingId = point.getBuildingId() == null ? "" : point.getBuildingId();
        feature.addStringProperty(BUILDINGID_PROPERTY, buildingId);

        String floor = point.getFloor() == null ? "" : point.getFloor();
        feature.addStringProperty(FLOOR_PROPERTY, floor);

        String buildingIdFloor = buildingId + "-" + floor;
        feature.addStringProperty(BUILDINGID_FLOOR_PROPERTY, buildingIdFloor);

        return feature;
    }

    /**
     * True only when both end coordinates have a non-empty floor and the floors differ ignoring
     * case. "F2" against "f2" gives false, and an empty first floor gives false whatever the last
     * one is. The step needs at least one coordinate.
     */
    private boolean isStepDifferentFloor(LegStepDto legStepDto) {
        List<LegCoordinate> coordinates = legStepDto.getCoordinates();
        LegCoordinate firstLegCoordinate = coordinates.get(0);
        LegCoordinate lastLegCoordiante = coordinates.get(coordinates.size() - 1);

        String firstLegCoordinateFloor = firstLegCoordinate.getFloor();
        String lastLegCoordinateFloor = lastLegCoordiante.getFloor();
        if (!TextUtils.isEmpty(firstLegCoordinateFloor)
                && !TextUtils.isEmpty(lastLegCoordinateFloor)
                && !firstLegCoordinateFloor.equalsIgnoreCase(lastLegCoordinateFloor)) {
            return true;
        }
        return false;
    }


    /**
     * Each addLayer call puts the new layer on top, so the order is line, arrows, connectors, then
     * start and end markers, with the markers uppermost.
     */
    private void addLayer() {

        //绘制路线
        LineLayer routeIndoorLineLayer = new LineLayer(ROUTE_INDOOR_LINE_LAYER_NAME, ROUTE_LINE_SOURCE_NAME);
        routeIndoorLineLayer.setProperties(
                lineJoin(Property.LINE_JOIN_ROUND),
                lineCap(Property.LINE_CAP_ROUND),
                lineWidth(6f),
                lineColor(Color.parseColor("#FF49B1D3"))
        );
        mapboxMap.addLayer(routeIndoorLineLayer);
        //设置箭头样式
        SymbolLayer routeIndoorArrowLayer = new SymbolLayer(ROUTE_INDOOR_ARROW_LAYER_NAME, ROUTE_LINE_SOURCE_NAME);
        routeIndoorArrowLayer.setProperties(
                symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                iconAllowOverlap(true),
                symbolSpacing(1f),
                iconImage("east-blue-arrow-01"),
                iconSize(0.5f));
        mapboxMap.addLayer(routeIndoorArrowLayer);

        //设置电梯之类的图标样式
        SymbolLayer routeIndoorConnectorLayer = new SymbolLayer(ROUTE_INDOOR_CONNECTOR_LAYER_NAME, ROUTE_CONNECTOR_SOURCE_NAME);
        // The icon name comes from each feature's connector-type property set in
        // createConnectorFeature, so a connector without that property has no icon to show.
        routeIndoorConnectorLayer.setProperties(
                iconImage(get(CONNECTOR_TYPE_ICON_PROPERTY)),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(0.8f),
                symbolSpacing(1f)
        );

        mapboxMap.addLayer(routeIndoorConnectorLayer);


        //设置起点和结束点的图标样式
        SymbolLayer routeStartEndLayer = new SymbolLayer(ROUTE_INDOOR_START_END_LAYER_NAME, ROUTE_START_END_SOURCE_NAME);
        routeStartEndLayer.setProperties(
                iconImage("poi-01"),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(0.7f),
                symbolSpacing(1f)
        );

        mapboxMap.addLayer(routeStartEndLayer);

    }

    /**
     * Runs on every addToMap, so onMap is set true again after a removeFromMap, while the listener
     * itself is added only the first time.
     */
    private void initListener() {
        onMap = true;
        if (!floorListenerRegistered) {
            bramerelMap.addOnFloorChangeListener(onFloorChangeListener);
            floorListenerRegistered = true;
        }
    }

    /**
     * Realigns to the building and floor the map has just switched to, and does nothing once the
     * route has been removed.
     */
    private BramerelMap.OnFloorChangeListener onFloorChangeListener = new BramerelMap.OnFloorChangeListener() {
        @Override
        public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
            if (!onMap) {
                return;
            }
            alignRoute(indoorBuilding.getBuildingId(), floor);
        }
    };


    /**
     * moveCamera to the current target and zoom leaves the view where it is. The opacity change
     * and the zoom to the floor run only in onFinish, so a cancelled move applies neither.
     */
    private void alignRoute(String buildingId, String floor) {
        // 地图对齐
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapboxMap.getCameraPosition().target,
                mapboxMap.getCameraPosition().zoom), new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                changeWalkOverlayLayerOpacity(buildingId, floor);
                zoomToSpan(buildingId, floor, true);
            }
        });
    }

    /**
     * Keeps features keyed with this building and floor, or with the bare "-" key, which are the
     * same two keys the opacity properties show at full strength. For building "B1" and floor "2"
     * it keeps "B1-2" and "-" but not "B1-3".
     */
    private Expression getFilterExpression(String buildingId, String floor) {
        Expression filterExpression = any(
                eq(get(BUILDINGID_FLOOR_PROPERTY), buildingId + "-" + floor),
                eq(get(BUILDINGID_FLOOR_PROPERTY), "-"));
        return filterExpression;
    }

    /**
     * Fits the camera around every vertex of the route lines on the given floor, with 100 pixels
     * of padding. With isRepeat true, the finished animation triggers one more pass with isRepeat
     * false, so it runs at most twice per call. It returns at once when no line source exists or
     * no line matches the floor.
     */
    public void zoomToSpan(String buildingId, String floor, boolean isRepeat) {
        if (routeLineGenjsonSource == null) {
            return;
        }
        List<Feature> routeLineFeatureList = routeLineGenjsonSource.querySourceFeatures(getFilterExpression(buildingId, floor));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Returning here keeps build from being called on a builder with no points.
        if (routeLineFeatureList.size() == 0) {
            return;
        }
        for (Feature routeLineFeature : routeLineFeatureList) {
            Geometry geometry = routeLineFeature.geometry();
            List<com.mapbox.mapboxsdk.geometry.LatLng> latLngs = new ArrayList<>();
            // LineString and MultiLineString geometries are both flattened into points; a feature
            // with any other geometry adds no points.
            if (geometry instanceof LineString) {
                LineString routeLineString = (LineString) routeLineFeature.geometry();
                for (Point point : routeLineString.coordinates()) {
                    latLngs.add(new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude(), point.longitude()));
                }
            } else if (geometry instanceof MultiLineString) {
                MultiLineString routeLineString = (MultiLineString) routeLineFeature.geometry();
                for (List<Point> points : routeLineString.coordinates()) {
                    for (Point point : points) {
                        latLngs.add(new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude(), point.longitude()));
                    }
                }
            }
            builder.includes(latLngs);
        }

        LatLngBounds latLngBounds = builder.build();
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100), new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // Only the outer call passes true, so the nested call ends the chain.
                if (isRepeat) {
                    zoomToSpan(buildingId, floor, false);
                }
            }
        });
    }

    /**
     * Walks the names in WALK_OVERLAY_LAYERS and replaces each layer's opacity, skipping any name
     * with no layer on the map. The start-end and connector symbol layers get their own
     * properties, any other symbol layer (the arrows) gets the general symbol one, and line layers
     * get lineOpacity. For building "B1" and floor "2", a line keyed "B1-3" draws at 0.3 and
     * connectors keyed "B1-3" vanish.
     */
    private void changeWalkOverlayLayerOpacity(String buildingId, String floor) {
        for (String layerName : WALK_OVERLAY_LAYERS) {
            Layer layerAs = mapboxMap.getLayerAs(layerName);
            if (layerAs != null) {
                if (layerAs instanceof SymbolLayer) {
                    if (layerAs.getId().equals(ROUTE_INDOOR_START_END_LAYER_NAME)) {
                        layerAs.setProperties(getStartEndLayerOpacityProperty(buildingId, floor));
                    } else if (layerAs.getId().equals(ROUTE_INDOOR_CONNECTOR_LAYER_NAME)) {
                        layerAs.setProperties(getConnectorLayerOpacityProperty(buildingId, floor));
                    } else {
                        layerAs.setProperties(getSymbolLayerOpacityProperty(buildingId, floor));
                    }
                }

                if (layerAs instanceof LineLayer) {
                    layerAs.setProperties(getLineLayerOpacityProperty(buildingId, floor));
                }

            }
        }
    }
}
