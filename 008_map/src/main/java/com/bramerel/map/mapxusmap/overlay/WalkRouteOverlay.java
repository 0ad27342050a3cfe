/*
 * Draws one walking route from a route-planning response on a Mapbox style, showing only the part
 * on the building floor being viewed. addToMap turns the first path's instructions into four
 * GeoJSON sources (route lines, connector icons, start/end pins, dashed lead-in lines), stacks
 * five layers on them, indexes the path's points by building floor, attaches a floor listener and
 * shows the start. Each floor change reaches filterRoute, which restyles the layers for that
 * floor, can zoom to its points, fires a one-shot added callback and reapplies any instruction
 * chosen through selectInstruction. currentIndex is shared between selectInstruction and those
 * camera callbacks, and each filtering pass resets it to -1.
 */
package com.bramerel.map.mapxusmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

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
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing;

/**
 * Every source and layer id starts with "maphive-route"; the same literals appear in
 * addDataSource, addLayer, removeFromMap and the layer loops, so renaming one means changing it
 * everywhere.
 */
public class WalkRouteOverlay extends RouteOverlay {

    /**
     * OverlayBelowLayer id
     */
    public static String OVERLAY_BELOW_LAYER_ID = "bramerel-location-accuracy-layer";

    /**
     * Overlay line data
     */
    public static GeoJsonSource routeLineGenjsonSource;

    /**
     * A map of floor and coordinates
     */
    public Map<String, List<LatLng>> floorLatLngMap = new HashMap<>();

    /**
     * The current instruction index that has been selected
     */
    public int currentIndex = -1;

    /**
     * Result of route planning
     */
    public RouteResponseDto routeResponseDto;

    /**
     * Whether to zoom the camera to the route of the shown floor
     */
    public boolean isAutoZoom = true;

    /**
     * Only stores its inputs; nothing reaches the map until addToMap. startPoint and endPoint are
     * dereferenced here, so neither may be null.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap,
            RouteResponseDto routeResponseDto, RoutePlanningPoint startPoint,
            RoutePlanningPoint endPoint) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // The fully qualified name is needed because the Mapbox LatLng imported above has the same
        // simple name.
        this.startLatLng = new com.bramerel.map.mapxusmap.api.map.model.LatLng(startPoint.getLat(),
                startPoint.getLon());
        this.endLatLng = new com.bramerel.map.mapxusmap.api.map.model.LatLng(endPoint.getLat(),
                endPoint.getLon());
    }

    /**
     * Same as the other constructor, plus the choice of whether floor changes move the camera to
     * fit that floor's part of the route.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap,
            RouteResponseDto routeResponseDto, RoutePlanningPoint startPoint,
            RoutePlanningPoint endPoint, boolean isAutoZoom) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startLatLng = new com.bramerel.map.mapxusmap.api.map.model.LatLng(startPoint.getLat(),
                startPoint.getLon());
        this.endLatLng = new com.bramerel.map.mapxusmap.api.map.model.LatLng(endPoint.getLat(),
                endPoint.getLon());
        this.isAutoZoom = isAutoZoom;
    }

    /**
     * Groups every indoor point of the first path by building floor, keeping path order. For
     * example, points on B1/2, B1/2, B1/3 give "B1-2" with two LatLngs and "B1-3" with one.
     */
    private void initData(RouteResponseDto routeResponseDto) {
        for (IndoorLatLng latLng : routeResponseDto.getPaths().get(0).getIndoorPoints()) {
            String buildingIdFloor = getBuildingIdFloor(latLng.getBuildingId(), latLng.getFloor());
            // A key gets its list the first time one of its points is seen, so only floors the
            // path touches appear in the map.
            if (floorLatLngMap.get(buildingIdFloor) == null) {
                floorLatLngMap.put(buildingIdFloor, new ArrayList<>());
            }
            floorLatLngMap.get(buildingIdFloor)
                    .add(new LatLng(latLng.getLat(), latLng.getLon()));
        }
    }

