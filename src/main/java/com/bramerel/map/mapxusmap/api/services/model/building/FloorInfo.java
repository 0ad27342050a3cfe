/*
 * Describes one floor of a building: its id, code, ordinal and the two flags signalMap and
 * visualMap. Setters return the same object so calls can be chained when building one up. It is
 * parceled field by field, with the two booleans stored as single bytes, and the Parcel
 * constructor reads them in the order writeToParcel writes them.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The floorInfo contained in the result of building search
 */
public class FloorInfo implements Parcelable {
    private String id;

    private String code;

    /**
     * A plain int, so it is 0 when never set; the two flags likewise default to false.
     */
    private int ordinal;
    private boolean signalMap;
    private boolean visualMap;

    public FloorInfo() {
    }

    public FloorInfo(Parcel in) {
        id = in.readString();
        code = in.readString();
        ordinal = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        signalMap = in.readByte() != 0;
        visualMap = in.readByte() != 0;
    }

    /**
     * Leaves signalMap and visualMap false; set them afterwards with the chained setters when
     * needed.
     */
    public FloorInfo(String id, String code, int ordinal) {
        this.id = id;
        this.code = code;
        this.ordinal = ordinal;
    }

    public String getId() {
        return id;
    }

    public FloorInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getCode() {
        return code;
    }

    public FloorInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public FloorInfo setOrdinal(int ordinal) {
        this.ordinal = ordinal;
        return this;
    }

    public boolean isSignalMap() {
        return signalMap;
    }

    public FloorInfo setSignalMap(boolean signalMap) {
        this.signalMap = signalMap;
        return this;
    }

    public boolean isVisualMap() {
        return visualMap;
    }

    public FloorInfo setVisualMap(boolean visualMap) {
        this.visualMap = visualMap;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and code may be null here, since writeString and readString carry null through
        // unchanged.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeInt(this.ordinal);
        dest.writeByte(this.signalMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visualMap ? (byte) 1 : (byte) 0);
    }

    public static final Creator<FloorInfo> CREATOR = new Creator<FloorInfo>() {
        @Override
        public FloorInfo createFromParcel(Parcel source) {
            return new FloorInfo(source);
        }

        @Override
        public FloorInfo[] newArray(int size) {
            return new FloorInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FloorInfo{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", ordinal=" + ordinal +
                ", signalMap=" + signalMap +
                ", visualMap=" + visualMap +
                '}';
    }
}
