package com.bramerel.map.mapxusmap.api.map.model;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

/**
 * Mutable holder for annotation settings. Each setter returns this for chaining, and no value is
 * validated or defaulted here.
 */
public class BramerelPointAnnotationOptions {

    private LatLng position;
    private String buildingId;
    private String floorId;
    private Bitmap iconImage;
    /**
     * DrawableRes on a boxed Integer is only a lint hint; null means no icon was set.
     */
    @DrawableRes
    private Integer icon;
    private Object object;
    private String snippet;
    private String title;
    /**
     * Boxed so that null can mean no size was set.
     */
    private Float iconSize;

    public BramerelPointAnnotationOptions() {
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Position of the annotation.
     */
    public BramerelPointAnnotationOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Get icon image
     */
    public Integer getIcon() {
        return icon;
    }

    /**
     * Must be a drawable resource.
     */
    public BramerelPointAnnotationOptions setIcon(@DrawableRes Integer icon) {
        this.icon = icon;
        return this;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public BramerelPointAnnotationOptions setBuildingId(String buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public String getFloorId() {
        return floorId;
    }

    /**
     * The floor the annotation shows on; null shows it on every floor.
     */
    public BramerelPointAnnotationOptions setFloorId(String floorId) {
        this.floorId = floorId;
        return this;
    }

    public Bitmap getIconImage() {
        return iconImage;
    }

    /**
     * An icon bitmap, used when no icon resource is set.
     */
    public BramerelPointAnnotationOptions setIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Relate extra data to PointAnnotation.
     */
    public BramerelPointAnnotationOptions setObject(Object object) {
        this.object = object;
        return this;
    }

    /**
     * Detailed information for the callout.
     */
    public BramerelPointAnnotationOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Primary text to be used for the callout.
     *
     * @param title String
     */
    public BramerelPointAnnotationOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Set icon size.
     */
    public BramerelPointAnnotationOptions setIconSize(Float iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public Float getIconSize() {
        return iconSize;
    }
}
