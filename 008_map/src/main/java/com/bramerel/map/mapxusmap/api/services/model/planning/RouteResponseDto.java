/*
 * Top-level planning response holding hints, info and a list of PathDto, parsed by Gson and passed
 * between components as a Parcel. Fields are parceled as hints, info, then paths, and the Parcel
 * constructor reads them back in that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponseDto implements Parcelable {
    @SerializedName("hints")
    private HintDto hints;
    @SerializedName("info")
    private InfoDto info;

    public RouteResponseDto() {
    }

    private List<PathDto> paths;

    public RouteResponseDto(Parcel in) {
        this.hints = in.readParcelable(HintDto.class.getClassLoader());
        this.info = in.readParcelable(InfoDto.class.getClassLoader());
        // Each path is rebuilt by PathDto.CREATOR. A list written as null by writeTypedList comes
        // back null, not empty.
        this.paths = in.createTypedArrayList(PathDto.CREATOR);
    }

    public HintDto getHints() {
        return hints;
    }

    public void setHints(HintDto hints) {
        this.hints = hints;
    }

    public InfoDto getInfo() {
        return info;
    }

    public void setInfo(InfoDto info) {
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
        // writeParcelable stores each object's class name, which lets readParcelable recreate the
        // object with the given class loader.
        dest.writeParcelable(this.hints, flags);
        dest.writeParcelable(this.info, flags);
        dest.writeTypedList(this.paths);
    }

    public static final Parcelable.Creator<RouteResponseDto> CREATOR =
            new Parcelable.Creator<RouteResponseDto>() {
        @Override
        public RouteResponseDto createFromParcel(Parcel source) {
            return new RouteResponseDto(source);
        }

        @Override
        public RouteResponseDto[] newArray(int size) {
            return new RouteResponseDto[size];
        }
    };
}
