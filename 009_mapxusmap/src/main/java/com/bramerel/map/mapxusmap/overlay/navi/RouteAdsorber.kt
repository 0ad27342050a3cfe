/*
 * Snaps incoming location fixes onto a navigation path and smooths over fixes that cannot be
 * snapped. A fix is projected with RoadNetworkProjection using a key built from its floor id. When
 * an "outdoor" fix fails to project, an indoor coding lookup is made, at most once per MAX_PERIOD,
 * and its result is cached and reused for later outdoor fixes. handleProjectLocation, run on the
 * main dispatcher, counts consecutive failures, returns the last good location while drifting, and
 * fires the listener once the allowed count is exceeded. The callback overload serialises work on
 * a private HandlerThread, which stopAdsorption quits while resetting state.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.IndoorCoding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.floor.SharedFloor
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import com.bramerel.map.mapxusmap.positioning.IndoorCodingCache
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 路由吸附
 */
class RouteAdsorber @JvmOverloads constructor(
    /**
     * 一段导航路线的路径
     */
    private var pathDto: NavigationPathDto?,
    /**
     *  允许的最大漂移值，单位：米
     */
    var maximumDrift: Double = 20.0,

    /**
     * 允许的漂移次数
     */
    var numberOfAllowedDrifts: Int = 3
) {

    /**
     * Last successfully snapped location, or the first raw fix if no snap has succeeded yet; it is
     * returned in place of failed projections.
     */
    private var previousLocation: IndoorLocation? = null
    private val indoorCoding = IndoorCoding.newInstance()
    /**
     * Number of consecutive failed projections; reset to 0 on each success.
     */
    private var count: Int = 0

    private var distanceToDestination: Double = 1.0
    /**
     * SystemClock.elapsedRealtime of the last indoor coding request; 0 lets the first request
     * through once uptime exceeds MAX_PERIOD.
     */
    internal var lastIndoorCodingRequestTime = 0L
    /**
     * Once non-null, every outdoor fix is projected through this cached result instead of
     * directly.
     */
    internal var lastIndoorCodingResult: IndoorCodingResult? = null
    private var onDriftsNumberExceededListener: OnDriftsNumberExceededListener? = null

    fun setOnDriftsNumberExceededListener(onDriftsNumberExceededListener: OnDriftsNumberExceededListener?) {
        this.onDriftsNumberExceededListener = onDriftsNumberExceededListener
    }

    fun stopAdsorption() {
        // Restores the drift settings to the constructor defaults and clears the cached indoor
        // coding state and the listener.
        this.indoorCoding.destroy()

        this.pathDto = null
        this.count = 0
        this.previousLocation = null
        this.numberOfAllowedDrifts = 3
        this.lastIndoorCodingRequestTime = 0L
        this.lastIndoorCodingResult = null
        this.distanceToDestination = 1.0
        this.maximumDrift = 20.0
        this.onDriftsNumberExceededListener = null
        // quitSafely lets messages already due in the queue finish before the looper stops.
        handlerThread.quitSafely()
    }

    /**
     * 里边需要创建 楼层信息
     */
    suspend fun calculateTheAdsorptionLocation(currentLocation: IndoorLocation): IndoorLocation? {
        // Read once into a local so the null check still holds for the call although the property
        // is a mutable var.
        val path = pathDto
        return if (path == null) {
            Log.i(TAG, "pathDto is null ")
            null
        } else calculate(path, currentLocation)
    }

    /**
     * Created lazily and started by the callback overload on its first call.
     */
    private val handlerThread by lazy {
        HandlerThread(TAG)
    }

    private val innerThread by lazy {
        Handler(handlerThread.looper)
    }

    /**
     * Runs the calculation on the handler thread and delivers the result to onResult on the main
     * dispatcher.
     */
    fun calculateTheAdsorptionLocation(
        currentLocation: IndoorLocation,
        onResult: (IndoorLocation?) -> Unit
    ) {
        try {
            // start throws IllegalThreadStateException on a thread that has already been started,
            // so calls after the first ignore it.
            handlerThread.start()
        } catch (e: IllegalThreadStateException) {
        }
        innerThread.post {
            // runBlocking holds the handler thread for the whole calculation, so posted requests
            // are processed one at a time in post order.
            runBlocking {
                val newLocation = calculateTheAdsorptionLocation(currentLocation)
                // A result is dropped if the handler thread was interrupted meanwhile.
                if (!Thread.currentThread().isInterrupted) {
                    withContext(Dispatchers.Main) {
                        onResult.invoke(newLocation)
                    }
                }
            }
        }
    }

    /**
     * Projection and indoor coding run inside coroutineScope, then the chosen location (possibly
     * null) is passed to handleProjectLocation on the main dispatcher, which always yields a
     * non-null location.
     */
    private suspend fun calculate(path: NavigationPathDto, indoorLocation: IndoorLocation): IndoorLocation? {
        return coroutineScope {
            val floorId = indoorLocation.floor?.id
            val floorIdOrOutdoor = NavigationPathDto.generateKeyUsingFloorId(floorId)
            Log.i(
                TAG,
                "calculate start : $floorIdOrOutdoor $indoorLocation"
            )
            val projectLocation: IndoorLocation?
            if (floorIdOrOutdoor == "outdoor" && lastIndoorCodingResult != null) {
                Log.i(
                    TAG,
                    "calculate: gps 定位下 有缓存的indoor coding 信息 ${lastIndoorCodingResult?.building?.buildingId} , ${lastIndoorCodingResult?.floor}"
                )
                projectLocation = handleIndoorCodingResult(
                    path,
                    lastIndoorCodingResult!!,
                    indoorLocation,
                )
            } else {
                projectLocation = RoadNetworkProjection.getProjectedResult(
                    path,
                    indoorLocation,
                    floorIdOrOutdoor,
                    maximumDrift
                )
            }
            Log.i(TAG, "calculate: 吸附计算完成 , $projectLocation , ${IndoorCodingCache.getLastIndoorOrdinal()}")
            // 失败需要重新计算
            if (floorIdOrOutdoor == "outdoor" && projectLocation == null) {
                Log.i(TAG, "calculate: 吸附失败 请求indoor coding进行室内信息匹配后再进行吸附计算")
                val time = SystemClock.elapsedRealtime()
                // For example, a request at 10,000 ms and a fix at 13,000 ms give 3,000, not above
                // 5,000, so the null projection stands; a fix at 15,001 ms makes a new request.
                val realProjectLocation: IndoorLocation? = if (time - lastIndoorCodingRequestTime > MAX_PERIOD) {
                    Log.i(TAG, "calculate: 进行indoor coding")
                    // 最多 5秒 调用一次 indoor coding
                    lastIndoorCodingRequestTime = time
                    // The cache is replaced even when the request returns null, so a failed
                    // request sends later outdoor fixes back to direct projection.
                    lastIndoorCodingResult = indoorCoding.indoorCoding(
                        indoorLocation.latitude,
                        indoorLocation.longitude,
                        IndoorCodingCache.getLastIndoorOrdinal()
                    )
                    if (lastIndoorCodingResult != null) {
                        Log.i(
                            TAG,
                            "calculate: indoor coding成功"
                        )
                        // indoor coding 成功的结果
                        handleIndoorCodingResult(
                            path,
                            lastIndoorCodingResult!!,
                            indoorLocation,
                        )
                    } else {
                        // indoor coding 失败，还是需要返回吸附失败
                        projectLocation
                    }
                } else {
                    Log.i(TAG, "calculate: 不进行indoor coding 超过最大时间间隔$MAX_PERIOD")
                    // 时间不够
                    projectLocation
                }
                realProjectLocation
            } else {
                // indoor gps 情况下，不需要 indoor coding ，直接生效
                projectLocation
            }
        }.let { proxyCalculateLogic ->
            withContext(Dispatchers.Main) {
                // 处理 目前的计算流程
                handleProjectLocation(proxyCalculateLogic, path, indoorLocation)
            }
        }
    }

    /**
     * 处理indoor_coding成功的逻辑
     */
    internal fun handleIndoorCodingResult(
        path: NavigationPathDto,
        indoorCodingResult: IndoorCodingResult,
        indoorLocation: IndoorLocation,
    ): IndoorLocation? {
        // 获取 楼层地图
        var floorId = indoorCodingResult.floor?.id
        // A shared floor id is used when the result names no floor.
        if (floorId == null) {
            floorId = indoorCodingResult.sharedFloor?.id
        }
        val key = NavigationPathDto.generateKeyUsingFloorId(floorId)
        Log.i(TAG,
            "handleIndoorCodingResult 重新组建室内信息进行计算 ${lastIndoorCodingResult?.building?.buildingId?.toString()} , ${lastIndoorCodingResult?.floor?.toString()}"
        )
        Log.i(TAG, "handleIndoorCodingResult key: $key")
        // The raw fix is projected again, but against the path key for the floor from indoor
        // coding.
        val result1 = RoadNetworkProjection.getProjectedResult(
            path,
            indoorLocation, key, maximumDrift
        )
        // 重新生成地图
        val projectLocation =
            result1?.let { regenerateIndoorLocation(it, indoorCodingResult) }
        Log.i(
            TAG,
            "handleIndoorCodingResult: 吸附计算完成 , $projectLocation , ${IndoorCodingCache.getLastIndoorOrdinal()}"
        )
        return projectLocation
    }

    /**
     * 将indoor_coding后返回的地图信息加入到吸附后的室内信息当中
     */
    private fun regenerateIndoorLocation(
        indoorLocation: IndoorLocation,
        indoorCodingResult: IndoorCodingResult
    ): IndoorLocation {
        val floor = indoorCodingResult.floor
        val sharedFloor = indoorCodingResult.sharedFloor
        // This mutates and returns the projected location itself. The floor is replaced when the
        // projection has no floor (an outdoor fix) or its floor type matches one returned by
        // indoor coding.
        indoorLocation.run {
            when {
                (this.floor == null || this.floor is FloorInfo) && floor != null -> {
                    // The ordinal comes from IndoorCodingCache, not from the indoor coding result.
                    this.floor =
                        FloorInfo(floor.id, floor.code, IndoorCodingCache.getLastIndoorOrdinal())
                }
                (this.floor == null || this.floor is SharedFloor) && sharedFloor != null -> {
                    this.floor =
                        SharedFloor(sharedFloor.id, sharedFloor.name, IndoorCodingCache.getLastIndoorOrdinal())
                }
            }
        }
        val buildingInfo = indoorCodingResult.building
        // Overwrites the building, setting it to null if indoor coding returned none.
        indoorLocation.building = buildingInfo?.buildingId

        return indoorLocation
    }

    /**
     * 处理计算后的 location
     */
    internal fun handleProjectLocation(
        projectLocation: IndoorLocation?,
        path: NavigationPathDto,
        indoorLocation: IndoorLocation
    ): IndoorLocation {
        return projectLocation?.also {
            // A success clears the drift count and becomes the fallback for later failures.
            count = 0
            previousLocation = projectLocation
            Log.i(
                TAG,
                "projectLocation!=null , handleProjectLocation: ${
                    LatLng(
                        projectLocation.latitude,
                        projectLocation.longitude
                    ).distanceTo(LatLng(path.endPoint.latitude, path.endPoint.longitude))
                }"
            )
        } ?: run {
            // With no earlier success, the first failed raw fix becomes the fallback.
            previousLocation = previousLocation ?: indoorLocation
            Log.i(
                TAG,
                "handleProjectLocation: ${
                    LatLng(
                        previousLocation!!.latitude,
                        previousLocation!!.longitude
                    ).distanceTo(LatLng(path.endPoint.latitude, path.endPoint.longitude))
                }"
            )
            // With numberOfAllowedDrifts 3, failures one to four return previousLocation as count
            // goes from 0 to 4; the fifth finds 4 > 3, fires the listener and returns the raw fix.
            // Since count is not reset here, each further failure fires again until a projection
            // succeeds.
            if (count > numberOfAllowedDrifts) {
                onDriftsNumberExceededListener?.onExceeded()
                indoorLocation
            } else {
                count++
                previousLocation!!
            }
        }
    }

    /**
     * Notified from handleProjectLocation, on the main dispatcher, when consecutive failed
     * projections exceed numberOfAllowedDrifts.
     */
    interface OnDriftsNumberExceededListener {
        /**
         * When the allowable drift times are exceeded.
         */
        fun onExceeded()
    }

    private companion object {
        private const val TAG = "RouteAdsorber"

        /**
         * 5 秒
         */
        private const val MAX_PERIOD = 5000
    }
}
