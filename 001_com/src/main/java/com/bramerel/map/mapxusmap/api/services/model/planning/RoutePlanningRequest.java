package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This POJO contains all necessary and optional input parameters required to
 * find a route.
 */
@Deprecated
public class RoutePlanningRequest implements Parcelable {

    /** Start Point Info */
    @Deprecated
    private String fromBuilding;
    /**
     * Each endpoint holds both the deprecated building code and floor name and the id pair. Only
     * the RoutePlanningPoint constructor fills both at once.
     */
    private String fromBuildingId;
    @Deprecated
    private String fromFloor;
    private String fromFloorId;
    /**
     * Coordinates are boxed so an unset point stays null. validate() rejects the request until all
     * four are set.
     */
    private Double fromLon;
    private Double fromLat;

    /** End Point Info */
    @Deprecated
    private String toBuilding;
    private String toBuildingId;
    @Deprecated
    private String toFloor;
    private String toFloorId;
    private Double toLon;
    private Double toLat;

    /**
     * These starting values survive in every constructor that doesn't assign them. The Parcel
     * constructor overwrites them with whatever was written.
     */
    @Deprecated
    private Boolean toDoor = true;

    /** Result language */
    private String locale = "en";

    /** Vehicle type */
    private String vehicle = "foot";

    /**
     * @param fromBuilding origin building code
     * @param fromFloor origin floor name
     * @param fromLon origin longitude
     * @param fromLat origin latitude
     * @param toBuilding destination building code
     * @param toFloor destination floor name
     * @param toLon destination longitude
     * @param toLat destination latitude
     */
    @Deprecated
    public RoutePlanningRequest(String fromBuilding, String fromFloor, Double fromLon, Double fromLat,
        String toBuilding, String toFloor, Double toLon, Double toLat) {
        this.fromBuilding = fromBuilding;
        this.fromFloor = fromFloor;
        this.fromLon = fromLon;
        this.fromLat = fromLat;

        this.toBuilding = toBuilding;
        this.toFloor = toFloor;
        this.toLon = toLon;
        this.toLat = toLat;
    }

    /**
     * @param fromBuilding origin building code
     * @param fromFloor origin floor name
     * @param fromLon origin longitude
     * @param fromLat origin latitude
     * @param toBuilding destination building code
     * @param toFloor destination floor name
     * @param toLon destination longitude
     * @param toLat destination latitude
     * @param toDoor whether to stay at the door
     * @param locale result language
     * @param vehicle vehicle type, e.g. foot
     */
    @Deprecated
    public RoutePlanningRequest(String fromBuilding, String fromFloor, Double fromLon, Double fromLat,
        String toBuilding, String toFloor, Double toLon, Double toLat, Boolean toDoor, String locale, String vehicle) {
        this.fromBuilding = fromBuilding;
        this.fromFloor = fromFloor;
        this.fromLon = fromLon;
        this.fromLat = fromLat;

        this.toBuilding = toBuilding;
        this.toFloor = toFloor;
        this.toLon = toLon;
        this.toLat = toLat;

        this.toDoor = toDoor;
        this.locale = locale;
        this.vehicle = vehicle;
    }

    /**
    * @param fromLon origin longitude
    * @param fromLat origin latitude
    * @param fromBuildingId building id of the origin
    * @param fromFloorId floor id of the origin
    * @param toLon destination longitude
    * @param toLat destination latitude
    * @param toBuildingId building id of the destination
    * @param toFloorId floor id of the destination
    */
    public RoutePlanningRequest(@NonNull Double fromLon, @NonNull Double fromLat,
        @Nullable String fromBuildingId, @Nullable String fromFloorId,
        @NonNull Double toLon, @NonNull Double toLat,
        @Nullable String toBuildingId, @Nullable String toFloorId) {
        this.fromBuildingId = fromBuildingId;
        this.fromFloorId = fromFloorId;
        this.fromLon = fromLon;
        this.fromLat = fromLat;

        this.toBuildingId = toBuildingId;
        this.toFloorId = toFloorId;
        this.toLon = toLon;
        this.toLat = toLat;
    }

