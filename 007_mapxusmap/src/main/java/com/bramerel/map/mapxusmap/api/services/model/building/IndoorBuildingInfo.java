/*
 * Describes one indoor building as a plain data object: its ids, localized names, addresses and
 * venue names, bounding box, label point, floor list, two map flags and location. Android can pass
 * it between components as a Parcelable, and Gson SerializedName keys map its two flags. The
 * Parcel constructor and writeToParcel list every field in the same order, and equals and hashCode
 * cover the same fields. A new field therefore belongs in all four, and in toString as well.
 * Nested Address, Bbox, LatLng and FloorInfo values are marshalled through their own Parcelable
 * implementations.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.LocalizedName;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;

import java.util.List;
import java.util.Objects;

/**
 * Indoor Building Info
 */
public class IndoorBuildingInfo implements Parcelable {

    /**
     * The framework looks up this static field to rebuild an IndoorBuildingInfo from a Parcel. It
     * must point at the Parcel constructor so reads match writeToParcel.
     */
    public static final Parcelable.Creator<IndoorBuildingInfo> CREATOR = new Parcelable.Creator<IndoorBuildingInfo>() {
        @Override
        public IndoorBuildingInfo createFromParcel(Parcel in) {
            return new IndoorBuildingInfo(in);
        }

        @Override
        public IndoorBuildingInfo[] newArray(int size) {
            return new IndoorBuildingInfo[size];
        }
    };
    /**
     * Building ID, This is one of the GeoJSON properties
     */
    private String buildingId;

    /**
     * The default of indoor building name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::default")
    private String nameDefault;
    /**
     * Indoor building English name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::en")
    private String nameEn;
    /**
     * Indoor building simplified Chinese name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::zh-Hans")
    private String nameCn;
    /**
     * Indoor building Traditional Chinese name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::zh-Hant")
    private String nameZh;
    /**
     * Indoor building Japanese name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::ja")
    private String nameJa;
    /**
     * Indoor building Korean name, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "name::ko")
    private String nameKo;


    /**
     * the default of address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::default")
    private Address addressDefault;
    /**
     * English address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::en")
    private Address addressEn;
    /**
     * simplified Chinese address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::zh-Hans")
    private Address addressCn;
    /**
     * Traditional Chinese address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::zh-Hant")
    private Address addressZh;
    /**
     * Japanese address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::ja")
    private Address addressJa;
    /**
     * Korean address, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "address::ko")
    private Address addressKo;

    /**
     * The ground floor of the building. This is one of the GeoJSON properties
     */
    private String groundFloor;
    /**
     * Building structure types
     */
    private String type;
    /**
     * Building Bbox. This is one of the GeoJSON properties
     */
    private Bbox bbox;
    /**
     * Building labelCenter. This is one of the GeoJSON properties
     */
    private LatLng labelCenter;

    /**
     * indoor floor info list
     */
    private List<FloorInfo> floors;


    /**
     * Indoor building has signal map , This is one of the GeoJSON properties
     */
    @SerializedName(value = "signalMap")
    private boolean hasSignalMap;
    /**
     * Indoor building has visual map, This is one of the GeoJSON properties
     */
    @SerializedName(value = "visualMap")
    private boolean hasVisualMap;


    /**
     * Venue ID. This is one of the GeoJSON properties
     */
    private String venueId;

    /**
     * The name of the venue, This is one of the GeoJSON properties
     */
    @LocalizedName(value = "venueName::default")
    private String venueNameDefault;
    /**
     * The venue names follow the same key::language pattern as the building names, with venueName
     * as the key and default, en, zh-Hans, zh-Hant, ja and ko as tags.
     */
    @LocalizedName(value = "venueName::en")
    private String venueNameEn;
    @LocalizedName(value = "venueName::zh-Hans")
    private String venueNameCn;
    @LocalizedName(value = "venueName::zh-Hant")
    private String venueNameZh;

    @LocalizedName(value = "venueName::ja")
    private String venueNameJa;
    @LocalizedName(value = "venueName::ko")
    private String venueNameKo;

    /**
     * Built country. This is one of the GeoJSON properties
     */
    private String country;
    /**
     * Region of the building. This is one of the GeoJSON properties
     */
    private String region;
    /**
     * Built City. This is one of the GeoJSON properties
     */
    private String city;

