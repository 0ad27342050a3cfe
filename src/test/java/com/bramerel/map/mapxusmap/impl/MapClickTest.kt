/*
 * Robolectric tests of clicks on the map, sent through MapView.tap as real touch events so that
 * the gesture detector and BramerelMap's click routing both run. mapOnB1G shows floor G of b1 and
 * adds clickListener, which records each click as floor id/code/ordinal, building and venue, so
 * any missing field reads "null". The tests check that indoor POI clicks go to the POI listener
 * instead of the map click listener, how levels, buildings and empty map are reported, long
 * clicks, and the building, floor and buildings-in-view listeners until they are removed.
 */
package com.bramerel.map.mapxusmap.impl

import android.graphics.PointF
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.FloorSwitchMode
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Map clicks, indoor POI clicks and the change listeners, from BramerelMap on the renderer stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapClickTest : MapTestSupport() {
    /**
     * Appended in click order; tests index into it to check each click.
     */
    private val clicks = ArrayList<String>()
    /**
     * The clicked position, the first parameter, is not recorded.
     */
    private val clickListener = BramerelMap.OnMapClickedListener { _, floor, building, venue ->
        clicks.add("${floor?.id}/${floor?.code}/${floor?.ordinal} ${building?.buildingId} ${venue?.id}")
    }

    /** The map on floor G of North Tower (b1), with [clickListener] added. */
    private fun mapOnB1G(): Pair<MapView, BramerelMap> {
        val mapView = mapView()
        readyProvider(mapView)
        // JUnit makes a new test instance for each test and only one provider is started here, so
        // maps[0] is this test's map.
        maps[0].showFloor("b1-g")
        maps[0].addOnMapClickedListener(clickListener)
        return mapView to maps[0]
    }

    @Test
    fun poiOfTheSelectedFloorReachesTheIndoorPoiListener() {
        val (mapView, map) = mapOnB1G()
        val pois = ArrayList<Poi>()
        val listener = BramerelMap.OnIndoorPoiClickListener { pois.add(it) }
        map.addOnIndoorPoiClickListener(listener)
        mapView.tap(22.2962, 114.1682)
        assertEquals(1, pois.size)
        with(pois[0]) {
            // Ordinal is compared as the string "0", the form Poi holds it in.
            assertEquals(listOf("p1", "b1", "b1-g", "G", "0", "Noodle House", "restaurant"),
                listOf(id, buildingId, floor, floorCode, ordinal, name.default, place))
        }
        // A tap taken by a POI is not also reported as a map click.
        assertTrue(clicks.isEmpty())

        // Dim Sum Palace is on L1, which is not shown: the tap lands on the level
        mapView.tap(22.2968, 114.1688)
        assertEquals(1, pois.size)
        assertEquals(listOf("b1-g/G/0 b1 v1"), clicks)

        map.removeOnIndoorPoiClickListener(listener)
        mapView.tap(22.2962, 114.1682)
        // With the listener removed, the same POI tap no longer adds to pois.
        assertEquals(1, pois.size)
    }

    @Test
    fun levelBuildingAndPlainClicksReachOnMapClick() {
        val (mapView, map) = mapOnB1G()
        val longClicks = ArrayList<String>()
        val longListener = BramerelMap.OnMapLongClickedListener { _, floor, building, venue ->
            longClicks.add("${floor?.id} ${building?.buildingId} ${venue?.id}")
        }
        map.addOnMapLongClickedListener(longListener)
        mapView.tap(22.2969, 114.1681)
        // A tap on b1's G level reports the shown floor with its building and venue.
        assertEquals(listOf("b1-g/G/0 b1 v1"), clicks)

        // Only the selected building's floor is drawn now: South Tower is hit as a building
        map.setFloorSwitchMode(FloorSwitchMode.SWITCHED_BY_BUILDING)
        map.isMaskNonSelectedSite(true)
        // Waits 300 ms so the mask and mode change are drawn before the next tap.
        waitFor(300) { false }
        mapView.tap(22.2957, 114.1689)
        // A building that is hit without a drawn floor reports a null floor together with its
        // building.
        assertEquals("null/null/null b2 v1", clicks[1])
        // The tap on South Tower also selects b2.
        waitFor { map.selectedBuildingId == "b2" }

        mapView.tap(22.2969, 114.1681, holdMillis = 1000)
        map.removeOnMapLongClickListener(longListener)
        mapView.tap(22.2969, 114.1681, holdMillis = 1000)
        // Only the long press made before removal is recorded; b2 is now selected, so b1 is hit as
        // a building with no floor.
        assertEquals(listOf("null b1 v1"), longClicks)
        // Long presses do not add to the click list.
        assertEquals(2, clicks.size)

        // A point 2 px below the top edge at the horizontal centre, turned into coordinates, lies
        // outside any indoor data.
        val outside = mapView.mapboxMap().projection.fromScreenLocation(PointF(mapView.width / 2f, 2f))
        mapView.tap(outside.latitude, outside.longitude)
        assertEquals("null/null/null null null", clicks[2])
    }

    @Test
    fun changeListenersHearSelectionAndBuildingsInViewUntilRemoved() {
        val (mapView, map) = mapOnB1G()
        val changes = ArrayList<String>()
        val building = BramerelMap.OnBuildingChangeListener { changes.add("building ${it?.buildingId}") }
        val floor = BramerelMap.OnFloorChangedListener { v, b, f -> changes.add("floor ${v?.id} ${b?.buildingId} ${f?.id}") }
        val central = BramerelMap.OnCentralBuildingCollectionChangeListener { all ->
            changes.add("central " + all?.map { it.buildingId }?.sorted())
        }
        map.addOnBuildingChangeListener(building)
        map.addOnFloorChangedListener(floor)
        map.addOnCentralBuildingCollectionChangeListener(central)

        // Tapping b2 selects it with its default floor b2-g: the building event comes first, then
        // the floor event.
        mapView.tap(22.2957, 114.1689)
        waitFor { "floor v1 b2 b2-g" in changes }
        assertEquals(listOf("building b2", "floor v1 b2 b2-g"), changes.takeLast(2))
        changes.clear()
        // Moves to building b3 of venue v2 at zoom 17.
        mapView.mapboxMap().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(22.2803, 114.1584), 17.0))
        waitFor { changes.any { it.startsWith("central") } }
        assertTrue(changes.toString(), changes.contains("central [b3]"))
        // Events that contain null, such as the clearing of b2, are dropped; b3's building event
        // and then its floor event must come first among the rest.
        assertEquals(listOf("building b3", "floor v2 b3 b3-g"), changes.filterNot { it.contains("null") }.take(2))

        map.removeOnBuildingChangeListener(building)
        map.removeOnFloorChangedListener(floor)
        map.removeOnCentralBuildingCollectionChangeListener(central)
        changes.clear()
        map.showFloor("b1-1")
        // showFloor waits for the selection, so an empty list shows that removed listeners heard
        // nothing.
        assertEquals(listOf<String>(), changes)
    }
}
