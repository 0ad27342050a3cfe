/*
 * Holds a point annotation's properties locally and mirrors each change to the
 * PointAnnotationManager once a rendered Symbol is attached. Until setOriginal supplies the
 * symbol, setters only update the local fields, and setOriginal does not push values that were set
 * earlier. Getters always return the local copies, not values read back from the map. The manager
 * addresses this annotation by the random uuid made at construction, which getId also returns.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.bramerel.map.mapxusmap.api.map.interfaces.overlay.IBramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import java.util.UUID

internal class PointAnnotationImpl(private val annotationManager: PointAnnotationManager) : IBramerelPointAnnotation {
    private var currentPosition: LatLng? = null
    /**
     * Null until setOriginal runs; whether it is set decides if setters forward their change to
     * the manager.
     */
    private var symbol: Symbol? = null
    @DrawableRes
    private var currentIcon: Int? = null
    private var currentIconImage: Bitmap? = null
    private var currentIconSize: Float? = null
    private var currentFloorId: String? = null
    private var currentTitle: String? = null
    private var currentSnippet: String? = null
    private var attachedObject: Any? = null
    /**
     * Random for each instance and fixed for its lifetime; it is the key in every per-annotation
     * update sent to annotationManager.
     */
    val uuid: String = UUID.randomUUID().toString()

    override fun getId(): String {
        return uuid
    }

    override fun getPosition(): LatLng? {
        return currentPosition
    }

    override fun setPosition(position: LatLng) {
        currentPosition = position
        if(symbol != null) {
            // Converts to the Mapbox LatLng type, carrying over only latitude and longitude.
            annotationManager.setLatLng(uuid, com.mapbox.mapboxsdk.geometry.LatLng(position.latitude, position.longitude))
        }
    }

    override fun setObject(obj: Any?) {
        attachedObject = obj
    }

    override fun getObject(): Any? {
        return attachedObject
    }

    override fun getIcon(): Int? {
        return currentIcon
    }

    override fun setIcon(icon: Int?) {
        currentIcon = icon
        if(symbol != null) {
            annotationManager.setIcon(uuid, icon)
        }
    }

    override fun getIconImage(): Bitmap? {
        return currentIconImage
    }

    override fun setIconImage(iconImage: Bitmap?) {
        currentIconImage = iconImage
        if(symbol != null) {
            annotationManager.setIconBitmap(uuid, iconImage)
        }
    }

    override fun getFloorId(): String? {
        return currentFloorId
    }

    override fun setFloorId(floorId: String?) {
        currentFloorId = floorId
        if(symbol != null) {
            annotationManager.setFloorId(uuid, floorId)
        }
    }

    override fun getOriginal(): Symbol? {
        return symbol
    }

    /**
     * Only stores the symbol; properties set before this call stay local until their setter is
     * called again.
     */
    override fun setOriginal(symbol: Symbol) {
        this.symbol = symbol
    }

    override fun getSnippet(): String? {
        return currentSnippet
    }

    override fun setSnippet(snippet: String?) {
        currentSnippet = snippet
        if(symbol != null) {
            annotationManager.setSnippet(uuid, snippet)
        }
    }

    override fun getTitle(): String? {
        return currentTitle
    }

    override fun setTitle(title: String?) {
        currentTitle = title
        if(symbol != null) {
            annotationManager.setTitle(uuid, title)
        }
    }

    override fun getIconSize(): Float? {
        return currentIconSize
    }

    override fun setIconSize(iconSize: Float?) {
        currentIconSize = iconSize
        if(symbol != null) {
            annotationManager.setIconSize(uuid, iconSize)
        }
    }

    /**
     * Read from the shared manager on every call rather than stored in this annotation.
     */
    override fun getBramerelPointAnnotationLayerId(): String? {
        return annotationManager.getLayerId()
    }
}
