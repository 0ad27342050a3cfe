/*
 * Draws a walking route from a route-planning response onto a Mapbox style, using GeoJSON sources
 * and stacked line and symbol layers, and keeps it in step with the indoor floor that BramerelMap
 * shows. addToMap clears any earlier route and builds sources for route segments, floor
 * connectors, start and end pins and dashed lead-in lines. It then adds the layers in a fixed
 * stacking order, indexes route points by building and floor, registers a floor listener and shows
 * the start floor. While the listener is active, each floor change runs filterRoute, which
 * restyles the layers for that floor after a camera callback, can fit the camera to that floor's
 * points, and reapplies any highlight picked through selectInstruction. Every route feature
 * carries a building-floor key that the styling and the point index share.
 */
package com.bramerel.map.component.overlay;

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
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.bramerel.map.BramerelMap;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.services.model.IndoorLatLng;
import com.bramerel.services.model.planning.InstructionDto;
import com.bramerel.services.model.planning.PathDto;
import com.bramerel.services.model.planning.RoutePlanningPoint;
import com.bramerel.services.model.planning.RouteResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Class represents a walking route overlay.
 */
public class WalkRouteOverlay extends RouteOverlay {
    /**
     * Holds the route-segment source added by addDataSource and is set back to null in
     * removeFromMap; being static, the one reference is shared by every instance of the class.
     */
    private static GeoJsonSource routeLineGenjsonSource;
    private RouteResponseDto routeResponseDto;

    /**
     * When false, floor changes restyle the route but never fit the camera to it; only the second
     * constructor can set it.
     */
    private boolean isAutoZoom = true;
    /**
     * One-shot callback: filterRoute calls it after the first finished restyle and then clears it,
     * so later floor changes do not call it again.
     */
    private RouteOverlay.OnOverlayAddedListener mOnOverlayAddedListener;

