/*
 * Carries a POI detail search reply: one PoiInfo plus a list of PoiInfo, layered on the
 * SearchResult fields error and status. writeToParcel appends the single item and then the list
 * after the base fields. The Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * POI 详情结果
 */
public class PoiDetailResult extends SearchResult implements Parcelable {

    private PoiInfo poiInfo;

    private List<PoiInfo> poiList;

    public PoiDetailResult() {
    }

    public PoiDetailResult(Parcel in) {
        super(in);
        // readParcelable needs PoiInfo's class loader because writeParcelable stored the object's
        // class name before its data; a null poiInfo comes back as null.
        poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
        // The list was written with writeTypedList, so it carries no class names and must be
        // rebuilt with PoiInfo.CREATOR.
        poiList = in.createTypedArrayList(PoiInfo.CREATOR);
    }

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
        return "PoiDetailResult{"
                + "poiInfo="
                + poiInfo
                + "poiList="
                + poiList
                + ", error="
                + error
                + ", status="
                + status
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Unlike the list below, this single item is written with its concrete class name, so the
        // reader resolves it by class loader rather than by CREATOR.
        dest.writeParcelable(this.poiInfo, flags);
        dest.writeTypedList(this.poiList);
    }

    public static final Parcelable.Creator<PoiDetailResult> CREATOR = new Parcelable.Creator<PoiDetailResult>() {
        @Override
        public PoiDetailResult createFromParcel(Parcel source) {
            return new PoiDetailResult(source);
        }

        @Override
        public PoiDetailResult[] newArray(int size) {
            return new PoiDetailResult[size];
        }
    };
}
