/*
 * Carries a POI category lookup result, a total count plus a list of PoiCategoryInfo, on top of
 * the SearchResult base fields, and moves it through an Android Parcel. The Parcel constructor
 * reads the base fields, then total, then the typed list, in exactly the order writeToParcel
 * writes them. CREATOR sends every unparcel through that constructor.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiCategoryResult extends SearchResult implements Parcelable {
    private int total;
    private List<PoiCategoryInfo> poiCategoryInfos;

    public PoiCategoryResult() {
    }

    public PoiCategoryResult(Parcel parcel) {
        super(parcel);
        this.total = parcel.readInt();
        // createTypedArrayList is the reading side of writeTypedList, so both must use the
        // PoiCategoryInfo typed form or the parcel goes out of step.
        this.poiCategoryInfos = parcel.createTypedArrayList(PoiCategoryInfo.CREATOR);
    }

    public static final Creator<PoiCategoryResult> CREATOR = new Creator<PoiCategoryResult>() {
        public PoiCategoryResult createFromParcel(Parcel in) {
            return new PoiCategoryResult(in);
        }

        public PoiCategoryResult[] newArray(int size) {
            return new PoiCategoryResult[size];
        }
    };

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PoiCategoryInfo> getPoiCategoryInfos() {
        return poiCategoryInfos;
    }

    public void setPoiCategoryInfos(List<PoiCategoryInfo> poiCategoryInfos) {
        this.poiCategoryInfos = poiCategoryInfos;
    }

    @Override
    public String toString() {
        // Prints only total and the list; the inherited SearchResult fields are not included here.
        return "PoiCategoryResult{" +
                "total=" + total +
                ", poiCategoryInfos=" + poiCategoryInfos +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // total is written after the base fields and before the list, matching the constructor's
        // read order.
        dest.writeInt(this.total);
        dest.writeTypedList(this.poiCategoryInfos);
    }
}
