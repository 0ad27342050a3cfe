/*
 * Holds one route path from a Gson-parsed planning response and moves it across Android Parcels. A
 * path has its totals, a bbox array, a LineString of points, indoor points and instructions.
 * writeToParcel and the Parcel constructor work as a pair and walk the nine fields in the same
 * order. A field added to one must go in at the same position in the other, or every later read
 * shifts. Boxed numbers go through writeValue and readValue, so nulls survive the round trip.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.Arrays;
import java.util.List;

public class PathDto implements Parcelable {
    private Double distance;
    private Double weight;
    private Long time;
    private Integer transfers;
    /**
     * Gson reads this field from the key points_encoded.
     */
    @SerializedName("points_encoded")
    private Boolean pointsEncoded;
    private Double[] bbox;
    private LineString points;
    private List<IndoorLatLng> indoorPoints;
    private List<InstructionDto> instructions;

    public PathDto() {
    }

    public PathDto(Parcel in) {
        // readValue reads back the type tag that writeValue wrote, so a null distance comes back
        // as null rather than 0.
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.weight = (Double) in.readValue(Double.class.getClassLoader());
        this.time = (Long) in.readValue(Long.class.getClassLoader());
        this.transfers = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pointsEncoded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readArray returns a plain Object[], so copy it into a Double[]
        Object[] bboxValues = in.readArray(Double[].class.getClassLoader());
        // An array written with writeArray(null) reads back as null, so a missing bbox stays null
        // instead of becoming an empty array. Arrays.copyOf throws ArrayStoreException if any
        // element is not a Double.
        if (bboxValues != null) {
            this.bbox = Arrays.copyOf(bboxValues, bboxValues.length, Double[].class);
        }
        // Relies on LineString being Parcelable and on writeParcelable writing it at the matching
        // position in writeToParcel.
        this.points = (LineString) in.readParcelable(LineString.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through the
        // given CREATOR. A list written as null comes back null.
        this.indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
        this.instructions = in.createTypedArrayList(InstructionDto.CREATOR);
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getTransfers() {
        return transfers;
    }

    public void setTransfers(Integer transfers) {
        this.transfers = transfers;
    }

    public Boolean getPointsEncoded() {
        return pointsEncoded;
    }

    public void setPointsEncoded(Boolean pointsEncoded) {
        this.pointsEncoded = pointsEncoded;
    }

    public Double[] getBbox() {
        return bbox;
    }

    public void setBbox(Double[] bbox) {
        this.bbox = bbox;
    }

    public LineString getPoints() {
        return points;
    }

    public void setPoints(LineString points) {
        this.points = points;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    public List<InstructionDto> getInstructions() {
        return instructions;
    }

    public void setInstructions(List<InstructionDto> instructions) {
        this.instructions = instructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.distance);
        dest.writeValue(this.weight);
        dest.writeValue(this.time);
        dest.writeValue(this.transfers);
        dest.writeValue(this.pointsEncoded);
        // writeArray tags each element with its type, which is why the constructor gets back an
        // Object[] and must copy it into a Double[].
        dest.writeArray(this.bbox);
        dest.writeParcelable(this.points, flags);
        dest.writeTypedList(this.indoorPoints);
        dest.writeTypedList(this.instructions);
    }

    public static final Parcelable.Creator<PathDto> CREATOR = new Parcelable.Creator<PathDto>() {
        @Override
        public PathDto createFromParcel(Parcel source) {
            return new PathDto(source);
        }

        @Override
        public PathDto[] newArray(int size) {
            return new PathDto[size];
        }
    };
}
