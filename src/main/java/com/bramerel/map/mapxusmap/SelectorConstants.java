/*
 * Holds one non-null constant string: the selector name.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

public final class SelectorConstants {
    @NotNull
    public static final String SELECTOR_NAME = "BramerelSelector";
}