    /**
     * Cuts the path into one feature per instruction, using the instruction's interval as an
     * inclusive index range into the [lon, lat] coordinate array. Ordinary instructions become
     * line features. Floor-change instructions become two connector points instead. Each feature
     * carries its instruction index under "sequence", so a selection can be matched by index.
     */
    private void addDataSource(RouteResponseDto data) {
        // Clears any earlier sources, layers and the floor listener first, because adding a source
        // whose id is already in the style fails.
        removeFromMap();
        PathDto pathsBean = data.getPaths().get(0);
        double[][] coordinates = pathsBean.getPoints().getCoordinates();
        List<InstructionDto> instructions = pathsBean.getInstructions();
        List<Feature> lineFeatureList = new ArrayList<>(instructions.size());//Polyline
        List<Feature> iconFeatureList = new ArrayList<>(); //Elevator, staircase icon

        for (int i = 0; i < instructions.size(); i++) {
            InstructionDto instructionDto = instructions.get(i);
            Integer[] interval = instructionDto.getInterval();

            List<double[]> coordinatesList = new ArrayList<>();

            // Both ends are included. For example, interval [3, 5] takes coordinates 3, 4 and 5.
            for (int j = interval[0]; j <= interval[1]; j++) {
                coordinatesList.add(coordinates[j]);
            }

            // 100 and -100 mark a floor change (rise / fall)
            if (instructionDto.getSign() != 100 && instructionDto.getSign()
                    != -100) {
                List<Point> points = new ArrayList<>();

                for (double[] coordinate : coordinatesList) {
                    // Coordinates are stored as [lon, lat], which matches the argument order of
                    // Point.fromLngLat.
                    points.add(Point.fromLngLat(coordinate[0], coordinate[1]));
                }

                Feature feature = createLineFeature(points, instructionDto);
                feature.addNumberProperty("sequence", i);
                lineFeatureList.add(feature);
            } else {
                // Connector icon at the start of the floor change
                double[] firstPoint = coordinatesList.get(0);
                // Index 1 is passed first because createConnectorFeature takes latitude before
                // longitude.
                Feature firstFeature = createConnectorFeature(firstPoint[1], firstPoint[0],
                        instructionDto.getBuildingId() == null ? ""
                                : instructionDto.getBuildingId(),
                        instructionDto.getFloor() == null ? "" : instructionDto.getFloor(),
                        instructionDto.getSign(), instructionDto.getType());
                firstFeature.addNumberProperty("sequence", i);
                iconFeatureList.add(firstFeature);
                // Connector icon at the end, on the floor of the next instruction
                double[] lastPoint = coordinatesList.get(coordinatesList.size() - 1);
                // The end icon takes the building and floor of the following instruction, so it is
                // drawn on the arrival floor. This relies on a floor-change instruction always
                // having a following one.
                InstructionDto nextInstructionDto = instructions.get(i + 1);
                Feature lastFeature = createConnectorFeature(lastPoint[1], lastPoint[0],
                        nextInstructionDto.getBuildingId() == null ? ""
                                : nextInstructionDto.getBuildingId(),
                        nextInstructionDto.getFloor() == null ? ""
                                : nextInstructionDto.getFloor(),
                        instructionDto.getSign(), instructionDto.getType());
                // Tagging the end icon with i + 1 ties it to the next instruction, the first one
                // on the arrival floor.
                lastFeature.addNumberProperty("sequence", i + 1);
                iconFeatureList.add(lastFeature);
            }
        }
        // The route lines and the arrow symbols both read this source, so they always show the
        // same pieces.
        routeLineGenjsonSource = new GeoJsonSource("maphive-route-line-source",
                FeatureCollection.fromFeatures(lineFeatureList));
        mapboxMap.getStyle().addSource(routeLineGenjsonSource);
        GeoJsonSource routeIconGenjsonSource = new GeoJsonSource("maphive-route-connector-source",
                FeatureCollection.fromFeatures(iconFeatureList));
        mapboxMap.getStyle().addSource(routeIconGenjsonSource);
        // All four sources are added before addLayer runs, because each layer names its source by
        // id.
        addStartEndSource();
        addSupplementLineSource(pathsBean);
    }

    /**
     * Two point features, start first and then end, each tagged with its building and floor so
     * they are filtered like route pieces.
     */
    private void addStartEndSource() {

        List<Feature> lineFeatureList = new ArrayList<>();
        lineFeatureList.add(createStartEndFeature(startPoint));
        lineFeatureList.add(createStartEndFeature(endPoint));
        GeoJsonSource geoJsonSource = new GeoJsonSource("maphive-route-start-end-source",
                FeatureCollection.fromFeatures(lineFeatureList));
        mapboxMap.getStyle().addSource(geoJsonSource);
    }

