package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoutePlanningRequest implements Parcelable {

    private String fromBuilding;
    private String fromFloor;
    private Double fromLon;
    private Double fromLat;

    private String toBuilding;
    private String toFloor;
    private Double toLon;
    private Double toLat;
    /**
     * These defaults stay in place with the no-arg, eight-argument and point constructors. The
     * full constructor, the setters and the Parcel constructor replace them, possibly with null.
     */
    private Boolean toDoor = Boolean.TRUE;
    private String locale = "en";
    private String vehicle = "foot";

    public RoutePlanningRequest() {
    }


    public RoutePlanningRequest(String fromBuilding, String fromFloor,
                                Double fromLon, Double fromLat,
                                String toBuilding, String toFloor,
                                Double toLon, Double toLat) {
        this.fromBuilding = fromBuilding;
        this.fromFloor = fromFloor;
        this.fromLon = fromLon;
        this.fromLat = fromLat;
        this.toBuilding = toBuilding;
        this.toFloor = toFloor;
        this.toLon = toLon;
        this.toLat = toLat;
    }

    public RoutePlanningRequest(String fromBuilding, String fromFloor, Double fromLon,
                                Double fromLat, String toBuilding, String toFloor,
                                Double toLon, Double toLat, Boolean toDoor,
                                String locale, String vehicle) {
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
     * A null point leaves its four fields null, while the defaults remain. For example, new
     * RoutePlanningRequest(start, null) has a null toLat, so validate returns false.
     */
    public RoutePlanningRequest(RoutePlanningPoint fromPoint,RoutePlanningPoint toPoint){
        if (fromPoint!=null){
            setFromBuilding(fromPoint.getBuildingId());
            setFromFloor(fromPoint.getFloor());
            setFromLat(fromPoint.getLat());
            setFromLon(fromPoint.getLon());
        }
        if (toPoint!=null){
            setToBuilding(toPoint.getBuildingId());
            setToFloor(toPoint.getFloor());
            setToLat(toPoint.getLat());
            setToLon(toPoint.getLon());
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them. All eleven fields are overwritten,
     * so the field defaults apply only if they were the values written.
     */
    public RoutePlanningRequest(Parcel in) {
        this.fromBuilding = in.readString();
        this.fromFloor = in.readString();
        this.fromLon = (Double) in.readValue(Double.class.getClassLoader());
        this.fromLat = (Double) in.readValue(Double.class.getClassLoader());
        this.toBuilding = in.readString();
        this.toFloor = in.readString();
        this.toLon = (Double) in.readValue(Double.class.getClassLoader());
        this.toLat = (Double) in.readValue(Double.class.getClassLoader());
        this.toDoor = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locale = in.readString();
        this.vehicle = in.readString();
    }


    public String getFromBuilding() {
        return fromBuilding;
    }

    public void setFromBuilding(String fromBuilding) {
        this.fromBuilding = fromBuilding;
    }

    public String getFromFloor() {
        return fromFloor;
    }

    public void setFromFloor(String fromFloor) {
        this.fromFloor = fromFloor;
    }

    public Double getFromLon() {
        return fromLon;
    }

    public void setFromLon(Double fromLon) {
        this.fromLon = fromLon;
    }

    public Double getFromLat() {
        return fromLat;
    }

    public void setFromLat(Double fromLat) {
        this.fromLat = fromLat;
    }

    public String getToBuilding() {
        return toBuilding;
    }

    public void setToBuilding(String toBuilding) {
        this.toBuilding = toBuilding;
    }

    public String getToFloor() {
        return toFloor;
    }

    public void setToFloor(String toFloor) {
        this.toFloor = toFloor;
    }

    public Double getToLon() {
        return toLon;
    }

    public void setToLon(Double toLon) {
        this.toLon = toLon;
    }

    public Double getToLat() {
        return toLat;
    }

    public void setToLat(Double toLat) {
        this.toLat = toLat;
    }

    public Boolean getToDoor() {
        return toDoor;
    }

    public void setToDoor(Boolean toDoor) {
        this.toDoor = toDoor;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean validate(){
        if (fromLat==null||fromLon==null|| toLat==null|| toLon==null||
                toDoor==null||TextUtils.isEmpty(vehicle)||
               TextUtils.isEmpty(locale)){
            return false;
        }
        return true;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings use writeString, while boxed numbers and the Boolean use writeValue. These match
        // the readString and readValue calls in the Parcel constructor.
        dest.writeString(this.fromBuilding);
        dest.writeString(this.fromFloor);
        dest.writeValue(this.fromLon);
        dest.writeValue(this.fromLat);
        dest.writeString(this.toBuilding);
        dest.writeString(this.toFloor);
        dest.writeValue(this.toLon);
        dest.writeValue(this.toLat);
        dest.writeValue(this.toDoor);
        dest.writeString(this.locale);
        dest.writeString(this.vehicle);
    }

    /**
     * Lets Android rebuild the request from a Parcel, for example when it is passed inside an
     * Intent or a Bundle.
     */
    public static final Parcelable.Creator<RoutePlanningRequest> CREATOR =
            new Parcelable.Creator<RoutePlanningRequest>() {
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
