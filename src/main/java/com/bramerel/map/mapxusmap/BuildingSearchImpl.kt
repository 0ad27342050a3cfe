/*
 * Runs indoor building searches against a remote map server and hands the results to listeners.
 * Each public search turns its option object into query values, calls one method of the lazily
 * built Retrofit service, and passes the call to executeRequest, which sorts the outcome into a
 * result or an ErrorBody. The deliver helpers then wrap that outcome in BuildingResult or
 * BuildingDetailResult objects. Paged and error results go to the per-call responseListener and to
 * the shared listener. For id and floor lookups, the per-call listener gets a paged-style
 * BuildingResult while the shared listener gets a detail result.
 */
package com.bramerel.map.mapxusmap

import com.google.gson.GsonBuilder
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch
import com.bramerel.map.mapxusmap.api.services.BuildingSearch
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.BuildingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption
import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @description: Building search
 */
internal class BuildingSearchImpl(baseUrl : String = ServerUrls.getBaseUrl(BramerelMapContext.getContext())) : CallTracker(), IBuildingSearch {
    /**
     * Shared listener set by setBuildingSearchResultListener and cleared by destroy. The
     * single-argument search overloads refuse to start while it is null. Every deliver helper
     * notifies it in addition to any per-call listener.
     */
    private var listener: BuildingSearch.BuildingSearchResultListener? = null

