package com.bramerel.map.interfaces;

/**
 * IUISettings
 */
public interface IUiSettings {

    /**
     * Enable or disable indoor selector UI controls.
     */
    void setSelectorEnabled(boolean enabled);

    /**
     * Enable or disable indoor building selector UI controls.
     */
    void setBuildingSelectorEnabled(boolean enabled);

    /**
     * BramerelUiSettings treats a Throwable thrown here as enabled and reports true.
     */
    boolean isSelectorEnabled();

    /**
     * A Throwable thrown here is also reported as true by BramerelUiSettings.
     */
    boolean isBuildingSelectorEnabled();

    /**
     * Sets the margins of the logo image located on the map as pixels in the
     * following order:
     *
     * <ol>
     *     <li>left</li>
     *     <li>top</li>
     *     <li>right</li>
     *     <li>bottom</li>
     * </ol>
     */
    void setLogoMargins(int left, int top, int right, int bottom);

    /**
     * Enable or disable the logo.
     */
    void setLogoEnable(boolean logoEnable);

    /**
     * Gets whether the logo is currently enabled.
     *
     */
    boolean isLogoEnable();
}