    /**
     * @param fromLon origin longitude
     * @param fromLat origin latitude
     * @param fromBuildingId building id of the origin
     * @param fromFloorId floor id of the origin
     * @param toLon destination longitude
     * @param toLat destination latitude
     * @param toBuildingId building id of the destination
     * @param toFloorId floor id of the destination
     * @param toDoor whether to stay at entrance
     * @param locale result language
     * @param vehicle vehicle type, e.g. foot
     */
    public RoutePlanningRequest(@NonNull Double fromLon, @NonNull Double fromLat,
        @Nullable String fromBuildingId, @Nullable String fromFloorId,
        @NonNull Double toLon, @NonNull Double toLat,
        @Nullable String toBuildingId, @Nullable String toFloorId,
        @NonNull Boolean toDoor, @NonNull String locale, @NonNull String vehicle) {
        this.fromBuildingId = fromBuildingId;
        this.fromFloorId = fromFloorId;
        this.fromLon = fromLon;
        this.fromLat = fromLat;

        this.toBuildingId = toBuildingId;
        this.toFloorId = toFloorId;
        this.toLon = toLon;
        this.toLat = toLat;

        this.toDoor = toDoor;
        this.locale = locale;
        this.vehicle = vehicle;
    }

    public RoutePlanningRequest() {}

    public RoutePlanningRequest(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint) {
        // A missing endpoint yields a request with no coordinates rather than an exception.
        // validate() then returns false.
        if (fromPoint == null || toPoint == null) {
            return;
        }
        setFromBuildingId(fromPoint.getBuildingId());
        // The deprecated building field gets the building id as well, so readers of either field
        // see the same value.
        setFromBuilding(fromPoint.getBuildingId());
        setFromFloor(fromPoint.getFloor());
        setFromFloorId(fromPoint.getFloorId());
        setFromLat(fromPoint.getLat());
        setFromLon(fromPoint.getLon());

        setToBuildingId(toPoint.getBuildingId());
        setToBuilding(toPoint.getBuildingId());
        setToFloorId(toPoint.getFloorId());
        setToFloor(toPoint.getFloor());
        setToLat(toPoint.getLat());
        setToLon(toPoint.getLon());
    }

    @Deprecated
    @Nullable
    public String getFromBuilding() {
        return fromBuilding;
    }

    /**
     * @param fromBuilding building code of the origin deprecated with{@link RoutePlanningRequest#setFromBuildingId(String)}
     * @deprecated with{@link RoutePlanningRequest#setFromBuildingId(String)}
     */
    @Deprecated
    public void setFromBuilding(@Nullable String fromBuilding) {
        this.fromBuilding = fromBuilding;
    }

    @Nullable
    public String getFromBuildingId() {
        return fromBuildingId;
    }

    /**
     * @param fromBuildingId building id of the origin
     */
    public void setFromBuildingId(@Nullable String fromBuildingId) {
        this.fromBuildingId = fromBuildingId;
    }

    @Nullable
    public String getFromFloorId() {
        return fromFloorId;
    }

    /**
     * @param fromFloorId floor id of the origin
     */
    public void setFromFloorId(@Nullable String fromFloorId) {
        this.fromFloorId = fromFloorId;
    }

    @Deprecated
    @Nullable
    public String getFromFloor() {
        return fromFloor;
    }

    /**
     * @param fromFloor floor name of the origin deprecated with{@link RoutePlanningRequest#setFromFloorId(String)}
     * @deprecated with{@link RoutePlanningRequest#setFromFloorId(String)}
     */
    @Deprecated
    public void setFromFloor(@Nullable String fromFloor) {
        this.fromFloor = fromFloor;
    }

    @NonNull
    public Double getFromLon() {
        return fromLon;
    }

    /**
     * @param fromLon origin longitude
     */
    public void setFromLon(@NonNull Double fromLon) {
        this.fromLon = fromLon;
    }

    @NonNull
    public Double getFromLat() {
        return fromLat;
    }

    /**
     * @param fromLat origin latitude
     */
    public void setFromLat(@NonNull Double fromLat) {
        this.fromLat = fromLat;
    }

    @Deprecated
    @Nullable
    public String getToBuilding() {
        return toBuilding;
    }

    /**
     * @param toBuilding Destination building code deprecated with{@link RoutePlanningRequest#setToBuildingId(String)}
     */
    @Deprecated
    public void setToBuilding(@Nullable String toBuilding) {
        this.toBuilding = toBuilding;
    }

