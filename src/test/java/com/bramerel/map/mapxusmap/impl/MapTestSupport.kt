package com.bramerel.map.mapxusmap.impl

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.services.ServerTestSupport
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/** Starts the map as a caller does, on the replacement server and the renderer stand-in. */
abstract class MapTestSupport : ServerTestSupport() {
    protected val maps: MutableList<BramerelMap> = Collections.synchronizedList(ArrayList())

    protected fun mapView(): MapView {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        return MapView(activity).also { activity.setContentView(it) }
    }

    protected fun MapView.mapboxMap(): MapboxMap {
        var map: MapboxMap? = null
        getMapAsync { map = it }
        return map!!
    }

    /** A provider started as a caller starts it, once its map is ready. */
    protected fun readyProvider(mapView: MapView): MapboxMapViewProvider {
        val provider = MapboxMapViewProvider(mapView.context, mapView)
        provider.getBramerelMapAsync { maps.add(it) }
        await(maps, maps.size + 1)
        return provider
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds or the time is up. */
    protected fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
    }

    /** Selects the floor and waits until the map shows it. */
    protected fun BramerelMap.showFloor(floorId: String) {
        selectFloorById(floorId)
        waitFor { selectedFloor?.id == floorId }
        waitFor(300) { false }
    }

    /** A finger on the map at the place for [holdMillis], then the gesture timeouts run out. */
    protected fun MapView.tap(lat: Double, lon: Double, holdMillis: Long = 50) {
        val p = mapboxMap().projection.toScreenLocation(LatLng(lat, lon))
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis))
        dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, p.x, p.y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor(100) { false }
    }
}
