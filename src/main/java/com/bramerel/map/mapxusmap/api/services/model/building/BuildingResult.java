/*
 * Holds one page of a multi-building search: the page position, the totals and the buildings on
 * that page, plus the inherited error and status. The "current" getters and setters read and write
 * pageNum and pageCapacity directly. Parceling writes the superclass data, then four ints in the
 * order pageNum, totalPageNum, pageCapacity, totalNum, then the list; the Parcel constructor reads
 * the same order, and because ints carry no tags a swapped pair would silently exchange values.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Multiple buildings search results
 */
public class BuildingResult extends SearchResult implements Parcelable {

    /**
     * All four counters default to 0 until set, so a fresh result reports page 0 of 0 with no
     * items.
     */
    private int pageNum = 0;
    private int totalPageNum = 0;
    private int pageCapacity = 0;
    private int totalNum = 0;

    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingResult() {
    }

    public BuildingResult(Parcel in) {
        super(in);
        pageNum = in.readInt();
        totalPageNum = in.readInt();
        pageCapacity = in.readInt();
        totalNum = in.readInt();
        // readList fills an existing list, so one is created first; a list written as null by
        // writeList comes back as this empty list, not null.
        indoorBuildingList = new ArrayList<>();
        in.readList(indoorBuildingList, IndoorBuildingInfo.class.getClassLoader());
    }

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

    public List<IndoorBuildingInfo> getIndoorBuildingList() {
        return indoorBuildingList;
    }

    public void setIndoorBuildingList(List<IndoorBuildingInfo> indoorBuildingList) {
        this.indoorBuildingList = indoorBuildingList;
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
        // writeList stores each element with writeValue, tagging its type, which is why the reader
        // passes IndoorBuildingInfo's class loader instead of a CREATOR.
        dest.writeList(this.indoorBuildingList);
    }

    @Override
    public String toString() {
        return "VenueResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", indoorBuildingList=" + indoorBuildingList +
                '}';
    }

    public static final Creator<BuildingResult> CREATOR = new Creator<BuildingResult>() {
        @Override
        public BuildingResult createFromParcel(Parcel source) {
            return new BuildingResult(source);
        }

        @Override
        public BuildingResult[] newArray(int size) {
            return new BuildingResult[size];
        }
    };
}
