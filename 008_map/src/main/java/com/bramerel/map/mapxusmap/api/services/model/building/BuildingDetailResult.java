/*
 * Result model for building lookups. On top of the SearchResult fields it carries one
 * IndoorBuildingInfo and a list of them, and it can be sent through an Android Parcel. The Parcel
 * constructor reads in the same order writeToParcel writes: the parent's data first, then the
 * single building, then the typed list. Any new field must go in the same position in both
 * methods.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 * 建筑的详情
 */
public class BuildingDetailResult extends SearchResult implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the array.
     */
    public static final Parcelable.Creator<BuildingDetailResult> CREATOR = new Parcelable.Creator<BuildingDetailResult>() {
        public BuildingDetailResult createFromParcel(Parcel source) {
            return new BuildingDetailResult(source);
        }

        public BuildingDetailResult[] newArray(int size) {
            return new BuildingDetailResult[size];
        }
    };
    private IndoorBuildingInfo indoorBuildingInfo;
    private List<IndoorBuildingInfo> indoorBuildingList;


    public BuildingDetailResult() {
    }

    /**
     * The parent's fields were written first, so super(in) consumes them before this class reads
     * its own.
     */
    public BuildingDetailResult(Parcel in) {
        super(in);
        this.indoorBuildingInfo = in.readParcelable(IndoorBuildingInfo.class.getClassLoader());
        // When writeTypedList was given a null list, createTypedArrayList returns null rather than
        // an empty list.
        this.indoorBuildingList = in.createTypedArrayList(IndoorBuildingInfo.CREATOR);
    }

    public IndoorBuildingInfo getIndoorBuildingInfo() {
        return indoorBuildingInfo;
    }

    public void setIndoorBuildingInfo(IndoorBuildingInfo indoorBuildingInfo) {
        this.indoorBuildingInfo = indoorBuildingInfo;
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
        dest.writeParcelable(this.indoorBuildingInfo, flags);
        dest.writeTypedList(this.indoorBuildingList);
    }

    @Override
    public String toString() {
        // error and status are inherited from SearchResult.
        return "BuildingDetailResult{" +
                "indoorBuildingInfo=" + indoorBuildingInfo +
                "indoorBuildingList=" + indoorBuildingList +
                ", error=" + error +
                ", status=" + status +
                '}';
    }
}
