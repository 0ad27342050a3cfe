/*
 * Mutable holder for one drawable run of a route: its key, building, floor, floor id, the turning
 * types at its two ends and its ordered points. Setters return the same instance so PainterPathDto
 * can build it in a chain.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {
    private String key;
    private String buildingId;
    private String floor;
    private String floorId;
    private ParagraphTurningType startPointType;
    private ParagraphTurningType endPointType;
    /**
     * Starts as an empty list so callers can add points right away; PainterPathDto appends to it
     * through getPoints.
     */
    private List<LatLng> points;

    public Paragraph() {
        points = new ArrayList<>();
    }

    public String getKey() {
        return key;
    }

    public Paragraph setKey(String key) {
        this.key = key;
        return this;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public Paragraph setBuildingId(String buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String getFloor() {
        return floor;
    }

    public Paragraph setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public String getFloorId() {
        return floorId;
    }

    public Paragraph setFloorId(String floorId) {
        this.floorId = floorId;
        return this;
    }

    public ParagraphTurningType getStartPointType() {
        return startPointType;
    }

    public Paragraph setStartPointType(ParagraphTurningType startPointType) {
        this.startPointType = startPointType;
        return this;
    }

    public ParagraphTurningType getEndPointType() {
        return endPointType;
    }

    public Paragraph setEndPointType(ParagraphTurningType endPointType) {
        this.endPointType = endPointType;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Replaces the list reference rather than copying, so later changes to the passed list show up
     * here.
     */
    public Paragraph setPoints(List<LatLng> points) {
        this.points = points;
        return this;
    }

}
