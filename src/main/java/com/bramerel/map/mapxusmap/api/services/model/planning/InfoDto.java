package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "info" part of a route response: the data copyrights and the server's time in ms.
 */
public class InfoDto implements Parcelable {
    private List<String> copyrights;
    private Long took;

    public InfoDto() {
    }

    protected InfoDto(Parcel in) {
        copyrights = in.createStringArrayList();
        // writeValue puts a type tag before the value, so readValue can hand back null for a
        // missing time, which writeLong and readLong could not carry.
        took = (Long) in.readValue(Long.class.getClassLoader());
    }

    public List<String> getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(List<String> copyrights) {
        this.copyrights = copyrights;
    }

    public Long getTook() {
        return took;
    }

    public void setTook(Long took) {
        this.took = took;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(copyrights);
        dest.writeValue(took);
    }

    public static final Creator<InfoDto> CREATOR = new Creator<InfoDto>() {
        @Override
        public InfoDto createFromParcel(Parcel in) {
            return new InfoDto(in);
        }

        @Override
        public InfoDto[] newArray(int size) {
            return new InfoDto[size];
        }
    };
}
