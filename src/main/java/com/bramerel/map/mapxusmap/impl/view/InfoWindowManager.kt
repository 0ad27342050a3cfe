/*
 * Shows a single title-and-snippet bubble above a tapped map symbol by rendering a layout to a
 * bitmap and placing it as a bottom-anchored icon on its own symbol layer. The constructor waits
 * for the map style, then creates the symbol manager that every later call relies on.
 * showInfoWindow toggles: a new annotation id replaces the bubble, and the same id again hides it.
 * currentAnnotationId is the shared state: empty means no bubble is shown. hideInfoWindow clears
 * the symbols and the bitmap image together.
 */
package com.bramerel.map.mapxusmap.impl.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.annotations.BubbleLayout
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.bramerel.map.mapxusmap.JsonElementUtils
import com.bramerel.map.mapxusmap.LayerUtils
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext

/**
 * 展示点的Title、简介
 */
internal class InfoWindowManager(mapView: MapView, mapboxMap: MapboxMap) {
    /**
     * Null until the style callback runs; set together with symbolManager.
     */
    var style: Style? = null
    var symbolManager: SymbolManager? = null
    /**
     * Id of the annotation whose bubble is showing; empty when none is shown.
     */
    var currentAnnotationId = ""

    init {
        // The style may load later, so the manager is built in the callback rather than here.
        mapboxMap.getStyle { loadedStyle -> onStyleLoaded(mapView, mapboxMap, loadedStyle) }
    }

    private fun onStyleLoaded(
        mapView: MapView,
        mapboxMap: MapboxMap,
        loadedStyle: Style
    ) {
        style = loadedStyle
        symbolManager = SymbolManager(mapView, mapboxMap, loadedStyle).apply {
            // Allowing overlap and ignoring placement keeps the bubble from being hidden by other
            // symbols.
            iconAllowOverlap = true
            iconIgnorePlacement = true
        }
    }

    fun showInfoWindow(
        symbol: Symbol,
        jsonObject: JsonObject,
        jsonIdElement: JsonElement
    ) {
        val title =
            JsonElementUtils.nullIfJsonNull(jsonObject.get("bramerel_annotation_title_id"))?.asString // title
        val snippet =
            JsonElementUtils.nullIfJsonNull(jsonObject.get("bramerel_annotation_snippet_id"))?.asString
        // A feature with neither title nor snippet gets no bubble and leaves any current bubble in
        // place.
        if (title != null || snippet != null) {
            // A different id replaces the bubble; the same id falls to the else branch, so a
            // second tap on one annotation closes it.
            if (currentAnnotationId != jsonIdElement.asString) {
                hideInfoWindow()

                // The image id is fixed, so each call replaces the bitmap used by the single
                // bubble symbol.
                style?.addImage("bramerel_info_window_icon_id", createInfoWindowBitmap(title, snippet))
                symbolManager?.create(
                    SymbolOptions().withIconImage("bramerel_info_window_icon_id")
                        .withIconAnchor("bottom")
                        .withLatLng(symbol.latLng)
                )

                // icon size
                val iconSize = try {
                    // A zero icon size, or an exception while reading it, is treated as 1 so the
                    // offset below is not collapsed to zero.
                    if (symbol.iconSize != 0f) {
                        symbol.iconSize
                    } else 1f
                } catch (e: Exception) {
                    "showInfoWindow: ${e.message}"
                    1f
                }
                // The vertical value scales with the symbol's icon size, e.g. size 2 gives -35 × 2
                // = -70, so larger icons push the bubble further up.
                LayerUtils.setIconOffsetByZoom(
                    style!!,
                    symbolManager!!.layerId,
                    -3f,
                    -35f * iconSize
                )
                currentAnnotationId = jsonIdElement.asString
            } else {
                hideInfoWindow()
            }
        }
    }

    fun hideInfoWindow() {
        // An empty id means nothing is shown, so the call does nothing.
        if (!TextUtils.isEmpty(currentAnnotationId)) {
            symbolManager?.deleteAll()
            val loadedStyle = style
            // The image is removed only from a fully loaded style that still holds it; the id is
            // reset either way.
            if (loadedStyle?.isFullyLoaded == true) {
                if (loadedStyle.getImage("bramerel_info_window_icon_id") != null) {
                    loadedStyle.removeImage("bramerel_info_window_icon_id")
                }
            }
            currentAnnotationId = ""
        }
    }

    /**
     * Hides only when the given id matches the shown bubble, leaving another annotation's bubble
     * alone.
     */
    fun hideInfoWindowFor(annotationId: String) {
        if (currentAnnotationId == annotationId) {
            hideInfoWindow()
        }
    }

    fun getLayerId(): String? = symbolManager?.layerId

    fun clearAnnotations() {
        symbolManager?.deleteAll()
    }

    fun destroy() {
        symbolManager?.onDestroy()
    }

    /**
     * 根据字段创建一个包含文字的bitmap
     */
    fun createInfoWindowBitmap(title: String?, snippet: String?): Bitmap {
        val bubbleLayout =
            LayoutInflater.from(BramerelMapContext.getContext())
                .inflate(R.layout.bramerel_infowindow_content, null) as BubbleLayout
        val titleTextView =
            bubbleLayout.findViewById<TextView>(R.id.infowindow_title)
        titleTextView.text = title
        val descriptionTextView =
            bubbleLayout.findViewById<TextView>(R.id.infowindow_description)
        descriptionTextView.text = snippet
        // An UNSPECIFIED spec lets the bubble size itself to its text.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        bubbleLayout.measure(measureSpec, measureSpec)
        val measuredWidth = bubbleLayout.measuredWidth.toFloat()
        // Centres the arrow, less 5, e.g. a width of 200 puts it at 95.
        bubbleLayout.setArrowPosition(measuredWidth / 2 - 5)
        val measuredHeight = bubbleLayout.measuredHeight
        // Layout must follow measure, or draw has no bounds to paint into.
        bubbleLayout.layout(0, 0, measuredWidth.toInt(), measuredHeight)
        val bitmap =
            Bitmap.createBitmap(measuredWidth.toInt(), measuredHeight, Bitmap.Config.ARGB_8888)
        // Clearing to transparent leaves the area outside the bubble shape see-through.
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        bubbleLayout.draw(canvas)
        return bitmap
    }
}
