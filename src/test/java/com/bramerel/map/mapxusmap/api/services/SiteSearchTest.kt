/*
 * Exercises VenueSearch and BuildingSearch against the local map-data server. Most calls pass
 * their own listener lambda that appends to results, so each call lands at the next index.
 * venues(i) and buildings(i) wait for i + 1 results and return the ids at index i. The last test
 * checks that searchBuildingByOption, given both a set listener and a per-call listener, reports
 * the same page to each.
 */
package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.BuildingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.VenueSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SiteSearchTest : ServerTestSupport() {
    private val results = Collections.synchronizedList(ArrayList<SearchResult>())

    /**
     * Waiting for i + 1 entries makes index i valid; for example, venues(2) waits for three
     * results and reads the third.
     */
    private fun venues(i: Int) = (await(results, i + 1)[i] as VenueResult).venueInfoList.map { it.id }

    private fun buildings(i: Int) = (await(results, i + 1)[i] as BuildingResult).indoorBuildingList.map { it.buildingId }

    @Test
    fun venueSearches() {
        val search = VenueSearch.newInstance()
        search.searchInGlobal(GlobalSearchOption().keyword("mall")) { results.add(it) }
        // single() fails unless exactly one venue matches mall; its buildings b1 and b2 each carry
        // a venueNameMap.
        val mall = (await(results)[0] as VenueResult).venueInfoList.single()
        assertEquals(listOf("b1", "b2"), mall.buildings.map { it.buildingId })
        assertEquals("Harbour Mall", mall.buildings[1].venueNameMap?.default)

        search.searchNearby(NearbySearchOption().location(LatLng(22.2803, 114.1584)).radius(100)) { results.add(it) }
        assertEquals(listOf("v2"), venues(1))
        search.searchInBound(BoundSearchOption().bound(LatLngBounds(LatLng(22.295, 114.168), LatLng(22.297, 114.169)))) { results.add(it) }
        assertEquals(listOf("v1"), venues(2))
        // The center is longitude,latitude, and a distance of 5000 m from it reaches both venues.
        search.searchVenueByOption(VenueSearchOption().setCenter("114.1685,22.2965").setDistance(5000.0)) { results.add(it) }
        assertEquals(listOf("v1", "v2"), venues(3))
        search.searchVenueDetail(DetailSearchOption().id("v2")) { results.add(it) }
        assertEquals(listOf("v2"), venues(4))

        // An empty list is reported as not found.
        search.searchInGlobal(GlobalSearchOption().keyword("stadium")) { results.add(it) }
        // The not-found result is the sixth entry, at index 5, after the five venue results.
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, await(results, 6)[5].error)
    }

    @Test
    fun buildingSearches() {
        val search = BuildingSearch.newInstance()
        // pageCapacity(1) with two matching towers gives two pages, hence totalNum 2 and
        // totalPageNum 2.
        search.searchInGlobal(GlobalSearchOption().keyword("tower").apply { pageCapacity(1) }) { results.add(it) }
        val towers = await(results)[0] as BuildingResult
        assertEquals(listOf(2, 2), listOf(towers.totalNum, towers.totalPageNum))

        search.searchNearby(NearbySearchOption().location(LatLng(22.2803, 114.1584)).radius(50)) { results.add(it) }
        assertEquals(listOf("b3"), buildings(1))
        search.searchInBound(BoundSearchOption().bound(LatLngBounds(LatLng(22.2951, 114.1681), LatLng(22.2955, 114.1685)))) { results.add(it) }
        assertEquals(listOf("b2"), buildings(2))
        search.searchBuildingByOption(BuildingSearchOption().setKeywords("Library")) { results.add(it) }
        assertEquals(listOf("b3"), buildings(3))

        // searchBuildingDetail below takes no listener, so its result reaches the adapter set
        // here, which overrides only the detail callback.
        search.setBuildingSearchResultListener(object : BuildingSearch.BuildingSearchResultListenerAdapter() {
            override fun onGetBuildingDetailResult(buildingDetailResult: BuildingDetailResult) {
                results.add(buildingDetailResult)
            }
        })
        search.searchBuildingDetail(DetailSearchOption().id("b2"))
        val detail = (await(results, 5)[4] as BuildingDetailResult).indoorBuildingInfo
        assertEquals(listOf("G", "L1"), detail.floors.map { it.code })
    }

    @Test
    fun buildingSearchByOptionPagesOnBothListeners() {
        val search = BuildingSearch.newInstance()
        search.setBuildingSearchResultListener(object : BuildingSearch.BuildingSearchResultListenerAdapter() {
            override fun onGetBuildingResult(buildingResult: BuildingResult) { results.add(buildingResult) }
        })
        // The result is expected once from the set listener and once from the lambda, which gives
        // two entries.
        search.searchBuildingByOption(BuildingSearchOption().setKeywords("tower").apply { pageCapacity(1) }) { results.add(it) }
        // Both entries must be page 1 of 2 holding b1, which shows that the two listeners received
        // the same page.
        for (page in await(results, 2).map { it as BuildingResult }) {
            assertEquals(listOf("b1"), page.indoorBuildingList.map { it.buildingId })
            assertEquals(listOf(2, 2, 1), listOf(page.totalNum, page.totalPageNum, page.currentPageNum))
        }
    }
}
