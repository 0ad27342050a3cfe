/*
 * Holds the parameters of a point-of-interest search around an indoor position and facing, set
 * through chained calls that each store one value and return the same object, while callers read
 * the public fields back directly.
 */
package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Option for poi orientation search
 */
public class PoiOrientationSearchOption {
    public IndoorLatLng mIndoorLatLng = null;
    /**
     * The Integer fields stay null until their setter runs, so a reader can tell an unset
     * orientation or ordinal from zero; the int arguments are boxed on assignment.
     */
    public Integer mOrientation = null;
    public Integer mOrdinal = null;
    /**
     * Starts at -1 rather than null, and mSearchType starts at "Point", so these two hold a value
     * even if their setters are never called.
     */
    public Integer mMeterRadius = -1;
    public String mSearchType = "Point";

    public PoiOrientationSearchOption indoorLatLng(IndoorLatLng indoorLatLng) {
        this.mIndoorLatLng = indoorLatLng;
        return this;
    }

    public PoiOrientationSearchOption orientation(int orientation) {
        this.mOrientation = orientation;
        return this;
    }

    public PoiOrientationSearchOption ordinal(int ordinal) {
        this.mOrdinal = ordinal;
        return this;
    }

    public PoiOrientationSearchOption meterRadius(int metersRadius) {
        this.mMeterRadius = metersRadius;
        return this;
    }

    public PoiOrientationSearchOption searchType(String searchType) {
        this.mSearchType = searchType;
        return this;
    }
}
