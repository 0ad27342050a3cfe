/*
 * Holds a single string constant, tag, with the value InternalFloorSelector.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

public final class FloorSelectorTag {
   @NotNull
   public static final String tag = "InternalFloorSelector";
}
