/*
 * Turns a planned walking path into map features. Each instruction's slice of the path's
 * coordinate array becomes either a line feature or, for an upstairs or downstairs instruction,
 * two connector point features at the slice's first and last coordinates. Every feature is tagged
 * with its building id, its floor, a combined building-floor key and an indoor or outdoor line
 * colour, plus a "sequence" index that the opacity expressions in PropertyUtils match on.
 * Coordinates are stored as [longitude, latitude] pairs, and null building or floor values become
 * empty strings before they are written.
 */
package com.bramerel.map.mapxusmap.overlay.utils;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;

import java.util.ArrayList;
import java.util.List;

import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_DOWNSTAIRS;
import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_UPSTAIRS;

public class FeatureUtils {

    /**
     * Copies the coordinates whose indices lie in the instruction's interval, both ends included,
     * so an interval of [2, 4] yields coordinates 2, 3 and 4. The interval needs two entries
     * within the array's bounds. The list holds references to the path's own arrays.
     */
    public static List<double[]> getCurrentInstructionCoordinates(InstructionDto instructionDto, double[][] coordinates) {
        Integer[] interval = instructionDto.getInterval();
        List<double[]> currentInstructionCoordinates = new ArrayList<>();
        for (int i = interval[0]; i <= interval[1]; i++) {
            currentInstructionCoordinates.add(coordinates[i]);
        }
        return currentInstructionCoordinates;
    }

    /**
     * Returns two lists: index 0 holds the line features and index 1 the connector icon features.
     * Line features and start connectors carry their own instruction index as "sequence".
     */
    public static List<List<Feature>> generateFeature(PathDto pathDto) {
        List<InstructionDto> instructions = pathDto.getInstructions();
        List<Feature> polylineFeatures = new ArrayList<>(instructions.size());
        List<Feature> iconFeatures = new ArrayList<>();
        for (int i = 0; i < instructions.size(); i++) {
            InstructionDto instructionDto = instructions.get(i);
            List<double[]> currentInstructionCoordinates = getCurrentInstructionCoordinates(
                    instructionDto,
                    pathDto.getPoints().getCoordinates());
            // A floor change is drawn as two icons instead of a line, so a connector instruction's
            // coordinates produce no line feature.
            if (instructionDto.getSign() == SIGN_UPSTAIRS || instructionDto.getSign() == SIGN_DOWNSTAIRS) {
                double[] s = currentInstructionCoordinates.get(0);
                // Coordinates are [lng, lat], so index 1 is passed as latitude and index 0 as
                // longitude.
                Feature startConnector = createConnectorFeature(s[1], s[0], instructionDto, instructionDto.getSign(), instructionDto.getType());
                startConnector.addNumberProperty("sequence", i);
                iconFeatures.add(startConnector);
                // The end icon takes its building and floor from the next instruction and gets
                // sequence i + 1, but keeps this instruction's sign and type for its icon name. A
                // connector instruction therefore needs another instruction after it in the list.
                double[] e = currentInstructionCoordinates.get(currentInstructionCoordinates.size() - 1);
                Feature endConnector = createConnectorFeature(e[1], e[0], instructions.get(i + 1), instructionDto.getSign(), instructionDto.getType());
                endConnector.addNumberProperty("sequence", i + 1);
                iconFeatures.add(endConnector);
            } else {
                List<Point> pathPoints = new ArrayList<>();
                for (double[] doubles : currentInstructionCoordinates) {
                    Point latLng = Point.fromLngLat(doubles[0], doubles[1]);
                    pathPoints.add(latLng);
                }
                Feature feature = createLineFeature(pathPoints, instructionDto);
                feature.addNumberProperty("sequence", i);
                polylineFeatures.add(feature);
            }
        }
        List<List<Feature>> featureLists = new ArrayList<>();
        featureLists.add(polylineFeatures);
        featureLists.add(iconFeatures);
        return featureLists;
    }

    /**
     * Builds the same key that createFeature stores as "maphive-building-floor"; with both values
     * null the result is "-".
     */
    public static String getBuildingIdFloor(String buildingId, String floor) {
        if (buildingId == null) {
            buildingId = "";
        }
        if (floor == null) {
            floor = "";
        }
        return buildingId + "-" + floor;
    }

    public static String getBuildingId(String buildingId) {
        if (buildingId == null) {
            buildingId = "";
        }
        return buildingId;
    }

    public static String getFloor(String floor) {
        if (floor == null) {
            floor = "";
        }
        return floor;
    }

    public static Feature createLineFeature(List<Point> routeCoordinates, InstructionDto instructionDto) {
        return createFeature(Feature.fromGeometry(LineString.fromLngLats(routeCoordinates)), getBuildingId(instructionDto.getBuildingId()), getFloor(instructionDto.getFloor()));
    }

    /**
     * Picks the icon name from the type and sign; these names match keys in the image maps built
     * by ResourceUtils. A null type, a type other than elevator, escalator, ramp or stairs, or a
     * sign that is neither upstairs nor downstairs leaves the icon property unset.
     */
    public static Feature createConnectorFeature(double lat, double lng, InstructionDto instructionDto, int sign, String type) {
        Feature feature = createFeature(Feature.fromGeometry(Point.fromLngLat(lng, lat)), getBuildingId(instructionDto.getBuildingId()), getFloor(instructionDto.getFloor()));
        if (type != null) {
            if (type.equals("elevator") && sign == SIGN_UPSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "elevator_up");
            } else if (type.equals("elevator") && sign == SIGN_DOWNSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "elevator_down");
            } else if (type.equals("escalator") && sign == SIGN_UPSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "escalator_up");
            } else if (type.equals("escalator") && sign == SIGN_DOWNSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "escalator_down");
            } else if (type.equals("ramp") && sign == SIGN_UPSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "ramp_up");
            } else if (type.equals("ramp") && sign == SIGN_DOWNSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "ramp_down");
            } else if (type.equals("stairs") && sign == SIGN_UPSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "stairs_up");
            } else if (type.equals("stairs") && sign == SIGN_DOWNSTAIRS) {
                feature.addStringProperty("maphive-connector-type-icon", "stairs_down");
            }
        }
        return feature;
    }

    /**
     * buildingId and floor must not be null here, and the callers pass them through getBuildingId
     * and getFloor. An empty building id marks the feature as outdoor, and an outdoor feature with
     * an empty floor gets the key "-".
     */
    public static Feature createFeature(Feature feature, String buildingId, String floor) {
        feature.addStringProperty("maphive-buildingId", buildingId);
        feature.addStringProperty("maphive-floor", floor);
        feature.addStringProperty("maphive-building-floor", buildingId + "-" + floor);
        if (buildingId.isEmpty()) {
            feature.addStringProperty("maphive-line_color", "outdoor_line");
        } else {
            feature.addStringProperty("maphive-line_color", "indoor_line");
        }
        return feature;
    }
}
