/*
 * Carries two visited-node statistics as strings between Gson-parsed JSON and Android Parcels. The
 * Parcel constructor must read the fields in the same order that writeToParcel writes them:
 * average, then sum.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HintDto implements Parcelable {
    /**
     * Gson treats the dotted name as one literal key, so the JSON needs a top-level
     * "visited_nodes.average" property, not a nested object.
     */
    @SerializedName("visited_nodes.average")
    private String average;
    @SerializedName("visited_nodes.sum")
    private String sum;

    public HintDto() {
    }

    /**
     * Used by CREATOR. readString returns null where writeString wrote null, so missing values
     * survive the round trip.
     */
    public HintDto(Parcel in) {
        this.average = in.readString();
        this.sum = in.readString();
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.average);
        dest.writeString(this.sum);
    }

    public static final Parcelable.Creator<HintDto> CREATOR = new Parcelable.Creator<HintDto>() {
        @Override
        public HintDto createFromParcel(Parcel source) {
            return new HintDto(source);
        }

        @Override
        public HintDto[] newArray(int size) {
            return new HintDto[size];
        }
    };
}
