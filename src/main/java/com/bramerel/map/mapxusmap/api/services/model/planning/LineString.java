/*
 * Holds a route geometry's type and its coordinate rows, and carries them through a Parcel.
 * writeToParcel writes the row count, or -1 for a missing array, and then each row as a double
 * array. The Parcel constructor reads that count and rebuilds that many rows.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The route's geometry as the server sends it: a GeoJSON type and [lon, lat] coordinates.
 */
public class LineString implements Parcelable {
    private String type;
    private double[][] coordinates;

    public LineString() {
    }

    protected LineString(Parcel in) {
        type = in.readString();
        int size = in.readInt();
        // A count of -1 leaves coordinates null, so null survives the round trip, while a count of
        // 0 gives an empty array.
        if (size >= 0) {
            coordinates = new double[size][];
            for (int i = 0; i < size; i++) {
                // createDoubleArray returns each row at its written length, and returns null for a
                // row written as null.
                coordinates[i] = in.createDoubleArray();
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(coordinates == null ? -1 : coordinates.length);
        if (coordinates != null) {
            for (double[] coordinate : coordinates) {
                dest.writeDoubleArray(coordinate);
            }
        }
    }

    public static final Creator<LineString> CREATOR = new Creator<LineString>() {
        @Override
        public LineString createFromParcel(Parcel in) {
            return new LineString(in);
        }

        @Override
        public LineString[] newArray(int size) {
            return new LineString[size];
        }
    };
}
