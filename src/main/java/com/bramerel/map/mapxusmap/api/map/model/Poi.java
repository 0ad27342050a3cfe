/*
 * Holds one POI's fields as an immutable value: the constructor stores all ten arguments and each
 * getter hands its field back unchanged, with no checks, defaults or derived values.
 */
package com.bramerel.map.mapxusmap.api.map.model;

import com.bramerel.map.mapxusmap.api.common.MultilingualObject;

/**
 * An indoor POI as the map shows it, read from a clicked POI feature.
 */
public class Poi {
    /**
     * Every field is final and Poi does not override equals or hashCode, so two instances built
     * from the same arguments still compare unequal.
     */
    private final String id;
    private final String buildingId;
    private final String floorId;
    private final MultilingualObject<String> name;
    private final String floorCode;
    private final String ordinal;
    /**
     * Latitude and longitude are primitives, so a missing coordinate cannot be null here; whatever
     * numbers the caller passes, including 0.0, are kept as real coordinates.
     */
    private final double latitude;
    private final double longitude;
    private final String place;
    private final MultilingualObject<String> accessibilityDetail;

    /**
     * No argument is tested, so a null id, floor, name or any other reference argument is stored
     * and later returned as null by its getter.
     */
    public Poi(String id, String buildingId, String floorId, MultilingualObject<String> name, String floorCode,
               String ordinal, double latitude, double longitude, String place,
               MultilingualObject<String> accessibilityDetail) {
        this.id = id;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.name = name;
        this.floorCode = floorCode;
        this.ordinal = ordinal;
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
        this.accessibilityDetail = accessibilityDetail;
    }

    public String getId() {
        return id;
    }

    public String getBuildingId() {
        return buildingId;
    }

    /** The id of the POI's floor. */
    public String getFloor() {
        return floorId;
    }

    public MultilingualObject<String> getName() {
        return name;
    }

    public String getFloorCode() {
        return floorCode;
    }

    public String getOrdinal() {
        return ordinal;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlace() {
        return place;
    }

    public MultilingualObject<String> getAccessibilityDetail() {
        return accessibilityDetail;
    }
}
