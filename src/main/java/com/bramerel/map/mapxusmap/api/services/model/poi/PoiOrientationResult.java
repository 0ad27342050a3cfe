/*
 * Carries a list of PoiInfo entries for an orientation query on top of the SearchResult base
 * fields, and moves it through an Android Parcel. The Parcel constructor and writeToParcel handle
 * the base fields first and the typed list second. CREATOR sends unparceling through that
 * constructor.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiOrientationResult extends SearchResult implements Parcelable {
    /**
     * 与其他Poi的位置关系列表
     */
    private List<PoiInfo> poiOrientationInfos;

    public PoiOrientationResult() {

    }

    /**
     * Reads the SearchResult fields and then the orientation list. This must stay in step with
     * writeToParcel.
     */
    public PoiOrientationResult(Parcel parcel) {
        super(parcel);
        // createTypedArrayList builds a fresh list from the entries that writeToParcel wrote with
        // writeTypedList.
        poiOrientationInfos = parcel.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Creator<PoiOrientationResult> CREATOR = new Creator<PoiOrientationResult>() {
        // Delegates to the Parcel constructor so that the superclass reads its own fields first.
        public PoiOrientationResult createFromParcel(Parcel in) {
            return new PoiOrientationResult(in);
        }

        public PoiOrientationResult[] newArray(int size) {
            return new PoiOrientationResult[size];
        }
    };

    public List<PoiInfo> getPoiOrientationInfos() {
        return poiOrientationInfos;
    }

    public void setPoiOrientationInfos(List<PoiInfo> poiOrientationInfos) {
        this.poiOrientationInfos = poiOrientationInfos;
    }

    @Override
    public String toString() {
        // Appends the inherited error and status after the list.
        return "PoiOrientationResult{" +
                "poiOrientationInfos=" + poiOrientationInfos +
                ", error=" + error +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The typed form writes no per-element class name, so the reader must use PoiInfo.CREATOR,
        // as the constructor does.
        dest.writeTypedList(poiOrientationInfos);
    }
}
