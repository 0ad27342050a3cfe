/*
 * Carries a POI detail result, one PoiInfo plus a list of PoiInfo, on top of the SearchResult base
 * fields, and moves it through an Android Parcel. The constructor and writeToParcel share one
 * field order: base fields, the single poiInfo, then the list. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiDetailResult extends SearchResult implements Parcelable {
    private PoiInfo poiInfo;
    private List<PoiInfo> poiList;

    public PoiDetailResult() {
    }

    public PoiDetailResult(Parcel parcel) {
        super(parcel);
        // readParcelable needs PoiInfo's class loader to locate that class's CREATOR; it pairs
        // with writeParcelable in writeToParcel.
        this.poiInfo = parcel.readParcelable(PoiInfo.class.getClassLoader());
        // The list follows poiInfo in the stream, so this read must come after the single object
        // is read.
        this.poiList = parcel.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Parcelable.Creator<PoiDetailResult> CREATOR = new Parcelable.Creator<PoiDetailResult>() {
        public PoiDetailResult createFromParcel(Parcel source) {
            return new PoiDetailResult(source);
        }

        public PoiDetailResult[] newArray(int size) {
            return new PoiDetailResult[size];
        }
    };

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public String toString() {
        // Unlike PoiCategoryResult, this includes the inherited error and status fields.
        return "PoiDetailResult{" +
                "poiInfo=" + poiInfo +
                "poiList=" + poiList +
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
        // writeParcelable records the object's class name before its data, which is why the
        // reading side passes a class loader.
        dest.writeParcelable(this.poiInfo, flags);
        dest.writeTypedList(this.poiList);
    }
}
