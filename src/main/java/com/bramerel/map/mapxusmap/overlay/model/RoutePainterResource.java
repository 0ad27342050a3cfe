/*
 * Holds the colors, sizes, flags and icons used to draw a route, each with a getter and a setter
 * that returns the same instance so calls can be chained. The default constructor fills colors,
 * sizes and flags from WalkRouteOverlayConstants and leaves every icon null. Parcelable support
 * carries only the three colors, the four float sizes and the three Boolean flags, always in the
 * same order. The Drawable icons are not written, so an instance rebuilt from a parcel has all
 * icons null until they are set again.
 */
package com.bramerel.map.mapxusmap.overlay.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants;

/**
 * <p>
 * RoutePainterResource 保存绘制路线所用的颜色、尺寸和图标资源<br/>
 * <p>
 */
public class RoutePainterResource implements Parcelable {

    /**
     * 室内路线连接线颜色
     **/
    @ColorInt
    private int indoorLineColor;

    /**
     * 室外路线连接线颜色
     **/
    @ColorInt
    private int outdoorLineColor;

    /**
     * 室内外路线连接线颜色
     **/
    @ColorInt
    private int dashLineColor;

    /**
     * 箭头标记间隔
     **/
    private float arrowSymbolSpacing;

    /** 是否绘制室内外的"犄角" **/
    private Boolean isAddStartDash, isAddEndDash;

    /** 设置连接点图标大小 **/
    private float connectorIconSize;

    /** 设置起终点图标大小 **/
    private float startEndIconSize;

    /** 设置箭头大小 **/
    private float arrowIconSize;

    /** 是否屏蔽半透明的path,如果设置为true，半透明的path将不会再绘制 */
    private Boolean hiddenTranslucentPaths;
    /** 箭头Icon **/
    private Drawable arrowIcon;

    /** 起点Icon **/
    private Drawable startIcon;

    /** 终点Icon **/
    private Drawable endIcon;

    /**
     * 电梯上图标
     **/
    private Drawable elevatorUpIcon;
    /**
     * 电梯下图标
     **/
    private Drawable elevatorDownIcon;

    /**
     * 扶梯上图标
     **/
    private Drawable escalatorUpIcon;
    /**
     * 扶梯下图标
     **/
    private Drawable escalatorDownIcon;

    /**
     * 坡道上图标
     **/
    private Drawable rampUpIcon;
    /**
     * 坡道下图标
     **/
    private Drawable rampDownIcon;

    /**
     * 楼梯上图标
     **/
    private Drawable stairsUpIcon;
    /**
     * 楼梯下图标
     **/
    private Drawable stairsDownIcon;
    /**
     * 建筑物入口图标
     **/
    private Drawable buildingGateIcon;


