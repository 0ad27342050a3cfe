/*
 * Holds the descriptive data of one indoor building (names in several languages, id, floor names
 * and ids, ground floor, underground flag, layer, bounding box and label point) and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order, and CREATOR is how Android rebuilds an instance from a
 * Parcel. Equality and hashing use only the names, id, floor names, ground floor and underground
 * flag, so layer, bbox, the floor map and the label center never affect them.
 */
package com.bramerel.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Basic information of an indoor building.
 */
public class IndoorBuilding implements Parcelable {

    private String buildingName;
    private String nameEn;
    private String nameCn;
    private String nameZh;
    private String buildingId;
    private String[] floorNames;
    private String groundFloor;
    /**
     * Boxed and nullable; it is written with writeValue, which keeps a null distinct from true or
     * false after a round trip.
     */
    private Boolean undergroud;
    /**
     * Written with writeSerializable and cast back to Number on read, so the concrete subclass
     * (for example Integer) is restored.
     */
    private Number layer;
    private Bbox bbox;
    //Floor names and floor ids
    private Map<String, String> floorNameIdMap;
    //Building label center point
    private LatLng labelCenter;


    public IndoorBuilding() {
    }

    public LatLng getLabelCenter() {
        return labelCenter;
    }

    public void setLabelCenter(LatLng labelCenter) {
        this.labelCenter = labelCenter;
    }

    public Map<String, String> getFloorNameIdMap() {
        return floorNameIdMap;
    }

    public void setFloorNameIdMap(Map<String, String> floorNameIdMap) {
        this.floorNameIdMap = floorNameIdMap;
    }

    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String[] getFloorNames() {
        return floorNames;
    }

    public void setFloorNames(String[] floorNames) {
        this.floorNames = floorNames;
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

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public Bbox getBbox() {
        return bbox;
    }

    public void setBbox(Bbox bbox) {
        this.bbox = bbox;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes, so an instance of a subclass never equals an
        // IndoorBuilding.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IndoorBuilding that = (IndoorBuilding) o;
        // floorNames is compared element by element through Arrays.equals, so two separately built
        // arrays with the same names count as equal.
        return Objects.equals(buildingName, that.buildingName) &&
                Objects.equals(nameEn, that.nameEn) &&
                Objects.equals(nameCn, that.nameCn) &&
                Objects.equals(nameZh, that.nameZh) &&
                Objects.equals(buildingId, that.buildingId) &&
                Arrays.equals(floorNames, that.floorNames) &&
                Objects.equals(groundFloor, that.groundFloor) &&
                Objects.equals(this.undergroud, that.undergroud);
    }

    @Override
    public int hashCode() {

        // Hashes the same fields equals compares, keeping equal buildings' hash codes equal.
        int result = Objects
                .hash(buildingName, nameEn, nameCn, nameZh, buildingId, groundFloor, undergroud);
        // The array is hashed by content here because passing it to Objects.hash would use its
        // identity hash and break consistency with equals.
        result = 31 * result + Arrays.hashCode(floorNames);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to the order or type of these writes must be mirrored in the Parcel constructor,
     * or later fields will be read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buildingName);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameCn);
        dest.writeString(this.nameZh);
        dest.writeString(this.buildingId);
        dest.writeStringArray(this.floorNames);
        //Map
        if (this.floorNameIdMap == null) {
            dest.writeInt(0);
        } else {
            // The map is flattened as a count followed by key/value pairs; a map of two floors
            // writes 2, then the key and value of each entry in iteration order.
            dest.writeInt(this.floorNameIdMap.size());
            for (Map.Entry<String, String> entry : this.floorNameIdMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(this.groundFloor);
        dest.writeValue(this.undergroud);
        dest.writeSerializable(this.layer);
        // writeParcelable also records the object's class, which lets readParcelable restore it or
        // return null.
        dest.writeParcelable(this.bbox, flags);
        dest.writeParcelable(this.labelCenter, flags);
    }

    /**
     * Reads the fields back in the same sequence writeToParcel wrote them.
     */
    protected IndoorBuilding(Parcel in) {
        this.buildingName = in.readString();
        this.nameEn = in.readString();
        this.nameCn = in.readString();
        this.nameZh = in.readString();
        this.buildingId = in.readString();
        this.floorNames = in.createStringArray();
        //Map
        int floorNameIdMapSize = in.readInt();
        // The map is always created, even when the stored size is 0.
        floorNameIdMap = new HashMap<>(floorNameIdMapSize);
        for (int i = 0; i < floorNameIdMapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.floorNameIdMap.put(key, value);
        }
        this.groundFloor = in.readString();
        this.undergroud = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.layer = (Number) in.readSerializable();
        this.bbox = in.readParcelable(Bbox.class.getClassLoader());
        this.labelCenter = in.readParcelable(LatLng.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR to create instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<IndoorBuilding> CREATOR = new Parcelable.Creator<IndoorBuilding>() {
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