    @Nullable
    public String getToBuildingId() {
        return toBuildingId;
    }

    /**
     * @param toBuildingId Destination building id
     */
    public void setToBuildingId(@Nullable String toBuildingId) {
        this.toBuildingId = toBuildingId;
    }

    @Nullable
    public String getToFloorId() {
        return toFloorId;
    }

    /**
     * @param toFloorId Destination floor id
     */
    public void setToFloorId(@Nullable String toFloorId) {
        this.toFloorId = toFloorId;
    }

    @Deprecated
    @Nullable
    public String getToFloor() {
        return toFloor;
    }

    /**
     * @param toFloor floor name of destination deprecated with{@link RoutePlanningRequest#setToFloorId(String)}
     */
    @Deprecated
    public void setToFloor(@Nullable String toFloor) {
        this.toFloor = toFloor;
    }

    @NonNull
    public Double getToLon() {
        return toLon;
    }

    /**
     * @param toLon destination longitude
     */
    public void setToLon(@NonNull Double toLon) {
        this.toLon = toLon;
    }

    @NonNull
    public Double getToLat() {
        return toLat;
    }

    /**
     * @param toLat destination latitude
     */
    public void setToLat(@NonNull Double toLat) {
        this.toLat = toLat;
    }

    @NonNull
    @Deprecated
    public Boolean getToDoor() {
        return toDoor;
    }

    @NonNull
    public String getLocale() {
        return locale;
    }

    /**
     * @param locale result language
     */
    public void setLocale(@NonNull String locale) {
        this.locale = locale;
    }

    @NonNull
    public String getVehicle() {
        return vehicle;
    }

    /**
     * @param vehicle vehicle type, e.g. foot
     */
    public void setVehicle(@NonNull String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Whether to stay at the door,true: Go to the door, false: Go to the target interest point directly
     *
     * @param toDoor
     */
    @Deprecated
    public void setToDoor(@NonNull Boolean toDoor) {
        this.toDoor = toDoor;
    }

    public boolean validate() {
        if (this.fromLat == null || this.fromLon == null || this.toLat == null || this.toLon == null) {
            return false;
        }
        if (this.toDoor == null) {
            return false;
        }
        return !TextUtils.isEmpty(vehicle) && !TextUtils.isEmpty(locale);
    }

    /**
     * No file descriptors are written, so there are no content flags to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format. The Parcel constructor must read the same fields in
     * the same order, or values shift into the wrong fields. Boxed values go through writeValue so
     * a null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fromBuilding);
        dest.writeString(this.fromFloor);
        dest.writeString(this.fromBuildingId);
        dest.writeString(this.fromFloorId);
        dest.writeValue(this.fromLon);
        dest.writeValue(this.fromLat);
        dest.writeString(this.toBuilding);
        dest.writeString(this.toFloor);
        dest.writeString(this.toBuildingId);
        dest.writeString(this.toFloorId);
        dest.writeValue(this.toLon);
        dest.writeValue(this.toLat);
        dest.writeValue(this.toDoor);
        dest.writeString(this.locale);
        dest.writeString(this.vehicle);
    }

    public RoutePlanningRequest(Parcel in) {
        this.fromBuilding = in.readString();
        this.fromFloor = in.readString();
        this.fromBuildingId = in.readString();
        this.fromFloorId = in.readString();
        // readValue gives back the boxed Double, or null, exactly as writeValue stored it.
        this.fromLon = (Double) in.readValue(Double.class.getClassLoader());
        this.fromLat = (Double) in.readValue(Double.class.getClassLoader());
        this.toBuilding = in.readString();
        this.toFloor = in.readString();
        this.toBuildingId = in.readString();
        this.toFloorId = in.readString();
        this.toLon = (Double) in.readValue(Double.class.getClassLoader());
        this.toLat = (Double) in.readValue(Double.class.getClassLoader());
        this.toDoor = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locale = in.readString();
        this.vehicle = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<RoutePlanningRequest> CREATOR = new Parcelable.Creator<RoutePlanningRequest>() {
        @Override
        public RoutePlanningRequest createFromParcel(Parcel source) {
            return new RoutePlanningRequest(source);
        }

        @Override
        public RoutePlanningRequest[] newArray(int size) {
            return new RoutePlanningRequest[size];
        }
    };
}
