/*
 * Runs the point, category, indoor-coding and route-planning services against the local map-data
 * server that ServerTestSupport starts. Each result, from a listener or from a coroutine, is
 * appended to the shared results list. await then drives the main looper until enough entries have
 * arrived, and the test reads them by position.
 */
package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.category.CategoryResult
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class PlaceServicesTest : ServerTestSupport() {
    /**
     * Synchronized because the indoor-coding coroutine appends from an IO thread while await reads
     * the size on the test thread.
     */
    private val results = Collections.synchronizedList(ArrayList<Any?>())

    @Test
    fun pointSearchFindsBuildingsThenPois() {
        val search = PointSearch.newInstance()
        search.setPointSearchResultListener { results.add(it) }
        search.searchBuildingAndPoiNearby(PointNearbySearchOption().keyword("Tower")
            .location(LatLng(22.2963, 114.1683)).meterRadius(80))
        val points = (await(results)[0] as PointResult).pointList
        // Buildings come before POIs in the list, and the POI at index 2 carries a building's
        // English name.
        assertEquals(listOf("b1", "b2", "p5"), points.map { it.id })
        assertEquals("North Tower", points[2].buildingName?.get("en"))
    }

    @Test
    fun categoryGroupsInBound() {
        CategorySearch.newInstance().searchCategoriesByKeyword(BoundSearchOption().keyword("cafe")
            .bound(LatLngBounds(LatLng(22.27, 114.15), LatLng(22.30, 114.17))),
            object : CategorySearch.CategoryResponseListener {
                override fun onGetCategoryResult(categoryResult: CategoryResult) { results.add(categoryResult) }
            })
        val groups = (await(results)[0] as CategoryResult).categoryGroups
        assertEquals(listOf("v1" to 1, "v2" to 1), groups.map { it.venueId to it.count })
        assertEquals("Cafe", groups[0].title.en)
    }

    @Test
    fun indoorCodingByPositionAndOrdinal() {
        // indoorCoding returns its result directly instead of through a listener; running it on
        // Dispatchers.IO leaves the test thread free to drive the looper in await.
        CoroutineScope(Dispatchers.IO).launch {
            results.add(IndoorCoding.newInstance().indoorCoding(22.2965, 114.1685, 1))
        }
        val coding = await(results)[0] as IndoorCodingResult
        assertEquals(listOf("v1", "b1", "L1"), listOf(coding.venue.id, coding.building.buildingId, coding.floor.code))
    }

    @Test
    fun routeBetweenFloorsFillsIndoorPoints() {
        val planning = RoutePlanning.newInstance()
        planning.setRoutePlanningListener { results.add(it) }
        // The start has no floor: it is found by indoor coding (ground floor of the North Tower).
        planning.route(RoutePlanningPoint(114.1682, 22.2962), RoutePlanningPoint(114.1688, 22.2968, "b1-1"))
        val route = await(results)[0] as RoutePlanningResult
        assertEquals(0, route.status)
        val path = route.routeResponseDto.paths[0]
        // Keeping only signs above 3 leaves the upward floor change 100 and then 4.
        assertEquals(listOf(100, 4), path.instructions.map { it.sign }.filter { it > 3 })
        // indoorPoints holds two more entries than there are instructions; for example, 5
        // instructions give 7 points.
        assertEquals(path.instructions.size + 2, path.indoorPoints.size)
        // The last point sits on the floor given for the destination, b1-1.
        assertEquals(listOf("b1-g", "b1-1"), listOf(path.indoorPoints.first().floorId, path.indoorPoints.last().floorId))

        // No way leads from the library to the mall.
        planning.route(RoutePlanningPoint(114.1584, 22.2803, "b3-g"), RoutePlanningPoint(114.1688, 22.2968, "b1-1"))
        // The second route call appends at index 1, so await waits for two entries.
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, (await(results, 2)[1] as RoutePlanningResult).error)
    }
}
