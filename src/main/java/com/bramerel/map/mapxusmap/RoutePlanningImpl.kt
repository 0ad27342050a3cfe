/*
 * Plans routes by sending request points to a remote route endpoint and reporting the outcome to
 * listeners. Each request is validated on the caller's thread. A coroutine on a single-thread
 * executor then fills a missing start floor through indoor coding and hands the call to
 * convertRoutePlanningResult. On success, each returned path gets the request points and an indoor
 * point list running from start to end. Results reach the per-call listener first and then the one
 * set through setRoutePlanningListener.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.map.mapxusmap.positioning.IndoorCodingCache
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.LinkedList
import java.util.concurrent.Executors

class RoutePlanningImpl: CallTracker(), IRoutePlanning {

    companion object {
        const val TAG = "RoutePlanningImpl"
    }

    /**
     * Built on first access, which happens inside the route coroutine, so construction runs on the
     * executor thread and reads the base URL from the map context at that moment.
     */
    private  val routePlanningRemoteService: RoutePlanningApi by lazy {
        Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(true))
            .baseUrl(ServerUrls.getBaseUrl(BramerelMapContext.getContext()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RoutePlanningApi::class.java)
    }

    /**
     * Receives every delivered result, success or failure, after any per-call listener; destroy
     * sets it to null.
     */
    private var routePlanningListener: RoutePlanning.RoutePlanningResultListener? = null

    private val indoorCodingRepository = RemoteIndoorCoding()

    // 协程作用域，运行在单线程执行器上
    private val executorDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * All route coroutines run on this one executor thread; a coroutine suspended in indoor coding
     * lets the next queued one proceed.
     */
    private val coroutineScope = CoroutineScope(executorDispatcher)

    override fun destroy() {
        // The registered listener is dropped before pending calls are cancelled, and the scope is
        // cancelled before its executor is closed; a later launch in route then never runs its
        // body.
        routePlanningListener = null
        cancelPendingCalls()
        coroutineScope.cancel()
        executorDispatcher.close()
        indoorCodingRepository.destroy() // 清理repo
    }

    override fun route(fromPoint: RoutePlanningPoint, toPoint: RoutePlanningPoint): Boolean {
        val request = RoutePlanningQueryRequest(fromPoint, toPoint)
        return route(request)
    }

    override fun route(
        fromPoint: RoutePlanningPoint,
        toPoint: RoutePlanningPoint,
        routePlanningLocale: String
    ): Boolean {
        val request = RoutePlanningQueryRequest(fromPoint, toPoint)
        // Same as the two-point overload except that the locale is stored on the request before
        // routing.
        request.setLocale(routePlanningLocale)
        return route(request)
    }

    override fun route(
        request: RoutePlanningQueryRequest,
        listener: RoutePlanning.RoutePlanningResultListener?
    ): Boolean {
        // Validation is the only synchronous failure: false means nothing is sent and no listener
        // is called, while true only means the work was queued.
        if (!request.validate()) {
            return false
        }
        coroutineScope.launch {
            // 起点没有楼层时，通过室内编码补全楼层
            val startPoint = request.points.first()
            // A first point without a floor is resolved by its coordinates and the last known
            // indoor ordinal; a non-null result replaces it with a copy carrying the found floor
            // id, updating the caller's request in place, and a null result leaves the points
            // unchanged.
            if (startPoint.floorId.isNullOrBlank()) {
                val coding = queryIndoorCoding(startPoint.lat, startPoint.lon)
                if (coding != null) {
                    val newPoints = request.points.toMutableList()
                    newPoints.removeFirst()
                    newPoints.add(0, startPoint.copy(floorId = coding.floor.id))
                    request.points = newPoints
                }
            }

            // Sent after the floor fill, so the server and the path annotations below both see the
            // updated first point.
            val call = routePlanningRemoteService.route(request)
            val points = request.points
            // The start point's floor comes from the possibly updated first point and its
            // coordinates from the original, which the copy leaves unchanged; building ids are
            // null at both ends.
            convertRoutePlanningResult(
                call = call,
                listener = listener,
                paths = points,
                indoorStartPoint = IndoorLatLng(
                    points.first().floorId,
                    null,
                    startPoint.lat,
                    startPoint.lon
                ),
                indoorEndPoint = IndoorLatLng(
                    points.last().floorId,
                    null,
                    points.last().lat,
                    points.last().lon
                )
            )
        }
        return true
    }

    override fun route(request: RoutePlanningQueryRequest): Boolean {
        return this.route(request, null)
    }

    override fun setRoutePlanningListener(routePlanningListener: RoutePlanning.RoutePlanningResultListener) {
        this.routePlanningListener = routePlanningListener;
    }

    // indoorCoding 是 suspend 函数，因此这里也是 suspend
    private suspend fun queryIndoorCoding(lat: Double, lon: Double): IndoorCodingResult? {
        return indoorCodingRepository
            .indoorCoding(lat, lon, IndoorCodingCache.lastIndoorOrdinal)
    }

    private fun RoutePlanningImpl.convertRoutePlanningResult(
        call: Call<MapServerResult<RouteResponseDto>>?,
        listener: RoutePlanning.RoutePlanningResultListener?,
        paths: List<RoutePlanningPoint>,
        indoorStartPoint: IndoorLatLng,
        indoorEndPoint: IndoorLatLng
    ) {
        // A null call enqueues nothing, so no listener hears about this request.
        call?.let { nonNullCall ->
            nonNullCall.enqueue(
                onSuccess = { _, response ->
                    if (response.isSuccessful) {
                        val body: MapServerResult<RouteResponseDto>? = response.body()
                        // A nonzero server code counts as failure even on HTTP success; a null
                        // body passes through and yields a status 0 result with a null
                        // routeResponseDto.
                        if (body != null && body.code != 0) {
                            notifyRouteFailureTo(listener)
                            return@enqueue
                        }
                        // 为每条路径记录请求点
                        setRequestPoints(body?.result, paths)
                        // 添加起始和终止的经过楼的站点路线
                        setIndoorPoints(body?.result, indoorStartPoint, indoorEndPoint)

                        // Status 0 marks success, and notifyRouteFailureTo uses 1; both listeners
                        // receive this same object.
                        val result = RoutePlanningResult().apply {
                            status = 0
                            routeResponseDto = body?.result
                        }
                        listener?.onGetRoutePlanningResult(result)
                        notifyResult(result)
                    } else {
                        notifyRouteFailureTo(listener)
                    }
                },
                onFailure = { _, _ ->
                    notifyRouteFailureTo(listener)
                }
            )
        }
    }


    /**
     * Server-code, HTTP and transport failures all produce the same status 1 RESULT_NOT_FOUND
     * result.
     */
    private fun notifyRouteFailureTo(listener: RoutePlanning.RoutePlanningResultListener?) {
        val result = RoutePlanningResult().also {
            it.status = 1
            it.error = SearchResult.ERRORNO.RESULT_NOT_FOUND
        }
        // 先调用局部 listener（如果有），再调用已注册的全局 listener
        listener?.onGetRoutePlanningResult(result)
        routePlanningListener?.onGetRoutePlanningResult(result)
    }

    private fun notifyResult(result: RoutePlanningResult) {
        routePlanningListener?.onGetRoutePlanningResult(result)
    }

    /**
     * Every returned path gets the same full point list, including any floor filled in by route.
     */
    private fun setRequestPoints(routeResponseDto: RouteResponseDto?, paths: List<RoutePlanningPoint>) {
        routeResponseDto?.paths?.forEach{
            it.setRequestPoints(paths)
        }
    }


    private fun setIndoorPoints(
        routeResponseDto: RouteResponseDto?,
        indoorStartPoint: IndoorLatLng,
        indoorEndPoint: IndoorLatLng,
    ) {
        routeResponseDto?.paths?.forEach {
            buildIndoorPath(it, indoorStartPoint, indoorEndPoint)
        }
    }

    /**
     * Coordinates are [lon, lat] pairs, so index 1 is latitude and index 0 is longitude. Each
     * instruction's interval holds indices into that array. The instruction receives all of its
     * points, while the path list receives only the first point of each interval, between the
     * supplied start and end.
     */
    private fun buildIndoorPath(path: PathDto, indoorStartPoint: IndoorLatLng, indoorEndPoint: IndoorLatLng) {
        val pointCoordinates = path.points.coordinates
        // 列表以起点开头、以终点结尾
        val indoorPathPoints: MutableList<IndoorLatLng> = LinkedList()

        indoorPathPoints.add(indoorStartPoint)

        // With one instruction or none, the path list is just start and end, and no instruction
        // gets indoorPoints. For example, three instructions with intervals [0,1,2], [2,3] and
        // [3,4,5] give start, coordinate 0, coordinate 2, coordinate 3 and end.
        if (path.instructions.size > 1) {
            // 从终端到终端构建室内路线
            for (instruction in path.instructions) {
                val buildingId = instruction.buildingId
                val floorId = instruction.floorId
                val interval = instruction.interval
                val indexIndoorLatLngList: MutableList<IndoorLatLng> = ArrayList(interval.size)
                interval.forEach { index ->
                    val point = pointCoordinates[index]
                    indexIndoorLatLngList.add(
                        IndoorLatLng(
                            floorId,
                            buildingId,
                            point[1],
                            point[0]
                        )
                    )
                }
                instruction.indoorPoints = indexIndoorLatLngList
                indoorPathPoints.add(
                    IndoorLatLng(
                        floorId,
                        buildingId,
                        pointCoordinates[interval[0]][1],
                        pointCoordinates[interval[0]][0]
                    )
                )
            }
        }
        indoorPathPoints.add(indoorEndPoint)
        path.indoorPoints= indoorPathPoints
    }

}
