/*
 * Gives callers a handle on one point annotation on the map by delegating to a single
 * implementation object. Each getter or setter maps one-to-one onto the same-named implementation
 * call, except the id.
 */
package com.bramerel.map.mapxusmap.api.map.model.overlay;

import android.graphics.Bitmap;

import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IBramerelPointAnnotation;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * Thin wrapper that forwards every call to the IBramerelPointAnnotation passed at construction. It
 * keeps no state of its own, so getters return whatever the implementation currently reports.
 */
public class BramerelPointAnnotation {

    /**
     * Final, so each wrapper stays bound to one implementation for its whole life.
     */
    private final IBramerelPointAnnotation pointAnnotationImpl;

    /**
     * The argument is not checked; a null implementation surfaces as a NullPointerException on the
     * first forwarded call.
     */
    public BramerelPointAnnotation(IBramerelPointAnnotation pointAnnotationImpl) {
        this.pointAnnotationImpl = pointAnnotationImpl;
    }


    public String getAnnotationId() {
        // The id comes from the implementation's getId.
        return pointAnnotationImpl.getId();
    }

    public void setPosition(LatLng position) {
        pointAnnotationImpl.setPosition(position);
    }

    public LatLng getPosition() {
        return pointAnnotationImpl.getPosition();
    }

    public Integer getIcon() {
        return pointAnnotationImpl.getIcon();
    }

    /**
     * The value is a boxed Integer, so null passes straight through to the implementation.
     */
    public void setIcon(Integer icon) {
        pointAnnotationImpl.setIcon(icon);
    }

    public Bitmap getIconImage() {
        return pointAnnotationImpl.getIconImage();
    }

    public void setIconImage(Bitmap iconImage) {
        pointAnnotationImpl.setIconImage(iconImage);
    }

    public String getFloorId() {
        return pointAnnotationImpl.getFloorId();
    }

    public void setFloorId(String floorId) {
        pointAnnotationImpl.setFloorId(floorId);
    }

    /**
     * The caller's data is handed over as is, and getObject returns whatever the implementation
     * holds.
     */
    public void setObject(Object object) {
        pointAnnotationImpl.setObject(object);
    }

    public Object getObject() {
        return pointAnnotationImpl.getObject();
    }

    public String getSnippet() {
        return pointAnnotationImpl.getSnippet();
    }

    /**
     * Detailed information for the callout.
     */
    public void setSnippet(String snippet) {
        pointAnnotationImpl.setSnippet(snippet);
    }

    public String getTitle() {
        return pointAnnotationImpl.getTitle();
    }

    /**
     * Primary text to be used for the callout.
     *
     * @param title String
     */
    public void setTitle(String title) {
        pointAnnotationImpl.setTitle(title);
    }

    /**
     * Set icon size.
     */
    public void setIconSize(Float iconSize) {
        pointAnnotationImpl.setIconSize(iconSize);
    }

    public Float getIconSize() {
        return pointAnnotationImpl.getIconSize();
    }

    /**
     * Layer identifier reported by the implementation.
     */
    public String getBramerelPointAnnotationLayerId() {
        return pointAnnotationImpl.getBramerelPointAnnotationLayerId();
    }

}
