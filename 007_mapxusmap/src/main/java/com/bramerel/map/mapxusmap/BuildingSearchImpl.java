/*
 * Runs building searches against a remote search service through Retrofit and hands each outcome
 * to one registered listener. init has to run first, because it builds the Retrofit client and the
 * api that every search method uses. A listener has to be set before any search, or the search
 * returns false without sending a request. Each of the four search methods builds its call on the
 * caller's thread, runs it on the background executor, converts the response and posts the result
 * through the callback executor. The paged searches share convertBuildingResult, and the detail
 * lookup uses convertBuildingDetailResult.
 */
package com.bramerel.map.mapxusmap;

import com.google.gson.GsonBuilder;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IBuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.BoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.GlobalSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.NearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BuildingSearchImpl implements IBuildingSearch {
    private static final String TAG = "BuildingSearchImpl";

    /**
     * Supplies two executors: the background executor runs the blocking HTTP calls, and the
     * callback executor delivers results to the listener.
     */
    private TaskExecutors taskExecutors = new TaskExecutors();

    /**
     * Compared against the code in the response body to decide success, and also passed as the
     * first argument of each paged search call.
     */
    private static final int SUCCESS_CODE = 0;

    /**
     * Stays null until init assigns it, so init has to run before any search method builds a call.
     */
    private BuildingService api;
    /**
     * The one receiver for every result. It is read from this field when the callback runs, not
     * when the search is queued, so a listener swapped in while a request is in flight receives
     * that request's result.
     */
    private BuildingSearch.BuildingSearchResultListener resultListener;

    @Override
    public void init() {
        // Lenient mode lets Gson accept JSON that strict parsing would reject, and the flatten
        // adapter factory applies to every type this converter reads.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .client(HttpClientFactory.createClient(true))
                        .baseUrl(ServerConfig.getInstance().getSearchBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder()
                                        .registerTypeAdapterFactory(new FlattenTypeAdapterFactory())
                                        .setLenient()
                                        .create()
                        ))
                        .build();
        api = retrofit.create(BuildingService.class);
    }

    /**
     * Nothing here cancels calls already handed to the background executor; they still run and
     * call back.
     */
    @Override
    public void destory() {
    }

    /**
     * Returning true means only that the request was queued, not that it succeeded; the outcome
     * arrives through onGetBuildingResult.
     */
    @Override
    public boolean searchInBound(final BoundSearchOption searchOption) {
        // 参数校验
        if (searchOption == null) {
            return false;
        }

        if (resultListener == null) {
            return false;
        }

        // The option's bound is first formatted and then encoded into the single string parameter
        // that the bbox call takes.
        String boundParam = BoundEncoder.encode(BoundFormatter.format(searchOption.mBound));

        final Call<MapServerResult<IndoorBuildingDataResult>> call =
                api.searchBuildingsByBbox(
                        SUCCESS_CODE,
                        searchOption.mKeyword,
                        boundParam,
                        searchOption.mPageCapacity,
                        searchOption.mPageNum);

        // call.execute blocks, so it runs off the caller's thread. Catching Exception turns
        // network, I/O and conversion failures into a status 1 result, and the finally block posts
        // exactly one callback for each queued search.
        taskExecutors.backgroundExecutor().execute(
                () -> {
                    BuildingResult result = null;
                    try {
                        Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute();
                        result = convertBuildingResult(response, searchOption);
                    } catch (Exception e) {
                        result = new BuildingResult();
                        result.status = 1;
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } finally {
                        final BuildingResult finalResult = result;
                        taskExecutors.callbackExecutor().execute(() -> resultListener.onGetBuildingResult(finalResult));
                    }
                }
        );

        return true;
    }

    @Override
    public boolean searchInGlobal(final GlobalSearchOption searchOption) {
        // 参数校验
        if (searchOption == null) {
            return false;
        }

        if (resultListener == null) {
            return false;
        }

        // The third argument is fixed to true for global search; the keyword and paging values
        // come straight from the option.
        final Call<MapServerResult<IndoorBuildingDataResult>> call =
                api.searchBuildingsGlobal(
                        SUCCESS_CODE,
                        searchOption.mKeyword,
                        true,
                        searchOption.mPageCapacity,
                        searchOption.mPageNum);

        taskExecutors.backgroundExecutor().execute(
                () -> {
                    BuildingResult result = null;
                    try {
                        Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute();
                        result = convertBuildingResult(response, searchOption);
                    } catch (Exception e) {
                        result = new BuildingResult();
                        result.status = 1;
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } finally {
                        final BuildingResult finalResult = result;
                        taskExecutors.callbackExecutor().execute(() -> resultListener.onGetBuildingResult(finalResult));
                    }
                }
        );

        return true;
    }

    @Override
    public boolean searchNearby(final NearbySearchOption searchOption) {

        // 参数校验
        if (searchOption == null) {
            return false;
        }

        if (resultListener == null) {
            return false;
        }

        // Joins the centre longitude first: longitude 114.17 and latitude 22.30 give
        // "114.17,22.30".
        String radiusCenter = searchOption.mLocation.longitude + "," + searchOption.mLocation.latitude;

        final Call<MapServerResult<IndoorBuildingDataResult>> call =
                api.searchBuildingsByCenter(
                        SUCCESS_CODE,
                        searchOption.mKeyword,
                        radiusCenter,
                        Double.valueOf(searchOption.mRadius),
                        searchOption.mPageCapacity,
                        searchOption.mPageNum);

        taskExecutors.backgroundExecutor().execute(
                () -> {
                    BuildingResult result = null;
                    try {
                        Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute();
                        result = convertBuildingResult(response, searchOption);
                    } catch (Exception e) {
                        result = new BuildingResult();
                        result.status = 1;
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } finally {
                        final BuildingResult finalResult = result;
                        taskExecutors.callbackExecutor().execute(() -> resultListener.onGetBuildingResult(finalResult));
                    }
                }
        );

        return true;
    }

    @Override
    public boolean searchBuildingDetail(DetailSearchOption searchOption) {

        // 参数校验
        if (searchOption == null) {
            return false;
        }

        if (resultListener == null) {
            return false;
        }

        // A single id takes precedence. Otherwise the list's toString loses its brackets, every
        // occurrence of the text "null" and all spaces, so ["B1", "B2"] becomes "B1,B2".
        String id = searchOption.id == null ? searchOption.ids.toString().replaceAll("(?:\\[|null|\\]| +)", "").trim() : searchOption.id;

        final Call<MapServerResult<IndoorBuildingDataResult>> call =
                api.getBuilding(id);

        taskExecutors.backgroundExecutor().execute(
                () -> {
                    BuildingDetailResult result = null;
                    try {
                        Response<MapServerResult<IndoorBuildingDataResult>> response = call.execute();
                        result = convertBuildingDetailResult(response);
                    } catch (Exception e) {
                        result = new BuildingDetailResult();
                        result.status = 1;
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } finally {
                        final BuildingDetailResult finalResult = result;
                        taskExecutors.callbackExecutor().execute(() -> resultListener.onGetBuildingDetailResult(finalResult));
                    }
                }
        );

        return true;
    }

    @Override
    public void setBuildingSearchResultListener(BuildingSearch.BuildingSearchResultListener listener) {
        // A null listener makes every later search return false before any call is built.
        this.resultListener = listener;
    }

    /**
     * Maps a non-2xx HTTP status, or a body code other than SUCCESS_CODE, to status 1 with
     * RESULT_NOT_FOUND; otherwise it fills status 0, the buildings and the paging fields.
     * Exceptions, such as one from reading the error body, propagate to the caller's catch block.
     */
    private BuildingResult convertBuildingResult(Response<MapServerResult<IndoorBuildingDataResult>> response, PagingSearchOption option) throws Exception {
        BuildingResult buildingResult = new BuildingResult();
        if (!response.isSuccessful()) {
            String.format("convertBuildingResult: reqire buildings execute fail %s", response.errorBody().string());
            buildingResult.status = 1;
            buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return buildingResult;
        }
        MapServerResult<IndoorBuildingDataResult> dto = response.body();
        String.format("convertBuildingResult: reqire buildings return:%s", dto);
        if (dto.getCode() != SUCCESS_CODE) {
            buildingResult.status = 1;
            buildingResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return buildingResult;
        }
        buildingResult.status = 0;
        IndoorBuildingDataResult data = dto.getResult();
        List<IndoorBuildingInfo> buildingInfos = data.getBuildings();
        // Page size and page number echo the request option rather than the server's reply; the
        // total page count comes from the server's total and the requested capacity.
        buildingResult.setCurrentPageCapacity(option.mPageCapacity);
        buildingResult.setCurrentPageNum(option.mPageNum);
        buildingResult.setTotalPageNum(PageCalculator.pageCount(data.getTotal(), option.mPageCapacity));
        buildingResult.setTotalNum(data.getTotal());
        buildingResult.setIndoorBuildingList(buildingInfos);
        return buildingResult;
    }

    /**
     * Uses the same error mapping as convertBuildingResult, but a successful detail result carries
     * both the first building and the whole list.
     */
    private BuildingDetailResult convertBuildingDetailResult(Response<MapServerResult<IndoorBuildingDataResult>> response) throws Exception {
        BuildingDetailResult detailResult = new BuildingDetailResult();
        if (!response.isSuccessful()) {
            String.format("convertBuildingDetailResult: execute fail %s", response.errorBody().string());
            detailResult.status = 1;
            detailResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return detailResult;
        }
        MapServerResult<IndoorBuildingDataResult> dto = response.body();
        String.format("convertBuildingDetailResult: reqire building return:%s", dto);
        if (dto.getCode() != SUCCESS_CODE) {
            detailResult.status = 1;
            detailResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return detailResult;
        }
        detailResult.status = 0;
        IndoorBuildingDataResult result = (dto.getResult());
        List<IndoorBuildingInfo> buildingInfos = result.getBuildings();
        // 单体和list在有的情况下同时赋值
        if (buildingInfos != null && !buildingInfos.isEmpty()) {
            detailResult.setIndoorBuildingInfo(buildingInfos.get(0));
            detailResult.setIndoorBuildingList(buildingInfos);
        } else {
            detailResult.setIndoorBuildingInfo(null);
            detailResult.setIndoorBuildingList(null);
        }
        return detailResult;
    }
}
