/*
 * Keeps the map's selected building and floor in step with the floor selector view, the camera and
 * BramerelMapState. Requests come from the public select and focus calls or from the selector view
 * through floorSelectorAdapter; building info is fetched through a lazily created search service,
 * cached by floor id and by building id, and its bbox is used to move the camera. A requested
 * floor id waits in pendingFloorId until a building containing it is loaded, either at once in
 * buildingMap or later through setBuildings or refreshFloorSelector, which both run
 * decideSelectedBuilding. Each selection or clearing runs selectFloor or clearSelection, which
 * update the map state, then the selector view, then the listener.
 */
package com.bramerel.map.mapxusmap

import android.util.LruCache
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.BramerelMapZoomMode
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import java.util.concurrent.atomic.AtomicReference

/**
 * Controls floor selection for the map. Floor can be selected via (1) focusing on a specific
 * floor (e.g. by floor id), or (2) selecting a venue and auto-selecting the floor from the
 * buildings that contain it.
 */
internal class FloorSelectionController(
    private val bramerelFloorSelector: FloorSelectorView,
    private val bramerelMapState: BramerelMapState,
    private val camera: BramerelCamera
) {
    /**
     * Floor id asked for but not yet matched to a loaded building; set by moveToFloor, cleared
     * once a building holding it is selected or decideSelectedBuilding receives a non-empty
     * building list.
     */
    private val pendingFloorId: AtomicReference<String?> = AtomicReference(null)
    private var listener: FloorSelectionListener? = null
    /**
     * When false, decideSelectedBuilding still honours a pending floor but never picks a fallback
     * building.
     */
    private var autoSelectEnabled = true
    /**
     * While false, updateFloorSelector leaves the view untouched.
     */
    private var floorSelectorVisible = true
    /**
     * The search service is created only on first use, by a fetch or by getBuildingSearcher.
     */
    private val searcherLazy = lazy { BuildingSearchImpl() }
    @get:JvmName("searcher") private val buildingSearcher: BuildingSearchImpl by searcherLazy

    /**
     * Last collection given to setBuildings; an equal collection is ignored there and
     * refreshFloorSelector re-decides with it.
     */
    private var buildings: Collection<IndoorBuilding> = emptyList()
    /**
     * Filled by selectFloor; findBuildingAndFloor queries it with the current buildings before any
     * other rule.
     */
    private val buildingCache = LruMap<IndoorBuilding>(100)

    /**
     * Building info keyed by floor id, up to 100 entries; both fetch methods fill it, so one
     * building detail lookup covers all of its floors.
     */
    private val infoByIdCache = LruCache<String, IndoorBuildingInfo>(100)
    /**
     * Counts selectFloorOfBuilding requests; only the latest one's building info moves the map.
     */
    private var buildingRequest = 0
    /**
     * Building info keyed by building id, up to 100 entries.
     */
    private val infoByBuildingIdCache = LruCache<String, IndoorBuildingInfo>(100)

    /**
     * Turns selector view events back into controller calls, so picks made in the view run the
     * same path as API calls.
     */
    private val floorSelectorAdapter = object : IndoorBuildingListener {
        override fun onFloorIndexChange(value: Int) {
            val floors = bramerelMapState.indoorBuilding?.floors ?: return
            if (floors.isEmpty()) return
            // An index outside the floor list is dropped; with 3 floors, lastIndex is 2, so 3 or
            // -1 does nothing.
            if (value < 0 || value > floors.lastIndex) return
            val floor = floors[value]
            // Passes 0 as zoom mode with no padding, so the pick comes from the floors the
            // selector already shows.
            focusFloor(floor.id, 0, Insets.NONE)
        }

        override fun onIndoorBuildingChange(indoorBuilding: IndoorBuilding) {
            // A null floor id lets resolveFloorId choose which floor of the new building to show.
            selectFloorOfBuilding(indoorBuilding.buildingId, null, 0, Insets.NONE)
        }
    }

    init {
        // Registered at construction, so view events reach the controller from the start.
        bramerelFloorSelector.setFloorSelectorListener(floorSelectorAdapter)
    }

    fun getListener(): FloorSelectionListener? = listener

    fun setListener(listener: FloorSelectionListener?) {
        this.listener = listener
    }

    fun isAutoSelectEnabled(): Boolean = autoSelectEnabled

    fun setAutoSelectEnabled(enabled: Boolean) {
        autoSelectEnabled = enabled
    }

    fun setFloorSelectorVisible(visible: Boolean) {
        floorSelectorVisible = visible
        if (visible) {
            // Showing the selector is deferred until a building is selected; updateFloorSelector
            // then makes it visible.
            // Updates skipped while hidden are caught up from the current selection.
            updateFloorSelector(bramerelMapState.indoorBuilding, bramerelMapState.floorInfo?.id)
            if (bramerelMapState.indoorBuilding != null && bramerelFloorSelector.getFloorSelectorVisibility() != View.VISIBLE) {
                bramerelFloorSelector.setFloorSelectorVisibility(View.VISIBLE)
            }
        } else if (bramerelFloorSelector.getFloorSelectorVisibility() != View.INVISIBLE) {
            // INVISIBLE keeps the selector's layout space while hiding it.
            bramerelFloorSelector.setFloorSelectorVisibility(View.INVISIBLE)
        }
    }

    fun setSelectBoxColor(color: Int) {
        bramerelFloorSelector.setSelectBoxColor(color)
    }

    fun setFontColor(color: Int) {
        bramerelFloorSelector.setFontColor(color)
    }

    fun setSelectFontColor(color: Int) {
        bramerelFloorSelector.setSelectFontColor(color)
    }

    fun setSelectorCollapse(selectorCollapse: Boolean) {
        bramerelFloorSelector.setSelectorCollapse(selectorCollapse)
    }

    fun setSelectorVisibleItem(visibleItem: Int) {
        bramerelFloorSelector.setSelectorVisibleItem(visibleItem)
    }

    fun setBuildingSelectorEnable(buildingSelectorEnable: Boolean) {
        bramerelFloorSelector.setBuildingSelectorEnable(buildingSelectorEnable)
    }

    fun setFloorSelectorLayout(layoutParams: FrameLayout.LayoutParams) {
        bramerelFloorSelector.setPosition(layoutParams)
    }

    fun setPosition(position: Int) {
        bramerelFloorSelector.setPosition(position)
    }

    fun setBuildings(buildings: Collection<IndoorBuilding>) {
        // A collection equal to the last one does not re-run the selection logic.
        if (this.buildings == buildings) return
        this.buildings = buildings
        decideSelectedBuilding(buildings)
    }

    /**
     * Selects the venue with the given id through the camera; a null id clears the selection.
     * @param venueId venue id
     */
    fun selectVenue(venueId: String?, zoomMode: Int = BramerelMapZoomMode.ZoomAnimated, padding: Insets? = Insets.NONE) {
        // A null venue id only clears the selection.
        if (venueId == null) {
            clearSelection()
            return
        }

        // Reselecting the current venue is a no-op, so the camera is not moved again.
        if (bramerelMapState.venueId == venueId) return
        // The old building and floor are cleared before the camera moves to the new venue.
        clearSelection()
        camera.selectVenue(venueId, zoomMode, padding)
    }

    /**
     * Focuses directly on the floor with the given id. With a [zoomMode] of 0 the camera
     * is not moved and the floor is only looked up among the loaded buildings.
     * @param floorId floor id
     */
    fun focusFloor(
        floorId: String,
        zoomMode: Int = BramerelMapZoomMode.ZoomAnimated,
        padding: Insets? = Insets.NONE
    ) {
        // focus on separate floor
        if (zoomMode == BramerelMapZoomMode.ZoomDisable && bramerelMapState.floorInfo?.id == floorId) {
            return
        }

        // Without zooming no bbox is needed, so no search runs; the floor is only matched against
        // buildings already in buildingMap.
        if (zoomMode == BramerelMapZoomMode.ZoomDisable) {
            moveToFloor(null, floorId, zoomMode, padding)
        } else {
            // A search that finds no building drops the request without changing the selection.
            fetchInfoById(floorId) { floorInfo ->
                floorInfo ?: return@fetchInfoById
                moveToFloor(floorInfo.bbox, floorId, zoomMode, padding)
            }
        }
    }

    /**
     * Selects a floor of the building with the given id; a null id clears the selection.
     * @param buildingId buildingId
     * @param floorId floorId, if floorId is null, select the default floor
     * @param zoomMode how the camera moves, one of the BramerelMapZoomMode values
     */
    fun selectFloorOfBuilding(
        buildingId: String?,
        floorId: String?,
        zoomMode: Int = BramerelMapZoomMode.ZoomAnimated,
        padding: Insets? = Insets.NONE
    ) {
        if (buildingId == null) {
            clearSelection()
            return
        }

        val currentFloorId = bramerelMapState.floorInfo?.id
        // Only an explicit floor id equal to the current one stops here; a null floorId always
        // goes on to a lookup.
        if (currentFloorId != null && currentFloorId == floorId) return

        // Each call takes a new number; if call 1's search answers after call 2 started, 1 != 2
        // and that answer is ignored. Cache hits call back at once, so they always pass.
        val request = ++buildingRequest
        fetchInfoByBuildingId(buildingId) { info ->
            if (info == null || request != buildingRequest) return@fetchInfoByBuildingId

            val realFloorId = resolveFloorId(info, floorId)
            if (realFloorId != null) {
                moveToFloor(info.bbox, realFloorId, zoomMode, padding)
            }
        }
    }

    /**
     * Picks the floor in this order: the given id, the floor whose ordinal matches the stored
     * floor key (after toInt), the building's default display floor, then the floor at
     * MapUtils.nearestFloorOrdinal; null only if that last lookup finds nothing.
     */
    private fun resolveFloorId(info: IndoorBuildingInfo, floorId: String?): String? {
        if (floorId != null) return floorId
        return bramerelMapState.getFloorKey(info)?.toInt()?.let { ordinal ->
            info.floors.firstOrNull { it.ordinal == ordinal }?.id
        } ?: info.defaultDisplayFloorId
        ?: MapUtils.nearestFloorOrdinal(info.floors).let { ordinal ->
            info.floors.firstOrNull { it.ordinal == ordinal }?.id
        }
    }

    /**
     * A cache hit calls result synchronously before returning; a null search result is not cached,
     * so the next call searches again.
     */
    private fun fetchInfoById(floorId: String, result: (IndoorBuildingInfo?) -> Unit) {
        infoByIdCache.get(floorId)?.let { result(it); return }
        buildingSearcher.searchBuildingByFloorId(floorId) {
            val info = it.indoorBuildingList?.firstOrNull()
            if (info != null) infoByIdCache.put(floorId, info)
            result(info)
        }
    }

    /**
     * On success the building info is also stored under every floor id, so a later focusFloor on
     * any of those floors skips the search.
     */
    private fun fetchInfoByBuildingId(buildingId: String, result: (IndoorBuildingInfo?) -> Unit) {
        infoByBuildingIdCache.get(buildingId)?.let { result(it); return }
        val searchOption = DetailSearchOption().id(buildingId)
        buildingSearcher.searchBuildingDetail(searchOption) {
            val info = it.indoorBuildingList?.firstOrNull()
            if (info != null) {
                infoByBuildingIdCache.put(buildingId, info)
                info.floors?.forEach { floor -> infoByIdCache.put(floor.id, info) }
            }
            result(info)
        }
    }

    /**
     * Clears the selection when the target differs from the current floor, records the target as
     * pending, moves the camera if a bbox is known, then tries to select the floor from
     * buildingMap; on failure the id stays pending for decideSelectedBuilding.
     */
    private fun moveToFloor(bbox: Bbox?, realFloorId: String, zoomMode: Int, padding: Insets?) {
        val floor = bramerelMapState.floorInfo
        if (floor?.id != realFloorId) {
            clearSelection()
        }
        pendingFloorId.set(realFloorId)
        if(bbox != null) {
            camera.moveCameraToBbox(bbox, zoomMode, padding)
        }
        if (selectBuildingContainingFloor(realFloorId, bramerelMapState.buildingMap.values)) {
            pendingFloorId.set(null)
        }

    }

    private fun selectBuildingContainingFloor(
        floorId: String?,
        buildings: Collection<IndoorBuilding>
    ): Boolean {
        // Returns the first building whose floor list contains the id; buildings with null floors
        // never match.
        val building = buildings.firstOrNull { it.floors?.any { f -> f.id == floorId } == true } ?: return false
        selectFloor(building, floorId)
        return true
    }


    private fun decideSelectedBuilding(buildings: Collection<IndoorBuilding>) {
        // Read before clearing, so the pending id can still be matched below.
        val floorId =pendingFloorId.get()
        if(buildings.isNotEmpty()) {
            // while no buildings are loaded the pending floor id is kept, so that a later
            // building result can still select it
            pendingFloorId.set(null)
        }

        // A pending floor match wins over every other rule, even with auto-select disabled.
        val anyHit = floorId?.let { selectBuildingContainingFloor(it, buildings) } ?: false
        if (anyHit) return
        if (!autoSelectEnabled) return

        // An existing building selection is kept rather than replaced by a fallback.
        if (bramerelMapState.containsBuilding()) {
            return
        }

        // When no building qualifies the selection is cleared; clearSelection returns Unit, which
        // this method returns.
        val (building, fallbackFloorId) = findBuildingAndFloor(buildings) ?: return clearSelection()
        selectFloor(building, fallbackFloorId)
    }

    /**
     * Tries four rules in order: the cached last building at its stored floor ordinal, the current
     * venue's buildings at that venue's floor, other venues' buildings at their own venue floors,
     * then the first building that has floors.
     */
    private fun findBuildingAndFloor(
        buildings: Collection<IndoorBuilding>
    ): Pair<IndoorBuilding, String>? {

        val lastBuilding = buildingCache.get(*buildings.toTypedArray())
        if (lastBuilding != null) {
            val floor = findFloorByOrdinal(lastBuilding, bramerelMapState.getFloorKey(lastBuilding))
            if (floor != null) return lastBuilding to floor.id
        }

        val venueId = bramerelMapState.venueId
        // groupBy keeps the order in which venue ids first appear, so that order decides ties in
        // the later rules.
        val buildingIndexByVenueId = buildings.groupBy { it.venueId }
        val buildingsOfVenueId = buildingIndexByVenueId[venueId]
        if (venueId != null && buildingsOfVenueId != null && buildingsOfVenueId.isNotEmpty()) {
            val floorFromUser = bramerelMapState.getVenueFloor(venueId)
            val buildingAndFloor = buildingsOfVenueId.asSequence()
                .mapNotNull { candidate -> findFloorByOrdinal(candidate, floorFromUser)?.let { candidate to it } }.firstOrNull()
            if (buildingAndFloor != null) {
                return buildingAndFloor.first to buildingAndFloor.second.id
            }
        }

        // Drops the current venue's group; if that venue had no group, minus removes nothing and
        // every group is tried.
        val buildingAndFloor = buildingIndexByVenueId.values.minus(buildingsOfVenueId)
            .asSequence()
            .flatMap { it ?: emptyList() }
            .mapNotNull { candidate -> findFloorByOrdinal(candidate, bramerelMapState.getVenueFloor(candidate.venueId))?.let { candidate to it } }
            .firstOrNull()
        if (buildingAndFloor != null) {
            return buildingAndFloor.first to buildingAndFloor.second.id
        }

        // choose the first one of hits, set it default display floor, if still no display floor, then default it to 1st floor
        val building= buildings.firstOrNull { it.floors != null && it.floors.isNotEmpty()}
        if(building != null){
            // floors is known non-empty from the filter above, so first() has an element.
            val floor = building.defaultDisplayFloorId?:building.floors!!.first().id
            return building to floor
        }

        return null
    }

    fun refreshFloorSelector() {
        // The view's building list comes from buildingMap, while the decision below uses the
        // collection last passed to setBuildings.
        bramerelFloorSelector.setBuildingList(bramerelMapState.buildingMap.values.toList())
        decideSelectedBuilding(buildings)
    }

    private fun updateFloorSelector(building: IndoorBuilding?, floorId: String?) {
        if (!floorSelectorVisible) return
        if (building == null) {
            bramerelFloorSelector.setFloorSelectorVisibility(View.INVISIBLE)
            return
        }
        bramerelFloorSelector.setFloorSelectorVisibility(View.VISIBLE)
        bramerelFloorSelector.setFloorNames(building.floorNames)
        // Floor id not found, or null floors, selects index 0; with floors [B1, G, L1] and floorId
        // of L1 the index is 2.
        val floorIndex = building.floors?.indexOfFirst { it.id == floorId }?.takeIf { it >= 0 }?:0
        bramerelFloorSelector.setCurrentItem(floorIndex)
        bramerelFloorSelector.setBuilding(building)
    }

    private fun selectFloor(building: IndoorBuilding, floorId: String?) {
        buildingCache.put(building)
        // A floor id not in this building gives null floorInfo, yet the building is still stored
        // and notified.
        val floorInfo: FloorInfo? = building.floors?.firstOrNull { it.id == floorId }

        updateMapState(building, floorInfo)
        updateFloorSelector(building, floorId)
        notifyListener(building, floorInfo)
    }

    private fun clearSelection() {
        updateMapState(null, null)
        updateFloorSelector(null, null)
        notifyListener(null, null)
    }

    private fun updateMapState(building: IndoorBuilding?, floorInfo: FloorInfo?) {
        // The venue id comes from the building, so a null building clears venue, building and
        // floor together.
        with(bramerelMapState) { updateSelection(building?.venueId, building, floorInfo) }
    }

    private fun notifyListener(
        building: IndoorBuilding?,
        floorInfo: FloorInfo?
    ): FloorSelectionListener? {
        listener?.onBuildingFloorSelected(building, floorInfo)
        // Returns the listener it notified, or null when none is set.
        return listener
    }

    /**
     * Calling this creates the search service if it does not exist yet.
     */
    fun getBuildingSearcher(): BuildingSearchImpl  = buildingSearcher

}
