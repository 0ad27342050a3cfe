/*
 * Wraps an IMarker and forwards every call to it unchanged. The wrapper keeps no state of its own
 * beyond that delegate, so whatever the delegate stores or returns is exactly what callers see.
 */
package com.bramerel.map.model.overlay;

import com.bramerel.map.interfaces.overlay.IMarker;
import com.bramerel.map.model.LatLng;
import com.bramerel.map.model.LatLngFloor;
import com.bramerel.map.model.BramerelMarkerOptions;

/**
 * An drawable element of map.
 */
public final class BramerelMarker<T> {

    private IMarker<T> markerImpl;

    /**
     * The raw IMarker parameter is assigned to IMarker<T> without a check, so the caller must pass
     * a marker whose original-marker type really is T.
     */
    public BramerelMarker(IMarker marker) {
        markerImpl = marker;
    }

    public String getId() {
        return markerImpl.getId();
    }

    /**
     * The setter takes a LatLngFloor while getPosition returns a LatLng, following the delegate's
     * signatures.
     */
    public void setPosition(LatLngFloor position) {
        markerImpl.setPosition(position);
    }

    public LatLng getPosition() {
        return markerImpl.getPosition();
    }

    public T getOriginalMarker() {
        return markerImpl.getOriginalMarker();
    }

    public void setOriginalMarker(T originalMarker) {
        markerImpl.setOriginalMarker(originalMarker);

    }

    public Integer getIconResource() {
        return markerImpl.getIconResource();
    }

    public BramerelMarkerOptions getBramerelMarkerOptions() {
        return markerImpl.getBramerelMarkerOptions();
    }

}
