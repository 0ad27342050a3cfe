package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_DOWNSTAIRS;
import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_UPSTAIRS;

/**
 * The line segments of a route, grouped by building and floor.
 */
public class NavigationPathDto {

    // the BramerelLineSegments belonged to different buildingId and floor
    private HashMap<String, List<BramerelLineSegment>> lineSegmentMaps;
    // the endpoint of the whole route
    private LatLng endPoint;
    // the path the segments were built from
    private final PathDto pathDto;

    /**
     * Splits every instruction of the route into line segments and records them under the
     * key of the instruction's building and floor, together with the segments of adjacent
     * vertical transport instructions.
     *
     * @param pathDto the pathDto of the route
     */
    public NavigationPathDto(PathDto pathDto) {
        this.pathDto = pathDto;
        List<IndoorLatLng> indoorLatLngList = pathDto.getIndoorPoints();
        // The last indoor point is taken as the route's end point, so an empty indoor point list
        // throws here.
        IndoorLatLng point = indoorLatLngList.get(indoorLatLngList.size() - 1);
        endPoint = new LatLng(point.getLat(), point.getLon());
        lineSegmentMaps = new HashMap<>();
        List<InstructionDto> instructions = pathDto.getInstructions();
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        for (int i = 0; i < instructions.size(); i++) {
            InstructionDto instruction = instructions.get(i);
            // Instructions without a building or floor share the "outdoor" key, so all outdoor
            // parts of a route end up in one list.
            String fromKey = generateKeyUsingBuildingIdAndFloor(instruction.getBuildingId(), instruction.getFloor());
            // handle the nearest vertical transport
            List<BramerelLineSegment> fromLayer = new ArrayList<>();
            int fromIndex = i - 1;
            if (fromIndex >= 0 && fromIndex < instructions.size()) {
                InstructionDto fromInstruction = instructions.get(fromIndex);
                if (fromInstruction.getSign() == SIGN_DOWNSTAIRS || fromInstruction.getSign() == SIGN_UPSTAIRS) {
                    fromLayer = breakUpLineSegmentWithInstruction(fromInstruction, fromIndex, coordinates);
                }
            }
            // handle the current instruction
            List<BramerelLineSegment> currentLayer = breakUpLineSegmentWithInstruction(instruction, i, coordinates);
            // handle the nearest vertical transport
            List<BramerelLineSegment> toLayer = new ArrayList<>();
            int toIndex = i + 1;
            if (toIndex < instructions.size()) {
                InstructionDto toInstruction = instructions.get(toIndex);
                if (toInstruction.getSign() == SIGN_DOWNSTAIRS || toInstruction.getSign() == SIGN_UPSTAIRS) {
                    // The next vertical transport's segments are also stored under this floor's
                    // key, so a location on this floor can still be matched to them.
                    toLayer = breakUpLineSegmentWithInstruction(toInstruction, toIndex, coordinates);
                }
            }
            // A key can recur when the route comes back to a floor. The new segments are appended
            // after the ones already stored, in the order earlier, from, current, to.
            List<BramerelLineSegment> lineSegments = lineSegmentMaps.get(fromKey);
            List<BramerelLineSegment> mergedSegments = new ArrayList<>();
            if (lineSegments != null) {
                mergedSegments.addAll(lineSegments);
            }
            mergedSegments.addAll(fromLayer);
            mergedSegments.addAll(currentLayer);
            mergedSegments.addAll(toLayer);

            lineSegmentMaps.put(fromKey, mergedSegments);
        }

    }

    /**
     * RouteAdsorber and RouteShortener build their lookup key with this same method, so stored
     * keys and lookup keys always agree.
     */
    public static String generateKeyUsingBuildingIdAndFloor(String buildingId, String floor) {
        if (buildingId == null || floor == null || buildingId.length() == 0 || floor.length() == 0) {
            return "outdoor";
        }
        return FeatureUtils.getBuildingIdFloor(buildingId, floor);
    }

    /**
     * break up the line into line segment with instruction
     *
     * @param instruction        the instruction
     * @param instructionIndex   the index of instruction
     * @param instructionsPoints the points of instruction
     * @return the line segments between consecutive points of the instruction
     */
    public List<BramerelLineSegment> breakUpLineSegmentWithInstruction(InstructionDto instruction, int instructionIndex, double[][] instructionsPoints) {
        // Coordinates are [lon, lat] pairs, which is why index 1 is read as latitude below.
        List<double[]> points = FeatureUtils.getCurrentInstructionCoordinates(instruction, instructionsPoints);
        List<BramerelLineSegment> instructionSegments = new ArrayList<>();
        int startIndex = 0, endIndex = 1;
        // N points give N - 1 segments, each tagged with instructionIndex. For example, 4 points
        // give 3 segments. Zero or one point gives an empty list.
        while (startIndex < points.size()) {
            if (endIndex < points.size()) {
                LatLng latLngStart = new LatLng(points.get(startIndex)[1], points.get(startIndex)[0]);
                LatLng latLngEnd = new LatLng(points.get(endIndex)[1], points.get(endIndex)[0]);
                BramerelLineSegment nextSegment = new BramerelLineSegment(latLngStart, latLngEnd, instructionIndex);
                instructionSegments.add(nextSegment);
            }
            startIndex++;
            endIndex = startIndex + 1;
        }

        return instructionSegments;
    }

    /**
     * get the list of BramerelLineSegment under the key
     *
     * @param key the key of the BramerelLineSegments
     * @return the line segments under the key, or null if there are none
     */
    public List<BramerelLineSegment> getlineSegmentWithKey(String key) {
        // Returns null when no instruction of the route has this key.
        return lineSegmentMaps.get(key);
    }

    /**
     * get the line segments of one instruction, under every key
     *
     * @param instructionIndex the index of the instruction
     * @return the line segments of the instruction
     */
    public List<BramerelLineSegment> getLineSegmentWithInstructionIndex(int instructionIndex) {
        List<BramerelLineSegment> ret = new ArrayList<>();
        for (List<BramerelLineSegment> segments : lineSegmentMaps.values()) {
            for (BramerelLineSegment segment : segments) {
                if (segment.getInstructionIndex() == instructionIndex) {
                    ret.add(segment);
                }
            }
        }
        return ret;
    }

    public PathDto getPathDto() {
        return pathDto;
    }

    /**
     * get the endPoint of the whole route
     *
     * @return the endPoint of the whole route
     */
    public LatLng getEndPoint() {
        return endPoint;
    }
}
