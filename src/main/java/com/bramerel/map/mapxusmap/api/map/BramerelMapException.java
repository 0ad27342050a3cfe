package com.bramerel.map.mapxusmap.api.map;

/**
 * Thrown for an illegal argument given to the map API, such as a coordinate out of range.
 */
public class BramerelMapException extends Exception {

    public BramerelMapException(String message) {
        super(message);
    }
}
