/*
 * Runs POI searches against a remote HTTP service through a lazily built Retrofit client whose
 * Gson converter has FlattenTypeAdapterFactory registered. Each public search turns its option
 * object into query parameters and hands the resulting Call to request, either directly or through
 * requestPagedPois for list searches; request tracks it with the inherited enqueue and routes the
 * outcome to a success or error lambda. Success lambdas wrap the payload in a result object, and
 * error lambdas go through the deliver* helpers, which turn a server code into a
 * SearchResult.ERRORNO. Every result is passed first to the per-call listener, if any, and then to
 * the shared resultListener. The single-argument overloads run only after
 * setPoiSearchResultListener has been called, and destroy clears that listener and cancels tracked
 * calls.
 */
package com.bramerel.map.mapxusmap

import com.google.gson.GsonBuilder
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiInSiteSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption
import com.bramerel.map.mapxusmap.api.services.model.PoiSearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Poi search implementor.
 *
 * 基于 Retrofit [PoiService] 实现 POI 搜索，并注册 [FlattenTypeAdapterFactory] 解析返回数据。
 * 请求由 [CallTracker] 追踪；销毁时由 [destroy] 取消未完成请求。
 *
 * @param baseUrl the base url (defaults to the context SDK baseUrl)
 */
internal class PoiSearchImpl(baseUrl: String = ServerUrls.getBaseUrl(BramerelMapContext.getContext())) :
    CallTracker(), IPoiSearch {

    /**
     * Built on first use, so the Retrofit setup happens at the first search rather than at
     * construction. Retrofit rejects a base URL whose path does not end in '/', so a bad baseUrl
     * surfaces as an exception from that first search.
     */
    private val poiRemoteService: PoiService by lazy {
        val retrofit = Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(true))
            .baseUrl(baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapterFactory(FlattenTypeAdapterFactory())
                        .create()
                )
            )
            .build()
        // Retrofit creates a dynamic proxy of PoiService here, and every search method below calls
        // through it to obtain a Call.
        retrofit.create(PoiService::class.java)
    }

    /**
     * Shared listener that receives every result alongside the per-call listener. It stays null
     * until setPoiSearchResultListener runs and is reset by destroy. While it is null, every
     * single-argument overload returns false without sending a request.
     */
    private var resultListener: PoiSearch.PoiSearchResultListener? = null

    /**
     * 将一次 Retrofit 调用交给 [enqueue] 追踪，并映射统一的
     * [MapServerResult]：code 非 0 或载荷为空时返回 [notFoundError]；
     * HTTP 失败时解析错误体；异常映射为 [toErrorBody]。
     *
     * @param T 业务载荷类型
     * @param apiName 接口名
     * @param call 由 retrofit2 服务方法产生的调用
     * @param onError 失败回调（已映射的 [ErrorBody]）
     * @param onSuccess 成功回调（业务载荷，非空）
     */
    private fun <T> request(
        apiName: String,
        call: Call<MapServerResult<T>>,
        onError: (ErrorBody) -> Unit,
        onSuccess: (T) -> Unit,
    ) {
        // enqueue comes from CallTracker, so the call is registered for cancellation in destroy.
        // Exactly one of the two lambdas below turns the response or exception into either
        // onSuccess or onError.
        enqueue(
            call = call,
            onSuccess = { _, response ->
                if (response.isSuccessful) {
                    // Even with a 2xx status the body can be null, for example when the response
                    // is empty, so every check below tolerates null.
                    val body = response.body()
                    // 日志文本（未输出）
                    String.format("convertPoiResult: require pois return:%s", body)
                    // A successful HTTP response whose body carries a non-zero code is reported
                    // with that code and the server's message.
                    if (body != null && body.code != 0) {
                        // A 2xx reply whose envelope code is non-zero counts as a failure. A
                        // missing server message becomes an empty string, so ErrorBody always
                        // receives a non-null message.
                        onError(ErrorBody(body.code, body.message ?: ""))
                    } else {
                        // This point is reached when the code is 0 or the body is null. A null
                        // body or a null result, such as {"code":0,"result":null}, therefore ends
                        // in notFoundError instead of onSuccess.
                        val payload = body?.result
                        if (payload != null) {
                            onSuccess(payload)
                        } else {
                            onError(notFoundError())
                        }
                    }
                } else {
                    // A non-2xx status such as 404 or 500 has no MapServerResult body, so the
                    // error is rebuilt from the raw error body by ErrorConverter.
                    val errorBody = ErrorConverter.parseErrorBody(response.errorBody())
                    // 日志文本（未输出）
                    "response failed : $errorBody"
                    onError(errorBody)
                }
            },
            onFailure = { _, t ->
                // 日志文本（未输出）
                "${apiName}run: search fail$t"
                onError(t.toErrorBody())
            },
        )
    }

    /**
     * 分页 POI 搜索的公共结果投递：成功时组装带分页信息的 [PoiResult] 并同时回调
     * Listener 与全局 resultListener。
     */
    private fun requestPagedPois(
        apiName: String,
        call: Call<MapServerResult<PoiInfoDataResult>>,
        poiResponseListener: PoiSearch.PoiResponseListener?,
        pagingSearchOption: PagingSearchOption,
    ) {
        // Shared path for the four list searches. Failures go to deliverPoiResult, and successes
        // become a PoiResult with paging fields.
        request(
            apiName,
            call,
            onError = { deliverPoiResult(it, poiResponseListener) },
            onSuccess = { result ->
                val poiResult = PoiResult().apply {
                    // Page number and capacity are copied from the request option, not from the
                    // server, so they describe the page that was asked for.
                    this.currentPageCapacity = pagingSearchOption.mPageCapacity
                    this.currentPageNum = pagingSearchOption.mPageNum
                    // The page count is total divided by page capacity through
                    // MathUtils.divideRoundingUp. A missing total is treated as 0 here and in
                    // totalNum.
                    this.totalPageNum = MathUtils.divideRoundingUp(
                        result?.total ?: 0,
                        pagingSearchOption.mPageCapacity,
                    )
                    this.totalNum = result?.total ?: 0
                    // Stores whatever list the payload holds, including null when the server omits
                    // pois.
                    setPoiInfo(result?.pois)
                }
                poiResponseListener?.onGetPoiResult(poiResult)
                resultListener?.onGetPoiResult(poiResult)
            },
        )
    }

    /**
     * Builds the failure PoiResult. status keeps the raw code, while error holds the mapped
     * category. For example, code 10 maps to NETWORK_TIME_OUT, 11 to NETWORK_ERROR, 10001 or
     * 1000400 to SEARCH_OPTION_ERROR, and any other code such as 500 to RESULT_NOT_FOUND.
     */
    private fun deliverPoiResult(
        errorBody: ErrorBody = notFoundError(),
        poiResponseListener: PoiSearch.PoiResponseListener?,
    ) {
        val poiResult = PoiResult().apply {
            status = errorBody.code
            error = when (errorBody.code) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001,
                1000400,
                -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR

                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            // The message is the ErrorBody's string form, so its exact text depends on
            // ErrorBody.toString.
            this.errorMessage = errorBody.toString()
        }
        // The per-call listener is notified before the shared one, which is the same order as the
        // success path in requestPagedPois.
        poiResponseListener?.onGetPoiResult(poiResult)
        resultListener?.onGetPoiResult(poiResult)
    }

    /**
     * Same mapping as deliverPoiResult except that 1000400 is not listed, so a detail search
     * failing with 1000400 reports RESULT_NOT_FOUND.
     */
    private fun deliverPoiDetailResult(
        errorBody: ErrorBody = notFoundError(),
        poiDetailResponseListener: PoiSearch.PoiDetailResponseListener?,
    ) {
        val poiDetailResult = PoiDetailResult().apply {
            status = errorBody.code
            error = when (errorBody.code) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            errorMessage = errorBody.toString()
        }
        poiDetailResponseListener?.onGetPoiDetailResult(poiDetailResult)
        resultListener?.onGetPoiDetailResult(poiDetailResult)
    }

    /**
     * Failure result for orientation searches. It uses the same three-code mapping as the detail
     * variant, with every other code reported as RESULT_NOT_FOUND.
     */
    private fun deliverPoiOrientationResult(
        errorBody: ErrorBody = notFoundError(),
        poiOrientationResponseListener: PoiSearch.PoiOrientationResponseListener?,
    ) {
        val poiOrientationResult = PoiOrientationResult().apply {
            status = errorBody.code
            error = when (errorBody.code) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            errorMessage = errorBody.toString()
        }
        poiOrientationResponseListener?.onGetPoiByOrientationResult(poiOrientationResult)
        resultListener?.onGetPoiByOrientationResult(poiOrientationResult)
    }

    /**
     * Failure result for category searches. As with the detail and orientation variants, only 10,
     * 11 and 10001 get a specific category.
     */
    private fun deliverPoiCategoriesResult(
        errorBody: ErrorBody = notFoundError(),
        poiCategoriesResponseListener: PoiSearch.PoiCategoriesResponseListener?,
    ) {
        val poiCategoryResult = PoiCategoryResult().apply {
            status = errorBody.code
            error = when (errorBody.code) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            errorMessage = errorBody.toString()
        }
        poiCategoriesResponseListener?.onPoiCategoriesResult(poiCategoryResult)
        resultListener?.onPoiCategoriesResult(poiCategoryResult)
    }

    /**
     * The shared listener is cleared before calls are cancelled. Any callback that still runs
     * afterwards can then reach only the per-call listener held in its own closure.
     */
    override fun destroy() {
        resultListener = null
        // 取消全部在途请求
        cancelPendingCalls()
    }

    /**
     * 在指定包围盒范围内按关键词等条件搜索 POI。
     * 空白字符串按未填处理，以 null 传入。
     *
     * @return always true
     */
    override fun searchInBound(
        option: PoiBoundSearchOption,
        poiResponseListener: PoiSearch.PoiResponseListener?,
    ): Boolean {
        // Blank text fields are sent as null, so the parameter is treated as unset.
        // excludeCategories is joined with commas, so ["a","b"] becomes "a,b", and an empty list
        // gives "", which also becomes null.
        requestPagedPois(
            apiName = "searchInBound",
            call = poiRemoteService.searchPoisInBbox(
                category = option.mCategory?.takeIf { it.isNotBlank() },
                orderBy = option.mOrderBy?.takeIf { it.isNotBlank() },
                excludeCategories = option.mExcludeCategories
                    ?.joinToString(",")
                    ?.takeIf { it.isNotEmpty() },
                keyword = option.mKeyword?.takeIf { it.isNotBlank() },
                venueId = option.mVenueId?.takeIf { it.isNotBlank() },
                buildingId = option.mBuildingId?.takeIf { it.isNotBlank() },
                floorId = option.mFloorId?.takeIf { it.isNotBlank() },
                bbox = option.mBound.toBoundsString(),
                pageCapacity = option.mPageCapacity,
                pageNum = option.mPageNum,
            ),
            poiResponseListener = poiResponseListener,
            pagingSearchOption = option,
        )
        // true only means the request was enqueued. The real outcome, including errors, arrives
        // later through the listeners.
        return true
    }

    /**
     * Search in the small range of poi in map.
     *
     * @param option message about small range
     * @return false if no result listener is set, otherwise true
     */
    override fun searchInBound(option: PoiBoundSearchOption): Boolean {
        // Without a shared listener there would be no one to receive the result, because the
        // per-call listener passed on is null.
        if (resultListener == null) {
            return false
        }
        return searchInBound(option, null)
    }

    /**
     * Nearby search.
     *
     * @param option message about nearby poi
     * @param poiResponseListener poiResponseListener provides results of the request
     * @return always true
     */
    override fun searchNearby(
        option: PoiNearbySearchOption,
        poiResponseListener: PoiSearch.PoiResponseListener?,
    ): Boolean {
        // The ordinal is appended only when mSort is exactly "ActualDistance", with a
        // case-sensitive match. With longitude 114.1, latitude 22.3 and ordinal 2 this gives
        // "114.1,22.3,2", and any other sort gives "114.1,22.3". Longitude comes first.
        val center = if (option.mSort == "ActualDistance") {
            "${option.mLocation.longitude},${option.mLocation.latitude},${option.mOrdinal}"
        } else {
            "${option.mLocation.longitude},${option.mLocation.latitude}"
        }
        // Unlike the text filters, sort and distance are passed through without the blank-to-null
        // step.
        requestPagedPois(
            apiName = "searchNearby",
            call = poiRemoteService.searchPoisNearCenter(
                excludeCategories = option.mExcludeCategories
                    ?.joinToString(",")
                    ?.takeIf { it.isNotEmpty() },
                category = option.mCategory?.takeIf { it.isNotBlank() },
                keyword = option.mKeyword?.takeIf { it.isNotBlank() },
                center = center,
                venueId = option.mVenueId?.takeIf { it.isNotBlank() },
                buildingId = option.mBuildingId?.takeIf { it.isNotBlank() },
                floorId = option.mFloorId?.takeIf { it.isNotBlank() },
                sort = option.mSort,
                distance = option.mMeterRadius,
                pageCapacity = option.mPageCapacity,
                pageNum = option.mPageNum,
            ),
            poiResponseListener = poiResponseListener,
            pagingSearchOption = option,
        )
        return true
    }

    /**
     * Nearby search.
     *
     * @param option message about nearby poi
     * @return false if no result listener is set, otherwise true
     */
    override fun searchNearby(option: PoiNearbySearchOption): Boolean {
        if (resultListener == null) {
            return false
        }
        return searchNearby(option, null)
    }

    /**
     * Poi detail search.
     *
     * @param option option for POI detail
     * @param poiDetailResponseListener poiDetailResponseListener provides results of the request
     * @return always true
     */
    override fun searchPoiDetail(
        option: DetailSearchOption,
        poiDetailResponseListener: PoiSearch.PoiDetailResponseListener?,
    ): Boolean {
        // A single id takes precedence. Otherwise ids are comma-joined, so ["p1","p2"] becomes
        // "p1,p2", and an empty list sends an empty string.
        val id = option.id ?: option.ids.joinToString(",")

        request(
            apiName = "searchPoiDetail",
            call = poiRemoteService.getPoiById(id),
            onError = { deliverPoiDetailResult(it, poiDetailResponseListener) },
            onSuccess = { result ->
                val poiDetailResult = PoiDetailResult().apply {
                    // status 0 marks success, matching the code that request accepted.
                    status = 0
                    // The first POI is exposed separately from the full list. It is null when the
                    // list is empty or missing.
                    poiInfo = result?.pois?.firstOrNull()
                    poiList = result?.pois
                }
                poiDetailResponseListener?.onGetPoiDetailResult(poiDetailResult)
                resultListener?.onGetPoiDetailResult(poiDetailResult)
            },
        )
        return true
    }

    /**
     * Poi detail search.
     *
     * @param option option for POI detail
     * @return false if no result listener is set, otherwise true
     */
    override fun searchPoiDetail(option: DetailSearchOption): Boolean {
        if (resultListener == null) {
            return false
        }
        return searchPoiDetail(option, null)
    }

    /**
     * Search all pois in the some site/building/floor.
     *
     * @param option option for site id
     * @return false if no result listener is set, otherwise true
     */
    override fun searchPoiInSite(option: PoiInSiteSearchOption): Boolean {
        // Needs the shared listener for the same reason as the other single-argument overloads.
        if (resultListener == null) {
            return false
        }
        return searchPoiInSite(option, null)
    }

    /**
     * Search all pois in the some site/building/floor.
     *
     * @param option option for site id
     * @param poiResponseListener poiResponseListener provides results of the request
     * @return always true
     */
    override fun searchPoiInSite(
        option: PoiInSiteSearchOption,
        poiResponseListener: PoiSearch.PoiResponseListener?,
    ): Boolean {
        // Venue-scoped list search. It takes no geometry and applies the same blank-to-null and
        // comma-join handling as searchInBound.
        requestPagedPois(
            apiName = "searchPoiInSite",
            call = poiRemoteService.searchPoisInVenue(
                category = option.mCategory?.takeIf { it.isNotBlank() },
                orderBy = option.mOrderBy?.takeIf { it.isNotBlank() },
                excludeCategories = option.mExcludeCategories
                    ?.joinToString(",")
                    ?.takeIf { it.isNotEmpty() },
                venueId = option.mVenueId?.takeIf { it.isNotBlank() },
                keyword = option.mKeyword?.takeIf { it.isNotBlank() },
                buildingId = option.mBuildingId?.takeIf { it.isNotBlank() },
                floorId = option.mFloorId?.takeIf { it.isNotBlank() },
                pageCapacity = option.mPageCapacity,
                pageNum = option.mPageNum,
            ),
            poiResponseListener = poiResponseListener,
            pagingSearchOption = option,
        )
        return true
    }

    /**
     * Search poi by orientation angle (degree).
     *
     * @param option option for orientation angle
     * @param poiOrientationResponseListener poiOrientationResponseListener provides results of the request
     * @return always true
     */
    override fun searchByOrientation(
        option: PoiOrientationSearchOption,
        poiOrientationResponseListener: PoiSearch.PoiOrientationResponseListener?,
    ): Boolean {
        // The centre is built from the indoor position as "lon,lat", with longitude first and no
        // ordinal appended.
        val center =
            "${option.mIndoorLatLng.lon},${option.mIndoorLatLng.lat}"
        // Results go to the orientation listeners. The angle and radius are converted with
        // toInt(), which truncates toward zero for floating values, so 45.9 becomes 45. A null
        // search type falls back to "Point".
        request(
            apiName = "searchByOrientation",
            call = poiRemoteService.getPoiOrientation(
                orientation = option.mOrientation.toInt(),
                buildingId = option.mIndoorLatLng?.buildingId?.takeIf { it.isNotBlank() },
                floorId = option.mIndoorLatLng?.floorId?.takeIf { it.isNotBlank() },
                ordinal = option.mOrdinal,
                center = center,
                distance = option.mMeterRadius.toInt(),
                searchType = option.mSearchType ?: "Point",
            ),
            onError = {
                deliverPoiOrientationResult(it, poiOrientationResponseListener)
            },
            onSuccess = { poiOrientationInfos ->
                val poiOrientationResult = PoiOrientationResult().apply {
                    // The payload is stored as received without extra checks, because request has
                    // already excluded a null payload.
                    status = 0
                    this.poiOrientationInfos = poiOrientationInfos
                }
                poiOrientationResponseListener?.onGetPoiByOrientationResult(poiOrientationResult)
                resultListener?.onGetPoiByOrientationResult(poiOrientationResult)
            },
        )
        // true means only that the request was enqueued, as in the other searches.
        return true
    }

    /**
     * Search poi by orientation angle (degree).
     *
     * @param option option for orientation angle
     * @return false if no result listener is set, otherwise true
     */
    override fun searchByOrientation(option: PoiOrientationSearchOption): Boolean {
        // Returns false without sending anything when no shared listener exists.
        if (resultListener == null) {
            return false
        }
        return searchByOrientation(option, null)
    }

    /**
     * Search poi categories in some site/building/floor.
     *
     * @param option option with site/building/floor id
     * @param categoriesResponseListener categoriesResponseListener provides results of the request
     * @return always true
     */
    override fun searchPoiCategoryInSite(
        option: PoiCategorySearchOption,
        categoriesResponseListener: PoiSearch.PoiCategoriesResponseListener?,
    ): Boolean {
        // Category lookup takes only venue, building and floor ids. Each blank id is sent as null.
        request(
            apiName = "searchPoiCategoryInSite",
            call = poiRemoteService.getPoiCategories(
                venueId = option.mVenueId?.takeIf { it.isNotBlank() },
                buildingId = option.mBuildingId?.takeIf { it.isNotBlank() },
                floorId = option.mFloorId?.takeIf { it.isNotBlank() },
            ),
            onError = { deliverPoiCategoriesResult(it, categoriesResponseListener) },
            onSuccess = { poiCategoryInfos ->
                val poiCategoryResult = PoiCategoryResult().apply {
                    status = 0
                    this.poiCategoryInfos = poiCategoryInfos
                    // total is the number of categories returned, so a list of 3 gives 3, and 0 is
                    // used when the list is null.
                    this.total = poiCategoryInfos?.size ?: 0
                }
                categoriesResponseListener?.onPoiCategoriesResult(poiCategoryResult)
                resultListener?.onPoiCategoriesResult(poiCategoryResult)
            },
        )
        return true
    }

    /**
     * Search poi categories in some site/building/floor.
     *
     * @param option option with site/building/floor id
     * @return false if no result listener is set, otherwise true
     */
    override fun searchPoiCategoryInSite(option: PoiCategorySearchOption): Boolean {
        if (resultListener == null) {
            return false
        }
        // The result of the two-argument call is ignored, which is harmless here because that call
        // always returns true.
        searchPoiCategoryInSite(option, null)
        return true
    }

    /**
     * Search poi by [PoiSearchOption].
     *
     * @param option option
     * @return false if no result listener is set, otherwise true
     */
    override fun searchPoiByOption(option: PoiSearchOption): Boolean {
        // Same shared-listener gate as the other single-argument overloads.
        if (resultListener == null) {
            return false
        }
        searchPoiByOption(option, null)
        return true
    }

    /**
     * Search poi by [PoiSearchOption].
     *
     * @param option option
     * @param poiResponseListener poiResponseListener
     * @return always true
     */
    override fun searchPoiByOption(
        option: PoiSearchOption,
        poiResponseListener: PoiSearch.PoiResponseListener?,
    ): Boolean {
        // Unlike the other searches, every filter comes from PoiSearchOption getters and is passed
        // without the blank-to-null step here. Any formatting is therefore left to those getters.
        requestPagedPois(
            apiName = "searchPoiByOption",
            call = poiRemoteService.searchPoisFiltered(
                orderBy = option.getOrderBy(),
                bbox = option.getBbox(),
                excludeCategories = option.getExcludeCategories(),
                category = option.getCategory(),
                keyword = option.getKeywords(),
                center = option.getCenter(),
                venueId = option.getVenueId(),
                buildingId = option.getBuildingId(),
                floorId = option.getFloorId(),
                sort = option.getSort(),
                distance = option.getDistance(),
                pageCapacity = option.mPageCapacity,
                pageNum = option.mPageNum,
            ),
            poiResponseListener = poiResponseListener,
            pagingSearchOption = option,
        )
        return true
    }

    /**
     * Sets poi search result listener.
     *
     * @param listener listener
     * @see .searchInBound
     * @see .searchNearby
     * @see .searchPoiDetail
     * @see .searchPoiInSite
     * @see .searchByOrientation
     * @see .searchPoiCategoryInSite
     * @see .searchPoiByOption
     */
    override fun setPoiSearchResultListener(listener: PoiSearch.PoiSearchResultListener) {
        // Replaces any earlier shared listener, since only one is kept. Calls already in flight
        // report to whichever listener is set when their result arrives.
        this.resultListener = listener
    }

    companion object {
        const val TAG = "PoiSearchImpl"
    }
}
