package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.c2;

/**
 * The interface of {@link com.bramerel.map.mapxusmap.api.map.BramerelUiSettings}
 */
public interface IUiSettings {

    void setSelectorEnabled(boolean enabled);

    void setBuildingSelectorEnabled(boolean enabled);

    boolean isSelectorEnabled();

    boolean isBuildingSelectorEnabled();

    /**
     * Two overloads: an int position or explicit FrameLayout layout parameters.
     */
    void setSelectorPosition(int position);

    void setSelectorPosition(FrameLayout.LayoutParams params);

    /**
     * Colors are plain ints passed as given; no conversion is done at this level.
     */
    void setSelectBoxColor(int color);

    void setFontColor(int color);

    void setSelectFontColor(int color);

    void setBramerelFloorSelector(c2 bramerelFloorSelector);


    /**
     * marginBottom for the map logo
     * @param marginBottom bottom margin of the logo
     */
    void setLogoBottomMargin(int marginBottom);

    void setOpenStreetSourceBottomMargin(int marginBottom);
}
