/*
 * Wraps a POI orientation search reply: a list of PoiOrientationInfo on top of the SearchResult
 * error and status fields. Unlike a typed list, this list is written with writeList and read with
 * readArrayList. Each element is therefore tagged with its own type, and the reader supplies a
 * class loader instead of a CREATOR.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * POI方位搜索结果。
 */
public class PoiOrientationResult extends SearchResult implements Parcelable {
    private List<PoiOrientationInfo> poiOrientationInfos;

    public PoiOrientationResult() {}

    /**
     * Reads only what writeToParcel writes, the SearchResult fields and the orientation info list;
     * the two must stay in step.
     */
    public PoiOrientationResult(Parcel in) {
        super(in);
        // readArrayList rebuilds each element from the type tag writeList stored, loading classes
        // through PoiOrientationInfo's loader; the result is a raw ArrayList, so its element types
        // are not checked on assignment.
        this.poiOrientationInfos = in.readArrayList(PoiOrientationInfo.class.getClassLoader());
    }

    public List<PoiOrientationInfo> getPoiOrientationInfos() {
        return poiOrientationInfos;
    }

    public void setPoiOrientationInfos(List<PoiOrientationInfo> poiOrientationInfos) {
        this.poiOrientationInfos = poiOrientationInfos;
    }

    @Override
    public String toString() {
        return "PoiOrientationResult{"
                + "poiOrientationInfos="
                + poiOrientationInfos
                + ", error="
                + error
                + ", status="
                + status
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList prefixes every element with a type tag, and a null list is written as a null
        // marker that readArrayList returns as null.
        dest.writeList(poiOrientationInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances, and newArray lets it size arrays of
     * this type.
     */
    public static final Parcelable.Creator<PoiOrientationResult> CREATOR = new Parcelable.Creator<PoiOrientationResult>() {

        @Override
        public PoiOrientationResult createFromParcel(Parcel in) {
            return new PoiOrientationResult(in);
        }

        @Override
        public PoiOrientationResult[] newArray(int size) {
            return new PoiOrientationResult[size];
        }
    };
}
