/*
 * Describes one building floor: its id, display code, sequence number and two map-availability
 * flags, with chainable setters and Parcel support. Gson fills sequence from the JSON key
 * "ordinal" through SerializedName. The Parcel constructor and writeToParcel must keep the same
 * field order: id, code, sequence, then the two flags as bytes.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FloorInfo implements Parcelable {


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
     * Deprecated, yet the building conversion still reads it to build each floor's ordinal string.
     */
    @Deprecated
    @SerializedName("ordinal")
    private int sequence;
    /**
     * 楼层id
     */
    private String id;
    /**
     * 楼层标签
     */
    private String code;
    /**
     * 信号地图
     */
    private boolean signalMap;
    /**
     * 视觉地图
     */
    private boolean visualMap;

    public FloorInfo() {
    }

    public FloorInfo(Parcel in) {
        id = in.readString();
        code = in.readString();
        sequence = in.readInt();
        // Any non-zero byte reads back as true; writeToParcel writes only 1 or 0.
        signalMap = in.readByte() != 0;
        visualMap = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters return this so calls can be chained, for example new
     * FloorInfo().setId(id).setCode(code).
     */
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

    public int getSequence() {
        return sequence;
    }

    public FloorInfo setSequence(int sequence) {
        this.sequence = sequence;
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
        dest.writeString(id);
        dest.writeString(code);
        dest.writeInt(sequence);
        // Booleans are stored as one byte each, 1 for true and 0 for false, matching the reads in
        // the Parcel constructor.
        dest.writeByte((byte) (signalMap ? 1 : 0));
        dest.writeByte((byte) (visualMap ? 1 : 0));
    }
}