    /**
     * Dashed lines joining the start and end points to the route
     */
    private void addSupplementLineSource(PathDto pathDto) {
        // Reads the first and the last instruction, so the path needs at least one instruction.
        // With exactly one, both lines come from that same instruction.
        List<Feature> features = new ArrayList<>();
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        List<InstructionDto> instructionList = pathDto.getInstructions();
        addInstrcutionSupplementLine(features, coordinates, instructionList.get(0), true);
        addInstrcutionSupplementLine(features, coordinates,
                instructionList.get(instructionList.size() - 1), false);
        GeoJsonSource geoJsonSource = new GeoJsonSource("maphive-route-supplement-line-source",
                FeatureCollection.fromFeatures(features));
        mapboxMap.getStyle().addSource(geoJsonSource);
    }

    /**
     * Builds one two-point line: from startPoint to the instruction's first interval coordinate,
     * or from that coordinate to endPoint. The line takes the instruction's building and floor, so
     * it shows on the same floor as that piece of route.
     */
    private void addInstrcutionSupplementLine(List<Feature> featureList, double[][] coordinates,
            InstructionDto instructionDto, boolean isStartPoint) {
        Integer[] interval = instructionDto.getInterval();

        List<double[]> coordinatesList = new ArrayList<>();
        for (int j = interval[0]; j <= interval[1]; j++) {
            coordinatesList.add(coordinates[j]);
        }

        if (isStartPoint) {
            List<Point> pointList = new ArrayList<>();
            // RoutePlanningPoint stores latitude and longitude separately, so they are swapped
            // into longitude-first order here.
            pointList.add(Point.fromLngLat(startPoint.getLon(), startPoint.getLat()));
            double[] point = coordinatesList.get(0);
            pointList.add(Point.fromLngLat(point[0], point[1]));
            featureList.add(createLineFeature(pointList, instructionDto));
        } else {
            List<Point> pointList = new ArrayList<>();
            // At the end point the line starts from the first coordinate of the last instruction's
            // interval.
            double[] point = coordinatesList.get(0);
            pointList.add(Point.fromLngLat(point[0], point[1]));
            pointList.add(Point.fromLngLat(endPoint.getLon(), endPoint.getLat()));
            featureList.add(createLineFeature(pointList, instructionDto));
        }
    }

    /**
     * Create lineFeature
     */
    private Feature createLineFeature(List<Point> points,
            InstructionDto instructionDto) {
        // The combined "maphive-building-floor" value is the key that floor filtering compares
        // against. Null parts become "", so a building "B1" with a null floor gives "B1-", and a
        // feature with neither value gives "-".
        Feature lineFeature = Feature.fromGeometry(LineString.fromLngLats(points));
        lineFeature.addStringProperty("maphive-buildingId",
                instructionDto.getBuildingId() == null ? "" : instructionDto.getBuildingId());
        lineFeature.addStringProperty("maphive-floor",
                instructionDto.getFloor() == null ? "" : instructionDto.getFloor());
        lineFeature.addStringProperty("maphive-building-floor",
                (instructionDto.getBuildingId() == null ? "" : instructionDto.getBuildingId())
                        + "-"
                        + (instructionDto.getFloor() == null ? "" : instructionDto.getFloor()));
        return lineFeature;
    }

