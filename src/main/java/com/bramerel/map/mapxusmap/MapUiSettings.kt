package com.bramerel.map.mapxusmap

import android.widget.FrameLayout

import androidx.annotation.IntRange

import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle

internal class MapUiSettings(
    private val bramerelSelector: FloorSelectionController,
    private val logoWidget: BramerelLogoView
) : IUiSettings {

    /**
     * Both flags start true and reflect only values passed through this class, not changes made on
     * the controller directly.
     */
    private var selectorEnabled = true
    private var buildingSelectorEnabled = true
    private var buildingBorderStyle = BuildingBorderStyle()
    /**
     * Callbacks run in insertion order, and removal matches by the callback's equals, so pass the
     * same instance that was added.
     */
    private val borderStyleListeners = mutableListOf<(BuildingBorderStyle) -> Unit>()

    fun getBuildingBorderStyle(): BuildingBorderStyle {
        return buildingBorderStyle
    }

    /**
     * Replaces the style without telling listeners; use setSelectedBuildingBorderStyle when they
     * must hear the change.
     */
    fun setBuildingBorderStyle(style: BuildingBorderStyle) {
      buildingBorderStyle = style
    }

    override fun setSelectorEnabled(enable: Boolean) {
        selectorEnabled = enable
        bramerelSelector.setFloorSelectorVisible(enable)
    }

    override fun setBuildingSelectorEnabled(enable: Boolean) {
        buildingSelectorEnabled = enable
        bramerelSelector.setBuildingSelectorEnable(enable)
    }

    override fun isSelectorEnabled(): Boolean {
        return selectorEnabled
    }

    override fun isBuildingSelectorEnabled(): Boolean {
        return buildingSelectorEnabled
    }

    override fun setSelectorPosition(position: Int) {
        bramerelSelector.setPosition(position)
    }

    override fun setSelectorPosition(layoutParams: FrameLayout.LayoutParams) {
        bramerelSelector.setFloorSelectorLayout(layoutParams)
    }

    override fun setSelectBoxColor(color: Int) {
        bramerelSelector.setSelectBoxColor(color)
    }

    override fun setFontColor(color: Int) {
        bramerelSelector.setFontColor(color)
    }

    override fun setSelectFontColor(color: Int) {
        bramerelSelector.setSelectFontColor(color)
    }

    override fun setSelectorCollapse(expand: Boolean) {
        bramerelSelector.setSelectorCollapse(expand)
    }

    /**
     * The annotation allows any non-negative count, and the value reaches the controller
     * unchanged.
     */
    override fun setSelectorVisibleItem(@IntRange(from = 0, to = 2147483647) selectorVisibleItem: Int) {
        bramerelSelector.setSelectorVisibleItem(selectorVisibleItem)
    }

    @Deprecated("")
    override fun setCollapseCopyright(collapse: Boolean) {
        logoWidget.collapseCopyright = collapse
    }

    override fun setCopyrightBottomMargin(margin: Int) {
        logoWidget.setCopyrightBottomMargin(margin)
    }

    override fun getCollapseCopyright() = logoWidget.collapseCopyright

    override fun setSelectedBuildingBorderStyle(buildingBorderStyle: BuildingBorderStyle) {
        this.buildingBorderStyle = buildingBorderStyle
        borderStyleListeners.forEach { it(buildingBorderStyle) }
    }

    override fun setBramerelLogoEnabled(enable: Boolean) {
        logoWidget.bramerelLogoEnabled = enable
    }

    fun addBuildingBorderStyleListener(listener: (BuildingBorderStyle) -> Unit) {
        borderStyleListeners += listener
    }

    fun removeBuildingBorderStyleListener(listener: (BuildingBorderStyle) -> Unit) {
        borderStyleListeners -= listener
    }
}
