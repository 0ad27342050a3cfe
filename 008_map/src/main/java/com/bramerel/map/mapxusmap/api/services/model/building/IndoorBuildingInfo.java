/*
 * Holds one indoor building's details from the services layer: locale-keyed names and addresses,
 * ground floor, type, bounds, label center, floors, map flags, venue id and names, and region. It
 * compares by value over all fields and travels through an Android Parcel. Each map is written as
 * a count followed by key/value pairs and read back into a HashMap of that size. The constructor
 * and writeToParcel must handle the fields in exactly the same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 建筑的详情
 */
public class IndoorBuildingInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the array.
     */
    public static final Parcelable.Creator<IndoorBuildingInfo> CREATOR = new Parcelable.Creator<IndoorBuildingInfo>() {
        @Override
        public IndoorBuildingInfo createFromParcel(Parcel source) {
            return new IndoorBuildingInfo(source);
        }

        @Override
        public IndoorBuildingInfo[] newArray(int size) {
            return new IndoorBuildingInfo[size];
        }
    };

    /**
     * 建筑id
     */
    private String buildingId;
    /**
     * 建筑名称
     */
    private Map<String, String> name;
    /**
     * 建筑地址
     */
    private Map<String, Address> address;
    /**
     * 首层楼层
     */
    private String groundFloor;
    /**
     * 建筑类型
     */
    private String type;
    /**
     * 范围
     */
    private Bbox bbox;
    /**
     * 标签中心点
     */
    private LatLng labelCenter;
    /**
     * 建筑下面的楼层
     */
    private FloorInfo[] floors;
    /**
     * 信号图
     */
    private boolean signalMap;
    /**
     * 视觉图
     */
    private boolean visualMap;
    /**
     * 场馆id
     */
    private String venueId;
    /**
     * 场馆名称
     */
    private Map<String, String> venueName;
    /**
     * 区域编号
     */
    private String region;


    /**
     * Leaves every field at its default, so name, address and floors stay null until they are set.
     */
    public IndoorBuildingInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, names, addresses, ground floor,
     * type, bbox, label center, floors, two flag bytes, venue id, venue names and region.
     */
    public IndoorBuildingInfo(Parcel in) {
        this.buildingId = in.readString();
        int nameSize = in.readInt();
        // A null map was written as count 0, so it comes back here as an empty HashMap, not null.
        this.name = new HashMap(nameSize);
        for (int i = 0; i < nameSize; i++) {
            String key = in.readString();
            String value = in.readString();
            name.put(key, value);
        }

        int addressSize = in.readInt();
        this.address = new HashMap(addressSize);
        for (int i = 0; i < addressSize; i++) {
            String key = in.readString();
            // Address values are read with readParcelable to match writeParcelable, so an entry
            // written as null returns as null under its key.
            Address value = in.readParcelable(Address.class.getClassLoader());
            address.put(key, value);
        }


        this.groundFloor = in.readString();
        this.type = in.readString();
        this.bbox = in.readParcelable(Bbox.class.getClassLoader());
        this.labelCenter = in.readParcelable(LatLng.class.getClassLoader());
        // createTypedArray returns null when a null array was written, so floors can still be null
        // after a round trip.
        this.floors = in.createTypedArray(FloorInfo.CREATOR);
        // Any non-zero byte reads back as true.
        this.signalMap = in.readByte() != 0;
        this.visualMap = in.readByte() != 0;
        this.venueId = in.readString();
        int venueNameSize = in.readInt();
        this.venueName = new HashMap(venueNameSize);
        for (int i = 0; i < venueNameSize; i++) {
            String key = in.readString();
            String value = in.readString();
            venueName.put(key, value);
        }
        // Region is the last value written, so it is read last.
        this.region = in.readString();
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Returns the stored map itself, so changes the caller makes to it show up in this object.
     */
    public Map<String, String> getName() {
        return name;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public Map<String, Address> getAddress() {
        return address;
    }

    public void setAddress(Map<String, Address> address) {
        this.address = address;
    }

    public String getGroundFloor() {
        return this.groundFloor;
    }

    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bbox getBbox() {
        return bbox;
    }

    public void setBbox(Bbox bbox) {
        this.bbox = bbox;
    }

    public LatLng getLabelCenter() {
        return labelCenter;
    }

    public void setLabelCenter(LatLng labelCenter) {
        this.labelCenter = labelCenter;
    }

    /**
     * Returns the stored array itself, so element changes by the caller affect this object.
     */
    public FloorInfo[] getFloors() {
        return floors;
    }

    public void setFloors(FloorInfo[] floors) {
        this.floors = floors;
    }

    public boolean isSignalMap() {
        return signalMap;
    }

    public void setSignalMap(boolean signalMap) {
        this.signalMap = signalMap;
    }

    public boolean isVisualMap() {
        return visualMap;
    }

    public void setVisualMap(boolean visualMap) {
        this.visualMap = visualMap;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public Map<String, String> getVenueName() {
        return venueName;
    }

    public void setVenueName(Map<String, String> venueName) {
        this.venueName = venueName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Floors are compared element by element with Arrays.equals, which calls FloorInfo.equals.
     * FloorInfo as shown does not override equals, so two floors match only when they are the same
     * object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndoorBuildingInfo that = (IndoorBuildingInfo) o;
        return signalMap == that.signalMap && visualMap == that.visualMap && Objects.equals(buildingId, that.buildingId) && Objects.equals(name, that.name) && Objects.equals(address, that.address) && Objects.equals(groundFloor, that.groundFloor) && Objects.equals(type, that.type) && Objects.equals(bbox, that.bbox) && Objects.equals(labelCenter, that.labelCenter) && Arrays.equals(floors, that.floors) && Objects.equals(venueId, that.venueId) && Objects.equals(region, that.region) && Objects.equals(venueName, that.venueName);
    }

    @Override
    public int hashCode() {
        // Objects.hash covers every field except floors, which is added separately with
        // Arrays.hashCode so the hash depends on the elements rather than the array reference, in
        // line with equals.
        int result = Objects.hash(buildingId, name, address, groundFloor, type, bbox, labelCenter, signalMap, visualMap, venueId, venueName, region);
        result = 31 * result + Arrays.hashCode(floors);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the Parcel constructor exactly, or every later field
        // would be read from the wrong position.
        dest.writeString(this.buildingId);
        dest.writeInt(this.name == null ? 0 : this.name.size());
        // A null map is replaced by an empty one for iteration, so the count 0 written just before
        // is followed by no pairs.
        for (Map.Entry<String, String> entry : (this.name == null ? new HashMap<String, String>() : this.name).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(this.address == null ? 0 : this.address.size());
        for (Map.Entry<String, Address> entry : (this.address == null ? new HashMap<String, Address>() : this.address).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeString(this.groundFloor);
        dest.writeString(this.type);
        dest.writeParcelable(this.bbox, flags);
        dest.writeParcelable(this.labelCenter, flags);
        // writeTypedArray writes each floor through its own writeToParcel and records a null array
        // so createTypedArray can return null.
        dest.writeTypedArray(this.floors, flags);
        dest.writeByte((byte) (this.signalMap ? 1 : 0));
        dest.writeByte((byte) (this.visualMap ? 1 : 0));
        dest.writeString(this.venueId);
        // Venue names use the same count-then-pairs layout as the building names.
        dest.writeInt(this.venueName == null ? 0 : this.venueName.size());
        for (Map.Entry<String, String> entry : (this.venueName == null ? new HashMap<String, String>() : this.venueName).entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.region);
    }

    @Override
    public String toString() {
        // Floors are printed with Arrays.toString so each element appears instead of the array
        // reference.
        return "IndoorBuildingInfo{" +
                "buildingId='" + buildingId + '\'' +
                ", name=" + name +
                ", address=" + address +
                ", groundFloor='" + groundFloor + '\'' +
                ", type='" + type + '\'' +
                ", bbox=" + bbox +
                ", labelCenter=" + labelCenter +
                ", floors=" + Arrays.toString(floors) +
                ", signalMap=" + signalMap +
                ", visualMap=" + visualMap +
                ", venueId='" + venueId + '\'' +
                ", venueName=" + venueName +
                ", region=" + region +
                '}';
    }
}
