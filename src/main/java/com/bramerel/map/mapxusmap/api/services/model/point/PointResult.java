/*
 * Carries a list of PointInfo on top of the SearchResult base fields and moves it through an
 * Android Parcel. It uses the untyped writeList/readList pair rather than the typed pair used by
 * the POI results. A list can also be passed in directly; that constructor leaves the base fields
 * at their defaults.
 */
package com.bramerel.map.mapxusmap.api.services.model.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PointResult extends SearchResult implements Parcelable {

    // 点集合
    private List<PointInfo> pointList;

    public PointResult() {
    }

    public PointResult(List<PointInfo> pointList) {
        this.pointList = pointList;
    }

    public PointResult(Parcel parcel) {
        super(parcel);
        // readList fills an existing list in place, so a new ArrayList must exist before the call.
        this.pointList = new ArrayList<>();
        // The class loader lets readList resolve the class names that writeList stored with each
        // element.
        parcel.readList(this.pointList, PointInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<PointResult> CREATOR = new Parcelable.Creator<PointResult>() {
        public PointResult createFromParcel(Parcel source) {
            return new PointResult(source);
        }

        public PointResult[] newArray(int size) {
            return new PointResult[size];
        }
    };

    public List<PointInfo> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointInfo> pointList) {
        this.pointList = pointList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes each element as a generic value along with its type, which is why
        // readList in the constructor needs a class loader.
        dest.writeList(this.pointList);
    }

    @Override
    public String toString() {
        // Prints only the list, not the inherited SearchResult fields.
        return "PointResult{" +
                "pointList=" + pointList +
                '}';
    }
}
