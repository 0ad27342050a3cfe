package com.bramerel.map.model;

/**
 * Stored by ordinal in BramerelMapOptions parcels, so append new constants at the end.
 */
public enum Style {
    /**
     *  Common map style
     */
    COMMON,

    /**
     *  ChristMas style
     */

    CHRISTMAS,
    HALLOWMAS,
    MAPPYBEE
}
