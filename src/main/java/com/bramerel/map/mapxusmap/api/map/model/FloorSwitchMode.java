/*
 * Deprecated int codes for two floor switch modes: by venue or by building.
 */
package com.bramerel.map.mapxusmap.api.map.model;

@Deprecated
public class FloorSwitchMode {

    public static final int SWITCHED_BY_VENUE = 101;

    public static final int SWITCHED_BY_BUILDING = 102;
}
