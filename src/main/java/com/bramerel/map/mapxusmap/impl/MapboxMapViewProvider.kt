package com.bramerel.map.mapxusmap.impl

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.MapboxMapOptions
import com.mapbox.mapboxsdk.maps.Style
import com.bramerel.map.mapxusmap.BuildingListenerRegistry
import com.bramerel.map.mapxusmap.CacheManager
import com.bramerel.map.mapxusmap.FloorSelectionController
import com.bramerel.map.mapxusmap.FloorSelectorView
import com.bramerel.map.mapxusmap.LabelLanguageStyler
import com.bramerel.map.mapxusmap.MapListenerRegistry
import com.bramerel.map.mapxusmap.MapOptionsNavigator
import com.bramerel.map.mapxusmap.MapUiSettings
import com.bramerel.map.mapxusmap.BramerelCamera
import com.bramerel.map.mapxusmap.BramerelLogoView
import com.bramerel.map.mapxusmap.BramerelMapMapboxImpl
import com.bramerel.map.mapxusmap.PointAnnotationManager
import com.bramerel.map.mapxusmap.ServerUrls
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.model.BramerelMapState
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * MapboxMapView 视图类
 * 用户可通过该类实现一些地图自定义
 */
class MapboxMapViewProvider @JvmOverloads constructor(
  private val context: Context, private val mapView: MapView,
  private val bramerelMapOptions: BramerelMapOptions = BramerelMapOptions()
) : MapViewProvider() {

  /**
   * Copy-on-write, so callbacks added while notifyMapReady iterates do not break the loop.
   */
  private val mapReadyCallbacks = CopyOnWriteArrayList<OnImplementBramerelMapReadyCallback>()

  private lateinit var cacheManager: CacheManager

  private lateinit var mapboxMap: MapboxMap

  private lateinit var bramerelMap: BramerelMapMapboxImpl

  private lateinit var bramerelMapState: BramerelMapState

  private lateinit var labelLanguageStyler: LabelLanguageStyler

  private val initialized = AtomicBoolean(false)

  // The provider starts itself, so constructing it is enough to get the map.
  init {
    init()
  }

  override fun init() {
    // Created before the map is ready because applyStyleUrl reads stateId.
    bramerelMapState = BramerelMapState(bramerelMapOptions)

    /*
     * Initialize the map
     */
    mapView.getMapAsync { mapboxMap ->
      this@MapboxMapViewProvider.mapboxMap = mapboxMap

      // setupMap must run first, since applyStyleUrl uses bramerelMap. A style set before the
      // map arrived was only recorded in stateId, and is loaded now instead of the initial one.
      setupMap()
      if (bramerelMapState.stateId.isEmpty()) {
        applyInitialStyle()
      } else {
        mapboxMap.setStyle(bramerelMapState.stateId) { style -> applyMapStyle(style) }
      }
    }
  }

  override fun setStyle(style: Int) {
    setPresetStyle(style)
  }

  fun setPresetStyle(style: Int) {
    val styleUrl = ServerUrls.getStyleUrl(style, context)
    applyStyleUrl(styleUrl)
  }

  override fun setCustomStyle(customStyle: String) {
    val styleUrl = ServerUrls.getCustomStyleUrl(customStyle, context)
    applyStyleUrl(styleUrl)
  }

  @Deprecated(message = "use IBramerelMap.setHiddenOutdoor instead")
  fun setHiddenOutdoor(isHiddenOutdoor: Boolean) {
    bramerelMap.setHiddenOutdoor(isHiddenOutdoor)
  }

  /**
   * 设置是否开启室内图自动显示
   */
  override fun setBuildingAutoSwitch(open: Boolean) {
    // Like the other setters here, this needs bramerelMap from setupMap.
    bramerelMap.setBuildingAutoSwitch(open)
  }

  /**
   * 设置是否开启建筑物手势切换
   */
  override fun setBuildingGestureSwitch(open: Boolean) {
    bramerelMap.setBuildingGestureSwitch(open)
  }

  /**
   * 设置本地化地图数据其语言偏好
   * @param language 语言
   */
  override fun setLanguage(language: String) {
    labelLanguageStyler.applyLabelLanguage(language)
  }

  private fun setupMap() {
    // init cache mgr
    cacheManager = CacheManager(context)
    cacheManager.checkCacheVersion()

    // Reset so the first style load after this setup counts as the first one.
    initialized.set(false)

    // Disable attributions, use the Bramerel logo view instead
    mapboxMap.uiSettings.isAttributionEnabled = false
    // Branding is shown by the BramerelLogoView attached below.
    mapboxMap.uiSettings.isLogoEnabled = false
    val bramerelLogoView = BramerelLogoView(context).also {
      it.attachTo(mapView)
    }


    // adjust limit max zoom level
    mapboxMap.setMaxZoomPreference(22.0)
    mapboxMap.setMaxZoomPreference(22.0)


    // create floor selector view
    val floorSelectorView = FloorSelectorView(context).also {
      it.setFloorSelectorVisibility(View.INVISIBLE)
      it.setPosition(101)
    }
    mapView.addView(floorSelectorView)

    val bramerelCamera = BramerelCamera(mapboxMap, bramerelMapState, mapView)

    val floorSelectionController =
      FloorSelectionController(floorSelectorView, bramerelMapState, bramerelCamera)

    val mapUiSettings = MapUiSettings(floorSelectionController, logoWidget = bramerelLogoView)

    val buildingListenerRegistry = BuildingListenerRegistry()

    val mapListenerRegistry = MapListenerRegistry()

    bramerelMap = BramerelMapMapboxImpl(
      mapboxMap,
      mapView,
      mapUiSettings,
      floorSelectionController,
      bramerelMapState,
      buildingListenerRegistry,
      mapListenerRegistry,
      bramerelCamera,
      PointAnnotationManager(mapboxMap, mapView), bramerelMapOptions
    )

    labelLanguageStyler =
      LabelLanguageStyler(mapboxMap)

    // Registered before applyInitialStyle requests a style, so the first load is not missed.
    mapView.addOnDidFinishLoadingStyleListener { onStyleFinishedLoading() }
  }

  /**
   * The callback is kept in either case; if the map is not ready yet it fires from notifyMapReady,
   * and it is never called twice by these paths.
   */
  override fun getImplMapAsync(onMapReadyCallback: OnImplementBramerelMapReadyCallback) {
    addMapReadyCallback(onMapReadyCallback)
    if (initialized.get()) {
      onMapReadyCallback.onBramerelMapReady(bramerelMap)
    }
  }

  /**
   * Requires setupMap to have run; the lateinit fields throw otherwise.
   */
  override fun onDestroy() {
    cacheManager.destroy()
    bramerelMap.onDestroy()
    mapView.onDestroy()
  }

  private fun addMapReadyCallback(callback: OnImplementBramerelMapReadyCallback) {
    mapReadyCallbacks.add(callback)
  }


  /**
   * This needs to be called once the MapboxMap instance is initialized and the
   * Bramerel style has been loaded
   */
  private fun onStyleFinishedLoading() {
    // The first style load after setupMap notifies the ready callbacks and applies the
    // option-driven navigation once; every later load only reapplies the label language.
    if (!initialized.get()) {
      initialized.set(true)
      notifyMapReady(bramerelMap)
      val mapOptionsNavigator =
        MapOptionsNavigator(mapboxMap, bramerelMap)
      mapOptionsNavigator.navigateTo(bramerelMapOptions)
    }
    labelLanguageStyler.applyLabelLanguage(null)
  }

  private fun notifyMapReady(bramerelMap: IBramerelMap) {
    for (imp in mapReadyCallbacks) {
      imp.onBramerelMapReady(bramerelMap)
    }
  }

  /**
   * customStyle wins over style; with neither set, preset 105 is used.
   */
  private fun applyInitialStyle() {
    if (bramerelMapOptions.customStyle != null) {
      bramerelMapOptions.customStyle?.let {
        setCustomStyle(it)
      }
    } else if (bramerelMapOptions.style != null) {
      bramerelMapOptions.style?.let {
        setPresetStyle(it)
      }
    } else {
      setPresetStyle(105)
    }
  }

  private fun applyStyleUrl(styleUrl: String) {
    if (::bramerelMap.isInitialized) {
      bramerelMap.saveRendererState()
    }

    // Comparison ignores case, so a URL differing only in case from the current stateId does not
    // reload the style. Once the map is set up, the renderer state above is saved either way.
    val needsReinit = !styleUrl.equals(bramerelMapState.stateId, ignoreCase = true)

    if (needsReinit) {
      bramerelMapState.stateId = styleUrl

      // Before getMapAsync delivers the map, only stateId is recorded and no style is requested.
      if (::mapboxMap.isInitialized) {
        mapboxMap.setStyle(styleUrl) { style ->
          applyMapStyle(style)
        }
      }
    }
  }

  private fun applyMapStyle(style: Style) {
    bramerelMap.onStyleLoaded(style)
  }


  /**
   * 通过反射在 mapView 的 local ideograph font family 后追加默认字体
   */
  @SuppressLint("SoonBlockedPrivateApi")
  private fun applyLocalIdeographFont(mapView: MapView?) {
    try {
      // Any reflection failure is swallowed, leaving the font family unchanged.
      val field = mapView !!.javaClass.getDeclaredField("mapboxMapOptions")
      field.isAccessible = true
      val obj = field[mapView]
      if (obj != null) {
        val options = obj as MapboxMapOptions
        val origin = options.localIdeographFontFamily
        // An empty value becomes "helvetica,Arial"; "X" becomes "X,helvetica,Arial".
        if (TextUtils.isEmpty(origin)) {
          options.localIdeographFontFamily(FONT_FAMILY)
        } else {
          options.localIdeographFontFamily(origin + "," + FONT_FAMILY)
        }
      }
    } catch (ignored: Exception) {
    }
  }


  companion object {
    @Deprecated("")
    private const val TAG = "MapboxMapViewProvider"

    @Deprecated("")
    private const val FONT_FAMILY = "helvetica,Arial"
  }

}
