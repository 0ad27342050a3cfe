/*
 * Base class for the service tests. A companion starts one MapDataServer before a test class runs
 * and stops it afterwards, and each test first initialises BramerelMapContext with the Robolectric
 * application. await polls for asynchronous results.
 */
package com.bramerel.map.mapxusmap.api.services

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.server.MapDataServer
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/** Starts the replacement map-data server and initialises the SDK the way a caller does. */
abstract class ServerTestSupport {
    companion object {
        var server: MapDataServer? = null

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = MapDataServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server?.stop()
        }
    }

    @Before
    fun initSdk() {
        BramerelMapContext.init(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper until the results hold [count] entries. */
    fun <T> await(results: List<T>, count: Int = 1): List<T> {
        // Waits at most 10 s. It idles the main looper so that posted callbacks run, and sleeps 5
        // ms between checks.
        val end = System.currentTimeMillis() + 10_000
        while (results.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Fails when fewer than count results arrived; otherwise it returns the same list, so
        // callers index into it directly.
        assertTrue("no result in time", results.size >= count)
        return results
    }
}
