/*
 * Keeps point annotations on a Mapbox map by turning each one into a Symbol of a SymbolManager
 * that is built once the map style has loaded. Each symbol's JSON data carries the annotation id,
 * floor id, title, snippet and a visibility flag, and two maps keyed by annotation id link the
 * public annotation objects to their symbols. A layer filter built from the current floor state
 * shows only symbols on the active floor or with an empty floor id, and only while their flag is
 * true; the floor and building callbacks rebuild that filter. Symbol clicks notify listeners and
 * open the info window, and map clicks away from any symbol close it. Calls that reach
 * symbolManager through !! need the style to have loaded first.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.impl.view.InfoWindowManager
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.closeQuietly

/**
 * Implements both map listener interfaces so it can be registered for building and floor changes,
 * which update floorState and rebuild the symbol filter.
 */
internal class PointAnnotationManager(val mMapboxMap: MapboxMap, mapView: MapView) :
    BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangedListener {

    /**
     * Holds the active floor code and the indoor building that applyFloorFilter reads to choose
     * which floor id to show.
     */
    internal val floorState = ShowingIndoorBuilding()

    /**
     * Null until onStyleLoaded runs; the icon helpers and onMapClick do nothing while it is null.
     */
    private var style: Style? = null

    /**
     * Assigned at the end of onStyleLoaded, so it is null until the style is ready.
     */
    private var symbolManager: SymbolManager? = null

    /**
     * A single worker thread. It is closed in destroy.
     */
    private val singleThreadDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Runs on the main thread, and the SupervisorJob keeps one failed launch from cancelling the
     * others; destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Keyed by the same id written into each symbol's data, which lets onSymbolClick find the
     * annotation from a clicked symbol.
     */
    private val annotationsById = ConcurrentHashMap<String, BramerelPointAnnotation>()

    private val symbolsById = ConcurrentHashMap<String, Symbol?>()

    /**
     * A copy-on-write list lets listeners be added or removed while notifyAnnotationClick is
     * iterating over it.
     */
    private val clickListeners = CopyOnWriteArrayList<BramerelMap.OnBramerelPointAnnotationClickListener>()

    private val annotationView = InfoWindowManager(mapView, mMapboxMap)


    /**
     * Registers for map clicks and asks for the style; getStyle calls back once a style is
     * available, which creates the symbol manager.
     */
    init {
        mMapboxMap.addOnMapClickListener {
            onMapClick(it)
        }
        mMapboxMap.getStyle {
            onStyleLoaded(mapView, it)
        }
    }

    /**
     * Null before the style has loaded, since the layer belongs to the symbol manager.
     */
    fun getLayerId() = symbolManager?.layerId

    /**
     * Work is launched on the scope, so the change takes effect after the caller returns, not
     * during the call.
     */
    private fun updateAnnotations(
        annotations: List<BramerelPointAnnotation>,
        visible: Boolean
    ) {
        scope.launch {
            // Sets the visibility flag on each symbol's data: true for showAnnotations and false
            // for hideAnnotations. The filter in applyFloorFilter hides symbols whose flag is
            // false.
            val symbols = withContext(Dispatchers.Main) {
                // Gives one entry per annotation: the updated symbol, or null when the annotation
                // has no id or no symbol is stored for it.
                annotations.map { annotation ->
                    val id = annotation.annotationId
                    if (id != null) {
                        if (visible) {
                            updateSymbolData(
                                id, true,
                                "bramerel_annotation_is_visable_id"
                            )?.also {
                                symbolsById[id] = it
                            }
                        } else {
                            updateSymbolData(
                                id, false,
                                "bramerel_annotation_is_visable_id"
                            )?.also {
                                symbolsById[id] = it
                            }
                        }
                    } else {
                        null
                    }
                }
            }
            // isActive skips the update once destroy has cancelled the scope.
            if (symbols.isNotEmpty() && this.isActive) {
                symbolManager?.update(symbols)
                // The filter is rebuilt so the changed visibility flags take effect; hiding also
                // closes any open info window.
                applyFloorFilter()
                if (!visible) {
                    annotationView.hideInfoWindow()
                }
            }
        }
    }

    /**
     * Resolves the drawable through the context held by BramerelMapContext and converts it to a
     * bitmap, which may be null.
     */
    private fun loadBitmap(@DrawableRes id: Int): Bitmap? {
        return BitmapUtils.getBitmapFromDrawable(
            ResourcesCompat.getDrawable(BramerelMapContext.getContext().resources, id, null)
        )
    }

    /**
     * Returns null when the annotation has no position, so createAnnotations drops it. The image
     * key is the drawable resource id as text when icon is set (icon 42 gives "42"), else the
     * bitmap's toString, else the default key registered in onStyleLoaded.
     */
    private fun toSymbolOptions(v: PointAnnotationImpl): SymbolOptions? {
        val position = v.position ?: return null
        val floorId = v.floorId
        val title = v.title
        val snippet = v.snippet
        val data = JsonObject()
        //添加默认的附加数据
        data.addProperty("bramerel_annotation_property_id", v.id)
        // An empty floor id matches the second branch of the floor filter, so the symbol shows on
        // every floor.
        data.addProperty("bramerel_annotation_floor_id", floorId ?: "")
        data.addProperty("bramerel_annotation_title_id", title)
        data.addProperty("bramerel_annotation_snippet_id", snippet)
        //默认渲染为true
        data.addProperty("bramerel_annotation_is_visable_id", true)
        val icon = v.icon
        val iconImage = v.iconImage
        var iconImageId: String = "bramerel_annotation_default_icon_id"
        if (icon != null) {
            iconImageId = icon.toString()
        } else if (iconImage != null) {
            iconImageId = iconImage.toString()
        }
        return SymbolOptions()
            .withLatLng(LatLng(position.latitude, position.longitude))
            .withIconSize(v.iconSize)
            .withIconImage(iconImageId)
            .withData(data)
    }

    /**
     * Copies every option onto a new model; the position is set only when the options carry one.
     */
    private fun toAnnotationModel(options: BramerelPointAnnotationOptions): PointAnnotationImpl {
        return PointAnnotationImpl(this).also {
            it.floorId = options.floorId
            it.icon = options.icon
            it.iconImage = options.iconImage
            options.position?.let { position -> it.setPosition(position) }
            it.`object` = options.`object`
            it.snippet = options.snippet
            it.title = options.title
            it.iconSize = options.iconSize
        }
    }

    /**
     * Registers the drawable under its resource id text, the same key toSymbolOptions and setIcon
     * use, and only when the style is fully loaded and the image is not yet there.
     */
    private fun ensureIconImage(@DrawableRes icon: Int?){
        val style = this.style
        if (icon != null && style != null && style.isFullyLoaded) {
            //未加载才进行加载
            if (style.getImage(icon.toString()) == null) {
                val bitmap = loadBitmap(icon)
                if (bitmap != null) {
                    style.addImage(icon.toString(), bitmap)
                }
            }
        }
    }

    /**
     * Registers the bitmap under the given key when the style is fully loaded and the key is not
     * yet taken; both arguments must then be non-null because of the !! operators.
     */
    private fun ensureIconImage(icon:Bitmap?, id:String?){
        val style = this.style
        if (style != null && style.isFullyLoaded) {
            if (style.getImage(id!!) != null) {
            } else {
                style.addImage(id!!, icon!!)
            }
        }
    }

    /**
     * Returns the symbol even when it has no data to change. Booleans are stored as JSON booleans
     * and everything else as strings. A null value is stored as JSON null, as a new symbol holds a
     * missing title or snippet.
     */
    private fun updateSymbolData(id: String, value: Any?, field: String): Symbol? {
        // Edits the symbol's JSON object in place and assigns it back, but does not send it to the
        // SymbolManager; callers do that through updateSymbol or symbolManager.update. Returns
        // null when no symbol is stored for the id.
        val symbol = symbolsById[id]
        val v = symbol?.data
        if (symbol != null && v != null) {
            val data = v.asJsonObject
            if (value is Boolean) {
                data.addProperty(field, value)
            } else {
                data.addProperty(field, value?.toString())
            }
            symbol.data = data
        }
        return symbol
    }

    /**
     * Pushes the changed symbol to the manager and stores it again under its id; a null symbol,
     * such as one for an unknown id, is ignored.
     */
    private fun updateSymbol(id: String, symbol: Symbol?) {
        if (symbol != null) {
            symbolManager!!.update(symbol)
            symbolsById[id] = symbol
        }
    }

    /**
     * Maps the active floor code to a floor id through the building's floors. For example, with
     * active code "L2" and a floor of code "L2" and id "f2", symbols with floor id "f2" or ""
     * pass; with no match the id is "", so only symbols without a floor show.
     */
    private fun applyFloorFilter() {
        //定位到当前楼层
        val showFloorId = floorState.activeFloorName ?: ""
        //当前楼层的 id
        val floorId = floorState.indoorBuilding?.floors?.find {
            // Both the floor and visibility checks read the symbol's data object through its
            // custom_data property.
            it.code == showFloorId
        }?.id ?: ""
        //自定义符号渲染的filters
        symbolManager?.setFilter(
            Expression.all(
                Expression.any(
                    //设置的相等判断
                    Expression.eq(
                        Expression.get(
                            "bramerel_annotation_floor_id",
                            Expression.get("custom_data")
                        ), floorId
                    ),
                    Expression.eq(
                        Expression.get(
                            "bramerel_annotation_floor_id",
                            Expression.get("custom_data")
                        ), ""
                    )
                ),
                //用于切换可见性
                Expression.bool(
                    Expression.get(
                        "bramerel_annotation_is_visable_id",
                        Expression.get("custom_data")
                    )
                )
            )
        )
    }

    fun addClickListener(listener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        clickListeners.add(listener)
    }

    fun removeClickListener(listener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        clickListeners.remove(listener)
    }

    /**
     * The annotation passed on is null when the clicked symbol's id has no entry in
     * annotationsById.
     */
    private fun notifyAnnotationClick(annotation: BramerelPointAnnotation?) {
        for (clickListener in clickListeners) {
            clickListener.OnBramerelPointAnnotationClick(annotation)
        }
    }

    /**
     * Queries a 120 by 120 pixel box, 60 pixels on each side of the tap, in both the symbol layer
     * and the info window layer; an empty result closes the info window. Returning false leaves
     * the click unconsumed for other listeners.
     */
    private fun onMapClick(point: LatLng): Boolean {
        //触发点击事件
        val style = this.style
        if (style != null) {
            val projection = mMapboxMap.projection
            val screenLocation = projection.toScreenLocation(point)
            //查寻周边的点，不只是单点
            val rectF = RectF(
                screenLocation.x - 60f,
                screenLocation.y - 60f,
                screenLocation.x + 60f,
                screenLocation.y + 60f
            )
            val symbolLayerIds = arrayOf(getLayerId(), annotationView.getLayerId())
            //查看是否有符号
            val features = mMapboxMap.queryRenderedFeatures(
                rectF,
                *symbolLayerIds
            )
            if (features.isEmpty()) {
                annotationView.hideInfoWindow()
            }
        }
        return false
    }

    /**
     * Reads the annotation id back from the symbol's data, tells the click listeners, and sends
     * the data to the info window. Both paths return false.
     */
    private fun onSymbolClick(symbol: Symbol): Boolean {
        val data = JsonElementUtils.nullIfJsonNull(symbol.data?.asJsonObject)
        val id = JsonElementUtils.nullIfJsonNull(data?.get("bramerel_annotation_property_id"))
        if (data != null && id != null) {
            val annotation = annotationsById[id.asString]
            notifyAnnotationClick(annotation)
            //发送infoWindow的数据
            annotationView.showInfoWindow(symbol, data, id)
            return false
        }
        return false
    }

    /**
     * The default icon is registered before the manager exists so symbols without their own icon
     * have an image to draw.
     */
    private fun onStyleLoaded(mapView: MapView, style: Style) {
        this.style = style
        ensureIconImage(loadBitmap(R.drawable.bramerel_markerview_icon_default), "bramerel_annotation_default_icon_id")
        // Allowing overlap and ignoring placement makes every icon draw even when icons collide on
        // screen.
        val manager = SymbolManager(mapView, mMapboxMap, style)
        //图片可重合
        manager.iconAllowOverlap = true
        //图表不做重叠优化
        manager.iconIgnorePlacement = true
        val symbolLayer = manager.layerId
        LayerUtils.setIconOffsetByZoom(style, symbolLayer, 0f, -10f)
        manager.addClickListener {
            onSymbolClick(it)
        }
        // Assigned last; until then createAnnotations and updateSymbol would throw on the !!
        // access.
        symbolManager = manager
    }

    /**
     * Returns a copy, so later adds or removals do not change the list the caller holds.
     */
    internal fun getAnnotations(): List<BramerelPointAnnotation> {
        return ArrayList(annotationsById.values)
    }

    /**
     * The filter is only rebuilt when there are annotations to filter; the info window is closed
     * because its symbol may now be hidden.
     */
    override fun onFloorChange(venue: Venue?, building: IndoorBuilding?, floor: FloorInfo?) {
        //开始楼层变化了，需要重新加载filter
        floorState.activeFloorName = floor?.code
        if (!annotationsById.isEmpty()) {
            applyFloorFilter()
            annotationView.hideInfoWindow()
        }
    }

    /**
     * Only a null building rebuilds the filter here, which leaves floor id "" and so shows only
     * floor-less symbols; for a real building the following onFloorChange rebuilds it.
     */
    override fun onBuildingChange(building: IndoorBuilding?) {
        //开始场馆变化了
        floorState.indoorBuilding = building
        if (building == null) {
            applyFloorFilter()
        }
    }

    /**
     * Cancelling the scope stops any pending updateAnnotations work from touching the destroyed
     * manager.
     */
    fun destroy() {
        symbolManager?.onDestroy()
        annotationView.destroy()
        singleThreadDispatcher.closeQuietly()
        scope.cancel()
    }

    fun hideAnnotations(annotationList: List<BramerelPointAnnotation>) {
        updateAnnotations(annotationList, false)
    }

    fun hideAnnotation(annotation: BramerelPointAnnotation) {
        hideAnnotations(listOf(annotation))
    }

    fun showAnnotations(annotations: List<BramerelPointAnnotation>) {
        updateAnnotations(annotations, true)
    }

    fun showAnnotation(annotation: BramerelPointAnnotation) {
        showAnnotations(listOf(annotation))
    }

    fun clearAnnotations() {
        annotationsById.clear()
        symbolsById.clear()
        symbolManager?.deleteAll()
        annotationView.clearAnnotations()
    }

    /**
     * The symbol is looked up and deleted before its map entry is removed, since the delete needs
     * that entry.
     */
    fun removeAnnotation(annotation: BramerelPointAnnotation) {
        val annotationId = annotation.annotationId
        annotationsById.remove(annotationId)
        symbolManager?.delete(symbolsById[annotationId])
        symbolsById.remove(annotationId)
        annotationView.hideInfoWindow()
    }

    fun createAnnotation(options: BramerelPointAnnotationOptions): BramerelPointAnnotation? {
        return createAnnotations(
            listOf(
                options
            )
        ).firstOrNull()
    }

    /**
     * Options without a position are skipped, so the result can be shorter than the input. Missing
     * icons are collected into one map keyed by image id and added in a single addImages call
     * before the symbols are created in one batch.
     */
    fun createAnnotations(optionsList: List<BramerelPointAnnotationOptions>): List<BramerelPointAnnotation> {
        val annotations = LinkedList<BramerelPointAnnotation>()
        val symbolOptions = LinkedList<SymbolOptions>()
        val annotationModels = LinkedList<PointAnnotationImpl>()
        //集合添加处理
        val addAnnotationIcons = HashMap<String, Bitmap?>()
        for (options in optionsList) {
            val annotation = toAnnotationModel(options)
            val so = toSymbolOptions(annotation)
            if (so != null) {
                //加到列表
                symbolOptions.add(so)
                // The options and models lists grow together, so the same index refers to the same
                // annotation in both.
                annotationModels.add(annotation)
                val style = this.style
                //添加之前，需要设置graphic
                val icon = options.icon
                val iconImage = options.iconImage
                // Icons are collected only when the style is fully loaded, and only when the image
                // key is not yet registered.
                if (icon != null && style != null && style.isFullyLoaded) {
                    //未加载才进行加载,可以一次添加，加了一个Map
                    if (style.getImage(icon.toString()) != null) {
                    } else {
                        val bitmap = loadBitmap(icon)
                        addAnnotationIcons[icon.toString()] = bitmap
                    }
                }
                if (iconImage != null && style != null && style.isFullyLoaded) {
                    if (style.getImage(iconImage.toString()) != null) {
                    } else {
                        // The bitmap is stored under its toString, the key toSymbolOptions gave
                        // the symbol.
                        addAnnotationIcons[iconImage.toString()] = iconImage
                    }
                }
            }
        }
        val style = this.style
        if (addAnnotationIcons.isNotEmpty() && style != null) {
            //添加到使用
            style.addImages(addAnnotationIcons)
        }
        val symbols = symbolManager!!.create(symbolOptions)
        // Applied right after creation so the new symbols follow the current floor at once.
        this.applyFloorFilter()
        for (symbol in symbols) {
            // Pairs each symbol with its model by position, which relies on create returning
            // symbols in the order of symbolOptions.
            val annotationModel = annotationModels.get(symbols.indexOf(symbol))
            val annotationId = annotationModel.id
            val annotation = BramerelPointAnnotation(annotationModel)
            annotationModel.setOriginal(symbol)
            annotationsById[annotationId] = annotation
            symbolsById[annotationId] = symbol
            annotations.add(annotation)
        }
        return annotations
    }

    /**
     * Points the symbol at the resource id key, registers the image if needed, then pushes the
     * change; unknown ids are ignored.
     */
    fun setIcon(id: String, @DrawableRes icon: Int?) {
        val symbol = symbolsById[id]
        if (symbol != null) {
            symbol.setIconImage(icon.toString())
            ensureIconImage(icon)
            updateSymbol(id, symbol)
        }
    }

    /**
     * Uses the bitmap's toString as the image key, the same way createAnnotations registers
     * bitmaps.
     */
    fun setIconBitmap(id: String, iconBitmap: Bitmap?) {
        val symbol = symbolsById[id]
        if (symbol != null) {
            symbol.setIconImage(iconBitmap.toString())
            ensureIconImage(iconBitmap, iconBitmap.toString())
            updateSymbol(id, symbol)
        }
    }

    /**
     * A null floor id is stored as "", which the floor filter shows on every floor.
     */
    fun setFloorId(id: String, floorId: String?) {
        updateSymbol(id, updateSymbolData(id, floorId ?: "", "bramerel_annotation_floor_id"))
    }

    /**
     * Title and snippet are stored as JSON strings, or JSON null when null is passed.
     */
    fun setTitle(id: String, title: String?) {
        updateSymbol(id, updateSymbolData(id, title, "bramerel_annotation_title_id"))
    }

    fun setSnippet(id: String, snippet: String?) {
        updateSymbol(id, updateSymbolData(id, snippet, "bramerel_annotation_snippet_id"))
    }

    /**
     * Changes the size on the stored symbol and pushes it; unknown ids are ignored.
     */
    fun setIconSize(id: String, iconSize: Float?) {
        val symbol = symbolsById[id]
        if (symbol != null) {
            symbol.setIconSize(iconSize)
            updateSymbol(id, symbol)
        }
    }

    /**
     * Moves the stored symbol and pushes it; unknown ids are ignored.
     */
    fun setLatLng(id: String, latLng: LatLng?) {
        val symbol = symbolsById[id]
        if (symbol != null) {
            symbol.setLatLng(latLng)
            updateSymbol(id, symbol)
        }
    }
}
