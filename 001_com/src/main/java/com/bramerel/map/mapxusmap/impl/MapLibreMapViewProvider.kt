/*
 * Connects a MapLibre MapView to the Bramerel map API. Construction runs init, which creates the
 * floor state and asks the MapView for its MapLibreMap. When it arrives, setupBramerelMap builds
 * the helpers, the floor selector and BramerelMapImpl, and then the initial style is set. Every
 * finished style load applies the style to bramerelMap. Only the first load after a setup notifies
 * the registered callbacks and applies the options. Setters check isInitialized, so calls made
 * before the map is ready are dropped.
 */
package com.bramerel.map.mapxusmap.impl

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.bramerel.map.mapxusmap.BetweenFloorRouteDrawer
import com.bramerel.map.mapxusmap.FloorSelectorView
import com.bramerel.map.mapxusmap.IndoorLocationManager
import com.bramerel.map.mapxusmap.LocationCamera
import com.bramerel.map.mapxusmap.MapResources
import com.bramerel.map.mapxusmap.MapViewHelper
import com.bramerel.map.mapxusmap.BramerelMapImpl
import com.bramerel.map.mapxusmap.BramerelMapLocalization
import com.bramerel.map.mapxusmap.BramerelMapOptionsApplier
import com.bramerel.map.mapxusmap.BramerelMapStyle
import com.bramerel.map.mapxusmap.MarkerController
import com.bramerel.map.mapxusmap.MultiFloorRouteDrawer
import com.bramerel.map.mapxusmap.ZoomEffectController
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.impl.state.BramerelMapState
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView

