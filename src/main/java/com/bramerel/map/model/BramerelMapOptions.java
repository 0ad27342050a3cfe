/*
 * Holds map settings (style URL, style, indoor building id and object, floor) with chainable
 * setters that return this. It is Parcelable: writeToParcel writes the five fields in a fixed
 * order and the Parcel constructor reads them back in that same order, with CREATOR linking the
 * two.
 */
package com.bramerel.map.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BramerelMapOptions implements Parcelable {

    /**
     * Defaults are an empty style URL, the COMMON style, and no building, building id or floor.
     */
    private String styleUrl = "";
    private Style style = Style.COMMON;
    private String indoorBuildingId = null;
    private IndoorBuilding indoorBuilding = null;
    private String floor = null;

    public BramerelMapOptions() {
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public BramerelMapOptions styleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public BramerelMapOptions style(Style style) {
        this.style = style;
        return this;
    }

    public String getIndoorBuildingId() {
        return indoorBuildingId;
    }

    public BramerelMapOptions indoorBuildingId(String selectedBuildingId) {
        this.indoorBuildingId = selectedBuildingId;
        return this;
    }

    public IndoorBuilding getIndoorBuilding() {
        return indoorBuilding;
    }

    public BramerelMapOptions indoorBuilding(IndoorBuilding selectedBuilding) {
        this.indoorBuilding = selectedBuilding;
        return this;
    }

    public String getFloor() {
        return floor;
    }


    public BramerelMapOptions floor(String floor) {
        this.floor = floor;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.styleUrl);
        // Style is written as its ordinal, with -1 standing for null; for example CHRISTMAS writes
        // 1 and COMMON writes 0.
        dest.writeInt(this.style == null ? -1 : this.style.ordinal());
        dest.writeString(this.indoorBuildingId);
        dest.writeParcelable(this.indoorBuilding, flags);
        dest.writeString(this.floor);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; changing one method without
     * the other misreads every later field.
     */
    protected BramerelMapOptions(Parcel in) {
        this.styleUrl = in.readString();
        int tmpStyle = in.readInt();
        // -1 maps back to null, and any other value indexes Style.values(), so an ordinal past the
        // last constant throws ArrayIndexOutOfBoundsException.
        this.style = tmpStyle == -1 ? null : Style.values()[tmpStyle];
        this.indoorBuildingId = in.readString();
        // IndoorBuilding's class loader is passed so the nested Parcelable can be found and
        // rebuilt.
        this.indoorBuilding = in.readParcelable(IndoorBuilding.class.getClassLoader());
        this.floor = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<BramerelMapOptions> CREATOR = new Parcelable.Creator<BramerelMapOptions>() {
        @Override
        public BramerelMapOptions createFromParcel(Parcel source) {
            return new BramerelMapOptions(source);
        }

        @Override
        public BramerelMapOptions[] newArray(int size) {
            return new BramerelMapOptions[size];
        }
    };
}