    /**
     * Built on the first search rather than in the constructor, although baseUrl itself is taken
     * at construction. The Gson converter registers FlattenTypeAdapterFactory and runs in lenient
     * mode, so responses that are not strictly well-formed JSON can still be parsed.
     */
    private val buildingRemoteService by lazy {
        Retrofit.Builder()
            .client(HttpClientFactory.createHttpClient(true))
            .baseUrl(baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().registerTypeAdapterFactory(FlattenTypeAdapterFactory())
                        .setLenient().create()
                )
            )
            .build().create(BuildingApi::class.java)
    }

    /**
     * The listener is cleared before pending calls are cancelled, so any result delivered
     * afterwards can reach only a per-call listener.
     */
    override fun destroy() {
        listener = null
        cancelPendingCalls()
    }

    override fun searchInBound(
        option: BoundSearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ): Boolean {
        val bound = option.mBound

        val bboxStr = bound.toBoundsString()
        // A null or blank keyword is passed as null rather than as an empty string; the same is
        // done in searchInGlobal and searchNearby.
        val callback = buildingRemoteService.searchByBbox(
            keywords = option.mKeyword.takeIf { !it.isNullOrBlank() },
            bbox = bboxStr,
            pageCapacity = option.mPageCapacity,
            pageNum = option.mPageNum,
        )

        executeRequest(
            tag = "searchInBound",
            call = callback,
            onError = { deliverErrorResult(it, responseListener) },
            onResult = { buildingData -> deliverPagedResult(buildingData, option, responseListener) }
        )

        // True means only that the request was enqueued. With both listeners null the request
        // still runs, and its result is dropped.
        return true
    }

    /**
     * Delegates with a null per-call listener, so the outcome reaches only the shared listener
     * checked here.
     */
    override fun searchInBound(option: BoundSearchOption): Boolean {
        if (listener == null) {
            return false
        }
        return searchInBound(option, null)
    }

    override fun searchInGlobal(
        option: GlobalSearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ): Boolean {
        val callback = buildingRemoteService.searchByKeyword(
            keywords = option.mKeyword.takeIf { !it.isNullOrBlank() },
            pageCapacity = option.mPageCapacity,
            pageNum = option.mPageNum,
        )

        executeRequest(
            tag = "searchInGlobal",
            call = callback,
            onError = { deliverErrorResult(it, responseListener) },
            onResult = { buildingData -> deliverPagedResult(buildingData, option, responseListener) }
        )

        return true
    }

    override fun searchInGlobal(option: GlobalSearchOption): Boolean {
        if (listener == null) {
            return false
        }
        return searchInGlobal(option, null)
    }

    override fun searchNearby(
        option: NearbySearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ): Boolean {
        // Longitude comes before latitude: a location at latitude 22.3 and longitude 114.1 gives
        // "114.1,22.3".
        val centerStr = "${option.mLocation.longitude},${option.mLocation.latitude}"
        val distance = option.mDistance
        val callback = buildingRemoteService.searchByCenter(
            keywords = option.mKeyword.takeIf { !it.isNullOrBlank() },
            center = centerStr,
            distance = distance,
            pageCapacity = option.mPageCapacity,
            pageNum = option.mPageNum,
        )

        executeRequest(
            tag = "searchNearby",
            call = callback,
            onError = { deliverErrorResult(it, responseListener) },
            onResult = { buildingData -> deliverPagedResult(buildingData, option, responseListener) },
        )

        return true
    }

    override fun searchNearby(option: NearbySearchOption): Boolean {
        if (listener == null) {
            return false
        }
        return searchNearby(option, null)
    }

    fun searchBuildingByFloorId(
        floorId: String,
        responseListener: BuildingSearch.BuildingResponseListener? = null
    ): Boolean {
        // Unlike the other two-argument searches, this lookup declines to start only when neither
        // the shared nor the per-call listener is set.
        if (listener == null && responseListener == null) {
            return false
        }
        "searchBuildingByFloorId: $floorId".logTestD()

        val callback = buildingRemoteService.getFloorById(floorId)

        // Success and failure go through the detail helpers, so the shared listener receives
        // onGetBuildingDetailResult here instead of a paged result.
        executeRequest(
            tag = "searchBuildingByFloorId",
            call = callback,
            onError = { deliverErrorDetail(it, responseListener) },
            onResult = { buildingData -> deliverBuildingList(buildingData?.buildings, responseListener) },
        )

        return true
    }

    override fun searchBuildingDetail(
        option: DetailSearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ): Boolean {
        // A single id wins over the list. With id null and ids ["a","b"], the server is asked for
        // "a,b".
        val buildingId = option.id ?: option.ids.joinToString(",")
        "searchBuildingDetail: $buildingId".logTestD()

        val callback = buildingRemoteService.getBuildingById(buildingId)

        executeRequest(
            tag = "searchBuildingDetail",
            call = callback,
            onError = { error -> deliverErrorDetail(error, responseListener) },
            onResult = { buildingInfo -> deliverBuildingList(buildingInfo?.buildings, responseListener) },
        )

        return true
    }

    override fun searchBuildingDetail(option: DetailSearchOption): Boolean {
        if (listener == null) {
            return false
        }
        return searchBuildingDetail(option, null)
    }

    override fun searchBuildingByOption(option: BuildingSearchOption): Boolean {
        if (listener == null) {
            return false
        }
        return searchBuildingByOption(option, null)
    }

    override fun searchBuildingByOption(
        option: BuildingSearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ): Boolean {
        // Which filters are sent is left to the option's getters; the paging fields are passed as
        // stored.
        val callback = buildingRemoteService.search(
            keywords = option.getKeywords(),
            center = option.getCenter(),
            distance = option.getDistance(),
            bbox = option.getBbox(),
            pageCapacity = option.mPageCapacity,
            pageNum = option.mPageNum,
        )

        executeRequest(
            tag = "searchBuildingByOption",
            call = callback,
            onError = { error -> deliverErrorResult(error, responseListener) },
            onResult = { buildingInfo -> deliverPagedResult(buildingInfo, option, responseListener) },
        )

        return true
    }

    override fun setBuildingSearchResultListener(listener: BuildingSearch.BuildingSearchResultListener) {
        this.listener = listener
    }

    private fun <T> executeRequest(
        tag: String,
        call: Call<MapServerResult<T>>,
        onError: (ErrorBody) -> Unit,
        onResult: (T) -> Unit
    ) {
        // A body is handed to onResult only when HTTP succeeds, the server code is 0 and result is
        // non-null. A non-zero server code is reported with that code, and a null body or result
        // as notFoundError. HTTP failures are reported with the parsed error body, and network
        // exceptions with t.toErrorBody().
        call.enqueue({ _, response ->
            if (response.isSuccessful) {
                val resultBody = response.body()
                // Comparing a null body's code with 0 gives false, so a null body falls to the
                // else branch and becomes notFoundError.
                if (resultBody?.code == 0) {
                    resultBody.result?.let {
                        onResult(it)
                    } ?: onError(notFoundError)
                } else {
                    onError(resultBody?.let { ErrorBody(it.code, it.message ?: "") } ?: notFoundError)
                }
            } else {
                val errorBody = ErrorConverter.parseErrorBody(response.errorBody())
                "response failed : $errorBody".logTestE()
                onError(errorBody)
            }
        }, { _, t: Throwable ->
            "${tag}run: search fail$t".logTestE()
            onError(t.toErrorBody())
        })
    }

    private fun deliverPagedResult(
        buildingData: IndoorBuildingDataResult?,
        option: PagingSearchOption,
        responseListener: BuildingSearch.BuildingResponseListener?
    ) {
        // Status 0 marks success. The page fields echo the request. A missing total becomes 0, and
        // totalPageNum is derived from that total and the requested page capacity.
        val buildingResult = BuildingResult().apply {
            status = 0
            currentPageCapacity = option.mPageCapacity
            currentPageNum = option.mPageNum
            totalPageNum = MathUtils.divideRoundingUp(
                buildingData?.total ?: 0,
                option.mPageCapacity
            )
            totalNum = buildingData?.total ?: 0
            indoorBuildingList = buildingData?.buildings
        }

        responseListener?.onGetBuildingResult(
            buildingResult
        )
        // The same BuildingResult object goes to both listeners, so a change made by one listener
        // is seen by the other.
        listener?.onGetBuildingResult(buildingResult)
    }

    private fun deliverBuildingList(
        buildingList: List<IndoorBuildingInfo>?,
        responseListener: BuildingSearch.BuildingResponseListener?
    ) {
        // The per-call listener gets a BuildingResult with all paging fields zeroed and totalNum
        // equal to the list size; for example, three buildings give totalNum 3.
        if (responseListener != null) {
            BuildingResult().apply {
                status = 0
                currentPageCapacity = 0
                currentPageNum = 0
                totalPageNum = 0
                totalNum = buildingList?.size ?: 0
                indoorBuildingList = buildingList
            }.also {
                responseListener.onGetBuildingResult(it)
            }
        }
        listener?.also {
            // The shared listener gets the first building as indoorBuildingInfo. An empty or null
            // list leaves it null while the full list is still attached.
            BuildingDetailResult().apply {
                status = 0
                indoorBuildingInfo = buildingList?.firstOrNull()
                indoorBuildingList = buildingList
            }.also { result ->
                it.onGetBuildingDetailResult(result)
            }
        }
    }

    private fun deliverErrorResult(
        it: ErrorBody = notFoundError,
        responseListener: BuildingSearch.BuildingResponseListener?
    ) {
        // The server code becomes status and selects the error kind: 10 gives NETWORK_TIME_OUT, 11
        // gives NETWORK_ERROR and 10001 gives SEARCH_OPTION_ERROR. Any other code, such as 404,
        // gives RESULT_NOT_FOUND.
        val buildingResult = BuildingResult().apply {
            status = it.code
            error = when (status) {
                10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                11 -> SearchResult.ERRORNO.NETWORK_ERROR
                10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
            }
            // errorMessage holds the whole ErrorBody's string form, not only its message field.
            errorMessage = it.toString()
        }
        responseListener?.onGetBuildingResult(
            buildingResult
        )
        listener?.onGetBuildingResult(buildingResult)
    }

    private fun deliverErrorDetail(
        it: ErrorBody = notFoundError,
        responseListener: BuildingSearch.BuildingResponseListener?
    ) {
        // Inside this block, listener names the per-call responseListener; the shared field is
        // reached again only in the block after it.
        responseListener?.also { listener ->
            BuildingResult().apply {
                status = it.code
                error = when (status) {
                    10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                    11 -> SearchResult.ERRORNO.NETWORK_ERROR
                    10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                    else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
                }
                errorMessage = it.toString()
            }.also { result ->
                listener.onGetBuildingResult(result)
            }
        }
        // Here listener is the shared field. It gets a BuildingDetailResult carrying the same
        // status, code mapping and message that the per-call listener received.
        listener?.also { listener ->
            BuildingDetailResult().apply {
                status = it.code
                error = when (status) {
                    10 -> SearchResult.ERRORNO.NETWORK_TIME_OUT
                    11 -> SearchResult.ERRORNO.NETWORK_ERROR
                    10001 -> SearchResult.ERRORNO.SEARCH_OPTION_ERROR
                    else -> SearchResult.ERRORNO.RESULT_NOT_FOUND
                }
                errorMessage = it.toString()
            }.also { result ->
                listener.onGetBuildingDetailResult(result)
            }
        }
    }

    companion object {
        private const val TAG = "BuildingSearchImpl"
    }
}
