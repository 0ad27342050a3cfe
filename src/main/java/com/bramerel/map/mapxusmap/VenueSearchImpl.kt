/*
 * Runs venue searches against a remote map server through a Retrofit service and reports each
 * outcome as a VenueResult. Every search method turns its option into one service call and passes
 * it to enqueueVenueSearch. That method queues the call through CallTracker's enqueue and then
 * either builds a paged success result or maps the failure to an error number in
 * deliverErrorResult. Results go to the listener stored by setVenueSearchResultListener and also
 * to any listener passed with the call. The one-argument overloads need that stored listener
 * first, and destroy clears it and cancels queued calls.
 */
package com.bramerel.map.mapxusmap

import com.google.gson.GsonBuilder
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.VenueSearch
import com.bramerel.map.mapxusmap.api.services.interfaces.IVenueSearch
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.VenueSearchOption
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueResult
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.VenueDataResult
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 场馆搜索实现
 */
class VenueSearchImpl(
    baseUrl: String = ServerUrls.getBaseUrl(BramerelMapContext.getContext())
) : CallTracker(),
    IVenueSearch {

    /**
     * 搜索结果监听
     */
    private var resultListener: VenueSearch.VenueSearchResultListener? = null

    /**
     * Built lazily, so the HTTP client and Gson converter are only created on the first search,
     * using the baseUrl given to the constructor; the Gson instance is lenient and registers
     * FlattenTypeAdapterFactory.
     */
    private val venueRemoteService by lazy {
        Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(true))
            .baseUrl(baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapterFactory(FlattenTypeAdapterFactory())
                        .setLenient()
                        .create()
                )
            ).build()
            .create(VenueService::class.java)
    }

    /**
     * 释放资源
     */
    override fun destroy() {
        // The stored listener is dropped before pending calls are cancelled, and a listener passed
        // to a single search is never held here, so this does not clear it.
        resultListener = null
        cancelPendingCalls()
    }

    override fun searchInBound(
        option: BoundSearchOption,
        listener: VenueSearch.VenueSearchResultListener?
    ): Boolean {
        val bounds = option.mBound.toBoundsString()

        // A null or blank keyword is sent as null rather than as an empty or whitespace string;
        // the other search methods treat keywords the same way.
        val call = venueRemoteService.searchVenuesByBbox(
            option.mKeyword.takeIf { !it.isNullOrBlank() },
            bounds, option.mPageCapacity, option.mPageNum
        )
        enqueueVenueSearch(
            option,
            "searchInBound",
            call,
            listener
        )
        // Returns true as soon as the call is queued; the actual result arrives later through the
        // listeners, never through this return value.
        return true
    }

    override fun searchInBound(option: BoundSearchOption): Boolean {
        // Without a registered listener the request is not sent at all and false is returned,
        // since the result would have nowhere to go.
        if (resultListener == null)
            return false
        return searchInBound(option, null)
    }

    override fun searchInGlobal(
        option: GlobalSearchOption,
        listener: VenueSearch.VenueSearchResultListener?
    ): Boolean {
        val call = venueRemoteService.searchVenuesByKeyword(
            option.mKeyword.takeIf { !it.isNullOrBlank() },
            option.mPageCapacity, option.mPageNum
        )
        enqueueVenueSearch(
            option,
            "searchInGlobal",
            call,
            listener
        )
        return true
    }

    override fun searchInGlobal(option: GlobalSearchOption): Boolean {
        if (resultListener == null)
            return false
        return searchInGlobal(option, null)
    }

    override fun searchNearby(
        option: NearbySearchOption,
        listener: VenueSearch.VenueSearchResultListener?
    ): Boolean {
        // The center is formatted longitude first, e.g. longitude 114.1 and latitude 22.3 give
        // "114.1,22.3".
        val center = "${option.mLocation.longitude},${option.mLocation.latitude}"
        val call = venueRemoteService.searchVenuesByCenter(
            option.mKeyword.takeIf { !it.isNullOrBlank() },
            center, option.mDistance,
            option.mPageCapacity, option.mPageNum
        )
        enqueueVenueSearch(
            option,
            "searchNearby",
            call,
            listener
        )
        return true
    }

    override fun searchNearby(option: NearbySearchOption): Boolean {
        if (resultListener == null)
            return false
        return searchNearby(option, null)
    }

    override fun searchVenueDetail(
        option: DetailSearchOption,
        listener: VenueSearch.VenueSearchResultListener?
    ): Boolean {
        // A single id takes precedence; otherwise the id list is joined with commas, e.g. ids
        // ["a","b"] give "a,b", and an empty list gives an empty string.
        val ids = option.id ?: option.ids.joinToString(",")
        val call = venueRemoteService.getVenue(ids)
        // A null option is passed, so results for this search carry no page capacity, page number
        // or total page count.
        enqueueVenueSearch(
            null,
            "searchVenueDetail",
            call,
            listener
        )
        return true
    }

    override fun searchVenueDetail(option: DetailSearchOption): Boolean {
        if (resultListener == null)
            return false
        return searchVenueDetail(option, null)
    }

    override fun searchVenueByOption(option: VenueSearchOption): Boolean {
        if (resultListener == null)
            return false
        return searchVenueByOption(option, null)
    }

    override fun searchVenueByOption(
        option: VenueSearchOption,
        listener: VenueSearch.VenueSearchResultListener?
    ): Boolean {
        val call = venueRemoteService.search(
            option.getKeywords(),
            option.getCenter(),
            option.getDistance(),
            option.getBbox(),
            option.mPageCapacity,
            option.mPageNum
        )
        enqueueVenueSearch(
            option,
            "searchVenueByOption",
            call,
            listener
        )
        return true
    }

    /**
     * 设置场馆搜索结果监听
     *
     * @param listener 监听
     */
    override fun setVenueSearchResultListener(listener: VenueSearch.VenueSearchResultListener?) {
        // Replaces any earlier listener; setting null makes every one-argument search overload
        // return false.
        resultListener = listener

    }

    private fun deliverErrorResult(
        secondaryListener: VenueSearch.VenueSearchResultListener?,
        response: ErrorBody = notFoundError
    ) {
        val result = VenueResult()
        result.status = response.code

        // Known server or network codes map to specific error numbers, e.g. 10 becomes
        // NETWORK_TIME_OUT and 10001 becomes SEARCH_OPTION_ERROR; any other code becomes
        // RESULT_NOT_FOUND.
        val errorno = when (response.code) {
            10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
            11 -> SearchResult.ERRORNO.NETWORK_ERROR
            10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
            else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
        }
        result.error = errorno
        result.errorMessage = response.toString()
        // The registered listener and the per-call listener receive the same result object, in
        // that order.
        resultListener?.onGetVenueResult(result)
        secondaryListener?.onGetVenueResult(result)
    }

    private fun enqueueVenueSearch(
        option: PagingSearchOption?,
        searchName:String,
        call: Call<MapServerResult<VenueDataResult>>,
        secondaryListener: VenueSearch.VenueSearchResultListener?
    ) {
        // onSuccess runs for any HTTP response, including non-2xx, which is why isSuccessful is
        // checked; onFailure covers requests that produced no response, and its throwable is
        // converted to an ErrorBody.
        enqueue(
            call = call,
            onSuccess = { _, response ->
                if (response.isSuccessful) {
                    val result = response.body()
                    " require venue return:%s".format(result)
                    // A null body is handled on the same path as code 0, the success code; its
                    // data is then null, so it ends in the not-found error rather than a crash.
                    if (result == null || result.code == 0) {
                        val data = result?.result
                        // An empty or missing venue list is reported as an error result, not as an
                        // empty success.
                        if (data != null && !data.venues.isNullOrEmpty()) {
                            val searchResult = VenueResult()
                            searchResult.status = 0
                            searchResult.venueInfoList = data.venues
                            if (option != null) {
                                searchResult.currentPageCapacity = option.mPageCapacity
                                searchResult.currentPageNum = option.mPageNum
                                // Total pages round up, e.g. total 25 with capacity 10 gives 3
                                // pages.
                                searchResult.totalPageNum = MathUtils.divideRoundingUp(data.total, option.mPageCapacity)
                            }
                            searchResult.totalNum = data.total

                            // 将场馆信息复制到其所属建筑
                            for (venueInfo in searchResult.venueInfoList) {
                                for (building in venueInfo.buildings) {
                                    building.addressMap = venueInfo.addressMap
                                    building.type = venueInfo.type
                                    building.venueId = venueInfo.id
                                    building.country = venueInfo.country
                                    building.region = venueInfo.region
                                    building.venueNameMap = venueInfo.nameMap
                                }
                            }
                            // 返回数据完整
                            resultListener?.onGetVenueResult(searchResult)
                            secondaryListener?.onGetVenueResult(searchResult)
                        } else {
                            // 获取数据为空
                            deliverErrorResult(secondaryListener)
                        }
                    } else {
                        // 服务端返回错误码
                        deliverErrorResult(secondaryListener, ErrorBody(result.code, result.message ?: ""))
                    }
                } else {
                    // For a non-2xx status the error body is parsed into an ErrorBody, and its
                    // code selects the error number in deliverErrorResult.
                    val errorBody = ErrorConverter.parseErrorBody(response.errorBody())
                    "response failed : $errorBody"
                    deliverErrorResult(secondaryListener, errorBody)
                }
            },
            onFailure = { _, t ->
                // 请求失败
                "$searchName run: search fail : $t"
                deliverErrorResult(secondaryListener, t.toErrorBody())
            }
        )
    }

    companion object {

        const val TAG = "VenueSearchImpl"
    }
}
