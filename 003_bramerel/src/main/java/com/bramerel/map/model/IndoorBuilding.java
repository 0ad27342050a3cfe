/*
 * Holds one indoor building's name, id and floor data, and can be passed between Android
 * components as a Parcelable. Floor names are kept both as an array and as a list view of it; that
 * list answers the name-to-position lookups used for the ground floor and for any floor. Setters
 * must be called in order, floor names before ground floor, because the ground floor index is
 * computed from the list at set time. Parcel writing and reading follow one fixed field order.
 */
package com.bramerel.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class IndoorBuilding implements Parcelable {

    private String buildingName;
    private String buildingId;
    private int[] floorIndexs;
    private String[] floorNames;
    /**
     * List view of floorNames that indexOf lookups run against; it stays null until a non-null
     * array is set.
     */
    private List<String> floorNamesArray;
    private String groundFloor;
    private int groundFloorIndex;
    private Boolean undergroud;
    private Number layer;

    public IndoorBuilding() {}

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public int[] getFloorIndexs() {
        return floorIndexs;
    }

    public void setFloorIndexs(int[] floorIndexs) {
        this.floorIndexs = floorIndexs;
    }

    public String[] getFloorNames() {
        return floorNames;
    }

    /**
     * A null array leaves any earlier list in place, so the two fields can disagree afterwards.
     */
    public void setFloorNames(String[] floorNames) {
        this.floorNames = floorNames;
        if (floorNames != null) {
            // Arrays.asList wraps the array without copying, so later writes into the array show
            // up in the list.
            this.floorNamesArray = Arrays.asList(floorNames);
        }
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getGroundFloor() {
        return groundFloor;
    }

    /**
     * Precondition: setFloorNames must already have been given a non-null array, or indexOf throws
     * NullPointerException. With names {"B1","F1","F2"}, setting "F1" stores index 1; a name not
     * in the list stores -1.
     */
    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
        this.groundFloorIndex = floorNamesArray.indexOf(groundFloor);
    }

    public int getGroundFloorIndex() {
        return groundFloorIndex;
    }

    /**
     * Returns the zero-based position in floorNames, or -1 when absent; throws if floor names were
     * never set.
     */
    public int getFloorIndex(String floorName) {
        return floorNamesArray.indexOf(floorName);
    }

    public Boolean getUndergroud() {
        return undergroud;
    }

    public void setUndergroud(Boolean undergroud) {
        this.undergroud = undergroud;
    }

    public Number getLayer() {
        return layer;
    }

    public void setLayer(Number layer) {
        this.layer = layer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IndoorBuilding that = (IndoorBuilding) o;

        // The cheap int check runs first so that unequal objects exit before any string or array
        // comparison.
        if (groundFloorIndex != that.groundFloorIndex) {
            return false;
        }
        if (buildingName != null ? !buildingName.equals(that.buildingName)
                : that.buildingName != null) {
            return false;
        }
        if (buildingId != null ? !buildingId.equals(that.buildingId) : that.buildingId != null) {
            return false;
        }
        if (!Arrays.equals(floorIndexs, that.floorIndexs)) {
            return false;
        }
        if (!Arrays.equals(floorNames, that.floorNames)) {
            return false;
        }
        if (groundFloor != null ? !groundFloor.equals(that.groundFloor)
                : that.groundFloor != null) {
            return false;
        }
        if (undergroud != null ? !undergroud.equals(that.undergroud)
                : that.undergroud != null) {
            return false;
        }
        if (layer != null ? !layer.equals(that.layer) : that.layer != null) {
            return false;
        }
        // List.equals compares elements only, so an array-backed list still equals the ArrayList
        // that comes back from a parcel.
        return floorNamesArray != null ?
                floorNamesArray.equals(that.floorNamesArray) : that.floorNamesArray == null;
    }

    @Override
    public int hashCode() {
        int result = buildingName != null ? buildingName.hashCode() : 0;
        result = 31 * result + (buildingId != null ? buildingId.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(floorIndexs);
        result = 31 * result + Arrays.hashCode(floorNames);
        result = 31 * result + (groundFloor != null ? groundFloor.hashCode() : 0);
        result = 31 * result + groundFloorIndex;
        result = 31 * result + (undergroud != null ? undergroud.hashCode() : 0);
        result = 31 * result + (layer != null ? layer.hashCode() : 0);
        result = 31 * result + (floorNamesArray != null ? floorNamesArray.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must exactly match the reading order in the Parcel constructor, or values
     * end up in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingName);
        dest.writeString(buildingId);
        dest.writeIntArray(floorIndexs);
        dest.writeStringArray(floorNames);
        dest.writeString(groundFloor);
        dest.writeInt(groundFloorIndex);
        // writeValue carries the Boolean's null state as well as its value, which a primitive
        // write could not.
        dest.writeValue(undergroud);
        // Number implements Serializable, so any boxed numeric value can be written this way.
        dest.writeSerializable(layer);
        dest.writeStringList(floorNamesArray);
    }

    protected IndoorBuilding(Parcel in) {
        buildingName = in.readString();
        buildingId = in.readString();
        floorIndexs = in.createIntArray();
        floorNames = in.createStringArray();
        groundFloor = in.readString();
        groundFloorIndex = in.readInt();
        undergroud = (Boolean) in.readValue(Boolean.class.getClassLoader());
        layer = (Number) in.readSerializable();
        // The rebuilt list is a separate ArrayList and is no longer backed by the floorNames
        // array.
        floorNamesArray = in.createStringArrayList();
    }

    public static final Parcelable.Creator<IndoorBuilding> CREATOR =
            new Parcelable.Creator<IndoorBuilding>() {
                @Override
                public IndoorBuilding createFromParcel(Parcel source) {
                    return new IndoorBuilding(source);
                }

                @Override
                public IndoorBuilding[] newArray(int size) {
                    return new IndoorBuilding[size];
                }
            };
}
