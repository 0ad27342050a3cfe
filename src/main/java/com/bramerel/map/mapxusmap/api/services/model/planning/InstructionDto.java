/*
 * Describes one step of a planned route and moves it through a Parcel. The Parcel constructor
 * reads the twelve fields in exactly the order writeToParcel writes them. Strings use writeString,
 * the boxed numbers use writeValue so that nulls survive, the interval goes as a generic object
 * array, and the indoor points go as a typed list rebuilt through IndoorLatLng.CREATOR. Changing
 * the order on one side only shifts every later field.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.Arrays;
import java.util.List;

/**
 * One step of a route path. interval holds the first and last index, inclusive, of the step's
 * points in the path's coordinates; sign 100 or -100 marks a change of floor up or down.
 */
public class InstructionDto implements Parcelable {
    private String buildingId;
    private String floor;
    private String floorId;
    private String streetName;
    private Double distance;
    private Double heading;
    private Integer sign;
    private String text;
    private Long time;
    private String type;
    /**
     * For example, [3, 7] selects coordinates 3, 4, 5, 6 and 7, so the step spans five points.
     */
    private Integer[] interval;
    private List<IndoorLatLng> indoorPoints;

    public InstructionDto() {
    }

    protected InstructionDto(Parcel in) {
        buildingId = in.readString();
        floor = in.readString();
        floorId = in.readString();
        streetName = in.readString();
        // readValue returns the boxed value or null, matching the writeValue calls for distance,
        // heading, sign and time.
        distance = (Double) in.readValue(Double.class.getClassLoader());
        heading = (Double) in.readValue(Double.class.getClassLoader());
        sign = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        time = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readString();
        // readArray yields an Object[], which cannot be cast to Integer[]. Arrays.copyOf with
        // Integer[].class builds a typed copy, so {3, 7} becomes Integer[]{3, 7}, and an array
        // written as null comes back as null.
        Object[] values = in.readArray(Integer.class.getClassLoader());
        interval = values == null ? null : Arrays.copyOf(values, values.length, Integer[].class);
        // createTypedArrayList returns null for a list written as null; otherwise it builds a new
        // list item by item with IndoorLatLng.CREATOR.
        indoorPoints = in.createTypedArrayList(IndoorLatLng.CREATOR);
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getHeading() {
        return heading;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }

    public Integer getSign() {
        return sign;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer[] getInterval() {
        // Returns the held array itself, so a change made through it shows in this instance and in
        // what writeToParcel writes.
        return interval;
    }

    public void setInterval(Integer[] interval) {
        this.interval = interval;
    }

    public List<IndoorLatLng> getIndoorPoints() {
        return indoorPoints;
    }

    public void setIndoorPoints(List<IndoorLatLng> indoorPoints) {
        this.indoorPoints = indoorPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buildingId);
        dest.writeString(floor);
        dest.writeString(floorId);
        dest.writeString(streetName);
        dest.writeValue(distance);
        dest.writeValue(heading);
        dest.writeValue(sign);
        dest.writeString(text);
        dest.writeValue(time);
        dest.writeString(type);
        // writeArray writes each element through writeValue, so a null entry inside the interval
        // is kept.
        dest.writeArray(interval);
        dest.writeTypedList(indoorPoints);
    }

    public static final Creator<InstructionDto> CREATOR = new Creator<InstructionDto>() {
        @Override
        public InstructionDto createFromParcel(Parcel in) {
            return new InstructionDto(in);
        }

        @Override
        public InstructionDto[] newArray(int size) {
            return new InstructionDto[size];
        }
    };
}
