/*
 * Robolectric tests of selecting venues, buildings and floors on a map started through the
 * provider, checked through BramerelMap's selected ids, its listeners, the camera, the floor
 * selector's Compose semantics, the building list and what the renderer draws. Each test starts
 * with readyMap. Selection and drawing settle asynchronously on the main looper, so every check
 * first runs waitFor until its condition holds. Drawn floors are read from the level fill layer at
 * a point, so a floor counts as shown only when its features are rendered there.
 */
package com.bramerel.map.mapxusmap.impl

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Selecting venues, buildings and floors; the floor selector and the UI settings. */
@RunWith(RobolectricTestRunner::class)
class FloorSelectionTest : MapTestSupport() {
    /**
     * Centre of building b1; camera targets are compared with it to within 1e-6 degrees.
     */
    private val b1Centre = LatLng(22.2965, 114.1685)

    /**
     * readyProvider waits until maps has grown by one, so maps.last() is the map of this mapView.
     */
    private fun readyMap(): Pair<MapView, BramerelMap> {
        val mapView = mapView()
        readyProvider(mapView)
        return mapView to maps.last()
    }

    /** The floors drawn at a place, once the renderer's filter has been applied. */
    private fun MapView.levelsAt(place: LatLng, expected: List<String>): List<String> {
        val map = mapboxMap()
        // A lambda, so each call projects the place to a screen point again and re-reads the ids
        // of the level fill features there.
        val levels = { map.queryRenderedFeatures(map.projection.toScreenLocation(place), "bramerel-level-fill").map { it.getStringProperty("id") } }
        // If the expected ids never appear, the timeout ends the wait and the final read returns
        // what is actually drawn, so the caller's assertEquals shows the real list.
        waitFor { levels() == expected }
        return levels()
    }

    /**
     * Visibility and layout gravity are checked on the compose view's parent container, not on the
     * ComposeView itself.
     */
    private fun MapView.selector(): View = findViewById<View>(R.id.compose_view).parent as View

    /** The floor selector's items (its clickable texts), top to bottom. */
    private fun MapView.selectorItems(): List<SemanticsNode> {
        // The condition is always false, so this simply runs the looper for 200 ms to let the
        // composition settle.
        waitFor(200) { false }
        // The ComposeView's first child is its Compose root, whose semantics owner gives the tree
        // of nodes.
        val root = (findViewById<ComposeView>(R.id.compose_view).getChildAt(0) as RootForTest).semanticsOwner.rootSemanticsNode
        // Pre-order flattening keeps tree order, so the items come out top to bottom.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        // Only nodes that carry a Text property, that is, the selector's labels, are kept.
        return all(root).filter { SemanticsProperties.Text in it.config }
    }

    /**
     * Text is a list of strings; a node with one label yields just that label.
     */
    private fun SemanticsNode.text() = config[SemanticsProperties.Text].joinToString()

    @Test
    fun selectingAFloorFramesItsBuildingNotifiesOnceAndDrawsOnlyThatFloor() {
        val (mapView, map) = readyMap()
        val buildings = mutableListOf<IndoorBuilding?>()
        val floors = mutableListOf<String>()
        map.addOnBuildingChangeListener { buildings.add(it) }
        // A clear event has a null venue and formats as a string starting with "null", which the
        // check below filters out.
        map.addOnFloorChangedListener { venue, building, floor -> floors.add("${venue?.id} ${building?.buildingId} ${floor?.id}") }
        map.selectFloorById("b1-1")
        waitFor { map.selectedFloor != null }

        val camera = mapView.mapboxMap().cameraPosition
        assertEquals(b1Centre.latitude, camera.target!!.latitude, 1e-6)
        assertEquals(b1Centre.longitude, camera.target!!.longitude, 1e-6)
        assertTrue(camera.zoom >= 15.6)
        // Null building events are dropped; exactly one non-null b1 event must remain, so the
        // building is reported once.
        assertEquals(listOf("b1"), buildings.filterNotNull().map { it.buildingId })
        // Exactly one complete venue, building and floor event may remain after events with no
        // venue are removed.
        assertEquals(listOf("v1 b1 b1-1"), floors.filter { !it.startsWith("null") })
        assertEquals("b1", map.selectedBuildingId)
        assertEquals("v1", map.selectedVenueId)
        // Only b1-1 is drawn at b1's centre, so b1's other floors are filtered out.
        assertEquals(listOf("b1-1"), mapView.levelsAt(b1Centre, listOf("b1-1")))
    }

