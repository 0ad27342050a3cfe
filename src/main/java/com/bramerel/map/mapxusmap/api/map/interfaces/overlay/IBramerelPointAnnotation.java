package com.bramerel.map.mapxusmap.api.map.interfaces.overlay;

import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

/**
 * A point annotation that wraps a Mapbox annotation-plugin Symbol, which getOriginal returns. It
 * adds InfoWindow title and snippet text and an icon size. The size is a boxed Float, so its type
 * admits null.
 */
public interface IBramerelPointAnnotation extends IOverlayImage<Symbol> {
    /**
     * Get the secondary text shown on the InfoWindow
     *
     * @return The secondary text shown on the InfoWindow
     */
    String getSnippet();

    /**
     * Set the secondary text shown on the InfoWindow,  Empty string is shown if both title and snippet are null.
     *
     * @param snippet The secondary text shown on the InfoWindow
     */
    void setSnippet(String snippet);

    /**
     * Get the title shown on the InfoWindow
     *
     * @return The title shown on the InfoWindow
     */
    String getTitle();

    /**
     * <p> Set the title shown on the InfoWindow, the string will be shown on the center. </p>
     * <p> Empty string is shown if both title and snippet are null. </p>
     *
     * @param title The title shown on the InfoWindow
     */
    void setTitle(String title);

    /**
     * Get the size of the icon used to display the Marker
     *
     * @return The size of the icon used to display the Marker
     */
    Float getIconSize();

    /**
     * Set the size of the icon used to display the Marker
     *
     * @param iconSize The size of the icon used to display the Marker
     */
    void setIconSize(Float iconSize);

    /**
     * 获取在不同层级展示不同图片时所显示的图层ID。
     * @return the layer id which is displayed
     */
    String getBramerelPointAnnotationLayerId();
}
