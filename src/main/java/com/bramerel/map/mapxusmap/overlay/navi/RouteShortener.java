/*
 * Shortens a route so that it starts at the user's current location, then redraws it. The
 * constructor keeps the original PathDto, its segment index and its points as LatLng.
 * cutFromTheLocationProjection finds the nearest segment on the user's building and floor, drops
 * every point before that segment's end point, and makes the location the new first point. It then
 * rebuilds the instructions with shifted intervals, fills in the indoor points and hands the
 * result to updateSource, which tells the listener and refreshes the map's GeoJSON sources.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.LineString;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import java.util.ArrayList;
import java.util.List;

public class RouteShortener {

    /**
     * Segment index of the original route; its segments carry instruction indexes into
     * originalPath.
     */
    private NavigationPathDto navigationPathDto;
    private PathDto originalPath;
    /**
     * Points of originalPath in the same order as its coordinates. Each coordinate is read as
     * [longitude, latitude], so the two values are swapped here.
     */
    private List<LatLng> originalPoints;
    private OnPathChangeListener onPathChangeListener;

    /**
     * Each cut starts again from these original points, not from the last shortened route, so
     * repeated cuts never shift intervals twice.
     */
    public RouteShortener(NavigationPathDto navigationPathDto, PathDto originalPathDto, List<IndoorLatLng> indoorPoints) {
        this.navigationPathDto = navigationPathDto;
        originalPath = originalPathDto;
        originalPoints = new ArrayList<>();
        double[][] coordinates = originalPathDto.getPoints().getCoordinates();
        for (double[] points : coordinates
        ) {
            originalPoints.add(new LatLng(points[1], points[0]));
        }
    }

    /**
     * Rebuilds the indoor points from intervals that are already shifted. Each instruction gets
     * the points of its inclusive interval, and the path gets the first point of each instruction
     * plus the last indoor point of the original route.
     */
    private void fillIndoorPoints(PathDto pathDto, PathDto originalRoute) {
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        List<InstructionDto> instructions = pathDto.getInstructions();
        List<IndoorLatLng> indoorLatLngs = new ArrayList<>();
        for (InstructionDto instruction : instructions
        ) {
            String buildingId = instruction.getBuildingId();
            String floor = instruction.getFloor();
            List<IndoorLatLng> latLngList = new ArrayList<>();
            Integer[] interval = instruction.getInterval();

            // Both ends are inclusive, so an interval of [0, 3] gives four points.
            for (int i = interval[0]; i <= interval[1]; i++) {
                latLngList.add(new IndoorLatLng(coordinates[i][1], coordinates[i][0], floor, buildingId));
            }
            instruction.setIndoorPoints(latLngList);
            indoorLatLngs.add(new IndoorLatLng(coordinates[interval[0]][1], coordinates[interval[0]][0], floor, buildingId));
        }
        IndoorLatLng latLng = originalRoute.getIndoorPoints().get(originalRoute.getIndoorPoints().size() - 1);
        indoorLatLngs.add(new IndoorLatLng(latLng.getLat(), latLng.getLon(), latLng.getFloor(), latLng.getBuildingId()));
        pathDto.setIndoorPoints(indoorLatLngs);

    }

    public void cutFromTheLocationProjection(IndoorLocation location, @Nullable MapboxMap map) {
        String key = NavigationPathDto.generateKeyUsingBuildingIdAndFloor(location.getBuilding(), location.getFloor());
        LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        List<LatLng> pathLatLngs = originalPoints;
        List<BramerelLineSegment> bramerelLineSegments = navigationPathDto.getlineSegmentWithKey(key);
        // When the location's building and floor have no segments, the route is left unchanged and
        // nothing is redrawn.
        if (bramerelLineSegments == null || bramerelLineSegments.isEmpty()) return;
        BramerelLineSegment nearestLineSegment = RoadNetworkProjection.findNearestLineSegment(bramerelLineSegments, locationLatLng);
        if (nearestLineSegment == null) return;
        int instructionIndex = nearestLineSegment.getInstructionIndex();

        List<InstructionDto> originInstructions = originalPath.getInstructions();
        InstructionDto originInstruction = originInstructions.get(instructionIndex);
        int i = 0;
        // Looks for the pair of consecutive original points that equals the nearest segment's
        // start and end, and leaves i at the index of the start point.
        for (LatLng latLng : pathLatLngs
        ) {
            if (GeoFunctions.compareTwoPoints(new LatLng(latLng.getLatitude(), latLng.getLongitude()), nearestLineSegment.getLatLngStart())
                    && GeoFunctions.compareTwoPoints(new LatLng(pathLatLngs.get(i + 1).getLatitude(), pathLatLngs.get(i + 1).getLongitude()),
                    nearestLineSegment.getLatLngEnd())) {
                break;
            }
            i++;
        }
        // Leaves the route unchanged when i has no following point in the original list.
        if (i > pathLatLngs.size() - 2) return;
        // The kept tail starts after the segment's start point. With 10 points and a match at i =
        // 3, it holds indexes 4 to 9, and the location makes 7 points in all.
        List<LatLng> latLngs = pathLatLngs.subList(i + 1, pathLatLngs.size());
        // The new first point is the location itself, copied from locationLatLng.
        LatLng projection = new LatLng(locationLatLng.getLatitude(), locationLatLng.getLongitude());
        List<LatLng> newLatlngs = new ArrayList<>(latLngs);
        newLatlngs.add(0, projection);
        double[][] coordinate = new double[newLatlngs.size()][2];
        for (int j = 0; j < newLatlngs.size(); j++) {
            // Written back as [longitude, latitude], the same order as the original coordinates.
            coordinate[j][0] = newLatlngs.get(j).getLongitude();
            coordinate[j][1] = newLatlngs.get(j).getLatitude();
        }
        LineString lineString = new LineString();
        lineString.setCoordinates(coordinate);
        lineString.setType(originalPath.getPoints().getType());

        List<InstructionDto> instructions = new ArrayList<>();
        InstructionDto instructionDto = new InstructionDto();
        instructionDto.setBuildingId(originInstruction.getBuildingId());
        instructionDto.setFloor(originInstruction.getFloor());
        instructionDto.setStreetName(originInstruction.getStreetName());
        instructionDto.setHeading(originInstruction.getHeading());
        instructionDto.setSign(originInstruction.getSign());
        instructionDto.setText(originInstruction.getText());
        instructionDto.setType(originInstruction.getType());
        Integer[] interval = originInstruction.getInterval();
        // New index 0 is the location, and new index k stands for original index i + k. For an
        // interval of [2, 6] and i = 3, the end becomes 3.
        int end = interval[1] - i;
        instructionDto.setInterval(new Integer[]{0, end});
        double distance = originInstruction.getDistance();
        double newDistance = 0.0;
        // Adds up the legs from the location to the interval's end, so the distance covers only
        // what is left of the current instruction.
        for (int j = 0; j <= end - 1; j++) {
            LatLng latLng = newLatlngs.get(j);
            LatLng latLng1 = newLatlngs.get(j + 1);
            newDistance += MeasureUtil.distance(latLng, latLng1);
        }
        instructionDto.setDistance(newDistance);
        if (originInstruction.getTime() != 0) {
            // Keeps the instruction's original pace. A distance of 50 over a time of 40 and a new
            // distance of 25 give 25 / (50 / 40) = 20.
            instructionDto.setTime((long) (newDistance / (distance / originInstruction.getTime())));
        } else {
            instructionDto.setTime(originInstruction.getTime());
        }
        instructions.add(instructionDto);
        // Later instructions keep their distance and time, and their intervals shift down by i.
        // For example, [6, 9] with i = 3 becomes [3, 6].
        if (instructionIndex != originInstructions.size() - 1) {
            for (int j = instructionIndex + 1; j < originInstructions.size(); j++) {
                InstructionDto laterInstruction = originInstructions.get(j);
                Integer[] laterInterval = laterInstruction.getInterval();
                int laterStart = laterInterval[0];
                int laterEnd = laterInterval[1];
                InstructionDto shiftedInstruction = new InstructionDto();
                shiftedInstruction.setBuildingId(laterInstruction.getBuildingId());
                shiftedInstruction.setFloor(laterInstruction.getFloor());
                shiftedInstruction.setStreetName(laterInstruction.getStreetName());
                shiftedInstruction.setDistance(laterInstruction.getDistance());
                shiftedInstruction.setHeading(laterInstruction.getHeading());
                shiftedInstruction.setSign(laterInstruction.getSign());
                shiftedInstruction.setText(laterInstruction.getText());
                shiftedInstruction.setTime(laterInstruction.getTime());
                shiftedInstruction.setType(laterInstruction.getType());
                shiftedInstruction.setInterval(new Integer[]{laterStart - i, laterEnd - i});
                instructions.add(shiftedInstruction);
            }
        }

        PathDto pathDto = new PathDto();
        pathDto.setBbox(originalPath.getBbox());
        pathDto.setWeight(originalPath.getWeight());
        pathDto.setInstructions(instructions);
        pathDto.setPoints(lineString);
        pathDto.setPointsEncoded(originalPath.getPointsEncoded());
        // The route's total time and distance are the sums over the rebuilt instructions, so they
        // include the shortened first one.
        long time = 0;
        double totalDistance = 0;

        for (InstructionDto instruction : instructions
        ) {
            time += instruction.getTime();
            totalDistance += instruction.getDistance();
        }

        pathDto.setDistance(totalDistance);
        pathDto.setTime(time);
        pathDto.setTransfers(originalPath.getTransfers());
        // Must run after the instructions and points are set, because it reads both from pathDto.
        fillIndoorPoints(pathDto, originalPath);
        updateSource(pathDto, map);
    }

    /**
     * The listener is told about the new path before any map work. This happens even when map is
     * null, has no style, or lacks the sources.
     */
    public void updateSource(PathDto pathDto, @Nullable MapboxMap map) {
        if (onPathChangeListener != null) {
            onPathChangeListener.onPathChange(pathDto);
        }
        // Index 0 of the result feeds the route line source and index 1 feeds the connector
        // source. A source that is absent from the style is skipped.
        List<List<Feature>> featureUtil = FeatureUtils.generateFeature(pathDto);
        if (map != null) {
            if (map.getStyle() != null) {
                GeoJsonSource source = map.getStyle().getSourceAs("maphive-route-line-source");
                GeoJsonSource connectorSource = map.getStyle().getSourceAs("maphive-route-connector-source");
                if (source != null) {
                    source.setGeoJson(FeatureCollection.fromFeatures(featureUtil.get(0)));
                }
                if (connectorSource != null) {
                    connectorSource.setGeoJson(FeatureCollection.fromFeatures(featureUtil.get(1)));
                }

            }
        }
    }

    public void setOnPathChangeListener(OnPathChangeListener onPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener;
    }

    /**
     * Receives every path that updateSource is given, including each shortened route.
     */
    public interface OnPathChangeListener {
        void onPathChange(PathDto pathDto);
    }
}
