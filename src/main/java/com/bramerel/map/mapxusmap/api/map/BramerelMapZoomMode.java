/*
 * Integer constants for how a selection zooms to its bounding box. The source-retained IntDef only
 * lets lint check annotated parameters, and nothing checks the values at runtime.
 */
package com.bramerel.map.mapxusmap.api.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BramerelMapZoomMode {
    public static final int ZoomDisable = 0;
    public static final int ZoomAnimated = 1;
    public static final int ZoomDirect = 2;
    private BramerelMapZoomMode() {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ZoomDisable, ZoomAnimated, ZoomDirect})
    public @interface Mode {

    }
}
