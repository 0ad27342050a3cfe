/*
 * Holds the map's current style URL and style, the selected building id and its details, the
 * floor, and three display flags. The class is Parcelable, so the state can be written to a Parcel
 * and rebuilt from it. Every setter except setCustom returns this, so calls can be chained.
 */
package com.bramerel.map.mapxusmap;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;

/**
 * 记录mapxusMap当前状态
 */
public class BramerelMapState implements Parcelable {
    /** 地图风格网址 */
    private String styleUrl = "";
    /** 地图风格 */
    private Integer style = 105;
    /** 选中建筑物 */
    private String selectedBuildingId = null;
    /** 选中建筑物详细信息 */
    private IndoorBuilding indoorBuilding = null;
    /** 中心建筑物楼层信息 */
    private String floor = null;
    /** 是否使用自定义样式 */
    private boolean custom = false;
    /** 禁用预览模式下放大查看建筑物 */
    private boolean zoomDisabled = false;
    /** 是否隐藏室外地图 */
    private boolean hiddenOutdoor = false;

    public BramerelMapState() {

    }

    /**
     * Fields must be read in the exact order writeToParcel writes them; any change to one method
     * needs the same change in the other.
     */
    public BramerelMapState(Parcel in) {
        styleUrl = in.readString();
        // style is written as a presence byte and then the int only when present: 105 becomes byte
        // 1 and int 105, while null becomes a single byte 0.
        if (in.readByte() == 0) {
            style = null;
        } else {
            style = in.readInt();
        }
        selectedBuildingId = in.readString();
        // indoorBuilding is restored through IndoorBuilding's class loader, and a null written by
        // writeParcelable reads back as null.
        indoorBuilding = in.readParcelable(IndoorBuilding.class.getClassLoader());
        floor = in.readString();
        // Each boolean takes one byte; any nonzero value reads as true.
        custom = in.readByte() != 0;
        zoomDisabled = in.readByte() != 0;
        hiddenOutdoor = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(styleUrl);
        if (style == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(style);
        }
        dest.writeString(selectedBuildingId);
        dest.writeParcelable(indoorBuilding, flags);
        dest.writeString(floor);
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeByte((byte) (zoomDisabled ? 1 : 0));
        dest.writeByte((byte) (hiddenOutdoor ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild the object and arrays of it from a Parcel.
     */
    public static final Creator<BramerelMapState> CREATOR = new Creator<BramerelMapState>() {
        @Override
        public BramerelMapState createFromParcel(Parcel in) {
            return new BramerelMapState(in);
        }

        @Override
        public BramerelMapState[] newArray(int size) {
            return new BramerelMapState[size];
        }
    };

    /** 获取styleUrl */
    public String getStyleUrl() {
        return styleUrl;
    }

    /** 传入新的styleUrl */
    public BramerelMapState setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        return this;
    }

    /** 获取mapxusMap当前的风格 */
    public Integer getStyle() {
        return style;
    }

    /** 传入新的风格 */
    public BramerelMapState setStyle(Integer style) {
        this.style = style;
        return this;
    }

    /** 获取当前选择的建筑物id */
    public String getSelectedBuildingId() {
        return selectedBuildingId;
    }

    /** 传入新的选择建筑物id */
    public BramerelMapState setSelectedBuildingId(String buildingId) {
        selectedBuildingId = buildingId;
        return this;
    }

    /** 获取建筑物信息 */
    public IndoorBuilding getIndoorBuilding() {
        return indoorBuilding;
    }

    /** 传入新的建筑物信息 */
    public BramerelMapState setIndoorBuilding(IndoorBuilding indoorBuilding) {
        this.indoorBuilding = indoorBuilding;
        return this;
    }

    /** 获取楼层信息 */
    public String getFloor() {
        return floor;
    }

    /** 传入新的楼层信息 */
    public BramerelMapState setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public boolean isHiddenOutdoor() {
        return hiddenOutdoor;
    }

    public BramerelMapState setHiddenOutdoor(boolean hiddenOutdoor) {
        this.hiddenOutdoor = hiddenOutdoor;
        return this;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * Unlike the other setters it returns void, so it cannot be chained.
     */
    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isZoomDisabled() {
        return zoomDisabled;
    }

    public BramerelMapState setZoomDisabled(boolean zoomDisabled) {
        this.zoomDisabled = zoomDisabled;
        return this;
    }
}
