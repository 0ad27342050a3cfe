/*
 * Holds one floor's id, code, ordinal and two has-map flags, and lets Android pass it between
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads fields in exactly the order writeToParcel writes them. Setters return this, so a floor can
 * be built in one chained expression.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indoor space floor information
 */
public class FloorInfo implements Parcelable {

    /**
     * Android's Parcelable contract requires this static field. It unmarshals single FloorInfo
     * values and each element of IndoorBuildingInfo's floors list.
     */
    public static final Parcelable.Creator<FloorInfo> CREATOR = new Parcelable.Creator<FloorInfo>() {
        @Override
        public FloorInfo createFromParcel(Parcel in) {
            return new FloorInfo(in);
        }

        @Override
        public FloorInfo[] newArray(int size) {
            return new FloorInfo[size];
        }
    };

    /**
     * Floor Id
     */
    private String id;
    /**
     * Floor CODE
     */
    private String code;
    /**
     * Floor Ordinal
     */
    private int ordinal;
    /**
     * Whether it has signalMap or not
     */
    private boolean signalMap;
    /**
     * whether it has visualMap or not
     */
    private boolean visualMap;

    public FloorInfo() {
    }

    /**
     * Reads id, code, ordinal, signalMap, visualMap in the same order writeToParcel writes them.
     * Adding or reordering a field on one side only shifts every later read.
     */
    public FloorInfo(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.ordinal = in.readInt();
        // Booleans travel as bytes and any non-zero byte reads as true, so the 1 or 0 written by
        // writeToParcel round-trips.
        this.signalMap = in.readByte() != 0;
        this.visualMap = in.readByte() != 0;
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
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeInt(this.ordinal);
        dest.writeByte(this.signalMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visualMap ? (byte) 1 : (byte) 0);
    }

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
