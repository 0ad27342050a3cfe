/*
 * Overlay image that also holds an original marker of type T, an icon resource and its marker
 * options.
 */
package com.bramerel.map.interfaces.overlay;

import com.bramerel.map.model.BramerelMarkerOptions;

public interface IMarker<T> extends IOverlayImage {

    T getOriginalMarker();

    void setOriginalMarker(T originalMarker);

    Integer getIconResource();

    BramerelMarkerOptions getBramerelMarkerOptions();
}