    /**
     * Copies the map handles and route into fields declared in RouteOverlay. Start and end are
     * kept both as planning points, whose building and floor drive the pins and the first floor
     * shown, and as map-model LatLng values. Auto zoom keeps its default of true.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto routeResponseDto, RoutePlanningPoint start, RoutePlanningPoint end) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = start;
        this.endPoint = end;
        this.startLatLng = new com.bramerel.map.model.LatLng(start.getLat(), start.getLon());
        this.endLatLng = new com.bramerel.map.model.LatLng(end.getLat(), end.getLon());
    }

    /**
     * Same as the shorter constructor, but lets the caller turn off the automatic fit of the
     * camera to the route on each floor change.
     */
    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto routeResponseDto, RoutePlanningPoint start, RoutePlanningPoint end, boolean isAutoZoom) {
        super(context);
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.routeResponseDto = routeResponseDto;
        this.startPoint = start;
        this.endPoint = end;
        this.startLatLng = new com.bramerel.map.model.LatLng(start.getLat(), start.getLon());
        this.endLatLng = new com.bramerel.map.model.LatLng(end.getLat(), end.getLon());
        this.isAutoZoom = isAutoZoom;
    }

    /**
     * The steps run in a fixed order. Sources must exist before the layers that read them are
     * added, and zoomToSpan needs the floor index that initData builds. initListener must
     * re-enable the listener that the removeFromMap call inside addDataSource switched off, before
     * initRoute triggers the first floor filtering.
     */
    @Override
    public void addToMap() {
        this.addDataSource(routeResponseDto);
        this.addLayer();
        this.initData(routeResponseDto);
        this.initListener();
        this.initRoute();
    }


    /**
     * The start and end pin layer is placed under this style layer, and through the addLayerBelow
     * chain so is every other route layer.
     */
    private static String OVERLAY_BELOW_LAYER_ID = "bramerel-location-accuracy-layer";
    //key: buildingId-floor, "-" means outdoor; value: route positions on that floor
    private Map<String, List<LatLng>> floorLatLngMap = new HashMap<>();
    /**
     * Index of the instruction chosen through selectInstruction; -1 means none, and filterRoute
     * resets it to -1 after reapplying the highlight.
     */
    private int currentIndex = -1;

    /**
     * Groups the indoor points of the first path by their building-floor key. A point in building
     * B1 on floor 2 lands under B1-2, and a point with null building and floor lands under -,
     * which zoomToSpan treats as outdoor.
     */
    private void initData(RouteResponseDto routeResponseDto) {
        PathDto pathDto = routeResponseDto.getPaths().get(0);
        List<IndoorLatLng> indoorLatLngList = pathDto.getIndoorPoints();
        for (IndoorLatLng indoorLatLng : indoorLatLngList) {
            String buildingIdFloor = getBuildingIdFloor(indoorLatLng.getBuildingId(), indoorLatLng.getFloor());
            if (floorLatLngMap.get(buildingIdFloor) == null) {
                floorLatLngMap.put(buildingIdFloor, new ArrayList<LatLng>());
            }
            floorLatLngMap.get(buildingIdFloor).add(new LatLng(indoorLatLng.getLat(), indoorLatLng.getLon()));
        }
    }

    /**
     * Stores the callback before running addToMap, so the first finished floor filtering can
     * report that the overlay is on the map.
     */
    public void addToMap(OnOverlayAddedListener onOverlayAddedListener) {
        this.mOnOverlayAddedListener = onOverlayAddedListener;
        this.addToMap();
    }

    @Override
    public void removeFromMap() {
        // Clearing this first makes the still-registered floor listener ignore changes, since the
        // listener itself is never unregistered.
        floorListenerActive = false;
        // Layers are removed before the sources they read from. This also runs from addDataSource
        // before anything exists; when an ID is not in the style, the remove call just returns
        // false.
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-line-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-arrow-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-connector-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-start-end-layer");
        mapboxMap.getStyle().removeLayer("maphive-route-indoor-supplement-line-layer");
        mapboxMap.getStyle().removeSource("maphive-route-line-source");
        mapboxMap.getStyle().removeSource("maphive-route-start-end-source");
        mapboxMap.getStyle().removeSource("maphive-route-supplement-line-source");
        // Drops the static reference together with the source it pointed to.
        routeLineGenjsonSource = null;
        mapboxMap.getStyle().removeSource("maphive-route-connector-source");
    }

    /**
     * Rebuilds the line and connector sources from the first path only. An instruction with an
     * ordinary sign becomes one LineString. A connector instruction instead yields two point
     * features, one where the floor change starts and one where it ends.
     */
    private void addDataSource(RouteResponseDto routeResponseDto) {
        // Clears any earlier route first, so the source and layer IDs below are free when they are
        // added again.
        this.removeFromMap();

        PathDto pathDto = routeResponseDto.getPaths().get(0);
        // Each coordinate pair is longitude then latitude, as the Point.fromLngLat calls below
        // show.
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        List<InstructionDto> instructionDtos = pathDto.getInstructions();
        List<Feature> routeLineFeatureList = new ArrayList<>(instructionDtos.size());
        List<Feature> connectorFeatureList = new ArrayList<>();
        for (int i = 0; i < instructionDtos.size(); i++) {
            InstructionDto instructionDto = instructionDtos.get(i);
            // The interval is inclusive at both ends: [3, 7] selects coordinates 3 through 7, five
            // points.
            Integer[] intervals = instructionDto.getInterval();
            List<double[]> currentInstructionCoordinates = new ArrayList<>();
            for (int j = intervals[0]; j <= intervals[1]; j++) {
                currentInstructionCoordinates.add(coordinates[j]);
            }

            // signs 100 / -100 mark a floor change through a connector
            if (instructionDto.getSign() != 100 && instructionDto.getSign() != -100) {
                List<Point> routeCoordinates = new ArrayList<>();
                for (double[] coordinate : currentInstructionCoordinates) {
                    routeCoordinates.add(Point.fromLngLat(coordinate[0], coordinate[1]));
                }
                Feature line = createLineFeature(routeCoordinates, instructionDto);
                // The sequence property ties each line to its instruction index, so the selected
                // instruction can be styled on its own.
                line.addNumberProperty("sequence", i);
                routeLineFeatureList.add(line);


            } else {

                // The connector start sits on the first point of the interval and takes this
                // instruction's building and floor. Missing values become empty strings, so its
                // building-floor key has the same form as those of the line features.
                double[] currentFloorCoordinate = currentInstructionCoordinates.get(0);
                String currentFloor = instructionDto.getFloor() == null ? "" : instructionDto.getFloor();
                String currentBuildingId = instructionDto.getBuildingId() == null ? "" : instructionDto.getBuildingId();
                Feature connectorStart = createConnectorFeature(currentFloorCoordinate[1], currentFloorCoordinate[0], currentBuildingId, currentFloor, instructionDto.getSign(), instructionDto.getType());
                connectorStart.addNumberProperty("sequence", i);
                connectorFeatureList.add(connectorStart);

                // The connector end sits on the last point of the interval and takes the next
                // instruction's building and floor with sequence i + 1, so it shows on the
                // destination floor. For instructions 0 walk, 1 connector and 2 walk, the lines
                // get sequences 0 and 2 and the connectors get 1 and 2.
                double[] nextFloorCoordinate = currentInstructionCoordinates.get(currentInstructionCoordinates.size() - 1);
                InstructionDto nextInstruction = instructionDtos.get(i + 1);
                String nextFloor = nextInstruction.getFloor() == null ? "" : nextInstruction.getFloor();
                String nextBuildingId = nextInstruction.getBuildingId() == null ? "" : nextInstruction.getBuildingId();
                Feature connectorEnd = createConnectorFeature(nextFloorCoordinate[1], nextFloorCoordinate[0], nextBuildingId, nextFloor, instructionDto.getSign(), instructionDto.getType());
                connectorEnd.addNumberProperty("sequence", (i + 1));
                connectorFeatureList.add(connectorEnd);
            }

        }
        // The source IDs here must match the ones the layers in addLayer read from and the ones
        // removeFromMap removes.
        FeatureCollection routeLineFeatureCollection = FeatureCollection.fromFeatures(routeLineFeatureList);
        routeLineGenjsonSource = new GeoJsonSource("maphive-route-line-source", routeLineFeatureCollection);
        mapboxMap.getStyle().addSource(routeLineGenjsonSource);

        FeatureCollection connectorFeatureCollection = FeatureCollection.fromFeatures(connectorFeatureList);
        Source connectorGenjsonSource = new GeoJsonSource("maphive-route-connector-source", connectorFeatureCollection);
        mapboxMap.getStyle().addSource(connectorGenjsonSource);

        // These two sources are built from the start and end points and from the first and last
        // instructions.
        this.addStartEndSource();
        this.addSupplementLineSource(pathDto);
    }

    /**
     * Two pin features, start then end, each tagged with its point's building and floor.
     */
    private void addStartEndSource() {
        List<Feature> startEndFeatureList = new ArrayList<>();
        startEndFeatureList.add(createStartEndFeature(startPoint));
        startEndFeatureList.add(createStartEndFeature(endPoint));
        FeatureCollection startEndFeatureCollection = FeatureCollection.fromFeatures(startEndFeatureList);
        Source startEndGenjsonSource = new GeoJsonSource("maphive-route-start-end-source", startEndFeatureCollection);
        mapboxMap.getStyle().addSource(startEndGenjsonSource);
    }

    /**
     * Adds dashed lead-in lines: one from the start point to the first coordinate of the first
     * instruction, and one from the first coordinate of the last instruction to the end point.
     * Both take their instruction's building-floor tags but get no sequence property.
     */
    private void addSupplementLineSource(PathDto pathDto) {
        List<Feature> supplementLineFeatureList = new ArrayList<>();

        double[][] coordinates = pathDto.getPoints().getCoordinates();
        List<InstructionDto> instructionDtoList = pathDto.getInstructions();
        InstructionDto firstInstruction = instructionDtoList.get(0);
        this.addInstrcutionSupplementLine(supplementLineFeatureList, coordinates, firstInstruction, true);

        InstructionDto lastInstruction = instructionDtoList.get(instructionDtoList.size() - 1);
        this.addInstrcutionSupplementLine(supplementLineFeatureList, coordinates, lastInstruction, false);

        FeatureCollection supplementLineFeatureCollection = FeatureCollection.fromFeatures(supplementLineFeatureList);
        Source supplementLineGenjsonSource = new GeoJsonSource("maphive-route-supplement-line-source", supplementLineFeatureCollection);
        mapboxMap.getStyle().addSource(supplementLineGenjsonSource);
    }

    /**
     * isFirst picks the direction. True draws from the start point to the interval's first
     * coordinate; false draws from the interval's first coordinate to the end point. Only that
     * first coordinate of the interval is used in either case.
     */
    private void addInstrcutionSupplementLine(List<Feature> supplementLineFeatureList, double[][] coordinates, InstructionDto instructionDto, boolean isFirst) {
        Integer[] intervals = instructionDto.getInterval();
        List<double[]> currentInstructionCoordinates = new ArrayList<>();
        for (int j = intervals[0]; j <= intervals[1]; j++) {
            currentInstructionCoordinates.add(coordinates[j]);
        }

        if (isFirst) {
            List<Point> supplementLineCoordinates = new ArrayList<>();
            supplementLineCoordinates.add(Point.fromLngLat(startPoint.getLon(), startPoint.getLat()));
            double[] coordinate = currentInstructionCoordinates.get(0);
            supplementLineCoordinates.add(Point.fromLngLat(coordinate[0], coordinate[1]));
            supplementLineFeatureList.add(createLineFeature(supplementLineCoordinates, instructionDto));
        } else {
            List<Point> supplementLineCoordinates = new ArrayList<>();
            double[] coordinate = currentInstructionCoordinates.get(0);
            supplementLineCoordinates.add(Point.fromLngLat(coordinate[0], coordinate[1]));
            supplementLineCoordinates.add(Point.fromLngLat(endPoint.getLon(), endPoint.getLat()));
            supplementLineFeatureList.add(createLineFeature(supplementLineCoordinates, instructionDto));
        }
    }


    /**
     * Builds a LineString feature tagged with building, floor and the building-floor key; null
     * values become empty strings, so an instruction with neither yields the key -.
     */
    private Feature createLineFeature(List<Point> routeCoordinates, InstructionDto instructionDto) {
        LineString lineString = LineString.fromLngLats(routeCoordinates);
        Feature lineFeature = Feature.fromGeometry(lineString);
        lineFeature.addStringProperty("maphive-buildingId", instructionDto.getBuildingId() == null ? "" : instructionDto.getBuildingId());
        lineFeature.addStringProperty("maphive-floor", instructionDto.getFloor() == null ? "" : instructionDto.getFloor());
        String buildingFloor = (instructionDto.getBuildingId() == null ? "" : instructionDto.getBuildingId()) + "-" + (instructionDto.getFloor() == null ? "" : instructionDto.getFloor());
        lineFeature.addStringProperty("maphive-building-floor", buildingFloor);
        return lineFeature;
    }

    /**
     * Takes latitude before longitude, the reverse of Point.fromLngLat, so callers pass
     * coordinate[1] then coordinate[0].
     */
    private Feature createConnectorFeature(double lat, double lng, String buildingId, String floor, int sign, String type) {
        Feature connectorFeature = Feature.fromGeometry(Point.fromLngLat(lng, lat));
        connectorFeature.addStringProperty("maphive-buildingId", buildingId);
        connectorFeature.addStringProperty("maphive-floor", floor);
        connectorFeature.addStringProperty("maphive-building-floor", buildingId + "-" + floor);
        // Chooses the icon name that the connector layer reads. The elevator_customer,
        // elevator_good, escalator and ramp types get the same icon for both signs. stairs gets
        // one icon for 100 and another for -100. Any other type, any other sign or a null type
        // gets no icon property.
        if (null != type) {
            if (type.equals("elevator_customer") && sign == 100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if (type.equals("elevator_customer") && sign == -100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("elevator_good") && sign == 100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("elevator_good") && sign == -100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("escalator") && sign == 100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("escalator") && sign == -100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("ramp") && sign == 100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if(type.equals("ramp") && sign == -100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "up-down-01");
            } else if (type.equals("stairs") && sign == 100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "stairs-up-01");
            } else if (type.equals("stairs") && sign == -100) {
                connectorFeature.addStringProperty("maphive-connector-type-icon", "stairs-down-01");
            }
        }

        return connectorFeature;
    }

    /**
     * Builds a pin point for the start or the end, with the same tags as the line features so both
     * follow the same floor styling.
     */
    private Feature createStartEndFeature(RoutePlanningPoint point) {
        Feature connectorFeature = Feature.fromGeometry(Point.fromLngLat(point.getLon(), point.getLat()));
        connectorFeature.addStringProperty("maphive-buildingId", point.getBuildingId() == null ? "" : point.getBuildingId());
        connectorFeature.addStringProperty("maphive-floor", point.getFloor() == null ? "" : point.getFloor());
        String buildingFloor = (point.getBuildingId() == null ? "" : point.getBuildingId()) + "-" + (point.getFloor() == null ? "" : point.getFloor());
        connectorFeature.addStringProperty("maphive-building-floor", buildingFloor);
        return connectorFeature;
    }

    /**
     * Adds the five route layers, each placed below the one added before it. From top to bottom
     * they stack as pins, connectors, arrows, route line and dashed lead-in line. Each
     * addLayerBelow names the previous layer, so these calls must keep their order.
     */
    private void addLayer() {
        //start,end pin overlay
        SymbolLayer routeStartEndLayer = new SymbolLayer("maphive-route-indoor-start-end-layer", "maphive-route-start-end-source");
        // Overlap is allowed so pins stay visible when they collide with other symbols; the bottom
        // anchor puts the foot of the icon on the point.
        routeStartEndLayer.setProperties(
                PropertyFactory.iconImage("poi-01"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconAnchor("bottom"),
                PropertyFactory.iconSize(0.7f),
                PropertyFactory.symbolSpacing(1f)
        );
        mapboxMap.getStyle().addLayerBelow(routeStartEndLayer, OVERLAY_BELOW_LAYER_ID);

        //connector overlay
        SymbolLayer routeIndoorConnectorLayer = new SymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source");
        // The icon comes from each feature's connector-type property, which createConnectorFeature
        // sets.
        routeIndoorConnectorLayer.setProperties(
                PropertyFactory.iconImage(Expression.get("maphive-connector-type-icon")),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconAnchor("bottom"),
                PropertyFactory.iconSize(0.8f),
                PropertyFactory.symbolSpacing(1f)
        );
        mapboxMap.getStyle().addLayerBelow(routeIndoorConnectorLayer, "maphive-route-indoor-start-end-layer");

        //arrow overlay
        SymbolLayer routeIndoorArrowLayer = new SymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source");
        // Line placement repeats the arrow icon along each route segment, and a spacing of 1
        // places the arrows densely along it.
        routeIndoorArrowLayer.setProperties(
                PropertyFactory.symbolPlacement("line"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.symbolSpacing(1f),
                PropertyFactory.iconImage("east-blue-arrow-01"),
                PropertyFactory.iconSize(0.5f)
        );
        mapboxMap.getStyle().addLayerBelow(routeIndoorArrowLayer, "maphive-route-indoor-connector-layer");

        //line overlay
        LineLayer routeIndoorLineLayer = new LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source");
        // Round joins and caps smooth the bends and ends of the solid route line.
        routeIndoorLineLayer.setProperties(
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineWidth(6.0f),
                PropertyFactory.lineColor(Color.parseColor("#FF49B1D3"))
        );

        mapboxMap.getStyle().addLayerBelow(routeIndoorLineLayer, "maphive-route-indoor-arrow-layer");

        //supplement line overlay
        LineLayer routeSupplementLineLayer = new LineLayer("maphive-route-indoor-supplement-line-layer", "maphive-route-supplement-line-source");
        // The dash array of 1 and 1 gives dashes and gaps that are each one line width long.
        routeSupplementLineLayer.setProperties(
                PropertyFactory.lineDasharray(new Float[]{1.0f, 1.0f}),
                PropertyFactory.lineWidth(6.0f),
                PropertyFactory.lineColor(Color.parseColor("#FF969696"))
        );
        mapboxMap.getStyle().addLayerBelow(routeSupplementLineLayer, "maphive-route-indoor-line-layer");
    }

    /**
     * Keeps the floor listener from being registered more than once when addToMap runs again.
     */
    private boolean floorListenerAdded = false;
    private boolean floorListenerActive = false;

    /**
     * Registers the listener on the first call only, then always marks it active, which undoes the
     * deactivation done by removeFromMap.
     */
    private void initListener() {
        if (!floorListenerAdded) {
            bramerelMap.addOnFloorChangeListener(onFloorChangeListener);
            floorListenerAdded = true;
        }
        floorListenerActive = true;
    }

    /**
     * Ignores floor changes while the overlay is inactive; otherwise refilters the route for the
     * new building and floor.
     */
    private BramerelMap.OnFloorChangeListener onFloorChangeListener = new BramerelMap.OnFloorChangeListener() {
        @Override
        public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
            if (!floorListenerActive) return;
            filterRoute(indoorBuilding.getBuildingId(), floor);
        }
    };

    /**
     * Moving the camera to its current target and zoom changes nothing visible but provides the
     * onFinish callback in which the restyling runs. If the move is cancelled, nothing is
     * restyled.
     */
    private void filterRoute(final String buildingId, final String floor) {
        // re-apply the current camera and update the route layers once the move finishes
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapboxMap.getCameraPosition().target, mapboxMap.getCameraPosition().zoom), new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
                // Restyles for the new floor first, then zooms, then notifies once. After a floor
                // switch started by selectInstruction, currentIndex is still set, so the highlight
                // is reapplied on top of the floor styling and the selection is then cleared.
                changeWalkOverlayLayerOpacity(buildingId, floor);
                if (isAutoZoom) zoomToSpan(buildingId, floor);
                if (mOnOverlayAddedListener != null) {
                    mOnOverlayAddedListener.onOverlayAdded();
                    mOnOverlayAddedListener = null;
                }

                if (currentIndex != -1) updateSelectLineStyle();
                currentIndex = -1;
            }
        });
    }

    private Expression getFilterExpression(String buildingId, final String floor) {
        return Expression.any(
                Expression.eq(Expression.get("maphive-building-floor"), buildingId + "-" + floor),
                Expression.eq(Expression.get("maphive-building-floor"), "-")
        );
    }

    /**
     * Fits the camera to the outdoor points plus the points of the given floor, using keys from
     * getBuildingIdFloor. For building B1 and floor 2, it joins the list under B1-2 with the list
     * under -.
     */
    private void zoomToSpan(String buildingId, final String floor) {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        String buildingIdFloor = getBuildingIdFloor(buildingId, floor);
        List<LatLng> latlngList = new ArrayList<>();
        List<LatLng> outdoorLatlngList = floorLatLngMap.get("-");
        if (outdoorLatlngList != null && !outdoorLatlngList.isEmpty()) {
            latlngList.addAll(outdoorLatlngList);
        }
        List<LatLng> currentFloorLatlngList = floorLatLngMap.get(buildingIdFloor);
        if (currentFloorLatlngList != null && !currentFloorLatlngList.isEmpty()) {
            latlngList.addAll(currentFloorLatlngList);
        }
        // Bounds need at least two points; with one or none the camera stays where it is. The 100
        // is padding in pixels around the bounds.
        if (latlngList.size() >= 2) {
            LatLngBounds latLngBounds = latLngBoundsBuilder.includes(latlngList).build();
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
        }
    }

    /**
     * Walks the layer IDs in WalkRouteOverlayConstants and applies the building-and-floor property
     * from PropertyUtils that fits each one. The pin and connector layers each have their own
     * property, other symbol layers share one and line layers share another. IDs not in the style
     * are skipped.
     */
    private void changeWalkOverlayLayerOpacity(String building, final String floor) {
        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            Layer layer = mapboxMap.getStyle().getLayerAs(layerId);
            if (layer != null) {
                if (layer instanceof SymbolLayer) {
                    if (layer.getId().equals("maphive-route-indoor-start-end-layer")) {
                        layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(building, floor));
                    } else if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(building, floor));
                    } else {
                        layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(building, floor));
                    }
                }

                if (layer instanceof LineLayer) {
                    layer.setProperties(PropertyUtils.getLineLayerOpacityProperty(building, floor));
                }
            }
        }
    }

    /**
     * Selects an instruction by index. If its floor differs from the shown floor, or no floor is
     * shown and it has one, the map switches building if needed and then floor. The highlight then
     * follows once the floor listener's filterRoute pass finishes. On the same floor, or when the
     * instruction has no floor, it is highlighted at once. An index out of range leaves
     * currentIndex set but does nothing else.
     */
    public void selectInstruction(int index) {
        currentIndex = index;
        InstructionDto instruction = getCurrentInstruction();
        if (null == instruction) return;
        String currentFloor = bramerelMap.getCurrentFloor();
        boolean switchFloor = false;
        if (null == currentFloor && null != instruction.getFloor()) {
            switchFloor = true;

        }

        if (null != currentFloor && null != instruction.getFloor() && !currentFloor.equals(instruction.getFloor())) {
            switchFloor = true;

        }

        if (switchFloor) {
            // The building switches when a different building is shown, or when none is shown and
            // the instruction names one; the camera is centred on the instruction first.
            if (null != bramerelMap.getCurrentIndoorBuilding() && null != bramerelMap.getCurrentIndoorBuilding().getBuildingId() && !bramerelMap.getCurrentIndoorBuilding().getBuildingId().equals(instruction.getBuildingId())) {
                moveInstruction(instruction);
                bramerelMap.switchBuilding(instruction.getBuildingId());

            } else if (null == bramerelMap.getCurrentIndoorBuilding() && null != instruction.getBuildingId()) {
                moveInstruction(instruction);
                bramerelMap.switchBuilding(instruction.getBuildingId());

            }
            bramerelMap.switchFloor(instruction.getFloor());
        } else {
            updateSelectLineStyle();
        }

    }

    /**
     * Centres the camera on the selected instruction. It then restyles the connector layer and
     * every line layer with a PropertyUtils property built from the sequence index, which matches
     * the sequence properties set in addDataSource.
     */
    private void updateSelectLineStyle() {
        InstructionDto instruction = getCurrentInstruction();
        if (null == instruction) return;
        moveInstruction(instruction);

        for (String layerId : WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            Layer layer = mapboxMap.getStyle().getLayerAs(layerId);
            if (layer != null) {
                if (layer instanceof SymbolLayer) {
                    if (layer.getId().equals("maphive-route-indoor-connector-layer")) {
                        layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(currentIndex));
                    }
                }

                if (layer instanceof LineLayer) {
                    layer.setProperties(PropertyUtils.getLineSequenceLayerOpacityProperty(currentIndex));
                }
            }
        }


    }

    /**
     * Centres on the instruction at the current zoom. With more than two indoor points it uses the
     * one at index size / 2, so 5 points give index 2. With one or two points it averages them, so
     * two points give their midpoint.
     */
    private void moveInstruction(InstructionDto instruction) {
        double totalLat = 0;
        double totalLon = 0;
        int size = instruction.getIndoorPoints().size();
        LatLng center = new LatLng();
        if (size > 2) {
            IndoorLatLng middle = instruction.getIndoorPoints().get(size / 2);
            center.setLatitude(middle.getLat());
            center.setLongitude(middle.getLon());
        } else {
            for (IndoorLatLng tmp : instruction.getIndoorPoints()) {
                totalLat += tmp.getLat();
                totalLon += tmp.getLon();
            }
            center.setLatitude(totalLat / size);
            center.setLongitude(totalLon / size);
        }

        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, mapboxMap.getCameraPosition().zoom));
   }

    /**
     * Resets any selection and shows the route's first floor. If the start floor differs from the
     * shown floor, it switches floor and leaves filtering to the floor listener. If the shown
     * floor matches or is unknown, it filters directly. A start with no floor only centres the
     * camera on the start point at the current zoom.
     */
    public void initRoute() {
        currentIndex = -1;
        if (!TextUtils.isEmpty(startPoint.getFloor())) {
            if (bramerelMap.getCurrentFloor() != null && !bramerelMap.getCurrentFloor().equals(startPoint.getFloor())) {
                bramerelMap.switchFloor(startPoint.getFloor());
            } else {
                filterRoute(startPoint.getBuildingId(), startPoint.getFloor());
            }


        } else {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startPoint.getLat(), startPoint.getLon()), mapboxMap.getCameraPosition().zoom));
        }
    }

    /**
     * Returns the selected instruction of the first path. It returns null when nothing is
     * selected, when the response has no paths or instructions, or when the index is past the end.
     */
    private InstructionDto getCurrentInstruction() {
        if (currentIndex == -1) return null;
        if (null == routeResponseDto || null == routeResponseDto.getPaths() || routeResponseDto.getPaths().size() <= 0) {
            return null;
        }

        if (null == routeResponseDto.getPaths().get(0).getInstructions() || routeResponseDto.getPaths().get(0).getInstructions().size() <= 0 || currentIndex >= routeResponseDto.getPaths().get(0).getInstructions().size()) {
            return null;
        }

        return routeResponseDto.getPaths().get(0).getInstructions().get(currentIndex);
    }

    /**
     * Builds the key used by floorLatLngMap and zoomToSpan; null parts become empty strings, so a
     * null building and null floor give -.
     */
    private String getBuildingIdFloor(String buildingId, String floor) {
        String buildingIdTemp = buildingId == null ? "" : buildingId;
        String floorTemp = floor == null ? "" : floor;
        return buildingIdTemp + "-" + floorTemp;
    }
}
