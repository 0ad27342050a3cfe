/*
 * Turns a route response into an ordered list of indoor points and splits that list into per-floor
 * line segments. The response constructor keeps only points from the first path that carry a
 * floor, while the list constructor stores the caller's list reference as is.
 * getFloorToLineSegmentsMap then walks the list in order, so the list must be set and non-empty
 * before it is called, or get(0) fails.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathDtoNavi {

    /**
     * Stays null when the response constructor gets no response, no paths or no points.
     */
    public List<IndoorLatLng> indoorLatLons;

    public PathDtoNavi(RouteResponseDto responseDto) {
        if (responseDto != null) {
            if (responseDto.getPaths() != null && responseDto.getPaths().size() > 0) {
                PathDto pathDto = responseDto.getPaths().get(0);
                List<IndoorLatLng> latLngs = pathDto.getIndoorPoints();
                if (latLngs != null && latLngs.size() > 0) {
                    indoorLatLons = new ArrayList<>();
                    for (IndoorLatLng latLng : latLngs) {
                        // Points with a null or empty floor are dropped, so every stored point has
                        // a floor to group by.
                        if (latLng.getFloor() != null && !"".equals(latLng.getFloor())) {
                            indoorLatLons.add(new IndoorLatLng(latLng.getLat().doubleValue(), latLng.getLon().doubleValue(), latLng.getFloor(), latLng.getBuildingId()));
                        }
                    }
                }
            }
        }
    }

    public PathDtoNavi(List<IndoorLatLng> indoorLatLonList) {
        this.indoorLatLons = indoorLatLonList;
    }


    public List<IndoorLatLng> getIndoorLatLons() {
        return indoorLatLons;
    }

    public void setIndoorLatLons(List<IndoorLatLng> indoorLatLons) {
        this.indoorLatLons = indoorLatLons;
    }

    public Map<String, List<LineSegment>> getFloorToLineSegmentsMap() {
        Map<String, List<LineSegment>> floorToLineSegments = new HashMap<>();
        String currentFloor = indoorLatLons.get(0).getFloor();
        for (int i = 1; i < indoorLatLons.size(); i++) {
            IndoorLatLng indoorLatLon = indoorLatLons.get(i);
            String floor = indoorLatLon.getFloor();
            // The key is created before the floor check, so a floor reached by only one point
            // still maps to an empty list.
            if(!floorToLineSegments.containsKey(floor)) {
                floorToLineSegments.put(floor, new ArrayList<LineSegment>());
            }
            // A floor change ends a run: for floors L1, L1, L2, L2 the loop adds p0-p1 under L1,
            // skips the p1-p2 hop, then adds p2-p3 under L2; a one-point list returns an empty
            // map.
            if(!floor.equalsIgnoreCase(currentFloor)) {
                currentFloor = floor;
                continue;
            }
            Coordinate a = indoorLatLons.get(i-1).getCoordinate();
            Coordinate b = indoorLatLon.getCoordinate();
            LineSegment lineSegment = new LineSegment(a, b);
            floorToLineSegments.get(floor).add(lineSegment);
        }
        return floorToLineSegments;
    }

}
