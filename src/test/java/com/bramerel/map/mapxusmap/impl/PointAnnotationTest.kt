/*
 * Robolectric tests of point annotations added through BramerelMap: which annotations are drawn
 * for the selected floor, hiding, showing and removing them, and taps that reach the annotation
 * listener and open an info window. mapWithAnnotations must run first in each test, since it sets
 * the lateinit fields. What is drawn is read from the annotation symbol layer's rendered features,
 * keyed by the title stored in each feature's custom data.
 */
package com.bramerel.map.mapxusmap.impl

import android.graphics.RectF
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Point annotations from BramerelMap on the renderer stand-in. */
@RunWith(RobolectricTestRunner::class)
class PointAnnotationTest : MapTestSupport() {
    /**
     * Set by mapWithAnnotations; reading any of these before it runs throws.
     */
    private lateinit var mapView: MapView
    private lateinit var map: BramerelMap
    private lateinit var gate: BramerelPointAnnotation
    private lateinit var kiosk: BramerelPointAnnotation

    /** Gate on floor b1-g with a title and snippet, Kiosk on no floor and with neither. */
    private fun mapWithAnnotations() {
        mapView = mapView()
        readyProvider(mapView)
        map = maps[0]
        // addBramerelPointAnnotation returns a nullable result, so !! fails the test at once if
        // nothing was added.
        gate = map.addBramerelPointAnnotation(BramerelPointAnnotationOptions().setPosition(LatLng(22.2964, 114.1683))
            .setFloorId("b1-g").setTitle("Gate").setSnippet("Meet here"))!!
        // Kiosk is given only a position: no floor, title or snippet.
        kiosk = map.addBramerelPointAnnotations(listOf(BramerelPointAnnotationOptions().setPosition(LatLng(22.2966, 114.1687))))[0]
    }

    /** The features a symbol layer draws in the whole view. */
    private fun drawn(layerId: String?) = mapView.mapboxMap().queryRenderedFeatures(
        RectF(0f, 0f, mapView.width.toFloat(), mapView.height.toFloat()), layerId)

    /** The titles of the annotations drawn, "-" for none. */
    private fun shown(): List<String> {
        // Waits 300 ms so recent annotation changes are drawn.
        waitFor(300) { false }
        return drawn(gate.bramerelPointAnnotationLayerId).map {
            // A JSON null title maps to "-"; sorting makes the result independent of draw order,
            // and "-" sorts before letters.
            it.getProperty("custom_data").asJsonObject.get("bramerel_annotation_title_id").takeUnless { it.isJsonNull }?.asString ?: "-"
        }.sorted()
    }

    @Test
    fun annotationWithAFloorShowsOnThatFloorOnly() {
        mapWithAnnotations()
        // no building is selected below the indoor zoom
        mapView.mapboxMap().moveCamera(CameraUpdateFactory.newLatLngZoom(com.mapbox.mapboxsdk.geometry.LatLng(22.2965, 114.1685), 15.0))
        assertEquals(listOf("-"), shown())
        map.showFloor("b1-g")
        assertEquals(listOf("-", "Gate"), shown())
        map.showFloor("b1-1")
        // On b1-1 Gate is hidden again, while Kiosk, with no floor, stays.
        assertEquals(listOf("-"), shown())
        // with its floor cleared, it shows on every floor
        gate.setFloorId(null)
        assertEquals(listOf("-", "Gate"), shown())
    }

    @Test
    fun hideShowAndRemoveChangeWhatTheMapHolds() {
        mapWithAnnotations()
        map.showFloor("b1-g")
        // Hiding both annotations leaves nothing drawn.
        map.hideBramerelPointAnnotations(listOf(gate, kiosk))
        assertEquals(listOf<String>(), shown())
        map.showBramerelPointAnnotation(kiosk)
        assertEquals(listOf("-"), shown())
        map.showBramerelPointAnnotations(listOf(gate))
        assertEquals(listOf("-", "Gate"), shown())

        map.removeBramerelPointAnnotation(gate)
        // The map still holds Kiosk after Gate is removed.
        assertEquals(listOf(kiosk.annotationId), map.bramerelPointAnnotations.map { it.annotationId })
        assertEquals(listOf("-"), shown())
        // The call with no arguments removes every annotation.
        map.removeBramerelPointAnnotations()
        assertEquals(0, map.bramerelPointAnnotations.size)
        assertEquals(listOf<String>(), shown())
    }

    @Test
    fun tapOnAnAnnotationReachesItsListenerAndOpensItsInfoWindow() {
        mapWithAnnotations()
        map.showFloor("b1-g")
        val tapped = ArrayList<BramerelPointAnnotation?>()
        val mapClicks = ArrayList<Any>()
        map.addOnBramerelPointAnnotationClickListener { tapped.add(it) }
        map.addOnMapClickedListener { latLng, _, _, _ -> mapClicks.add(latLng) }
        val style = mapView.mapboxMap().style!!
        // The info window layer is the only annotation symbol layer other than Gate's; single
        // fails if there are none or several.
        val windowLayer = style.layers.map { it.id }
            .single { it.startsWith("mapbox-android-symbol-layer") && it != gate.bramerelPointAnnotationLayerId }

        mapView.tap(22.2964, 114.1683)
        assertEquals(listOf(gate.annotationId), tapped.map { it?.annotationId })
        assertTrue("the annotation takes the tap", mapClicks.isEmpty())
        val window = drawn(windowLayer).single()
        // The window sits at Gate's position; GeoJSON points are longitude first.
        assertEquals(Point.fromLngLat(114.1683, 22.2964), window.geometry())
        // Opening the window adds its image to the style, and hiding the annotation removes it
        // again.
        assertNotNull(style.getImage("bramerel_info_window_icon_id"))

        map.hideBramerelPointAnnotation(gate)
        // Waits 300 ms so the hide is drawn before the window layer is queried.
        waitFor(300) { false }
        assertEquals(0, drawn(windowLayer).size)
        assertNull(style.getImage("bramerel_info_window_icon_id"))

        // Kiosk has neither title nor snippet: it is reported, with no window
        mapView.tap(22.2966, 114.1687)
        assertEquals(kiosk.annotationId, tapped.last()?.annotationId)
        assertEquals(0, drawn(windowLayer).size)
    }
}
