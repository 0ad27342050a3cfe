package com.bramerel.map.example

import android.content.Intent
import android.os.Looper
import com.bramerel.map.server.MapDataServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the example app on Robolectric, the Android host of this machine, with the replacement
 * map-data server, and runs its main looper until the app has its results. The floor id and the
 * keyword come from the system properties "floor" and "keyword" (README, "Example").
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = MapDataServer.start()
        try {
            val floor = System.getProperty("floor", "b1-g")
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
                .putExtra("floorId", floor)
                .putExtra("keyword", System.getProperty("keyword", "cafe"))
            val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            val end = System.currentTimeMillis() + 10_000
            while (!activity.done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            when {
                activity.searchedBuilding == null -> println("floor \"$floor\" not selected within 10 s")
                !activity.done -> println("no POI search result within 10 s")
            }
        } finally {
            server.stop()
        }
    }
}
