/*
 * Carries one page of venue search results, four page counters and a VenueInfo list, on top of the
 * SearchResult base fields, and moves it through an Android Parcel. writeToParcel and the Parcel
 * constructor share the order: base fields, pageNum, totalPageNum, pageCapacity, totalNum, then
 * the list via writeList/readList. The accessors use names such as getCurrentPageNum and
 * getCurrentPageCapacity for the pageNum and pageCapacity fields.
 */
package com.bramerel.map.mapxusmap.api.services.model.venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class VenueResult extends SearchResult implements Parcelable {
    // 请求场馆参数：页数
    private int pageNum = 0;
    // 一共取的页数
    private int totalPageNum = 0;
    // 每页数量
    private int pageCapacity = 0;
    // 总个数
    private int totalNum = 0;
    // 场馆集合
    private List<VenueInfo> venueInfoList;

    public VenueResult() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; the four ints have no tags, so only
     * their position identifies them.
     */
    public VenueResult(Parcel parcel) {
        super(parcel);
        this.pageNum = parcel.readInt();
        this.totalPageNum = parcel.readInt();
        this.pageCapacity = parcel.readInt();
        this.totalNum = parcel.readInt();
        // readList adds into an existing list, so the list is created here before it is filled.
        this.venueInfoList = new ArrayList<>();
        // The VenueInfo class loader resolves the class names that writeList stored for each
        // element.
        parcel.readList(this.venueInfoList, VenueInfo.class.getClassLoader());
    }

    public static final Creator<VenueResult> CREATOR = new Creator<VenueResult>() {
        public VenueResult createFromParcel(Parcel in) {
            return new VenueResult(in);
        }

        public VenueResult[] newArray(int size) {
            return new VenueResult[size];
        }
    };

    /**
     * Returns pageNum, the field the getter name refers to as the current page.
     */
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
     * Returns the stored list itself, not a copy.
     */
    public List<VenueInfo> getVenueInfoList() {
        return venueInfoList;
    }

    public void setVenueInfoList(List<VenueInfo> venueInfoList) {
        this.venueInfoList = venueInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Any field added here must also be read at the same position in the Parcel constructor,
        // or every read after it shifts.
        dest.writeInt(this.pageNum);
        dest.writeInt(this.totalPageNum);
        dest.writeInt(this.pageCapacity);
        dest.writeInt(this.totalNum);
        dest.writeList(this.venueInfoList);
    }

    @Override
    public String toString() {
        // Prints the counters and the list but not the inherited error and status.
        return "VenueResult{" +
                "pageNum=" + pageNum +
                ", totalPageNum=" + totalPageNum +
                ", pageCapacity=" + pageCapacity +
                ", totalNum=" + totalNum +
                ", venueInfoList=" + venueInfoList +
                '}';
    }
}
