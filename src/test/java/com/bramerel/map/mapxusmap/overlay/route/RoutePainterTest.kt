/*
 * Robolectric tests of RoutePainter on a map started through the provider, painting a route that
 * RoutePlanning returns between b1-g and b1-1. The first test checks that painting selects the
 * route's first floor, that the route layers sit below OVERLAY_BELOW_LAYER_ID, that the line
 * opacity follows the selected floor, and that cleanRoute removes every route layer and source.
 * The second checks that painting works with no location provider, using the dash colour of a
 * resource set beforehand.
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.graphics.Color
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.impl.MapTestSupport
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants.OVERLAY_BELOW_LAYER_ID
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.map.renderer.ShadowLayer
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RoutePainterTest : MapTestSupport() {
    /**
     * Its line-opacity match expression is what assertOpacityFollows inspects.
     */
    private val line = "maphive-route-indoor-line-layer"
    /**
     * Every layer the painter adds; each must exist after painting and be gone after cleanRoute.
     */
    private val layers = listOf("maphive-route-indoor-start-supplement-line-layer",
        "maphive-route-indoor-end-supplement-line-layer", line, "maphive-route-indoor-arrow-layer",
        "maphive-route-indoor-connector-layer", "maphive-route-indoor-start-layer", "maphive-route-indoor-end-layer")
    /**
     * Every source that cleanRoute must remove.
     */
    private val sources = listOf("maphive-route-line-source", "maphive-route-connector-source",
        "maphive-route-start-source", "maphive-route-end-source",
        "maphive-route-start-supplement-line-source", "maphive-route-end-supplement-line-source")

    @Test
    fun twoFloorRouteFollowsTheSelectedFloorAndIsCleaned() {
        val mapView = mapView()
        readyProvider(mapView)
        val bramerelMap = maps[0]
        val mapboxMap = mapView.mapboxMap()
        // The location layers, which the route goes below.
        bramerelMap.setLocationProvider(object : IndoorLocationProvider() {
            override fun supportsFloor() = true
            override fun start() {}
            override fun stop() {}
            override fun isStarted() = true
        })
        // idle lets the location layers reach the style before it is read.
        idle()
        val style = mapboxMap.style!!

        val results = Collections.synchronizedList(ArrayList<RoutePlanningResult>())
        RoutePlanning.newInstance().apply { setRoutePlanningListener { results.add(it) } }
            .route(RoutePlanningPoint(114.1682, 22.2962, "b1-g"), RoutePlanningPoint(114.1688, 22.2968, "b1-1"))
        val painter = RoutePainter(mapView.context, mapboxMap, bramerelMap)
        // await returns the results once the planning listener has added one.
        painter.paintRouteUsingResult(await(results)[0].routeResponseDto)
        // Painting frames the first floor of the route and selects it.
        waitFor { bramerelMap.selectedFloor?.code == "G" }
        assertEquals("b1-g", bramerelMap.selectedFloor?.id)

        val ids = style.layers.map { it.id }
        // Each route layer's index must fall between 0 and the below layer's index; if the below
        // layer is missing, indexOf gives -1, the range is empty and the assertion fails.
        layers.forEach { assertTrue(it, ids.indexOf(it) in 0 until ids.indexOf(OVERLAY_BELOW_LAYER_ID)) }
        // Route line features are keyed by building id and floor code, joined with a hyphen.
        assertOpacityFollows(style, "b1-G")

        bramerelMap.selectFloorById("b1-1")
        waitFor { bramerelMap.selectedFloor?.code == "L1" }
        assertOpacityFollows(style, "b1-L1")

        painter.cleanRoute()
        layers.forEach { assertNull(it, style.getLayer(it)) }
        sources.forEach { assertNull(it, style.getSource(it)) }
    }

    @Test
    fun routePaintsWithoutALocationProvider() {
        val mapView = mapView()
        readyProvider(mapView)
        val results = Collections.synchronizedList(ArrayList<RoutePlanningResult>())
        RoutePlanning.newInstance().apply { setRoutePlanningListener { results.add(it) } }
            .route(RoutePlanningPoint(114.1682, 22.2962, "b1-g"), RoutePlanningPoint(114.1688, 22.2968, "b1-1"))
        val painter = RoutePainter(mapView.context, mapView.mapboxMap(), maps[0])
        // A resource set while no floor is selected, whose dash colour the painted route takes.
        assertNull(maps[0].selectedFloor)
        // Set before painting, while no floor is selected.
        painter.setRoutePainterResource(RoutePainterResource().setDashLineColor(Color.BLUE))
        painter.paintRouteUsingResult(await(results)[0].routeResponseDto)
        val style = mapView.mapboxMap().style!!
        layers.forEach { assertTrue(it, style.getLayer(it) != null) }
        // PropertyFactory builds the expected value, so it matches the form that ShadowLayer
        // stores.
        assertEquals(lineColor(Color.BLUE).value,
            ShadowLayer.of(style.getLayer(layers[0])!!).getProperty("line-color").asString)
    }

    /** Each route line on [selected] is opaque and the route's other floor translucent. */
    private fun assertOpacityFollows(style: Style, selected: String) {
        // The opacity is a match expression laid out as ["match", input, label, value, ...,
        // default].
        val match = ShadowLayer.of(style.getLayer(line)!!).getProperty("line-opacity").asJsonArray
        val floors = style.getSourceAs<GeoJsonSource>("maphive-route-line-source")!!.querySourceFeatures(null)
            .map { it.getStringProperty("maphive-building-floor") }.toSet()
        assertEquals(setOf("b1-G", "b1-L1"), floors)
        for (floor in floors) {
            // Labels sit at indexes 2, 4 and so on, before the last entry; for size 5 only index 2
            // is checked.
            val at = (2 until match.size() - 1 step 2).firstOrNull { match[it].asString == floor }
            // A floor that no label matches takes the default, the last entry.
            val opacity = if (at == null) match[match.size() - 1].asDouble else match[at + 1].asDouble
            assertEquals(floor, if (floor == selected) 1.0 else 0.3, opacity, 1e-6)
        }
    }
}
