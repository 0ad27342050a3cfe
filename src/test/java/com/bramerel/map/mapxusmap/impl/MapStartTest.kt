/*
 * Robolectric tests of starting the map: the provider and the fragment each deliver a map whose
 * style, indoor layers, UI settings and logo are in place, and replacing a fragment releases the
 * indoor renderer thread of the map it held. They also cover switching styles, the POI label
 * language, and the rule that the ambient cache is cleared only when the server reports a tile
 * version newer than the one stored in shared preferences.
 */
package com.bramerel.map.mapxusmap.impl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.bramerel.map.mapxusmap.BramerelLogoView
import com.bramerel.map.renderer.ShadowOfflineManager
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.style.expressions.Expression.coalesce
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapStartTest : MapTestSupport() {
    /**
     * Base of every style URI; the tests append the style file name.
     */
    private val styles = "http://127.0.0.1:18765/mapserver/styles/"

    @Test
    fun providerDeliversTheMapWithItsParts() {
        val mapView = mapView()
        readyProvider(mapView)
        val style = mapView.mapboxMap().style!!
        assertEquals(styles + "bramerel.json", style.uri)
        // A layer of the indoor renderer in the style shows that the renderer was installed.
        assertNotNull("indoor renderer", style.getLayer("bramerel-level-assistant-outline"))
        assertNotNull(maps[0].bramerelUiSettings)
        // The logo is added as a direct child of the MapView.
        assertTrue((0 until mapView.childCount).any { mapView.getChildAt(it) is BramerelLogoView })
    }

    @Test
    fun fragmentDeliversTheMap() {
        // A FragmentActivity supplies the supportFragmentManager the fragment needs.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mapView = MapView(activity)
        // newInstance hands in the MapView that the fragment should use.
        val fragment = SupportBramerelMapFragment.newInstance(mapView)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.getBramerelMapAsync { maps.add(it) }
        await(maps)
        assertEquals(styles + "bramerel.json", mapView.mapboxMap().style!!.uri)
        // Counts live threads named MapIndoorRenderer; running records the count once the first
        // fragment's map is up.
        fun renderers() = Thread.getAllStackTraces().keys.count { it.name == "MapIndoorRenderer" && it.isAlive }
        val running = renderers()

        // A fragment that the system recreates has no MapView handed in and makes its own.
        val recreated = SupportBramerelMapFragment()
        // replace removes the first fragment, whose renderer thread must stop while the new
        // fragment starts its own.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, recreated).commitNow()
        recreated.getBramerelMapAsync { maps.add(it) }
        await(maps, 2)
        // Threads end asynchronously, so the count is polled until it settles.
        waitFor { renderers() == running }
        assertEquals("the replaced fragment's map is released", running, renderers())
    }

    @Test
    fun styleSwitchAndLabelLanguage() {
        val mapView = mapView()
        val provider = readyProvider(mapView)
        val map = mapView.mapboxMap()
        provider.setStyle(102)
        // idle runs the main looper so the style load completes before its URI is read.
        idle()
        assertEquals(styles + "christmas.json", map.style!!.uri)
        // The JSON is checked as well as the URI, so the served style body must have been loaded.
        assertTrue(map.style!!.json.contains("\"name\":\"christmas\""))
        provider.setCustomStyle("night.json")
        idle()
        assertEquals(styles + "night.json", map.style!!.uri)

        // The label's text field falls back from name:ja to name to _name; the expressions are
        // compared as strings.
        provider.setLanguage("ja")
        val label = map.style!!.getLayerAs<SymbolLayer>("bramerel-poi")!!
        assertEquals(coalesce(get("name:ja"), get("name"), get("_name")).toString(), label.textField.expression.toString())
    }

    @Test
    fun cacheIsClearedOnlyForANewerTileVersion() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cache_version", Context.MODE_PRIVATE)
        // Stored version 5 and server version 5 are equal, so no clear may happen.
        prefs.edit().putInt("tile_version", 5).commit()
        server!!.setTileVersion(5)
        val clears = ShadowOfflineManager.ambientCacheClears
        readyProvider(mapView())
        // Waits 500 ms for a clear that must not come.
        waitFor(500) { ShadowOfflineManager.ambientCacheClears > clears }
        assertEquals(clears, ShadowOfflineManager.ambientCacheClears)

        // Server version 6 is newer than the stored 5: the stored value becomes 6 and exactly one
        // clear follows.
        server!!.setTileVersion(6)
        readyProvider(mapView())
        waitFor { prefs.getInt("tile_version", 0) == 6 }
        assertEquals(clears + 1, ShadowOfflineManager.ambientCacheClears)
    }
}