    /**
     * Reads each field in the exact sequence writeToParcel writes it. The order runs from
     * buildingId, the six names, the six addresses, groundFloor, type, bbox, labelCenter, floors
     * and the two flags, through venueId, the six venue names, country, region and city. A
     * mismatch in either method corrupts every field after it.
     */
    public IndoorBuildingInfo(Parcel in) {
        buildingId = in.readString();
        nameDefault = in.readString();
        nameEn = in.readString();
        nameCn = in.readString();
        nameZh = in.readString();
        nameJa = in.readString();
        nameKo = in.readString();
        // Each Address is read with the Address class loader so the framework can locate its
        // Parcelable implementation. A null written by writeParcelable comes back as null.
        addressDefault = in.readParcelable(Address.class.getClassLoader());
        addressEn = in.readParcelable(Address.class.getClassLoader());
        addressCn = in.readParcelable(Address.class.getClassLoader());
        addressZh = in.readParcelable(Address.class.getClassLoader());
        addressJa = in.readParcelable(Address.class.getClassLoader());
        addressKo = in.readParcelable(Address.class.getClassLoader());

        groundFloor = in.readString();
        type = in.readString();
        // Bbox and labelCenter use their own class loaders for the same reason, and a null bbox or
        // label center survives the round trip.
        bbox = in.readParcelable(Bbox.class.getClassLoader());
        labelCenter = in.readParcelable(LatLng.class.getClassLoader());
        // Builds each element through FloorInfo.CREATOR. A null list written by writeTypedList
        // comes back null, and an empty list comes back as an empty ArrayList.
        floors = in.createTypedArrayList(FloorInfo.CREATOR);
        // The flags are stored as single bytes, and any non-zero byte reads as true.
        hasSignalMap = in.readByte() != 0;
        hasVisualMap = in.readByte() != 0;
        venueId = in.readString();
        venueNameDefault = in.readString();
        venueNameEn = in.readString();
        venueNameCn = in.readString();
        venueNameZh = in.readString();
        venueNameJa = in.readString();
        venueNameKo = in.readString();
        country = in.readString();
        region = in.readString();
        city = in.readString();
    }

    /**
     * Leaves every object field null and both flags false, so values must be filled afterwards
     * through the setters.
     */
    public IndoorBuildingInfo() {
    }

