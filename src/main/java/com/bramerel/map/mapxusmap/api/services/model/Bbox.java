/*
 * Holds a geographic bounding box as boxed latitude and longitude limits, any of which may be
 * null, and lets Android pass it between components as a Parcelable. writeToParcel writes the four
 * values in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bbox implements Parcelable {

    private Double maxLat;

    private Double maxLon;

    private Double minLat;

    private Double minLon;

    public Double getMaxLat() {
        return maxLat;
    }

    public void setMaxLat(Double maxLat) {
        this.maxLat = maxLat;
    }

    public Double getMaxLon() {
        return maxLon;
    }

    public void setMaxLon(Double maxLon) {
        this.maxLon = maxLon;
    }

    public Double getMinLat() {
        return minLat;
    }

    public void setMinLat(Double minLat) {
        this.minLat = minLat;
    }

    public Double getMinLon() {
        return minLon;
    }

    public void setMinLon(Double minLon) {
        this.minLon = minLon;
    }

    @Override
    public String toString() {
        return "Bbox{" +
                "maxLat=" + maxLat +
                ", maxLon=" + maxLon +
                ", minLat=" + minLat +
                ", minLon=" + minLon +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records each entry's type along with its value, so a null field survives the
        // round trip; the order maxLat, maxLon, minLat, minLon must match the reads in the Parcel
        // constructor.
        dest.writeValue(this.maxLat);
        dest.writeValue(this.maxLon);
        dest.writeValue(this.minLat);
        dest.writeValue(this.minLon);
    }

    public Bbox() {
    }

    /**
     * Takes the maxima before the minima and latitude before longitude, the same order the parcel
     * uses, and stores each value as given.
     */
    public Bbox(Double maxLat, Double maxLon, Double minLat, Double minLon) {
        this.maxLat = maxLat;
        this.maxLon = maxLon;
        this.minLat = minLat;
        this.minLon = minLon;
    }

    protected Bbox(Parcel in) {
        // readValue returns Object, so each value is cast back to Double; reading in any order
        // other than the one writeToParcel uses would swap coordinates.
        this.maxLat = (Double) in.readValue(Double.class.getClassLoader());
        this.maxLon = (Double) in.readValue(Double.class.getClassLoader());
        this.minLat = (Double) in.readValue(Double.class.getClassLoader());
        this.minLon = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<Bbox> CREATOR = new Parcelable.Creator<Bbox>() {
        @Override
        public Bbox createFromParcel(Parcel source) {
            return new Bbox(source);
        }

        @Override
        public Bbox[] newArray(int size) {
            return new Bbox[size];
        }
    };
}
