package com.bramerel.map.mapxusmap.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mapbox.mapboxsdk.maps.MapView
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.OnBramerelMapReadyCallback

/**
 * It is a handle of MapView provided in Mapbox-sdk. It forwards the fragment lifecycle
 * callbacks to the MapView and provides the [BramerelMap] once it is ready.
 */
class SupportBramerelMapFragment : Fragment() {

    /**
     * Set by newInstance; a fragment created any other way, or whose view was destroyed, gets a new
     * MapView in onCreateView.
     */
    private lateinit var map: MapView

    private var mapDestroyed = false

    private var mapViewProvider: MapViewProvider? = null

    private val mapxusmapReadyCallbackList: MutableList<OnBramerelMapReadyCallback> = mutableListOf()

    private var bramerelMap: BramerelMap? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (!::map.isInitialized || mapDestroyed) {
            map = MapView(requireContext())
            mapDestroyed = false
        }
        // The MapView is returned as the content view instead of inflating a
        // layout.
        return map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved state is forwarded to the MapView here, before the provider is built around
        // it.
        map.onCreate(savedInstanceState)
        mapViewProvider = MapboxMapViewProvider(requireContext(), map).also {
            // Runs when the map is ready. It stores the map so later getBramerelMapAsync calls are
            // answered at once, then notifies the callbacks queued before that.
            it.getBramerelMapAsync { bramerelMap ->
                this.bramerelMap = bramerelMap

                mapxusmapReadyCallbackList.forEach { callback ->
                    callback.onBramerelMapReady(bramerelMap)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        map.onStart()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()

        // This is null until the map is ready, so an early resume or pause only reaches the
        // MapView.
        bramerelMap?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()

        bramerelMap?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        map.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the map is ready the provider releases its cache manager and map, then the MapView.
        if (bramerelMap != null) mapViewProvider?.onDestroy() else map.onDestroy()
        mapDestroyed = true
        bramerelMap = null
        mapViewProvider = null
        // Callbacks still waiting are dropped, so they are never invoked after the view is
        // destroyed.
        mapxusmapReadyCallbackList.clear()
    }

    fun getBramerelMapAsync(onBramerelMapReadyCallback: OnBramerelMapReadyCallback) {
        // if the bramerelMap is not created yet, add the callback to the list to execute later when it is created
        if (bramerelMap == null) {
            mapxusmapReadyCallbackList.add(onBramerelMapReadyCallback)
        } else {
            onBramerelMapReadyCallback.onBramerelMapReady(bramerelMap!!)
        }
    }

    companion object {

        /**
         * Creates a new fragment instance.
         *
         * @param mapView The MapView
         */
        @JvmStatic
        fun newInstance(mapView: MapView): SupportBramerelMapFragment {
            return SupportBramerelMapFragment().apply {
                this.map = mapView
            }
        }
    }
}