    /**
     * Compares every field, with primitive equality for the two flags and Objects.equals
     * elsewhere. Objects.equals treats two nulls as equal and one null as unequal. The floors
     * lists compare element by element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        IndoorBuildingInfo that = (IndoorBuildingInfo) o;
        return hasSignalMap == that.hasSignalMap && hasVisualMap == that.hasVisualMap && Objects.equals(buildingId, that.buildingId) && Objects.equals(nameDefault, that.nameDefault) && Objects.equals(nameEn, that.nameEn) && Objects.equals(nameCn, that.nameCn) && Objects.equals(nameZh, that.nameZh) && Objects.equals(nameJa, that.nameJa) && Objects.equals(nameKo, that.nameKo) && Objects.equals(addressDefault, that.addressDefault) && Objects.equals(addressEn, that.addressEn) && Objects.equals(addressCn, that.addressCn) && Objects.equals(addressZh, that.addressZh) && Objects.equals(addressJa, that.addressJa) && Objects.equals(addressKo, that.addressKo) && Objects.equals(groundFloor, that.groundFloor) && Objects.equals(type, that.type) && Objects.equals(bbox, that.bbox) && Objects.equals(labelCenter, that.labelCenter) && Objects.equals(floors, that.floors) && Objects.equals(venueId, that.venueId) && Objects.equals(venueNameDefault, that.venueNameDefault) && Objects.equals(venueNameEn, that.venueNameEn) && Objects.equals(venueNameCn, that.venueNameCn) && Objects.equals(venueNameZh, that.venueNameZh) && Objects.equals(venueNameJa, that.venueNameJa) && Objects.equals(venueNameKo, that.venueNameKo) && Objects.equals(country, that.country) && Objects.equals(region, that.region) && Objects.equals(city, that.city);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects share a hash. Changing a field
     * or the floors list after using the object as a HashMap key or HashSet element changes its
     * hash and hides it from lookups.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buildingId, nameDefault, nameEn, nameCn, nameZh, nameJa, nameKo, addressDefault, addressEn, addressCn, addressZh, addressJa, addressKo, groundFloor, type, bbox, labelCenter, floors, hasSignalMap, hasVisualMap, venueId, venueNameDefault, venueNameEn, venueNameCn, venueNameZh, venueNameJa, venueNameKo, country, region, city);
    }

    /**
     * Concatenates every field for logging. Nested addresses, the bbox, the label center and each
     * floor print through their own toString, and null fields print as the word null.
     */
    @NonNull
    @Override
    public String toString() {
        return "IndoorBuildingInfo{" +
                "buildingId='" + buildingId + '\'' +
                ", nameDefault='" + nameDefault + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", nameCn='" + nameCn + '\'' +
                ", nameZh='" + nameZh + '\'' +
                ", nameJa='" + nameJa + '\'' +
                ", nameKo='" + nameKo + '\'' +
                ", addressDefault=" + addressDefault +
                ", addressEn='" + addressEn + '\'' +
                ", addressCn='" + addressCn + '\'' +
                ", addressZh='" + addressZh + '\'' +
                ", addressJa='" + addressJa + '\'' +
                ", addressKo='" + addressKo + '\'' +
                ", groundFloor='" + groundFloor + '\'' +
                ", type='" + type + '\'' +
                ", bbox=" + bbox +
                ", labelCenter=" + labelCenter +
                ", floors=" + floors +
                ", hasSignalMap=" + hasSignalMap +
                ", hasVisualMap=" + hasVisualMap +
                ", venueId='" + venueId + '\'' +
                ", venueNameDefault='" + venueNameDefault + '\'' +
                ", venueNameEn='" + venueNameEn + '\'' +
                ", venueNameCn='" + venueNameCn + '\'' +
                ", venueNameZh='" + venueNameZh + '\'' +
                ", venueNameJa='" + venueNameJa + '\'' +
                ", venueNameKo='" + venueNameKo + '\'' +
                ", country='" + country + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                '}';
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getNameDefault() {
        return nameDefault;
    }

    public void setNameDefault(String nameDefault) {
        this.nameDefault = nameDefault;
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

    public String getNameJa() {
        return nameJa;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public String getNameKo() {
        return nameKo;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public Address getAddressDefault() {
        return addressDefault;
    }

    public void setAddressDefault(Address addressDefault) {
        this.addressDefault = addressDefault;
    }

    public Address getAddressEn() {
        return addressEn;
    }

    public void setAddressEn(Address addressEn) {
        this.addressEn = addressEn;
    }

    public Address getAddressCn() {
        return addressCn;
    }

    public void setAddressCn(Address addressCn) {
        this.addressCn = addressCn;
    }

    public Address getAddressZh() {
        return addressZh;
    }

    public void setAddressZh(Address addressZh) {
        this.addressZh = addressZh;
    }

    public Address getAddressJa() {
        return addressJa;
    }

    public void setAddressJa(Address addressJa) {
        this.addressJa = addressJa;
    }

    public Address getAddressKo() {
        return addressKo;
    }

    public void setAddressKo(Address addressKo) {
        this.addressKo = addressKo;
    }

    public String getGroundFloor() {
        return groundFloor;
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
     * Returns the stored list itself. Adding, removing or replacing floors through it changes this
     * object's equals, hashCode and parcelled form.
     */
    public List<FloorInfo> getFloors() {
        return floors;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show up here too.
     */
    public void setFloors(List<FloorInfo> floors) {
        this.floors = floors;
    }

    /**
     * Reads the flag that Gson maps to the JSON key signalMap through the SerializedName
     * annotation on the field.
     */
    public boolean isHasSignalMap() {
        return hasSignalMap;
    }

    public void setHasSignalMap(boolean hasSignalMap) {
        this.hasSignalMap = hasSignalMap;
    }

    /**
     * Reads the flag that Gson maps to the JSON key visualMap.
     */
    public boolean isHasVisualMap() {
        return hasVisualMap;
    }

    public void setHasVisualMap(boolean hasVisualMap) {
        this.hasVisualMap = hasVisualMap;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueNameDefault() {
        return venueNameDefault;
    }

    public void setVenueNameDefault(String venueNameDefault) {
        this.venueNameDefault = venueNameDefault;
    }

    public String getVenueNameEn() {
        return venueNameEn;
    }

    public void setVenueNameEn(String venueNameEn) {
        this.venueNameEn = venueNameEn;
    }

    public String getVenueNameCn() {
        return venueNameCn;
    }

    public void setVenueNameCn(String venueNameCn) {
        this.venueNameCn = venueNameCn;
    }

    public String getVenueNameZh() {
        return venueNameZh;
    }

    public void setVenueNameZh(String venueNameZh) {
        this.venueNameZh = venueNameZh;
    }

    public String getVenueNameJa() {
        return venueNameJa;
    }

    public void setVenueNameJa(String venueNameJa) {
        this.venueNameJa = venueNameJa;
    }

    public String getVenueNameKo() {
        return venueNameKo;
    }

    public void setVenueNameKo(String venueNameKo) {
        this.venueNameKo = venueNameKo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them back. Keep both lists in step
     * whenever a field is added, removed or moved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingId);
        dest.writeString(nameDefault);
        dest.writeString(nameEn);
        dest.writeString(nameCn);
        dest.writeString(nameZh);
        dest.writeString(nameJa);
        dest.writeString(nameKo);
        // The flags argument is passed on unchanged to each nested Parcelable.
        dest.writeParcelable(addressDefault, flags);
        dest.writeParcelable(addressEn, flags);
        dest.writeParcelable(addressCn, flags);
        dest.writeParcelable(addressZh, flags);
        dest.writeParcelable(addressJa, flags);
        dest.writeParcelable(addressKo, flags);
        dest.writeString(groundFloor);
        dest.writeString(type);
        dest.writeParcelable(bbox, flags);
        dest.writeParcelable(labelCenter, flags);
        // Writes the element count, or -1 for a null list, and then each FloorInfo through its own
        // writeToParcel.
        dest.writeTypedList(floors);
        // Each flag becomes one byte, 1 for true and 0 for false, matching the non-zero test on
        // read.
        dest.writeByte((byte) (hasSignalMap ? 1 : 0));
        dest.writeByte((byte) (hasVisualMap ? 1 : 0));
        dest.writeString(venueId);
        dest.writeString(venueNameDefault);
        dest.writeString(venueNameEn);
        dest.writeString(venueNameCn);
        dest.writeString(venueNameZh);
        dest.writeString(venueNameJa);
        dest.writeString(venueNameKo);
        dest.writeString(country);
        dest.writeString(region);
        dest.writeString(city);
    }
}
