package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle;

public interface IUiSettings {

    /**
     * 判断楼层选择器是否可以显示
     */
    boolean isSelectorEnabled();

    /**
     * Sets whether floor selector is visible.
     *
     * @param visible floor selector is visible if true
     */
    void setSelectorEnabled(boolean visible);

    /**
     * Determines if the building selector is visible
     *
     * @return true if the building selector is visible
     */
    boolean isBuildingSelectorEnabled();

    /**
     * Sets the BuildingSelector visibility
     *
     * @param visible building selector is visible if true
     */
    void setBuildingSelectorEnabled(boolean visible);

    /**
     * 设置楼层选择器的位置
     */
    void setSelectorPosition(int mode);

    /**
     * 设置楼层选择器在父布局的位置
     */
    void setSelectorPosition(FrameLayout.LayoutParams frameLayout);

    /**
     * 设置楼层选择器选框色值
     */
    void setSelectBoxColor(int color);

    /**
     * 设置楼层选择器字体色值
     */
    void setFontColor(int color);

    /**
     * 设置楼层选择器选中的字体色值
     */
    void setSelectFontColor(int color);

    /**
     * 设置楼层选择器 可折叠
     */
    void setSelectorCollapse(boolean collapse);

    /**
     * 设置楼层选择器展示可见的展示行数
     *
     * @param visible_row_count the count of visible item
     */
    void setSelectorVisibleItem(@IntRange(from = 0, to = Integer.MAX_VALUE) int visible_row_count);

    /**
     * 查看版权是否iconify
     */
    boolean getCollapseCopyright();

    /**
     * 版权信息是否iconify @Deprecated
     */
  @Deprecated
    void setCollapseCopyright(boolean collapse);

    /**
     * 设置版权bottomMargin
     */
    void setCopyrightBottomMargin(int bottomMargin);

    /**
     * 设置选中室内建筑的边框样式。
     */
    void setSelectedBuildingBorderStyle(@NonNull BuildingBorderStyle style);

    /**
     * Shows or hides the Bramerel logo.
     */
    void setBramerelLogoEnabled(boolean enabled);
}