    /**
     * create connectorFeature
     */
    private Feature createConnectorFeature(double lat, double lon, String buildingId, String floor,
            int sign, String type) {
        // Point.fromLngLat takes longitude first, the reverse of this method's parameter order.
        Feature iconFeature = Feature.fromGeometry(Point.fromLngLat(lon, lat));
        iconFeature.addStringProperty("maphive-buildingId", buildingId);
        iconFeature.addStringProperty("maphive-floor", floor);
        iconFeature.addStringProperty("maphive-building-floor", buildingId + "-" + floor);
        // With a null type, or a type and sign pair not listed below, the feature gets no
        // icon-name property. Elevators, escalators and ramps use the same icon in both
        // directions; only stairs get separate up and down icons.
        if (type != null) {
            if (type.equals("elevator_customer") && sign == 100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("elevator_customer") && sign
                    == -100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("elevator_good")
                    && sign == 100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("elevator_good")
                    && sign == -100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("escalator")
                    && sign == 100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("escalator")
                    && sign == -100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("ramp")
                    && sign == 100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("ramp")
                    && sign == -100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "up-down-01");
            } else if (type.equals("stairs")
                    && sign == 100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "stairs-up-01");
            } else if (type.equals("stairs")
                    && sign == -100) {
                iconFeature.addStringProperty("maphive-connector-type-icon",
                        "stairs-down-01");
            }
        }
        return iconFeature;
    }

    /**
     * Uses the same three properties as line features, so start and end pins are filtered by
     * building floor like the rest of the route.
     */
    private Feature createStartEndFeature(RoutePlanningPoint routePlanningPoint) {
        Feature iconFeature = Feature
                .fromGeometry(Point.fromLngLat(routePlanningPoint.getLon(),
                        routePlanningPoint.getLat()));
        iconFeature.addStringProperty("maphive-buildingId",
                routePlanningPoint.getBuildingId() == null ? "" : routePlanningPoint.getBuildingId());
        iconFeature.addStringProperty("maphive-floor",
                routePlanningPoint.getFloor() == null ? "" : routePlanningPoint.getFloor());

        iconFeature.addStringProperty("maphive-building-floor",
                	(routePlanningPoint.getBuildingId() == null ? "" : routePlanningPoint.getBuildingId())
                        + "-"
                        + (routePlanningPoint.getFloor() == null ? "" : routePlanningPoint.getFloor()));
        return iconFeature;
    }

    /**
     * Builds the stack from the top down. Each new layer goes below the one added just before it,
     * so from top to bottom the order is start/end, connectors, arrows, route line, dashed
     * lead-ins, all under OVERLAY_BELOW_LAYER_ID. Each call names the layer added before it, so
     * the calls cannot be reordered.
     */
    private void addLayer() {
        SymbolLayer iconStartEndLayer = new SymbolLayer("maphive-route-indoor-start-end-layer",
                "maphive-route-start-end-source");
        iconStartEndLayer.setProperties(
                iconImage("poi-01"),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(0.7f),
                symbolSpacing(1f)
        );
        mapboxMap.getStyle().addLayerBelow(iconStartEndLayer, OVERLAY_BELOW_LAYER_ID);

        SymbolLayer iconLayer = new SymbolLayer("maphive-route-indoor-connector-layer",
                "maphive-route-connector-source");
        // Each connector's icon is read from its own "maphive-connector-type-icon" property, so
        // one layer can show both up and down icons.
        iconLayer.setProperties(
                iconImage(Expression.get("maphive-connector-type-icon")),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(0.8f),
                symbolSpacing(1f)
        );
        mapboxMap.getStyle().addLayerBelow(iconLayer, "maphive-route-indoor-start-end-layer");
        // Places arrow icons repeatedly along the route lines, with spacing 1 and overlap allowed.
        SymbolLayer symbolLayer = new SymbolLayer("maphive-route-indoor-arrow-layer",
                "maphive-route-line-source");
        symbolLayer.setProperties(
                symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                iconAllowOverlap(true),
                symbolSpacing(1f),
                iconImage("east-blue-arrow-01"),
                iconSize(0.5f)
        );
        mapboxMap.getStyle().addLayerBelow(symbolLayer, "maphive-route-indoor-connector-layer");
        LineLayer lineLayer = new LineLayer("maphive-route-indoor-line-layer",
                "maphive-route-line-source");
        // Round joins and caps keep the separate per-instruction lines looking continuous where
        // their ends meet.
        lineLayer.setProperties(
                lineJoin(Property.LINE_JOIN_ROUND),
                lineCap(Property.LINE_CAP_ROUND),
                lineWidth(6f),
                lineColor(Color.parseColor("#FF49B1D3"))
        );
        mapboxMap.getStyle().addLayerBelow(lineLayer, "maphive-route-indoor-arrow-layer");
        LineLayer supplementLayer = new LineLayer("maphive-route-indoor-supplement-line-layer",
                "maphive-route-supplement-line-source");
        // Dash-array values are measured in line widths, so {1, 1} draws dashes and gaps each as
        // long as the line is wide.
        supplementLayer.setProperties(
                lineDasharray(new Float[]{1f, 1f}),
                lineWidth(6f),
                lineColor(Color.parseColor("#FF969696"))
        );
        mapboxMap.getStyle().addLayerBelow(supplementLayer, "maphive-route-indoor-line-layer");
    }

    /**
     * Once registered, every floor change in the indoor map runs filterRoute for the new building
     * and floor.
     */
    private void initListener() {
        bramerelMap.addOnFloorChangeListener(onFloorChangeListener);
    }

    /**
     * Monitor floor changes, filter routes based on building and floor
     */
    public BramerelMap.OnFloorChangeListener onFloorChangeListener = (indoorBuilding, floor) -> filterRoute(
            indoorBuilding.getBuildingId(), floor);

    /**
     * @param buildingId building ID
     * @param floor Floor
     */
    private void filterRoute(final String buildingId, final String floor) {
        // Moves the camera to its own current target and zoom, so the view does not change; the
        // work runs in onFinish.
        mapboxMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(mapboxMap.getCameraPosition().target, mapboxMap.getCameraPosition().zoom),
                new MapboxMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Order inside onFinish: restyle the layers for the floor, optionally zoom
                        // to it, fire the one-shot added callback, then reapply any pending
                        // selection.
                        changeWalkOverlayLayerOpacity(buildingId, floor);
                        if (isAutoZoom) {
                            zoomToSpan(buildingId, floor);
                        }
                        // Notify only once, after the first filtering
                        if (mOnOverlayAddedListener != null) {
                            mOnOverlayAddedListener.onOverlayAdded();
                            mOnOverlayAddedListener = null;
                        }
                        // selectInstruction sets currentIndex before it switches floor, and the
                        // highlight is applied here once the new floor is filtered. The reset to
                        // -1 afterwards stops later floor changes made by the user from reapplying
                        // it.
                        if (currentIndex != -1) {
                            updateSelectLineStyle();
                        }
                        currentIndex = -1;
                    }

                    // If the move is cancelled, the layers keep their old styling, the added
                    // callback is not fired and currentIndex is left as it is.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Filter expression
     */
    private Expression getFilterExpression(String buildingId, String floor) {
        //Filter rule: features on the given building floor, plus features without building and floor
        return Expression.any(
                Expression.eq(Expression.get("maphive-building-floor"),
                        buildingId + "-" + floor),
                Expression.eq(Expression.get("maphive-building-floor"), "-")
        );
    }

    /**
     * @param buildingId building ID
     * @param floor Floor
     */
    private void zoomToSpan(String buildingId, String floor) {
        // Merges the points stored under "-" with those of the requested floor, then fits the
        // camera to them with 100 pixels of padding. At least two points are needed, because the
        // bounds builder cannot build from fewer. For example, one floor point and no "-" points
        // leaves the camera where it is.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        String buildingIdFloor = getBuildingIdFloor(buildingId, floor);
        // Points without building and floor are always included
        List<LatLng> latLngList = new ArrayList<>();
        List<LatLng> commonLatLng = floorLatLngMap.get("-");
        if (commonLatLng != null && !commonLatLng.isEmpty()) {
            latLngList.addAll(commonLatLng);
        }
        List<LatLng> latLngs = floorLatLngMap.get(buildingIdFloor);
        if (latLngs != null && !latLngs.isEmpty()) {
            latLngList.addAll(latLngs);
        }
        if (latLngList.size() >= 2) {
            LatLngBounds latLngBounds = builder.includes(latLngList).build();
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
        }
    }

    /**
     * @param buildingId building ID
     * @param floor Floor
     */
    private void changeWalkOverlayLayerOpacity(String buildingId, String floor) {
        // Layers named in WalkRouteOverlayConstants but not in the style are skipped. The
        // start/end and connector layers each get their own per-floor properties, any other symbol
        // layer (the arrows) gets the general symbol properties, and every line layer (route and
        // dashed lead-ins) gets the line properties.
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            final Layer layer = mapboxMap.getStyle().getLayerAs(layerId);
            if (layer != null) {
                if (layer instanceof SymbolLayer) {
                    if (layer.getId().equals("maphive-route-indoor-start-end-layer")) {
                        layer.setProperties(
                                PropertyUtils.getStartEndLayerOpacityProperty(buildingId, floor)
                        );
                    } else if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(
                                PropertyUtils.getConnectorLayerOpacityProperty(buildingId, floor)
                        );
                    } else {
                        layer.setProperties(
                                PropertyUtils.getSymbolLayerOpacityProperty(buildingId, floor)
                        );
                    }
                }
                // A layer is either a SymbolLayer or a LineLayer, so at most one of these two
                // branches runs for it.
                if (layer instanceof LineLayer) {
                    layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(buildingId, floor));
                }
            }
        }
    }

    /**
     * Highlight the currently selected instruction in the route
     */
    private void updateSelectLineStyle() {
        // Returns without change when nothing is selected or the index is out of range. Otherwise
        // it centres the camera on the instruction and restyles the connector layer and each line
        // layer by currentIndex; the start/end and arrow layers are left as they are.
        InstructionDto currentInstruction = getCurrentInstruction();
        if (currentInstruction == null) {
            return;
        }

        /**
         * Move camera
         */
        moveInstruction(currentInstruction);
        /**
         * update current layer style
         */
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            Layer layer = mapboxMap.getStyle().getLayerAs(layerId);
            if (layer != null) {
                // Of the symbol layers only the connector layer follows the selected instruction
                if (layer instanceof SymbolLayer){
                    if (layer.getId().equals("maphive-route-indoor-connector-layer")){
                        layer.setProperties(
                                PropertyUtils.getConnectorLayerOpacityProperty(currentIndex)
                        );
                    }
                }
                if (layer instanceof LineLayer) {
                    layer.setProperties(
                            PropertyUtils.getLineSequenceLayerOpacityProperty(currentIndex)
                    );
                }
            }
        }
    }

    /**
     * Move the camera to the current instruction
     */
    private void moveInstruction(InstructionDto instructionDto) {
        // With more than two points the centre is the middle point, size / 2, so 5 points give
        // index 2 and 4 points also give index 2. With one or two points the coordinates are
        // averaged, so latitudes 10 and 12 give 11. An empty list gives 0 / 0, which is NaN. The
        // zoom stays the same.
        double lan = 0;
        double lot = 0;
        int size = instructionDto.getIndoorPoints().size();
        LatLng center = new LatLng();
        if (size > 2) {
            IndoorLatLng latLng = instructionDto.getIndoorPoints().get(size / 2);
            center.setLatitude(latLng.getLat());
            center.setLongitude(latLng.getLon());
        } else {
            for (IndoorLatLng indoorLatLng : instructionDto.getIndoorPoints()) {
                lan += indoorLatLng.getLat();
                lot += indoorLatLng.getLon();
            }
            center.setLatitude(lan / size);
            center.setLongitude(lot / size);
        }
        mapboxMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(center, mapboxMap.getCameraPosition().zoom));
    }

    /**
     * Returns null when nothing is selected, the response, its paths or the first path's
     * instructions are missing or empty, or the index is at or past the instruction count.
     */
    private InstructionDto getCurrentInstruction() {
        if (currentIndex != -1 && routeResponseDto != null && routeResponseDto.getPaths() != null
                && routeResponseDto.getPaths().size() > 0
                && routeResponseDto.getPaths().get(0).getInstructions() != null
                && routeResponseDto.getPaths().get(0).getInstructions().size() > 0
                && currentIndex < routeResponseDto.getPaths().get(0).getInstructions().size()) {
            return routeResponseDto.getPaths().get(0).getInstructions().get(currentIndex);
        }
        return null;
    }

    /**
     * Uses the same format as the features' "maphive-building-floor" property, so the keys of
     * floorLatLngMap line up with the filter values. For example, ("B1", null) gives "B1-".
     */
    private String getBuildingIdFloor(String buildingId, String floor) {
        if (buildingId == null) {
            buildingId = "";
        }
        if (floor == null) {
            floor = "";
        }
        return buildingId + "-" + floor;
    }

    /**
     * The order matters. Sources must exist before layers, and floorLatLngMap must be filled
     * before initRoute can reach zoomToSpan. The listener must be registered before initRoute,
     * because initRoute's floor-switch branch does not filter and relies on the floor-change
     * callback to do it.
     */
    @Override
    public void addToMap() {
        addDataSource(routeResponseDto);
        addLayer();
        initData(routeResponseDto);
        initListener();
        initRoute();
    }

    /**
     * A one-shot callback: the first filterRoute or initRoute camera callback calls it and then
     * sets it to null.
     */
    public OnOverlayAddedListener mOnOverlayAddedListener;

    /**
     * Stores the callback before addToMap, so the first filtering pass started from initRoute can
     * fire it.
     */
    public void addToMap(OnOverlayAddedListener onOverlayAddedListener) {
        this.mOnOverlayAddedListener = onOverlayAddedListener;
        addToMap();
    }

    @Override
    public void removeFromMap() {
        // Layers are removed before sources, because a source still used by a layer stays in the
        // style. addDataSource also calls this method before any route exists.
        bramerelMap.removeOnFloorChangeListener(onFloorChangeListener);
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-line-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-arrow-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-connector-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-end-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-supplement-line-layer");
        mapboxMap.getStyle().removeSource("maphive-route-line-source");
        mapboxMap.getStyle().removeSource("maphive-route-start-end-source");
        mapboxMap.getStyle().removeSource("maphive-route-supplement-line-source");
        routeLineGenjsonSource = null;
        mapboxMap.getStyle().removeSource("maphive-route-connector-source");
    }

    /**
     * Stores the index, then compares the instruction's floor with the map's current floor. If
     * they differ, or the map has no floor while the instruction has one, it may switch building
     * and then switches floor, and the highlight is applied later by filterRoute's callback.
     * Otherwise it highlights right away. Buildings are only compared when the floor names differ.
     */
    public void selectInstruction(int index) {
        this.currentIndex = index;
        InstructionDto currentInstruction = getCurrentInstruction();
        if (currentInstruction == null) {
            return;
        }
        String currentFloor = bramerelMap.getCurrentFloor();
        boolean switchfloor = false;
        if (currentFloor == null && currentInstruction.getFloor() != null) {
            switchfloor = true;
        }
        if (currentFloor != null && currentInstruction.getFloor() != null && !currentFloor.equals(
                currentInstruction.getFloor())) {
            switchfloor = true;
        }
        if (switchfloor) {
            // Switch building first when the instruction lies in another building
            if (bramerelMap.getCurrentIndoorBuilding() != null
                    && bramerelMap.getCurrentIndoorBuilding().getBuildingId() != null
                    && !bramerelMap.getCurrentIndoorBuilding().getBuildingId()
                    .equals(currentInstruction.getBuildingId())) {
                // The camera is centred on the instruction before switchBuilding, in both
                // building-switch branches.
                moveInstruction(currentInstruction);
                bramerelMap.switchBuilding(currentInstruction.getBuildingId());
            } else if (bramerelMap.getCurrentIndoorBuilding() == null
                    && currentInstruction.getBuildingId() != null) {
                moveInstruction(currentInstruction);
                bramerelMap.switchBuilding(currentInstruction.getBuildingId());
            }
            bramerelMap.switchFloor(currentInstruction.getFloor());
        } else {
            updateSelectLineStyle();
        }
    }

    /**
     * Clears any selection, then shows the start. TextUtils.isEmpty treats both null and "" as no
     * floor. If the start has a floor that differs from a known current floor, switchFloor is
     * called and the listener filters. If the current floor is unknown or already matches, the
     * route is filtered here directly. Without a start floor the camera centres on the start at
     * the current zoom and no filtering is done.
     */
    public void initRoute() {
        currentIndex = -1;
        if (!TextUtils.isEmpty(startPoint.getFloor())) {
            if (bramerelMap.getCurrentFloor() != null && !bramerelMap.getCurrentFloor()
                    .equals(startPoint.getFloor())) {
                bramerelMap.switchFloor(startPoint.getFloor());
            } else {
                filterRoute(startPoint.getBuildingId(), startPoint.getFloor());
            }
        } else {
            mapboxMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(startPoint.getLat(), startPoint.getLon()),
                                    mapboxMap.getCameraPosition().zoom),
                    new MapboxMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            if (mOnOverlayAddedListener != null) {
                                mOnOverlayAddedListener.onOverlayAdded();
                                mOnOverlayAddedListener = null;
                            }
                            // currentIndex was reset at the top of initRoute, so this only runs if
                            // selectInstruction was called before the camera move finished.
                            if (currentIndex != -1) {
                                updateSelectLineStyle();
                            }
                            currentIndex = -1;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

}
