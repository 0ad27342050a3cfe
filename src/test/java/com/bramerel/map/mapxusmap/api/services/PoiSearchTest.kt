/*
 * Exercises PoiSearch against the local map-data server. It covers paged in-site, nearby, in-bound
 * and option searches, detail, orientation and category lookups, cancellation on destroy, and
 * requests that are rejected or fail. One PoiSearch per test instance sends all four result kinds
 * through one adapter into the shared results list, so each later call is awaited at the next
 * index.
 */
package com.bramerel.map.mapxusmap.api.services

import android.os.Looper
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiSearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class PoiSearchTest : ServerTestSupport() {
    private val results = Collections.synchronizedList(ArrayList<SearchResult>())
    private val search by lazy {
        PoiSearch.newInstance().apply {
            setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListenerAdapter() {
                override fun onGetPoiResult(result: PoiResult) { results.add(result) }
                override fun onGetPoiDetailResult(result: PoiDetailResult) { results.add(result) }
                override fun onGetPoiByOrientationResult(result: PoiOrientationResult) { results.add(result) }
                override fun onPoiCategoriesResult(result: PoiCategoryResult) { results.add(result) }
            })
        }
    }

    /**
     * The cast fails with ClassCastException if a different result kind arrives at that index.
     */
    private fun ids(result: SearchResult) = (result as PoiResult).allPoi.map { it.poiId }

    @Test
    fun pagedSearchesInSiteNearbyInBoundAndByOption() {
        search.searchInSite(PoiInSiteSearchOption().apply {
            // Capacity 2 on page 2: the 3 matches split into pages of 2 and 1, so page 2 returns
            // only p6.
            mVenueId = "v1"; mCategory = "restaurant"; pageCapacity(2); pageNum(2)
        })
        val inSite = await(results)[0] as PoiResult
        assertEquals(listOf(3, 2, 2), listOf(inSite.totalNum, inSite.totalPageNum, inSite.currentPageNum))
        assertEquals(listOf("p6"), ids(inSite))

        search.searchNearby(PoiNearbySearchOption().apply { mLocation = LatLng(22.2967, 114.1686); mMeterRadius = 30 })
        assertEquals(listOf("p3", "p2"), ids(await(results, 2)[1]))

        search.searchInBound(PoiBoundSearchOption().apply {
            mBound = LatLngBounds(LatLng(22.2950, 114.1680), LatLng(22.2960, 114.1690)); mExcludeCategories = listOf("toilet")
        })
        assertEquals(listOf("p6", "p7"), ids(await(results, 3)[2]))

        // The bbox lists longitude and latitude of the south-west corner, then of the north-east
        // corner, covering the same area as the bound in the category test.
        search.searchPoiByOption(PoiSearchOption().setKeywords("cafe").setBbox("114.15,22.27,114.17,22.30"))
        assertEquals(listOf("p3", "p9"), ids(await(results, 4)[3]))
    }

    @Test
    fun detailOrientationAndCategories() {
        search.searchPoiDetail(DetailSearchOption().apply { ids = listOf("p2", "p9") })
        val detail = await(results)[0] as PoiDetailResult
        // poiInfo is the first requested id, while poiList holds one entry for each requested id.
        assertEquals("p2", detail.poiInfo.poiId)
        assertEquals(listOf("b1-1", "b3-g"), detail.poiList.map { it.floorId })

        search.searchPoiByOrientation(PoiOrientationSearchOption()
            .indoorLatLng(IndoorLatLng("b1-g", "b1", 22.2965, 114.1685)).orientation(45).meterRadius(50))
        val ahead = await(results, 2)[1] as PoiOrientationResult
        assertEquals(listOf("p3", "p5"), ahead.poiOrientationInfos.map { it.poiId })

        search.searchPoiCategoryInSite(PoiCategorySearchOption().apply { mBuildingId = "b1" })
        val categories = await(results, 3)[2] as PoiCategoryResult
        assertEquals(listOf("restaurant", "cafe", "clothes", "toilet"), categories.poiCategoryInfos.map { it.category })
        assertEquals(4, categories.total)
    }

    @Test
    fun destroyCancelsARequestInFlight() {
        // The trailing lambda is a listener for this request only, separate from the adapter set
        // on search.
        search.searchPoiDetail(DetailSearchOption().id("p3")) { results.add(it) }
        // destroy runs before the looper is driven, so the request is still in flight when it is
        // cancelled.
        search.destroy()
        // Its own listener hears of the cancellation; the shared one hears nothing.
        assertEquals(SearchResult.ERRORNO.NETWORK_ERROR, await(results)[0].error)
        // About 200 ms of further looper runs give any late callback a chance to add a second
        // result.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, results.size)
    }

    @Test
    fun errorPaths() {
        // Rejected before any request: no radius, or no bound.
        assertFalse(search.searchNearby(PoiNearbySearchOption().apply { mLocation = LatLng(22.2967, 114.1686) }))
        // searchInBound reports the missing bound by throwing IllegalArgumentException instead of
        // returning false.
        assertThrows(IllegalArgumentException::class.java) { search.searchInBound(PoiBoundSearchOption()) }

        search.searchPoiDetail(DetailSearchOption().id("nowhere"))
        val notFound = await(results)[0]
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, notFound.error)
        // Status is non-zero on error: 1 for this unknown id, and 10001 below for a page capacity
        // of 0.
        assertEquals(1, notFound.status)

        // A page capacity of 0 is not refused up front like the missing radius; it fails through
        // the listener with SEARCH_OPTION_ERROR.
        search.searchInSite(PoiInSiteSearchOption().apply { mVenueId = "v1"; pageCapacity(0) })
        val rejected = await(results, 2)[1]
        assertEquals(SearchResult.ERRORNO.SEARCH_OPTION_ERROR, rejected.error)
        assertEquals(10001, rejected.status)
    }
}