    /**
     * Gives a usable default configuration: both dash flags on, translucent paths shown, and no
     * icons set.
     */
    public RoutePainterResource() {
        // 默认的色值
        indoorLineColor = WalkRouteOverlayConstants.DEFAULT_INDOOR_LINE_COLOR;
        outdoorLineColor = WalkRouteOverlayConstants.DEFAULT_OUTDOOR_LINE_COLOR;
        dashLineColor = WalkRouteOverlayConstants.DEFAULT_DASH_LINE_COLOR;

        arrowSymbolSpacing = WalkRouteOverlayConstants.DEFAULT_ARROW_SYMBOL_SPACING;
        connectorIconSize = WalkRouteOverlayConstants.DEFAULT_CONNECTOR_ICON_SIZE;
        startEndIconSize = WalkRouteOverlayConstants.DEFAULT_STARTEND_ICON_SIZE;
        arrowIconSize = WalkRouteOverlayConstants.DEFAULT_ARROW_ICON_SIZE;
        // Chained assignment: both Boolean fields get the same boxed true.
        isAddStartDash = isAddEndDash = true;
        hiddenTranslucentPaths = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other shifts every later read.
     */
    public RoutePainterResource(Parcel parcel) {
            indoorLineColor = parcel.readInt();
            outdoorLineColor = parcel.readInt();
            dashLineColor = parcel.readInt();
            arrowSymbolSpacing = parcel.readFloat();
            connectorIconSize = parcel.readFloat();
            startEndIconSize = parcel.readFloat();
            arrowIconSize = parcel.readFloat();
            byte tmpIsAddStartDash = parcel.readByte();
            // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value (2 as
            // written) gives false.
            isAddStartDash = (tmpIsAddStartDash == 0) ? null : tmpIsAddStartDash == 1;
            byte tmpIsAddEndDash = parcel.readByte();
            isAddEndDash = (tmpIsAddEndDash == 0) ? null : tmpIsAddEndDash == 1;
            byte tmpHiddenTranslucentPaths = parcel.readByte();
            hiddenTranslucentPaths = (tmpHiddenTranslucentPaths == 0) ? null : tmpHiddenTranslucentPaths == 1;

    }

    public int getIndoorLineColor() {
        return indoorLineColor;
    }

    public RoutePainterResource setIndoorLineColor(@ColorInt int indoorLineColor) {
        this.indoorLineColor = indoorLineColor;
        return this;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on a string it cannot parse, leaving the field unchanged.
     */
    public RoutePainterResource setIndoorLineColor(String indoorLineColor) {
        this.indoorLineColor = Color.parseColor(indoorLineColor);
        return this;
    }

    public int getOutdoorLineColor() {
        return outdoorLineColor;
    }

    public RoutePainterResource setOutdoorLineColor(@ColorInt int outdoorLineColor) {
        this.outdoorLineColor = outdoorLineColor;
        return this;
    }

    public RoutePainterResource setOutdoorLineColor(String outdoorLineColor) {
        this.outdoorLineColor = Color.parseColor(outdoorLineColor);
        return this;
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    public RoutePainterResource setDashLineColor(@ColorInt int dashLineColor) {
        this.dashLineColor = dashLineColor;
        return this;
    }

    public RoutePainterResource setDashLineColor(String dashLineColor) {
        this.dashLineColor = Color.parseColor(dashLineColor);
        return this;
    }

    public float getArrowSymbolSpacing() {
        return arrowSymbolSpacing;
    }

    public RoutePainterResource setArrowSymbolSpacing(float arrowSymbolSpacing) {
        this.arrowSymbolSpacing = arrowSymbolSpacing;
        return this;
    }

    /**
     * Returns a boxed Boolean that is null only after being read from a parcel that stored null;
     * unboxing it in that case throws NullPointerException.
     */
    public Boolean isAddStartDash() {
        return isAddStartDash;
    }

    /**
     * Takes a primitive, so this setter can never store null.
     */
    public RoutePainterResource setAddStartDash(boolean addStartDash) {
        isAddStartDash = addStartDash;
        return this;
    }

    public Boolean isAddEndDash() {
        return isAddEndDash;
    }

    public RoutePainterResource setAddEndDash(boolean endDash) {
        isAddEndDash = endDash;
        return this;
    }

    public float getConnectorIconSize() {
        return connectorIconSize;
    }

    public RoutePainterResource setConnectorIconSize(float connectorIconSize) {
        this.connectorIconSize = connectorIconSize;
        return this;
    }

    public float getStartEndIconSize() {
        return startEndIconSize;
    }

    public RoutePainterResource setStartEndIconSize(float startEndIconSize) {
        this.startEndIconSize = startEndIconSize;
        return this;
    }

    public float getArrowIconSize() {
        return arrowIconSize;
    }

    public RoutePainterResource setArrowIconSize(float arrowIconSize) {
        this.arrowIconSize = arrowIconSize;
        return this;
    }

    /**
     * May be null, either from setHiddenTranslucentPaths(null) or from a parcel, so callers should
     * not unbox it blindly.
     */
    public Boolean getHiddenTranslucentPaths() {
        return hiddenTranslucentPaths;
    }

    /**
     * Unlike the dash setters this accepts a boxed value, so null is stored as given and survives
     * parceling as byte 0.
     */
    public RoutePainterResource setHiddenTranslucentPaths(Boolean hiddenTranslucentPaths) {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths;
        return this;
    }

    /**
     * Null unless set; the default constructor assigns no icon.
     */
    public Drawable getArrowIcon() {
        return arrowIcon;
    }

    public RoutePainterResource setArrowIcon(Drawable arrowIcon) {
        this.arrowIcon = arrowIcon;
        return this;
    }

    public Drawable getStartIcon() {
        return startIcon;
    }


    public RoutePainterResource setStartIcon(Drawable startIcon) {
        this.startIcon = startIcon;
        return this;
    }

    public Drawable getEndIcon() {
        return endIcon;
    }

    public RoutePainterResource setEndIcon(Drawable endIcon) {
        this.endIcon = endIcon;
        return this;
    }

    public Drawable getElevatorUpIcon() {
        return elevatorUpIcon;
    }

    public RoutePainterResource setElevatorUpIcon(Drawable elevatorUpIcon) {
        this.elevatorUpIcon = elevatorUpIcon;
        return this;
    }

    public Drawable getElevatorDownIcon() {
        return elevatorDownIcon;
    }

    public RoutePainterResource setElevatorDownIcon(Drawable elevatorDownIcon) {
        this.elevatorDownIcon = elevatorDownIcon;
        return this;
    }

    public Drawable getEscalatorUpIcon() {
        return escalatorUpIcon;
    }

    public RoutePainterResource setEscalatorUpIcon(Drawable escalatorUpIcon) {
        this.escalatorUpIcon = escalatorUpIcon;
        return this;
    }

    public Drawable getEscalatorDownIcon() {
        return escalatorDownIcon;
    }

    public RoutePainterResource setEscalatorDownIcon(Drawable escalatorDownIcon) {
        this.escalatorDownIcon = escalatorDownIcon;
        return this;
    }

    public Drawable getRampUpIcon() {
        return rampUpIcon;
    }

    public RoutePainterResource setRampUpIcon(Drawable rampUpIcon) {
        this.rampUpIcon = rampUpIcon;
        return this;
    }

    public Drawable getRampDownIcon() {
        return rampDownIcon;
    }

    public RoutePainterResource setRampDownIcon(Drawable rampDownIcon) {
        this.rampDownIcon = rampDownIcon;
        return this;
    }

    public Drawable getStairsUpIcon() {
        return stairsUpIcon;
    }

    public RoutePainterResource setStairsUpIcon(Drawable stairsUpIcon) {
        this.stairsUpIcon = stairsUpIcon;
        return this;
    }

    public Drawable getStairsDownIcon() {
        return stairsDownIcon;
    }

    public RoutePainterResource setStairsDownIcon(Drawable stairsDownIcon) {
        this.stairsDownIcon = stairsDownIcon;
        return this;
    }

    public Drawable getBuildingGateIcon() {
        return buildingGateIcon;
    }

    public RoutePainterResource setBuildingGateIcon(Drawable buildingGateIcon) {
        this.buildingGateIcon = buildingGateIcon;
        return this;
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three ints, four floats and three bytes; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(indoorLineColor);
        dest.writeInt(outdoorLineColor);
        dest.writeInt(dashLineColor);
        dest.writeFloat(arrowSymbolSpacing);
        dest.writeFloat(connectorIconSize);
        dest.writeFloat(startEndIconSize);
        dest.writeFloat(arrowIconSize);
        // Encodes each Boolean in three states so null survives the round trip: null becomes 0,
        // true becomes 1, false becomes 2.
        dest.writeByte((byte) (isAddStartDash == null ? 0 : isAddStartDash ? 1 : 2));
        dest.writeByte((byte) (isAddEndDash == null ? 0 : isAddEndDash ? 1 : 2));
        dest.writeByte((byte) (hiddenTranslucentPaths == null ? 0 : hiddenTranslucentPaths ? 1 : 2));

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances and
     * arrays.
     */
    public static final Creator<RoutePainterResource> CREATOR = new Creator<RoutePainterResource>() {

        @Override
        public RoutePainterResource createFromParcel(Parcel source) {
            // Delegates to the parcel constructor, which must read in the write order.
            return new RoutePainterResource(source);
        }

        @Override
        public RoutePainterResource[] newArray(int size) {
            return new RoutePainterResource[size];
        }
    };
}