    @Test
    fun selectingAVenueFramesAndSelectsItsDefaultBuilding() {
        val (mapView, map) = readyMap()
        map.selectVenueById("v1")
        waitFor { map.selectedBuildingId != null }
        assertEquals("b1", map.selectedBuildingId)
        assertEquals("b1-g", map.selectedFloor?.id)
        // The camera frames the default building, not the whole venue (whose centre is further south).
        assertEquals(b1Centre.latitude, mapView.mapboxMap().cameraPosition.target!!.latitude, 1e-6)
    }

    @Test
    fun selectorListsTheBuildingsFloorsAndTapsSelect() {
        val (mapView, map) = readyMap()
        // showFloor waits for the selection and then another 300 ms, so the selector has been
        // updated before it is checked.
        map.showFloor("b1-1")
        assertEquals(View.VISIBLE, mapView.selector().visibility)
        val items = mapView.selectorItems()
        // Floors are listed top to bottom, so L1 comes above G.
        assertEquals(listOf("L1", "G"), items.map { it.text() })

        // Invokes the item's OnClick semantics action directly, as a tap on G would.
        items.first { it.text() == "G" }.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor { map.selectedFloor?.id == "b1-g" }
        assertEquals("b1-g", map.selectedFloor?.id)
        assertEquals(listOf("b1-g"), mapView.levelsAt(b1Centre, listOf("b1-g")))

        // The building list offers the buildings in view; a tap selects one on the venue's floor.
        mapView.findViewById<View>(R.id.building_btn).performClick()
        // The list shows the buildings in view, so b2 is found by its id rather than by a fixed
        // position.
        val list = mapView.findViewById<ListView>(R.id.building_lv)
        assertEquals(View.VISIBLE, list.visibility)
        val b2 = (0 until list.adapter.count).first { (list.adapter.getItem(it) as IndoorBuilding).buildingId == "b2" }
        // performItemClick is given no view and id 0; only the position matters to the list's
        // click handling.
        list.performItemClick(null, b2, 0)
        waitFor { map.selectedBuildingId == "b2" }
        assertEquals("b2-g", map.selectedFloor?.id)
    }

    @Test
    fun uiSettingsReachTheirViews() {
        val (mapView, map) = readyMap()
        // The setting is checked through the gravity of the selector container's FrameLayout
        // params.
        map.bramerelUiSettings.setSelectorPosition(104)
        assertEquals(Gravity.BOTTOM or Gravity.END, (mapView.selector().layoutParams as FrameLayout.LayoutParams).gravity)
        map.bramerelUiSettings.setBramerelLogoEnabled(false)
        // A disabled logo is GONE, not just INVISIBLE.
        assertEquals(View.GONE, mapView.findViewById<View>(R.id.iv_bramerel_logo).visibility)
    }

    @Test
    fun floorOfABuildingNotYetLoadedIsSelectedWhenTheBuildingArrives() {
        val (mapView, map) = readyMap()
        // b1 is not loaded at the starting camera, so this selection cannot take effect yet.
        map.selectFloorById("b1-1", 0, null)
        // 300 ms of looper time with no floor selected shows that the request is held, not
        // applied.
        waitFor(300) { false }
        assertNull(map.selectedFloor)

        // Framing b1 at zoom 18 loads the building, and the held request then selects b1-1.
        mapView.mapboxMap().moveCamera(CameraUpdateFactory.newLatLngZoom(b1Centre, 18.0))
        waitFor { map.selectedFloor != null }
        assertEquals("b1-1", map.selectedFloor?.id)
    }

    @Test
    fun zoomingOutBelowTheIndoorZoomClearsTheSelection() {
        val (mapView, map) = readyMap()
        map.selectBuildingById("b2")
        waitFor { map.selectedBuildingId != null }
        val buildings = mutableListOf<IndoorBuilding?>()
        // Added after b2 is selected, so the listener records only what the zoom-out causes.
        map.addOnBuildingChangeListener { buildings.add(it) }

        // Zoom 15 is below the indoor zoom, so the selection is cleared.
        mapView.mapboxMap().moveCamera(CameraUpdateFactory.zoomTo(15.0))
        waitFor { map.selectedBuildingId == null }
        assertNull(map.selectedBuildingId)
        assertNull(map.selectedFloor)
        // Exactly one building event, a null, is sent for the clear.
        assertEquals(listOf<IndoorBuilding?>(null), buildings)
        // The cleared selector becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, mapView.selector().visibility)
    }
}
