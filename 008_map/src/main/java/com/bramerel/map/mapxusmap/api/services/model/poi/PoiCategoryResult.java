/*
 * Holds a POI category search reply: a total count and a list of PoiCategoryInfo entries, on top
 * of the fields SearchResult itself parcels. The Parcel constructor and writeToParcel are a
 * matched pair. The base fields are written first, then total, then the typed list, and the
 * constructor must read them back in that same order. CREATOR sends unparceling to that
 * constructor.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * POI分类结果。
 */
public class PoiCategoryResult extends SearchResult implements Parcelable {

    private int total;

    private List<PoiCategoryInfo> poiCategoryInfos;

    public PoiCategoryResult() {
    }

    /**
     * The reads must mirror writeToParcel step for step; reading the list before the int, or
     * skipping super, would shift every later read.
     */
    public PoiCategoryResult(Parcel in) {
        super(in);
        total = in.readInt();
        // createTypedArrayList rebuilds each element through PoiCategoryInfo.CREATOR, and a list
        // written as null comes back as null, not empty.
        poiCategoryInfos = in.createTypedArrayList(PoiCategoryInfo.CREATOR);
    }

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

    /**
     * 与getPoiCategoryInfos相同。
     * @return List<PoiCategoryInfo>
     */
    public List<PoiCategoryInfo> getResult() {
        return poiCategoryInfos;
    }

    /**
     * 与setPoiCategoryInfos相同。
     * @param poiCategoryInfos POI分类列表
     */
    public void setResult(List<PoiCategoryInfo> poiCategoryInfos) {
        this.poiCategoryInfos = poiCategoryInfos;
    }

    @Override
    public String toString() {
        return "PoiCategoryResult{" + "total=" + total + ", poiCategoryInfos=" + poiCategoryInfos + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.total);
        // writeTypedList stores no class name per element, which is why the reader must supply
        // PoiCategoryInfo.CREATOR itself.
        dest.writeTypedList(this.poiCategoryInfos);
    }

    /**
     * Android finds this static CREATOR field to rebuild instances; createFromParcel simply
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PoiCategoryResult> CREATOR = new Parcelable.Creator<PoiCategoryResult>() {
        @Override
        public PoiCategoryResult createFromParcel(Parcel source) {
            return new PoiCategoryResult(source);
        }

        @Override
        public PoiCategoryResult[] newArray(int size) {
            return new PoiCategoryResult[size];
        }
    };
}
