/*
 * Holds two values, average and sum, that Gson fills from the JSON keys named in the
 * SerializedName annotations, kept as strings. It can pass through a Parcel, which writes average
 * then sum, and the Parcel constructor reads them in that same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HintDto implements Parcelable {
    /**
     * Gson treats the dotted key as one literal property name, not as a path into a nested object.
     */
    @SerializedName("visited_nodes.average")
    private String average;
    @SerializedName("visited_nodes.sum")
    private String sum;

    public HintDto() {
    }

    public HintDto(Parcel in) {
        average = in.readString();
        sum = in.readString();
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
        dest.writeString(average);
        dest.writeString(sum);
    }

    public static final Creator<HintDto> CREATOR = new Creator<HintDto>() {
        @Override
        public HintDto createFromParcel(Parcel in) {
            return new HintDto(in);
        }

        @Override
        public HintDto[] newArray(int size) {
            return new HintDto[size];
        }
    };
}