class MapLibreMapViewProvider @JvmOverloads constructor(
	private val mContext: Context,
	private val mapView: MapView,
	private val bramerelMapOptions: BramerelMapOptions = BramerelMapOptions(),
) : MapViewProvider() {

	companion object {
		private const val TAG = "MapLibreMapViewProvider"
		private const val DEFAULT_FONT_FAMILIES = "helvetica,Arial"
	}

	private fun onMapLibreReady(mapLibreMap: MapLibreMap) {
		// Assigned first because setupBramerelMap and the style calls read mapLibreMap.
		this.mapLibreMap = mapLibreMap
		setupBramerelMap()
		// Runs after setup, so changeStyleUrl finds bramerelMap and the MapLibreMap initialized
		// and calls setStyle on MapLibre.
		applyInitialStyle()
	}

	private fun onStyleLoaded() {
		mapLibreMap.style?.let {
			bramerelMap.applyStyle(it)
		}
		// This listener fires on every style load, but callbacks are notified and options applied
		// only once per setup; setupBramerelMap resets the flag.
		if (!styleLoaded.get()) {
			styleLoaded.set(true)
			notifyMapReady(bramerelMap)
			BramerelMapOptionsApplier(mapLibreMap, bramerelMap).applyOptions(bramerelMapOptions)
		}
		// Runs on every load, reloads included, and passes null instead of a chosen language.
		bramerelMapLocalization.setLanguage(null)
	}

	/**
	 * A copy-on-write list lets notifyMapReady iterate while callbacks are being added.
	 */
	private val mapReadyCallbacks = CopyOnWriteArrayList<OnImplementBramerelMapReadyCallback>()
	private val resources = MapResources(mContext)
	/**
	 * Stays false until the first style load after setupBramerelMap, which resets it.
	 */
	private val styleLoaded = AtomicBoolean(false)
	private lateinit var bramerelMap: BramerelMapImpl
	private lateinit var bramerelMapState: BramerelMapState
	private lateinit var mapLibreMap: MapLibreMap
	private lateinit var bramerelMapLocalization: BramerelMapLocalization


	/**
	 * Property initializers above run first, so mapReadyCallbacks, resources and styleLoaded exist
	 * when init() uses the class.
	 */
	init {
		init()
	}

	override fun getImplMapAsync(onMapReadyCallback: OnImplementBramerelMapReadyCallback) {
		addMapReadyCallback(onMapReadyCallback)
		// A callback added before the first style load is only stored and is notified later by
		// onStyleLoaded. A callback added after that load is also called at once.
		if (styleLoaded.get()) {
			onMapReadyCallback.onBramerelMapReady(bramerelMap)
		}
	}

	override fun onDestroy() {
		resources.destroy()
		// onDestroy may run before the map is ready, when bramerelMap is still unset.
		if (::bramerelMap.isInitialized) {
			bramerelMap.onDestroy()
		}
		mapView.onDestroy()
	}

	override fun init() {
		val switchFloorScope = bramerelMapOptions.switchFloorScope
		// switchFloorScope comes from the options and is fixed for the lifetime of this state.
		bramerelMapState = BramerelMapState(switchFloorScope)
		mapView.apply {
			getMapAsync { onMapLibreReady(it) }
		}
	}

	override fun setStyle(style: Int) {
		val styleUrl = BramerelMapStyle.getStyle(style, mContext)
		changeStyleUrl(styleUrl)
	}

	override fun setLanguage(language: String) {
		if (::bramerelMapLocalization.isInitialized) {
			bramerelMapLocalization.setLanguage(language)
		}
	}

	override fun setBuildingAutoSwitch(open: Boolean) {
		if (::bramerelMap.isInitialized) {
			bramerelMap.setBuildingAutoSwitch(open)
		}
	}

	override fun setBuildingGestureSwitch(open: Boolean) {
		if (::bramerelMap.isInitialized) {
			bramerelMap.setBuildingGestureSwitch(open)
		}
	}

	override fun setCustomStyle(customStyle: String) {
		val styleUrl = BramerelMapStyle.getStyle(customStyle, mContext)
		changeStyleUrl(styleUrl)
	}

	@Deprecated("use IBramerelMap.setHiddenOutdoor instead")
	fun setHiddenOutdoor(isHiddenOutdoor: Boolean) {
		if (::bramerelMap.isInitialized) {
			bramerelMap.setHiddenOutdoor(isHiddenOutdoor)
		}
	}

	private fun setupBramerelMap() {
		resources.clear()
		styleLoaded.set(false)

		mapLibreMap.uiSettings.apply {
			isAttributionEnabled = false
			isLogoEnabled = false
		}

		val mapViewHelper = MapViewHelper(mContext)
		mapViewHelper.attach(mapView)

		// Caps zoom at level 22, whatever the style allows.
		mapLibreMap.setMaxZoomPreference(22.0)

		val floorSelector = FloorSelectorView(mContext)
		floorSelector.apply {
			// The selector starts invisible and is attached as a child view of mapView.
			setFloorSelectorVisibility(View.INVISIBLE)
			setPosition(101)
		}
		mapView.addView(floorSelector)

		// Built in dependency order: the location manager needs the zoom controller, and the
		// camera needs the manager and the view helper.
		val zoomEffect = ZoomEffectController(mapLibreMap, bramerelMapState, mapView)
		val locationManager = IndoorLocationManager(floorSelector, bramerelMapState, zoomEffect)
		val locationCamera = LocationCamera(locationManager, mapViewHelper)
		val routeDrawerBetweenFloor = BetweenFloorRouteDrawer()
		val routeDrawerMultiFloor = MultiFloorRouteDrawer()

		val marker1 = MarkerController(mapLibreMap, mapView, bramerelMapState)
		bramerelMap = BramerelMapImpl(
			mapLibreMap,
			mapView,
			locationCamera,
			locationManager,
			bramerelMapState,
			routeDrawerBetweenFloor,
			routeDrawerMultiFloor,
			zoomEffect,
			marker1,
			bramerelMapOptions
		)

		bramerelMapLocalization = BramerelMapLocalization(mapLibreMap)

		// Registered only after bramerelMap and bramerelMapLocalization are assigned, because
		// onStyleLoaded uses both.
		mapView.addOnDidFinishLoadingStyleListener { onStyleLoaded() }
	}

	fun addMapReadyCallback(callback: OnImplementBramerelMapReadyCallback) {
		mapReadyCallbacks.add(callback)
	}

	private fun notifyMapReady(bramerelMap: IBramerelMap) {
		mapReadyCallbacks.forEach { it.onBramerelMapReady(bramerelMap) }
	}

	private fun applyInitialStyle() {
		val customStyle = bramerelMapOptions.customStyle
		val style = bramerelMapOptions.style
		// customStyle takes precedence over style.
		if (customStyle != null) {
			setCustomStyle(customStyle)
		} else {
			if (style != null) {
				setStyle(style)
			} else {
				// With neither option set, style id 105 is used.
				setStyle(105)
			}
		}
	}

	private fun changeStyleUrl(styleUrl: String) {
		// The URL is compared, ignoring case, with the recorded state key. An equal URL is
		// skipped, so calling setStyle(105) twice reloads nothing.
		if (!styleUrl.equals(bramerelMapState.stateKey, ignoreCase = true)) {
			if (::bramerelMap.isInitialized) {
				bramerelMap.beforeStyleChange()
			}
			// The key is recorded even before the MapLibreMap exists, and in that case MapLibre is
			// not asked to load anything.
			bramerelMapState.updateStateKeyWithoutEffect(styleUrl)
			if (::mapLibreMap.isInitialized) {
				mapLibreMap.setStyle(styleUrl)
			}
		}
	}

	// 通过反射为 MapView 的表意文字字体追加默认字体
	private fun applyIdeographFontFamily(mapView: MapView) {
		try {
			// mapLibreMapOptions is a private field of MapView, so it is read through reflection.
			val mapLibreMapOptionsField = mapView.javaClass
				.getDeclaredField("mapLibreMapOptions")
			mapLibreMapOptionsField.isAccessible = true
			val mapLibreMapOptions = mapLibreMapOptionsField[mapView]
			if (mapLibreMapOptions != null) {
				val mapLibreOptions = mapLibreMapOptions as MapLibreMapOptions
				val localIdeographFontFamily = mapLibreOptions.localIdeographFontFamily
				if (TextUtils.isEmpty(localIdeographFontFamily)) {
					mapLibreOptions.localIdeographFontFamily(DEFAULT_FONT_FAMILIES)
				} else {
					// An existing value is kept and the defaults are appended. For example, "Foo"
					// becomes "Foo,helvetica,Arial", and an empty value becomes just
					// "helvetica,Arial".
					mapLibreOptions.localIdeographFontFamily("$localIdeographFontFamily,$DEFAULT_FONT_FAMILIES")
				}
			}
		} catch (e: Exception) {
			// 忽略异常
		}
	}
}
