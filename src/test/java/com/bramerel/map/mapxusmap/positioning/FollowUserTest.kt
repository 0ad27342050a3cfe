/*
 * Robolectric tests of how a map responds to fixes and compass readings from an indoor location
 * provider written the way an app would write one. Each test calls startMap, which attaches the
 * shared provider and records every follow-mode change in modes. The test then pushes input and
 * runs the main looper with settle. Only after that does it read the camera, the selected floor
 * and the point in the location source. The last test instead plans a route after a fix and checks
 * which floor the route starts on.
 */
package com.bramerel.map.mapxusmap.positioning

import android.os.Looper
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.impl.MapTestSupport
import com.bramerel.map.renderer.ShadowSource
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.location.LocationComponentConstants.LOCATION_SOURCE
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FollowUserTest : MapTestSupport() {
    /** A provider as an app writes one: it hands its fixes and compass readings to the map. */
    class AppProvider : IndoorLocationProvider() {
        /**
         * This flag is all the running state the provider has; aNewProviderReplacesTheOldOne reads
         * it back to see that the map stopped the old provider.
         */
        private var started = false
        override fun supportsFloor() = true
        override fun start() { started = true }
        override fun stop() { started = false }
        override fun isStarted() = started

        /**
         * Each fix is tagged "app" and stamped with the current time; the defaults put it in
         * building b1 at 22.2965, 114.1685, which the camera and dot asserts expect.
         */
        fun fix(floor: FloorInfo, lat: Double = 22.2965, lon: Double = 114.1685, building: String = "b1") =
            dispatchIndoorLocationChange(IndoorLocation("app", floor, building, lat, lon, System.currentTimeMillis()))
    }

    private val level1 = FloorInfo("b1-1", "L1", 1)
    private val provider = AppProvider()
    /**
     * Synchronized like the route results list, so additions from the listener and reads in the
     * asserts go through one lock.
     */
    private val modes = Collections.synchronizedList(ArrayList<Int>())
    private lateinit var map: BramerelMap
    private lateinit var mapboxMap: MapboxMap

    private fun startMap() {
        val view = mapView()
        readyProvider(view)
        map = maps[0]
        mapboxMap = view.mapboxMap()
        map.setLocationProvider(provider)
        map.addOnFollowUserModeChangedListener { modes.add(it) }
        // Settling here drains the setup's posted work before a test acts;
        // followModeNoneLeavesCameraAndFloorAlone relies on modes then holding exactly its own
        // change, [0].
        settle()
    }

    /** Runs the main looper, its clock and so the location animations, for two seconds. */
    private fun settle() = repeat(20) {
        // Each round moves the paused looper's clock 100 ms (20 rounds, 2 s of looper time) and
        // also lets 5 ms of real time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    /** The user as the location layer draws it. */
    private fun shown() = ShadowSource.of(mapboxMap.style!!.getSource(LOCATION_SOURCE)!!).features[0]

    /**
     * The last indoor ordinal is static state, so it is reset to 0 after every test rather than
     * leaking into the next.
     */
    @After
    fun forgetTheOrdinal() = IndoorCodingCache.setLastIndoorOrdinal(0)

    @Test
    fun followingMovesTheCameraToTheFixAndSelectsItsFloor() {
        startMap()
        provider.fix(level1)
        settle()
        val camera = mapboxMap.cameraPosition
        assertEquals(22.2965, camera.target!!.latitude, 1e-6)
        assertEquals(114.1685, camera.target!!.longitude, 1e-6)
        assertEquals("the first fix zooms in", 15.8, camera.zoom, 1e-6)
        assertEquals("b1-1", map.selectedFloor?.id)
        assertEquals(114.1685, (shown().geometry() as Point).longitude(), 1e-6)
    }

    @Test
    fun aFixOnAnotherFloorMovesTheDotWhileTheProviderRuns() {
        startMap()
        // The first fix is in building b2; the second, on b1's floor 0, must win both the selected
        // floor and the dot.
        provider.fix(FloorInfo("b2-1", "L1", 1), 22.29553, 114.16861, "b2")
        settle()
        provider.fix(FloorInfo("b1-g", "G", 0), 22.29632, 114.16838)
        settle()
        assertEquals("b1-g", map.selectedFloor?.id)
        val dot = shown().geometry() as Point
        assertEquals(22.29632, dot.latitude(), 1e-6)
        assertEquals(114.16838, dot.longitude(), 1e-6)
        assertTrue("the provider keeps running", provider.isStarted())
    }

    @Test
    fun aNewProviderReplacesTheOldOne() {
        startMap()
        val next = AppProvider()
        map.setLocationProvider(next)
        settle()
        assertFalse("the old provider is stopped", provider.isStarted())
        next.fix(FloorInfo("b1-g", "G", 0), 22.29632, 114.16838)
        // A fix from the replaced provider must not move the dot, which therefore stays at next's
        // latitude 22.29632 rather than 22.2965.
        provider.fix(level1)
        settle()
        assertEquals(22.29632, (shown().geometry() as Point).latitude(), 1e-6)
    }

    @Test
    fun followModeNoneLeavesCameraAndFloorAlone() {
        startMap()
        map.followUserMode = 0
        settle()
        assertEquals(listOf(0), modes)
        provider.fix(level1)
        settle()
        // Zoom still reads 0.0, so the fix moved neither the camera nor the floor selection,
        // although the dot itself did move.
        assertEquals(0.0, mapboxMap.cameraPosition.zoom, 1e-6)
        assertNull(map.selectedFloor)
        assertEquals(22.2965, (shown().geometry() as Point).latitude(), 1e-6)
    }

    @Test
    fun compassModeTurnsTheLayerAndTheCamera() {
        startMap()
        provider.fix(level1)
        map.followUserMode = 8
        // Setting the same mode twice yields one entry in modes, so an unchanged value is not
        // reported again.
        map.followUserMode = 8
        settle()
        assertEquals("a change is told once", listOf(8), modes)
        provider.dispatchCompassChange(90f, SensorAccuracy.SENSOR_ACCURACY_HIGH)
        settle()
        assertEquals(90.0, mapboxMap.cameraPosition.bearing, 1e-3)
        assertEquals(90f, shown().getNumberProperty("mapbox-property-compass-bearing").toFloat(), 1e-3f)
    }

    @Test
    fun theLastFixFloorIsTheStartFloorOfARoute() {
        val results = Collections.synchronizedList(ArrayList<RoutePlanningResult>())
        // No map is started here: a fix from a provider no map holds is enough for the route to
        // begin on level1's floor b1-1, while the end names b1-g.
        AppProvider().fix(level1)
        val planning = RoutePlanning.newInstance()
        planning.setRoutePlanningListener { results.add(it) }
        planning.route(RoutePlanningPoint(114.1682, 22.2962), RoutePlanningPoint(114.1688, 22.2968, "b1-g"))
        assertEquals("b1-1", await(results)[0].routeResponseDto.paths[0].indoorPoints.first().floorId)
    }
}
