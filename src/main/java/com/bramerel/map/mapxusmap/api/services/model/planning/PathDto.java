/*
 * Describes one planned path: distance, time, bounding box, geometry as a LineString, indoor
 * points, request points, step instructions, weight, transfer count, and whether points are
 * encoded (Gson key points_encoded). The numbers use boxed types so a value missing from the JSON
 * stays null instead of becoming zero. Parceling writes the boxed scalars with writeValue, the
 * array with writeArray, the geometry with writeParcelable and the three lists as typed lists; the
 * Parcel constructor reads in the same ten-step order and casts each readValue result back to the
 * type that was written.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the result for route planning
 */
public class PathDto implements Parcelable {
    private Double distance;
    private Long time;
    private Double[] bbox;
    private LineString points;
    private List<IndoorLatLng> indoorPoints;
    private List<RoutePlanningPoint> requestPoints;
    private List<InstructionDto> instructions;
    private Double weight;
    private Integer transfers;
    @SerializedName("points_encoded")
    private Boolean pointsEncoded;

    public PathDto() {
    }

    public PathDto(Parcel in) {
        // readValue returns the type-tagged boxed object or null, so the cast restores a missing
        // distance as null instead of failing.
        distance = (Double) in.readValue(Double.class.getClassLoader());
        time = (Long) in.readValue(Long.class.getClassLoader());
        // readArray always yields an Object[], so copy it into a Double[]
        Object[] bboxValues = in.readArray(Double[].class.getClassLoader());
        // A bbox written as null reads back as null and the field stays unset; otherwise copyOf
        // converts the elements into a Double[], which works because each element written was a
        // Double.
        if (bboxValues != null) {
            bbox = Arrays.copyOf(bboxValues, bboxValues.length, Double[].class);
        }
        points = in.readParcelable(LineString.class.getClassLoader());
        // Each list is rebuilt through its element type's CREATOR, matching writeTypedList on the
        // write side.
        indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
        requestPoints = in.createTypedArrayList(RoutePlanningPoint.CREATOR);
        instructions = in.createTypedArrayList(InstructionDto.CREATOR);
        weight = (Double) in.readValue(Double.class.getClassLoader());
        transfers = (Integer) in.readValue(Integer.class.getClassLoader());
        pointsEncoded = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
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

    public List<RoutePlanningPoint> getRequestPoints() {
        return requestPoints;
    }

    public List<InstructionDto> getInstructions() {
        return instructions;
    }

    public void setInstructions(List<InstructionDto> instructions) {
        this.instructions = instructions;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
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

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRequestPoints(List<RoutePlanningPoint> requestPoints) {
        this.requestPoints = requestPoints;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(distance);
        dest.writeValue(time);
        // writeArray tags each element with its type, which lets the reader recover Double values
        // from the plain Object array it gets back.
        dest.writeArray(bbox);
        dest.writeParcelable(points, flags);
        dest.writeTypedList(indoorPoints);
        dest.writeTypedList(requestPoints);
        dest.writeTypedList(instructions);
        dest.writeValue(weight);
        dest.writeValue(transfers);
        dest.writeValue(pointsEncoded);
    }

    @Override
    public String toString() {
        return "PathDto{" +
                "distance=" + distance +
                ", time=" + time +
                ", bbox=" + Arrays.toString(bbox) +
                ", points=" + points +
                ", indoorPoints=" + indoorPoints +
                ", requestPoint=" + requestPoints +
                ", instructions=" + instructions +
                '}';
    }

    public static final Creator<PathDto> CREATOR = new Creator<PathDto>() {
        @Override
        public PathDto createFromParcel(Parcel in) {
            return new PathDto(in);
        }

        @Override
        public PathDto[] newArray(int size) {
            return new PathDto[size];
        }
    };
}
