/*
 * Holds one non-null constant string: the map state name.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

public final class MapStateConstants {
    @NotNull
    public static final String MAP_STATE_NAME = "BramerelMapState";
}
