/*
 * A map point holding latitude, longitude, a floor name, a building id and a floor id, which can
 * be passed in a Parcel, compared by value and measured against another point. Each constructor
 * fills either the floor name or the floor id and leaves the other null. Equality and hashing
 * cover all five fields, and the Parcel constructor must read the fields in the order
 * writeToParcel writes them.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.overlay.navi.GeoFunctions;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.Objects;

public class IndoorLatLng implements Parcelable {

    public Double lat;
    public Double lon;
    public String floor;
    public String building;
    /** Set by the (floorId, buildingId, lat, lon) constructor that route planning uses. */
    public String floorId;

    /**
     * Delegates with a null floor name and then sets floorId, so a point built here has a floor id
     * but no floor name.
     */
    public IndoorLatLng(String floorId, String buildingId, Double lat, Double lon) {
        this(lat, lon, null, buildingId);
        this.floorId = floorId;
    }

    public IndoorLatLng(Double lat, Double lon, String floor, String building) {
        this.lat = lat;
        this.lon = lon;
        this.floor = floor;
        this.building = building;
    }

    /**
     * Copies the location's coordinates, floor and building; floorId stays null.
     */
    public IndoorLatLng(IndoorLocation indoorLocation) {
        lat = indoorLocation.getLatitude();
        lon = indoorLocation.getLongitude();
        floor = indoorLocation.getFloor();
        building = indoorLocation.getBuilding();
    }

    /**
     * Reads lat, lon, floor, building and floorId, the order writeToParcel uses; readValue gives
     * back a null coordinate as null.
     */
    protected IndoorLatLng(Parcel in) {
        this((Double) in.readValue(Double.class.getClassLoader()), (Double) in.readValue(Double.class.getClassLoader()),
                in.readString(), in.readString());
        floorId = in.readString();
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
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

    /**
     * Returns the same field as getBuilding, since the class has no separate building-id field.
     */
    public String getBuildingId() {
        return building;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * Coordinate takes x then y, so x holds the latitude and y the longitude; a null lat or lon
     * throws NullPointerException on unboxing.
     */
    public Coordinate getCoordinate() {
        return new Coordinate(lat, lon);
    }

    /**
     * Both points' coordinates are unboxed, so a null lat or lon on either point throws
     * NullPointerException; the result is in meters, as GeoFunctions states.
     */
    public double distanceTo(IndoorLatLng latLon) {
        return GeoFunctions.calculateDistance(lat, lon, latLon.getLat(), latLon.getLon());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals an IndoorLatLng.
        if (o == null || IndoorLatLng.class != o.getClass()) {
            return false;
        }

        IndoorLatLng latLon = (IndoorLatLng) o;

        // Objects.equals compares the coordinates as boxed Doubles, which treat NaN as equal to NaN
        // and 0.0 as unequal to -0.0, consistent with the boxed Double hashing in hashCode.
        return Objects.equals(latLon.lat, lat) &&
                Objects.equals(latLon.lon, lon) &&
                Objects.equals(floor, latLon.floor) &&
                Objects.equals(building, latLon.building) &&
                Objects.equals(floorId, latLon.floorId);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal points hash alike.
        return Objects.hash(lat, lon, floor, building, floorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the coordinates because they may be null; a change to this order
        // must be matched in the Parcel constructor.
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeString(floor);
        dest.writeString(building);
        dest.writeString(floorId);
    }

    public static final Creator<IndoorLatLng> CREATOR = new Creator<IndoorLatLng>() {
        @Override
        public IndoorLatLng createFromParcel(Parcel in) {
            return new IndoorLatLng(in);
        }

        @Override
        public IndoorLatLng[] newArray(int size) {
            return new IndoorLatLng[size];
        }
    };
}
