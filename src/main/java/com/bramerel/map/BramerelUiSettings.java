package com.bramerel.map;

import com.bramerel.map.interfaces.IUiSettings;

/**
 * BramerelUISettings
 */
public final class BramerelUiSettings {

    /**
     * Every method catches any Throwable from the implementation and prints it. Setters then do
     * nothing more.
     */
    private final IUiSettings uiSettings;

    public BramerelUiSettings(IUiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * Enable or disable indoor selector UI controls.
     *
     * @param enabled
     */
    public void setSelectorEnabled(final boolean enabled) {
        try {
            uiSettings.setSelectorEnabled(enabled);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Enable or disable indoor building selector UI controls.
     *
     * @param enabled
     */
    public void setBuildingSelectorEnabled(final boolean enabled) {
        try {
            uiSettings.setBuildingSelectorEnabled(enabled);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns whether the indoor selector UI controls are enabled or disabled.
     *
     * @return true if enabled, false if disabled
     */
    public boolean isSelectorEnabled() {
        // On failure this reports true, so a failing implementation reads as enabled.
        try {
            return uiSettings.isSelectorEnabled();
        } catch (Throwable t) {
            t.printStackTrace();
            return true;
        }
    }

    /**
     * Returns whether the indoor building selector UI controls are enabled or disabled.
     *
     * @return true if enabled, false if disabled
     */
    public boolean isBuildingSelectorEnabled() {
        // As above, a failure is reported as enabled.
        try {
            return uiSettings.isBuildingSelectorEnabled();
        } catch (Throwable t) {
            t.printStackTrace();
            return true;
        }
    }
}
