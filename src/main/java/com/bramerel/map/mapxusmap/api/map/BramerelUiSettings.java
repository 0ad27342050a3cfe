package com.bramerel.map.mapxusmap.api.map;

import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle;

public final class BramerelUiSettings {
    /**
     * Every method reads or writes through this delegate, and nothing is cached in this class.
     */
    private final IUiSettings uiSettings;

    /**
     * The delegate is stored as given; if it were null, every call would print a
     * NullPointerException and return false or nothing.
     */
    public BramerelUiSettings(IUiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * 获取选择器是否展示
     */
    public boolean isSelectorEnabled() {
        try {
            // Returns the delegate's value directly; the false after the catch is reached only
            // when the call throws.
            return uiSettings.isSelectorEnabled();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置选择器是否展示
     *
     * @param bramerelSelectorEnabled 是否展示
     */
    public void setSelectorEnabled(boolean bramerelSelectorEnabled) {
        try {
            uiSettings.setSelectorEnabled(bramerelSelectorEnabled);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取选择器是否展示该建筑
     */
    public boolean isBuildingSelectorEnabled() {
        try {
            return uiSettings.isBuildingSelectorEnabled();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置选择器是否展示该建筑
     *
     * @param bramerelSelectorBuildingEnabled 是否展示建筑
     */
    public void setBuildingSelectorEnabled(boolean bramerelSelectorBuildingEnabled) {
        try {
            uiSettings.setBuildingSelectorEnabled(bramerelSelectorBuildingEnabled);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选择器的位置
     *
     * @param gravity 位置
     */
    public void setSelectorPosition(int gravity) {
        // This overload takes a gravity int and the next takes full FrameLayout.LayoutParams; each
        // is forwarded to the matching IUiSettings overload.
        try {
            uiSettings.setSelectorPosition(gravity);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选择器的位置
     *
     * @param layoutParams 位置
     */
    public void setSelectorPosition(final FrameLayout.LayoutParams layoutParams) {
        try {
            uiSettings.setSelectorPosition(layoutParams);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选择框颜色
     *
     * @param color 颜色
     */
    public void setSelectBoxColor(int color) {
        try {
            // Colours are packed ARGB ints passed on unchanged, for example 0xFFFF0000 for opaque
            // red.
            uiSettings.setSelectBoxColor(color);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置字体颜色
     *
     * @param color 颜色
     */
    public void setFontColor(int color) {
        try {
            uiSettings.setFontColor(color);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选中字体的颜色
     *
     * @param color 颜色
     */
    public void setSelectFontColor(int color) {
        try {
            uiSettings.setSelectFontColor(color);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选择器是否默认收起
     *
     * @param collapse 是否收起
     */
    public void setSelectorCollapse(boolean collapse) {
        try {
            uiSettings.setSelectorCollapse(collapse);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置要显示的条目数,调整列表高度
     *
     * @param visibleItem item数量
     */
    public void setSelectorVisibleItem(@IntRange(from = 0, to = Integer.MAX_VALUE) int visibleItem) {
        // IntRange is only a lint hint, so a negative count still reaches the delegate, which
        // decides what happens.
        try {
            uiSettings.setSelectorVisibleItem(visibleItem);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 版权按钮默认是否折叠，始终返回false
     */
    public boolean getCollapseCopyright() {
        try {
            // The delegate is still queried and any exception printed, but its answer is dropped
            // and false is returned either way.
            uiSettings.getCollapseCopyright();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 已废弃
     * <p>
     * 设置Attribution版权按钮默认是否折叠
     *
     * @param collapse 是否折叠
     */
    @Deprecated
    public void setCollapseCopyright(boolean collapse) {
        try {
            // Although deprecated, the call is still forwarded, so existing callers keep changing
            // the delegate's setting.
            uiSettings.setCollapseCopyright(collapse);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置logo是否展示
     *
     * @param enabled 是否展示
     */
    public void setBramerelLogoEnabled(boolean enabled) {
        try {
            uiSettings.setBramerelLogoEnabled(enabled);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置copyright(版权)的底部边距
     *
     * @param bottomMargin 底部边距
     */
    public void setCopyrightBottomMargin(int bottomMargin) {
        try {
            uiSettings.setCopyrightBottomMargin(bottomMargin);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置选中建筑的描边样式
     *
     * @param buildingBorderStyle {@link BuildingBorderStyle} 描边样式对象，不为null
     */
    public void setSelectedBuildingBorderStyle(@NonNull BuildingBorderStyle buildingBorderStyle) {
        try {
            // NonNull is not checked here, so a null style reaches the delegate and any exception
            // it raises is printed.
            uiSettings.setSelectedBuildingBorderStyle(buildingBorderStyle);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
