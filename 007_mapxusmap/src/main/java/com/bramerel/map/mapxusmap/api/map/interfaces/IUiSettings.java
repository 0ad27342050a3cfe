/*
 * Declares the UI settings that an IBramerelMap returns from getUiSettings; BramerelMap wraps that
 * result once in a BramerelUiSettings and keeps it. The methods turn the floor and building
 * selectors on or off and report their state, place the floor selector by gravity or by layout
 * params, and set the selector's colors and the bottom margins.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.BramerelFloorSelector;

/**
 * 用户界面设置接口
 *
 */
public interface IUiSettings {

    /**
     * 设置是否显示楼层选择器
     */
    void setSelectorEnabled(boolean isSelectorEnabled);


    /**
     * 设置是否显示建筑物列表
     *
     */
    void setBuildingSelectorEnabled(boolean isBuildingSelectorEnabled);

    /**
     * Returns whether the floor selector is enabled.
     */
    boolean isSelectorEnabled();

    /**
     * 是否显示建筑物列表
     *
     */
    boolean isBuildingSelectorEnabled();

    /**
     *  通配的布局位置
     */
    void setSelectorPosition(int gravity);

    /**
     * Sets the position for the FloorSelector by layout params
     */
    void setSelectorPosition(FrameLayout.LayoutParams layoutParams);


    void setSelectBoxColor(int selectBoxColor);

    void setFontColor(int fontColor);

    void setSelectFontColor(int selectFontColor);

    void setBramerelFloorSelector(BramerelFloorSelector bramerelFloorSelector);

    void setLogoBottomMargin(int logoBottomMargin);

    void setOpenStreetSourceBottomMargin(int openStreetSourceBottomMargin);

}
