/*
 * Holds the body of a route planning reply: an optional info object mapped from the JSON key info
 * and a list of PathDto paths. It moves through a Parcel as the info object followed by the typed
 * path list, and the Parcel constructor reads them back in that order, rebuilding each path
 * through PathDto.CREATOR.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponseDto implements Parcelable {
    /**
     * Nullable because the reply may leave info out; writeParcelable and readParcelable carry a
     * null through unchanged.
     */
    @SerializedName("info")
    @Nullable
    private InfoDto info;
    private List<PathDto> paths;

    public RouteResponseDto() {
    }

    public RouteResponseDto(Parcel in) {
        info = in.readParcelable(InfoDto.class.getClassLoader());
        // A paths list written as null by writeTypedList reads back as null, so callers of
        // getPaths should allow for it.
        paths = in.createTypedArrayList(PathDto.CREATOR);
    }

    @Nullable
    public InfoDto getInfo() {
        return info;
    }

    public void setInfo(@Nullable InfoDto info) {
        this.info = info;
    }

    public List<PathDto> getPaths() {
        return paths;
    }

    public void setPaths(List<PathDto> paths) {
        this.paths = paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
        dest.writeTypedList(this.paths);
    }

    @Override
    public String toString() {
        return "RouteResponseDto{" +
                ", info=" + info +
                ", paths=" + paths +
                '}';
    }

    public static final Creator<RouteResponseDto> CREATOR = new Creator<RouteResponseDto>() {
        @Override
        public RouteResponseDto createFromParcel(Parcel in) {
            return new RouteResponseDto(in);
        }

        @Override
        public RouteResponseDto[] newArray(int size) {
            return new RouteResponseDto[size];
        }
    };
}
