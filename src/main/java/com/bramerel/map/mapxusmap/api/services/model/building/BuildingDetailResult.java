/*
 * Carries the outcome of a building detail lookup: one building's info plus a list of buildings,
 * on top of the error and status inherited from SearchResult. It round-trips through an Android
 * Parcel: writeToParcel lets the superclass write its part first, then the single building, then
 * the list, and the Parcel constructor reads them back in exactly that order, so a new field must
 * go at the same position in both.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.List;

/**
 *
 * The result of building detail search
 */
public class BuildingDetailResult extends SearchResult implements Parcelable {

    private IndoorBuildingInfo indoorBuildingInfo;

    private List<IndoorBuildingInfo> indoorBuildingList;

    public BuildingDetailResult() {
    }

    /**
     * Used by CREATOR; super(in) must run first because the superclass data sits at the front of
     * the parcel.
     */
    public BuildingDetailResult(Parcel in) {
        super(in);
        indoorBuildingInfo = in.readParcelable(IndoorBuildingInfo.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through
        // IndoorBuildingInfo.CREATOR; a list written as null comes back as null.
        indoorBuildingList = in.createTypedArrayList(IndoorBuildingInfo.CREATOR);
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
        // writeParcelable records the class name with the object, which readParcelable resolves
        // with the given class loader; a null building is written and read back as null.
        dest.writeParcelable(indoorBuildingInfo, flags);
        dest.writeTypedList(this.indoorBuildingList);
    }

    @Override
    public String toString() {
        return "BuildingDetailResult{" +
                "indoorBuildingInfo=" + indoorBuildingInfo +
                "indoorBuildingList=" + indoorBuildingList +
                ", error=" + error +
                ", status=" + status +
                '}';
    }

    public static final Creator<BuildingDetailResult> CREATOR = new Creator<BuildingDetailResult>() {
        @Override
        public BuildingDetailResult createFromParcel(Parcel source) {
            return new BuildingDetailResult(source);
        }

        @Override
        public BuildingDetailResult[] newArray(int size) {
            return new BuildingDetailResult[size];
        }
    };
}
