/*
 * Carries one page of POI search results, four page counters and a PoiInfo list, on top of the
 * SearchResult base fields, and moves it through an Android Parcel. The four ints and the list are
 * written and read in the same order: pageNum, totalPageNum, pageCapacity, totalNum, list. The
 * accessors use different names from the fields: getCurrentPageNum reads pageNum,
 * getCurrentPageCapacity reads pageCapacity, getAllPoi and setPoiInfo work on poiList.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult implements Parcelable {
    /**
     * The four counters start at 0 until a setter or the parcel fills them in.
     */
    private int pageNum = 0;
    private int totalPageNum = 0;
    private int pageCapacity = 0;
    private int totalNum = 0;
    private List<PoiInfo> poiList;

    public PoiResult() {
    }

    public PoiResult(Parcel parcel) {
        super(parcel);
        // All four counters are ints, so reordering these reads would not fail; it would silently
        // swap values. For example, reading totalPageNum first would put the page count into
        // pageNum.
        this.pageNum = parcel.readInt();
        this.totalPageNum = parcel.readInt();
        this.pageCapacity = parcel.readInt();
        this.totalNum = parcel.readInt();
        this.poiList = parcel.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        public PoiResult createFromParcel(Parcel in) {
            return new PoiResult(in);
        }

        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };

    public int getCurrentPageNum() {
        return pageNum;
    }

    public void setCurrentPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    public void setCurrentPageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this result.
     */
    public List<PoiInfo> getAllPoi() {
        return poiList;
    }

    /**
     * Despite its name, this replaces the whole poiList.
     */
    public void setPoiInfo(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pageNum);
        dest.writeInt(this.totalPageNum);
        dest.writeInt(this.pageCapacity);
        dest.writeInt(this.totalNum);
        // The list goes last, after all four ints, matching the constructor.
        dest.writeTypedList(this.poiList);
    }

    @Override
    public String toString() {
        // Includes the inherited error and status after the page fields.
        return "PoiResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", poiList=" + poiList +
                ", error=" + error +
                ", status=" + status +
                '}';
    }
}
