/*
 * Puts a map fragment in a bare layout, waits for the map, then selects the floor named in the
 * intent. The first floor change that carries both a building and a floor starts one POI search in
 * that building. `searchedBuilding` keeps later floor changes from starting a second search, and
 * `done` tells the waiting test loop that the search has answered.
 */
package com.bramerel.map.example

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.bramerel.map.mapxusmap.impl.SupportBramerelMapFragment
import com.mapbox.mapboxsdk.maps.MapView

/**
 * The example app's screen: shows the map, selects the floor given as the "floorId" extra, then
 * searches the POIs of that floor's building for the "keyword" extra. Each result is printed as it
 * arrives; [done] is set once the POI search has answered.
 */
class ExampleActivity : FragmentActivity() {
    /**
     * Polled by ExampleRun's loop, which stops idling the main looper once this is true.
     */
    var done = false
    /** The building of the selected floor, whose POIs are searched. */
    var searchedBuilding: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BramerelMapContext.init(this)
        // The container needs a view id, because the fragment transaction below adds the fragment
        // by that id.
        val layout = FrameLayout(this).apply { id = android.R.id.custom }
        setContentView(layout)
        val fragment = SupportBramerelMapFragment.newInstance(MapView(this))
        // commitNow attaches the fragment before returning, so it is in place when the map is
        // requested next.
        supportFragmentManager.beginTransaction().add(layout.id, fragment).commitNow()
        fragment.getBramerelMapAsync { map ->
            println("map ready")
            // Registered before selectFloorById, so the change caused by that call is heard; later
            // changes return early once searchedBuilding is set.
            map.addOnFloorChangedListener(BramerelMap.OnFloorChangedListener { _, building, floor ->
                if (building == null || floor == null || searchedBuilding != null) return@OnFloorChangedListener
                println("selected building ${building.buildingId} (${building.buildingNameMap?.default}), floor ${floor.id} (${floor.code})")
                searchedBuilding = building.buildingId
                searchPois(building.buildingId, intent.getStringExtra("keyword"))
            })
            // A missing floorId extra makes !! throw NullPointerException here.
            map.selectFloorById(intent.getStringExtra("floorId")!!)
        }
    }

    private fun searchPois(buildingId: String, keyword: String?) {
        val search = PoiSearch.newInstance()
        search.setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListenerAdapter() {
            override fun onGetPoiResult(result: PoiResult) {
                if (result.status != 0) {
                    println("no POI for \"$keyword\" in building $buildingId (${result.error})")
                } else {
                    println("${result.totalNum} POI(s) for \"$keyword\" in building $buildingId:")
                    result.allPoi.forEach { println("  ${it.nameMap?.default} (${it.poiId}) on floor ${it.floor} (${it.floorId})") }
                }
                // Set on both the error and success paths, so the waiting loop ends either way.
                done = true
            }
        })
        // The keyword extra may be null and is passed on as it is.
        search.searchInSite(PoiInSiteSearchOption().apply { mBuildingId = buildingId; mKeyword = keyword })
    }
}
