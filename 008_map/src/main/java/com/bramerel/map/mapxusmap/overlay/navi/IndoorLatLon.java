package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.Objects;

/**
 * Route point with its floor and building. Fields are public and mutable, and equals and hashCode
 * use all of them, so don't change an instance while it sits in a hash-based collection.
 */
public class IndoorLatLon {

    public double lat;
    public double lon;
    public String floor;
    public String building;

    public IndoorLatLon(double lat, double lon, String floor, String building) {
        this.lat = lat;
        this.lon = lon;
        this.floor = floor;
        this.building = building;
    }

    public IndoorLatLon(IndoorLocation indoorLocation) {
        lat = indoorLocation.getLatitude();
        lon = indoorLocation.getLongitude();
        floor = indoorLocation.getFloor();
        building = indoorLocation.getBuilding();
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * x carries latitude and y carries longitude; segments built from these coordinates keep that
     * order.
     */
    public Coordinate getCoordinate() {
        return new Coordinate(lat, lon);
    }

    public double distanceTo(IndoorLatLon latLon) {
        return GeoFunctions.calculateDistance(lat, lon, latLon.getLat(), latLon.getLon());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals an IndoorLatLon.
        if (o == null || IndoorLatLon.class != o.getClass()) {
            return false;
        }

        IndoorLatLon latLon = (IndoorLatLon) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, consistent with
        // the boxed Double hashing in hashCode.
        return Double.compare(latLon.lat, lat) == 0 &&
                Double.compare(latLon.lon, lon) == 0 &&
                Objects.equals(floor, latLon.floor) &&
                Objects.equals(building, latLon.building);

    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lon, floor, building);
    }
}
