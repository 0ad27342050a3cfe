/*
 * Keeps indoor floor filters and building opacity on a map style in step with the selected venue,
 * building and floor. copyBramerelLayers must run first: it records the style's "bramerel" layer
 * ids, their original filters and the building layers, and adds a line outline plus copies of part
 * of the stack. filterFeature then cancels pending work, builds filter expressions on a background
 * HandlerThread, and posts the resulting setFilter and opacity calls to the main looper. Two LRU
 * caches, one of building ids and one of building-to-floor ids, carry state from one filter pass
 * to the next. release ends the thread, after which posted work no longer runs.
 */
package com.bramerel.map.mapxusmap

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.collection.LruCache
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import java.util.Locale

/**
 * Reads building, venue and floor data from bramerelMapState on the worker thread and changes
 * layers on the main thread, so that state is shared by both threads.
 */
internal class MapIndoorRenderer(
    val style: Style,
    val bramerelMapState: BramerelMapState,
    initialBuildingBorderStyle: BuildingBorderStyle,
    hiddenOutdoor: Boolean = false,
    floorOnlyMode: Boolean = false
) {

    companion object {
        const val TAG = "MapIndoorRenderer"

        private fun updateFilterFeature(
            renderer: MapIndoorRenderer,
            venueId: String,
            buildingId: String,
            levelOrdinal: FloorInfo?
        ) {
            // 101 为场馆切换模式
            val isVenueMode = renderer.bramerelMapState.floorSwitchMode == 101
            // In venue mode, every building that shares a venue is treated as the current one, so
            // other buildings are matched by venue id instead of building id.
            val filterKey = if (isVenueMode) venueId else buildingId

            // Despite the helper's name, this is one chosen floor id for each building outside the
            // current building or venue.
            val floorIds = renderer.findBuildingIds(filterKey, isVenueMode)
            // Maps each floor id back to the first building whose floors contain it, or "" if none
            // does. The result feeds the building opacity switch in venue mode.
            val visibleBuildingIds = floorIds.map { floorId ->
                val buildingInfo = renderer.bramerelMapState.buildingMap.values.firstOrNull { b ->
                    b.floors?.any { it.id == floorId } == true
                }
                buildingInfo?.buildingId ?: ""
            }.toTypedArray()

            // In floor-only mode the floors of other buildings are no longer highlighted, so only
            // the ordinal match below can pass.
            val highLightFloorIds = if (renderer.floorOnlyMode) emptyArray() else floorIds

            // The floors at the selected ordinal: in venue mode one per building of the venue that
            // has it, otherwise at most the current building's floor. A null levelOrdinal gives an
            // empty array.
            val ordinalFloorIds = renderer.findFloorIds(
                levelOrdinal?.let { info -> info.ordinal.toString() },
                if (isVenueMode) venueId else null,
                buildingId
            )

            // Caches change only when this building has a non-empty venue list. Otherwise the
            // previous cache contents are kept.
            val venueBuildingIds = renderer.bramerelMapState.venueBuildingIds[buildingId]
                ?.takeIf { it.isNotEmpty() }

            venueBuildingIds?.let { buildingIds ->
                buildingIds.forEach { buildingId ->
                    renderer.buildingCache.remove(buildingId)
                    // The lambda parameter shadows the outer buildingId, so every building in the
                    // venue list is evicted from both caches. After the loop, the outer id is put
                    // back.
                    renderer.floorCache.remove(buildingId)
                }
                // With no floor id given, the building stays in buildingCache but has no floor
                // entry, so no overlap exclusion is built for it.
                levelOrdinal?.id?.let { floorId ->
                    renderer.floorCache.put(buildingId, floorId)
                }
                renderer.buildingCache.put(buildingId, buildingId)
                "filterFeature: ${renderer.buildingCache.snapshot().values} , ${renderer.floorCache.snapshot().values}"
            }

            // Layers matched by the feature's own id and layers matched by ref:level get the same
            // floor sets, built separately for each property.
            val levelExpression = renderer.buildFilterExpression(
                floorIds = highLightFloorIds,
                ordinalFloorIds = ordinalFloorIds,
                property = "id"
            )
            val otherExpression = renderer.buildFilterExpression(
                floorIds = highLightFloorIds,
                ordinalFloorIds = ordinalFloorIds,
                property = "ref:level"
            )
            // Limits the "-front" layers to features of buildings still held in buildingCache,
            // which holds at most 30 entries.
            val cacheFilterExpression = Expression.`in`(
                Expression.get("ref:building"),
                Expression.literal(renderer.buildingCache.snapshot().values.toTypedArray())
            )
            // The plain filter applies to the base layer and the cache-restricted one to its
            // "-front" layer.
            val cacheFilterId = Expression.all(cacheFilterExpression, levelExpression)
            val cacheFilterLevel = Expression.all(cacheFilterExpression, otherExpression)
            // 发送更新UI事件到主线程
            renderer.mainHandler.post {
                applyLayerFilters(
                    renderer,
                    buildingId,
                    visibleBuildingIds,
                    levelExpression,
                    otherExpression,
                    cacheFilterId,
                    cacheFilterLevel
                )
            }
        }

        private fun applyLayerFilters(
            renderer: MapIndoorRenderer,
            buildingId: String,
            visibleBuildingIds: Array<String>,
            levelExpression: Expression,
            otherExpression: Expression,
            cacheFilterId: Expression,
            cacheFilterLevel: Expression
        ) {
            // 统一计算公共部分（如楼栋显示设置）
            renderer.applyBuildingVisibility(renderer.floorOnlyMode, buildingId, visibleBuildingIds)
            // 应用前更新过滤条件
            for (layer in renderer.bramerelLayerIds
                .asSequence()
                .filter { !it.contains("building", ignoreCase = true) }
                .filter { !it.contains("venue", ignoreCase = true) }
            ) {
                // Layers named "bramerel-level…" match the feature's own id. All other layers match
                // on ref:level.
                var currentFilterId = if (layer.startsWith("bramerel-level")) levelExpression else otherExpression
                // For layers named "bramerel-level…", the "-front" filter also checks ref:building
                // against the cache and then matches on id.
                var currentFilterLevel = if (layer.startsWith("bramerel-level")) cacheFilterId else cacheFilterLevel
                // ANDs the layer's own style filter, saved by copyBramerelLayers, with the
                // generated filter, so that filter is kept and not overwritten.
                val filterExpression = renderer.layerExpressions[layer]
                if (filterExpression != null) {
                    currentFilterId = Expression.all(filterExpression, currentFilterId)
                    currentFilterLevel = Expression.all(filterExpression, currentFilterLevel)
                }
                // While the style is still loading, the filters are skipped and nothing is
                // retried. Only a later filterFeature call applies them.
                if (renderer.style.isFullyLoaded) {
                    renderer.style.getLayer(layer)?.let { LayerUtils.setLayerFilter(it, currentFilterId) }
                    renderer.style.getLayer("$layer-front")?.let { LayerUtils.setLayerFilter(it, currentFilterLevel) }
                }
            }
            // Uses the floor from shared state, not levelOrdinal. With no current floor, the
            // outline filter compares id against an empty string.
            val currentLevelId = renderer.bramerelMapState.floorInfo?.id ?: ""
            renderer.setOutlineFilter(currentLevelId)
        }
    }

    /**
     * Keyed by layer id; filled and cleared only by copyBramerelLayers.
     */
    private val layerExpressions = mutableMapOf<String, Expression>()
    private val bramerelLayerIds = mutableListOf<String>()
    private val buildingLayers = mutableListOf<Layer>()  // 缓存楼栋图层列表
    /**
     * Each maps a building id to itself. floorCache maps a building id to its last selected floor
     * id; every value becomes an overlap exclusion in buildFilterExpression.
     */
    private val buildingCache = LruCache<String, String>(30)
    private val floorCache = LruCache<String, String>(30)
    /**
     * Reads the "bramerel_level" source layer of "indoor-planet". It reaches the style only when
     * copyBramerelLayers finds a "bramerel-poi" layer.
     */
    private val outlineLayer =
        LineLayer("bramerel-level-assistant-outline", "indoor-planet").withSourceLayer("bramerel_level")
            .withProperties(PropertyFactory.lineJoin("round"))

    var buildingBorderStyle: BuildingBorderStyle = initialBuildingBorderStyle
        set(value) {
            field = value
            "updateBuildingBorderStyle: $buildingBorderStyle"
            // Changing the style restyles the outline immediately.
            updateOutlineStyle()
        }

    /**
     * Removing the layer when it is not in the style throws here. The exception is printed and
     * swallowed, so release can call this either way.
     */
    private fun removeOutlineLayer(): Any = try {
        style.removeLayer(outlineLayer)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    private fun Layer.isCompositeLayer(): Boolean {
        // True when the layer draws from the source with id "composite". updateVisibility shows or
        // hides these as the outdoor map.
        return "composite" == LayerUtils.getLayerSourceId(this)
    }

    /**
     * Uses the building's configured default floor first. If there is none, it takes the floor
     * whose ordinal equals MapUtils.nearestFloorOrdinal of the list, and returns null when floors
     * is null or no floor matches.
     */
    private fun IndoorBuilding.getDefaultFloorId(): String? {
        defaultDisplayFloorId?.let {
            return it
        }
        val floorsList = floors ?: return null
        val nearestFloor = floorsList.find { it.ordinal == MapUtils.nearestFloorOrdinal(floorsList) }
        return nearestFloor?.id
    }

    /**
     * Changed only through updateHiddenOutdoor or setHiddenOutdoor, which both reapply layer
     * visibility.
     */
    var hiddenOutdoor = hiddenOutdoor
        private set

    /**
     * Assigning the same value does nothing; a change triggers a full refresh.
     */
    var floorOnlyMode = floorOnlyMode
        set(value) {
            if (field != value) {
                field = value
                refresh()
            }
        }

    // 自定义线程处理耗时任务
    private val renderThread = HandlerThread("MapIndoorRenderer").apply { start() }
    /**
     * Both handlers are created during construction, before the init block that posts to them.
     * They must stay declared above it.
     */
    private val workerHandler = Handler(renderThread.looper) // 用于第一阶段耗时任务（图层遍历、表达式生成）
    private val mainHandler = Handler(Looper.getMainLooper()) // 用于第二阶段 UI 操作（setFilter）
    /**
     * Keeps only the outline of the feature whose id equals levelId.
     */
    fun setOutlineFilter(levelId: String) {
        outlineLayer.setFilter(Expression.eq(Expression.get("id"), levelId))
    }

    fun filterFeature(venueId: String, buildingId: String, levelOrdinal: FloorInfo?) {

        "filterFeature : venue id : $venueId , building id : $buildingId , level ordinal : $levelOrdinal , current mode : ${bramerelMapState.floorSwitchMode} layer size ： ${bramerelLayerIds.size}"
        // 先清空之前的任务（避免重复执行）
        mainHandler.removeCallbacksAndMessages(null)
        // Clearing both queues means only the latest request applies. A worker task already
        // running still posts its result, which lands after this clear.
        workerHandler.removeCallbacksAndMessages(null)
        // 第一阶段：耗时任务在工作线程执行（异步）
        workerHandler.post {
            updateFilterFeature(
                this@MapIndoorRenderer,
                venueId,
                buildingId,
                levelOrdinal
            )
        }
    }

    /**
     * Always reapplies visibility, even when the value has not changed.
     */
    fun updateHiddenOutdoor(hiddenOutdoor: Boolean) {
        this.hiddenOutdoor = hiddenOutdoor
        updateVisibility()
    }

    /**
     * Copies the current border style onto the outline. updateOutlineOpacity can later override
     * the opacity.
     */
    fun updateOutlineStyle() {
        outlineLayer.setProperties(
            PropertyFactory.lineColor(buildingBorderStyle.lineColor),
            PropertyFactory.lineWidth(buildingBorderStyle.lineWidth),
            PropertyFactory.lineOffset(buildingBorderStyle.lineWidth),
            PropertyFactory.lineOpacity(buildingBorderStyle.lineOpacity)
        )
    }

    fun updateVisibility() {
        val visibility = if (hiddenOutdoor) "none" else "visible"
        // Background layers are skipped, so only composite-source content layers are toggled.
        style.layers.filterNot { it is BackgroundLayer }.filter { it.isCompositeLayer() }.forEach {
            it.setProperties(PropertyFactory.visibility(visibility))
        }
    }

    /**
     * Below OsmTagKeys.buildingZoomThreshold the outline is fully transparent; at or above it, the
     * style's opacity is used again.
     */
    fun updateOutlineOpacity(zoomLevel: Double) {
        if (zoomLevel >= OsmTagKeys.buildingZoomThreshold) {
            outlineLayer.setProperties(PropertyFactory.lineOpacity(buildingBorderStyle.lineOpacity))
        } else {
            outlineLayer.setProperties(PropertyFactory.lineOpacity(0.0f))
        }
    }

    /**
     * Pending tasks are dropped before the thread quits. quitSafely lets a running task finish,
     * but posts from it to the worker handler no longer run.
     */
    fun release() {
        removeOutlineLayer()
        mainHandler.removeCallbacksAndMessages(null)
        workerHandler.removeCallbacksAndMessages(null)
        renderThread.quitSafely()
    }

    fun copyBramerelLayers() {
        // Starts from an empty state, so every layer list and cache entry reflects only the
        // current style.
        bramerelLayerIds.clear()
        buildingLayers.clear()
        layerExpressions.clear()
        buildingCache.evictAll()
        floorCache.evictAll()
        val copiedLayers = mutableListOf<Layer>()
        var isStart = false
        // Walks the style's layers in draw order, so "first" and the copy range below follow that
        // order.
        style.layers.filter { it.id.startsWith("bramerel") }.forEach { baseLayer ->
            val layerId = baseLayer.id
            bramerelLayerIds.add(layerId)
            LayerUtils.getLayerFilter(baseLayer)?.let {
                layerExpressions[layerId] = it
            }
            if (layerId.lowercase(Locale.getDefault()).contains("building")) {
                buildingLayers.add(baseLayer)
            }
            // Checked before the copy test, so the "bramerel-building-name" layer itself is never
            // copied.
            if (layerId == "bramerel-building-name") {
                isStart = false
            }
            // Copies run from "bramerel-level-fill" up to, but not including,
            // "bramerel-building-name", in style order.
            if (layerId == "bramerel-level-fill" || isStart) {
                // Once set, every later layer is copied until "bramerel-building-name". Layers
                // that LayerUtils.copyLayer returns null for are left out.
                isStart = true
                val copyLayer = LayerUtils.copyLayer(baseLayer)
                copyLayer?.let { copiedLayers.add(it) }
            }
        }
        // 添加到第一个poi图层上方
        val startBramerelCopyLayer = bramerelLayerIds.firstOrNull { it.startsWith("bramerel-poi") }
        // Without any "bramerel-poi" layer, neither the outline nor the copies are added.
        startBramerelCopyLayer?.let { layer ->
            style.removeLayer(outlineLayer)
            // Removing first, on the line above, lets a repeated call move the outline instead of
            // adding it twice. Its place is directly above the first poi layer.
            style.addLayerAbove(outlineLayer, layer)
            var aboveLayerId = ""
            copiedLayers.forEachIndexed { index, copyLayer ->
                "copy layer: ${copyLayer.id}"
                if (index == 0) {
                    // The first copy goes under the outline and each later copy directly above the
                    // previous one. The result is poi layer, copies in original order, then
                    // outline.
                    style.addLayerBelow(copyLayer, outlineLayer.id)
                } else {
                    style.addLayerAbove(copyLayer, aboveLayerId)
                }
                aboveLayerId = copyLayer.id
            }
        }
        "init success :  bramerelLayerIds size : ${bramerelLayerIds.size} , bramerelLayerIds layer id : $bramerelLayerIds}"
        "init success :  copy  layer size : ${copiedLayers.size} , copy layer id : ${copiedLayers.joinToString { layer -> layer.id }}"
    }

    fun setHiddenOutdoor(hidden: Boolean, shouldForceUpdate: Boolean) {
        // A call with the current value is ignored unless shouldForceUpdate is set.
        if (hidden != this@MapIndoorRenderer.hiddenOutdoor || shouldForceUpdate) {
            updateHiddenOutdoor(hidden)
        } else {
            "hiddenOutdoor: already set hiddenOutdoor ,$hidden"
        }
    }

    /**
     * Returns an empty array when levelOrdinal is null or nothing matches. Example: ordinal "2" in
     * venue V with building A (floors 1 and 2) and building B (floor 1) gives only A's floor-2 id.
     */
    private fun findFloorIds(levelOrdinal: String?, venueId: String?, buildingId: String?): Array<String> {
        return levelOrdinal?.let { ordinal ->
            venueId?.let {
                bramerelMapState.buildingMap.values.filter {
                    // Buildings with null floors are skipped, so they never add an id.
                    it.venueId == venueId && it.floors != null
                }.mapNotNull { buildingInfo ->
                    buildingInfo.floors?.firstOrNull { it.ordinal == ordinal.toInt() }?.id
                }.toTypedArray()
            } ?: buildingId?.let { id -> bramerelMapState.buildingMap[id] }?.let { building ->
                building.floors?.firstOrNull { it.ordinal == ordinal.toInt() }?.let { arrayOf(it.id) }
            }
        } ?: emptyArray()
    }

    /**
     * Returns floor ids, not building ids: one for each building whose venue or building id
     * differs from filterKey and that has floors. Buildings where no floor is chosen are dropped.
     */
    private fun findBuildingIds(filterKey: String, isVenueMode: Boolean): Array<String> {
        val currentMap: Map<String?, String?> = if (isVenueMode) {
            bramerelMapState.venueFloorMap
        } else {
            bramerelMapState.buildingFloorMap
        }

        // 过滤出有效的楼栋信息
        return bramerelMapState.buildingMap.values
            .filter { it.getFilterValue(isVenueMode) != filterKey && it.floors != null }
            .mapNotNull { building ->
                val levelFloorId = building.getFilterValue(isVenueMode)
                // The ordinal remembered for that building, or for its venue in venue mode, takes
                // priority when it is set.
                val levelFloorOrdinal = currentMap[levelFloorId]
                when {
                    levelFloorOrdinal != null -> {
                        // If the remembered ordinal matches no floor, the result is null and the
                        // building is dropped. The default floor is not tried.
                        building.floors?.firstOrNull { it.ordinal == levelFloorOrdinal.toInt() }?.id
                    }

                    // Only in venue mode, the venue's defaultDisplayOrdinal is tried before the
                    // building's own default floor.
                    bramerelMapState.floorSwitchMode == 101 -> {
                        val venue = bramerelMapState.venueMap[building.venueId]
                        val ordinalString = venue?.defaultDisplayOrdinal?.takeIf { it.isNotBlank() }

                        if (ordinalString != null) {
                            // 尝试使用 ordinal 找到对应的 floor ID
                            building.floors?.firstOrNull { it.ordinal == ordinalString.toInt() }?.id
                                ?: building.getDefaultFloorId()
                        } else {
                            // A blank or missing venue ordinal falls back to the building default.
                            building.getDefaultFloorId()
                        }
                    }

                    else -> {
                        building.getDefaultFloorId()
                    }
                }
            }
            .toTypedArray()
    }

    /**
     * Picks the key that decides which buildings count as "current" in findBuildingIds.
     */
    private fun IndoorBuilding.getFilterValue(isVenueMode: Boolean): String {
        return if (isVenueMode) venueId else buildingId
    }

    private fun buildFilterExpression(
        floorIds: Array<String>, ordinalFloorIds: Array<String>, property: String
    ): Expression {
        // A feature passes when its property is one of the floors at the selected ordinal.
        val contains = Expression.`in`(
            Expression.get(property),
            Expression.literal(ordinalFloorIds)
        )
        val cacheFilterExpressionBuilder = mutableListOf<Expression>()
        // Every floor held in floorCache adds a clause that drops features whose "overlap" value
        // contains that floor id.
        floorCache.snapshot().values.forEach {
            cacheFilterExpressionBuilder.add(
                Expression.not(Expression.`in`(it, Expression.get("overlap")))
            )
        }
        // With no highlight ids, such as in floor-only mode, only the ordinal match remains.
        val finalExpression = if (floorIds.isNotEmpty()) {
            val highLightExpression = Expression.`in`(
                Expression.get(property),
                Expression.literal(floorIds)
            )
            Expression.any(contains, highLightExpression)
        } else {
            contains
        }
        cacheFilterExpressionBuilder.add(finalExpression)
        // Example: cache {B→f9}, floorIds [f1], ordinal ids [f2] gives all(not(f9 in overlap),
        // any(id in [f2], id in [f1])).
        return Expression.all(*cacheFilterExpressionBuilder.toTypedArray())
    }

    /**
     * 公共方法：应用楼栋图层的可见性设置
     */
    private fun applyBuildingVisibility(
        floorOnly: Boolean,
        buildingId: String?,
        buildingIds: Array<String>?
    ) {
        // Outside floor-only mode every building layer gets opacity 0.
        val opacityValue = if (floorOnly) {
            // In venue mode, buildings listed in buildingIds get opacity 1 and all others 0; a
            // null list makes every building 0.
            if (bramerelMapState.floorSwitchMode == 101) {
                val safeBuildingIds: Array<String> = buildingIds ?: emptyArray()
                Expression.switchCase(
                    Expression.`in`(Expression.get("id"), Expression.literal(safeBuildingIds)),
                    Expression.literal(1.0f),
                    Expression.literal(0.0f)
                )
            } else {
                // Outside venue mode the current building is 0 and every other building 1. A null
                // buildingId is matched as an empty key.
                Expression.match(
                    Expression.get("id"), Expression.literal(1.0f),
                    Expression.stop(buildingId ?: "", 0.0f)
                )
            }
        } else {
            Expression.literal(0.0f)
        }
        buildingLayers.forEach { layer ->
            LayerUtils.setBuildingOpacity(layer, opacityValue)
        }
    }

    /**
     * 刷新楼栋图层的可见性设置，根据 floorOnlyMode 调整楼栋的不透明度。
     */
    private fun refresh() {
        // With a current building this runs the whole filter pass. Without one, only building
        // opacity is reset, with no ids.
        bramerelMapState.indoorBuilding?.let { indoorBuilding ->
            filterFeature(indoorBuilding.venueId, indoorBuilding.buildingId, bramerelMapState.floorInfo)
            // 使用公共方法来应用楼栋可见性
        } ?: applyBuildingVisibility(floorOnlyMode, null, null)
    }

    /**
     * The outline is styled and outdoor visibility applied before the first filter pass. refresh
     * may already queue work on the worker thread.
     */
    init {
        updateOutlineStyle()
        updateVisibility()
        refresh()
    }
}
