package com.bramerel.map.mapxusmap.api.map.interfaces.overlay;

import android.graphics.Bitmap;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * Common contract for map images backed by a Mapbox object of type T, such as a Symbol. The icon
 * can come from a drawable resource id or from a Bitmap, and both getters return types that admit
 * null.
 */
public interface IOverlayImage<T> {
    String getId();

    /**
     * Get the current geographical position of the image
     *
     * @return The current geographical position of the image
     */
    LatLng getPosition();

    /**
     * <p> Set the location of the image using a LatLng object,
     * specifying its latitude and longitude coordinate with two doubles. </p>
     * <p> The latitude must be in the range [-90,+ 90],
     * and the Longitude must be in the range [-180, +180] </p>
     *
     * @param position The location of the image
     */
    void setPosition(LatLng position);

    /**
     * Attach object to the image
     *
     * @param object points to any class to be attached
     */
    void setObject(Object object);

    /**
     * Get object attached to the image
     *
     * @return points to any class attached to the Image
     */
    Object getObject();

    /**
     * Get the original mapbox image
     *
     * @return Symbol, Annotation or Polygon, etc
     */
    T getOriginal();

    /**
     * Replaces the wrapped Mapbox object that getOriginal returns.
     */
    void setOriginal(T original);

    /**
     * Get the resource id of bitmap displayed on the map
     *
     * @return the resource id of bitmap displayed on the map
     */
    Integer getIcon();

    /**
     * Using the specified image located in drawable resource in map
     *
     * @param icon for the image
     */
    void setIcon(Integer icon);

    /**
     * Get the bitmap image used to display on the map
     *
     * @return the bitmap image used to display on the map
     */
    Bitmap getIconImage();

    /**
     * Using the specified image in map
     *
     * @param iconImage image for the image
     */
    void setIconImage(Bitmap iconImage);

    /**
     * 获取这个点/线/多边形所属的楼层的ID
     */
    String getFloorId();

    /**
     * 设置这个点/线/多边形所属的楼层的ID
     */
    void setFloorId(String floorId);
}
