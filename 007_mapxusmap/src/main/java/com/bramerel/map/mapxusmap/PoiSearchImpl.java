/*
 * Runs point-of-interest searches against the map server through a Retrofit service that init()
 * builds, so init() must be called before any search. Each search method checks its option and the
 * registered listener on the caller's thread, builds a Retrofit call, then runs it synchronously
 * on the background executor. One of the convert methods turns the HTTP response into a result
 * object. The result is handed to the callback executor, which passes it to the matching listener
 * method. Every failure, whether an HTTP error, a non-zero server code or an exception, becomes a
 * result with status 1 and RESULT_NOT_FOUND rather than an exception for the caller.
 */
package com.bramerel.map.mapxusmap;

import com.google.gson.GsonBuilder;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PagingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiInBuildingSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.PoiOrientationSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult;
import com.bramerel.map.mapxusmap.services.utils.FlattenTypeAdapterFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PoiSearchImpl implements IPoiSearch {

    private static final String TAG = "PoiSearchImpl";

    /**
     * Created in the instance initializer, so each instance has its own executors; search work
     * runs on the background side and listener calls run on the callback side.
     */
    private TaskExecutors executor;

    /**
     * Read when each callback runs rather than when the search starts, so results go to whichever
     * listener is set at delivery time.
     */
    private PoiSearch.PoiSearchResultListener listener;

    /**
     * Null until init() runs; a search before that fails with a NullPointerException on the
     * caller's thread.
     */
    private PoiSearchApi service;

    {
        executor = new TaskExecutors();
    }

    @Override
    public void init() {
        // The Gson converter is given FlattenTypeAdapterFactory so that server JSON is mapped onto
        // the model classes in the MapServerResult and PoiInfoDataResult responses.
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(HttpClientFactory.createClient(true))
                .baseUrl(ServerConfig.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().registerTypeAdapterFactory(new FlattenTypeAdapterFactory()).create()
                ));
        service = builder.build().create(PoiSearchApi.class);
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean searchInBound(PoiBoundSearchOption option) {
        // Returning false means nothing was queued and no callback will follow; true only means
        // the request was handed to the background executor, not that it succeeded.
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        // The bound is first passed through BoundFormatter and then BoundEncoder to get the single
        // string the query takes.
        String bound = BoundEncoder.encode(BoundFormatter.format(option.mBound));
        Call<MapServerResult<PoiInfoDataResult>> call = service.queryPoisInBound(
                option.mCategory, option.mKeyword, bound, option.mPageCapacity, option.mPageNum);
        // call.execute() blocks, so it runs on the background executor to keep the caller's thread
        // free.
        executor.backgroundExecutor().execute(() -> {
            PoiResult result = null;
            try {
                Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                // convertPoiResult can throw, for example when the error body cannot be read or
                // the body is null; the catch turns that into a failure result.
                result = convertPoiResult(response, option);
            } catch (Exception e) {
                result = new PoiResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                // Copied into a local because the lambda below needs an effectively final
                // variable, and result is reassigned in the try and catch.
                PoiResult finalResult1 = result;
                // Runs in finally, so the listener gets exactly one result per queued search,
                // whether it succeeded or failed.
                executor.callbackExecutor().execute(() -> {
                    listener.onGetPoiResult(finalResult1);
                });
            }
        });
        return true;
    }

    @Override
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        String location;
        // mSort must be non-null. Only "ActualDistance" adds mOrdinal as a third part; for example
        // longitude 114.1, latitude 22.3 and ordinal 2 give "114.1,22.3,2", and any other sort
        // gives "114.1,22.3".
        if (option.mSort.equals("ActualDistance")) {
            location = option.mLocation.longitude + "," + option.mLocation.latitude + "," + option.mOrdinal;
        } else {
            location = option.mLocation.longitude + "," + option.mLocation.latitude;
        }

        Call<MapServerResult<PoiInfoDataResult>> call = service.queryPoisNearby(
                option.mCategory, option.mKeyword, location, option.mBuildingId,
                option.mSort, option.mMeterRadius, option.mPageCapacity, option.mPageNum);
        executor.backgroundExecutor().execute(() -> {
            PoiResult result = null;
            try {
                Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                result = convertPoiResult(response, option);
            } catch (Exception e) {
                result = new PoiResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                PoiResult finalResult1 = result;
                executor.callbackExecutor().execute(() -> {
                    listener.onGetPoiResult(finalResult1);
                });
            }
        });
        return true;
    }

    @Override
    public boolean searchPoiDetail(DetailSearchOption option) {
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        String id = option.id;
        // When no single id is set, option.ids must be non-null. Its list text is turned into a
        // comma-separated id string.
        if (id == null) {
            String raw = option.ids.toString();
            // Strips the brackets, null entries that follow "[" or ", ", and every space; for
            // example "[a, b]" becomes "a,b". Ids that contain spaces lose those spaces.
            id = raw.replaceAll("(?:\\[|(?<=\\[|, )null(?=,|\\])|\\]| +)", "").trim();
        }
        Call<MapServerResult<PoiInfoDataResult>> call = service.queryPoiDetail(id);
        executor.backgroundExecutor().execute(() -> {
            PoiDetailResult result = null;
            try {
                Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                result = convertPoiDetailResult(response);
            } catch (Exception exception) {
                result = new PoiDetailResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                PoiDetailResult finalResult1 = result;
                executor.callbackExecutor().execute(() -> {
                    listener.onGetPoiDetailResult(finalResult1);
                });
            }
        });
        return true;
    }

    @Override
    public boolean searchPoiInBuilding(PoiInBuildingSearchOption option) {
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        // Unlike the bound and nearby searches, the building and floor are passed as they are,
        // with no location string.
        Call<MapServerResult<PoiInfoDataResult>> call = service.queryPoisInBuilding(
                option.mCategory, option.mKeyword, option.mBuildingId, option.mFloor, option.mPageCapacity,option.mPageNum);
        executor.backgroundExecutor().execute(() -> {
            PoiResult result = null;
            try {
                Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                result = convertPoiResult(response, option);
            } catch (Exception e) {
                result = new PoiResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                PoiResult finalResult1 = result;
                executor.callbackExecutor().execute(() -> {
                    listener.onGetPoiResult(finalResult1);
                });
            }
        });
        return true;
    }

    @Override
    public boolean searchByOrientation(PoiOrientationSearchOption option) {
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        // Position is written longitude first, the same order the nearby search uses.
        String position = option.mIndoorLatLng.getLon() + "," + option.mIndoorLatLng.getLat();
        Call<MapServerResult<List<PoiInfo>>> call = service.queryPoisByOrientation(
                option.mOrientation, option.mIndoorLatLng.getBuildingId(), option.mIndoorLatLng.getFloor(),
                position, option.mMeterRadius, option.mSearchType);
        executor.backgroundExecutor().execute(()->{
            PoiOrientationResult result = null;
            try {
                Response<MapServerResult<List<PoiInfo>>> response = call.execute();
                result = convertPoiOrientationResult(response);
            } catch (Exception e) {
                // Only this search prints the stack trace before falling back to the failure
                // result.
                e.printStackTrace();
                result = new PoiOrientationResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                PoiOrientationResult finalResult1 = result;
                executor.callbackExecutor().execute(() -> {
                    listener.onGetPoiByOrientationResult(finalResult1);
                });
            }
        });
        return true;
    }

    @Override
    public boolean searchPoiCategoryInBuilding(PoiCategorySearchOption option) {
        if (option == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        Call<MapServerResult<List<PoiCategoryInfo>>> call = service.queryPoiCategories(
                option.mBuildingId, option.mFloor);
        executor.backgroundExecutor().execute(() -> {
            PoiCategoryResult result = null;
            try {
                Response<MapServerResult<List<PoiCategoryInfo>>> response = call.execute();
                result = convertPoiCategoryResult(response);
            } catch (Exception exception) {
                result = new PoiCategoryResult();
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                PoiCategoryResult finalResult1 = result;
                // The category search has no paging, so the result is only the list and its size.
                executor.callbackExecutor().execute(() -> listener.onPoiCategoriesResult(finalResult1));
            }
        });
        return true;
    }

    @Override
    public void setPoiSearchResultListener(PoiSearch.PoiSearchResultListener listener) {
        // Setting null does not cancel searches already queued; their callbacks still read this
        // field and then call onto null.
        this.listener = listener;
    }

    /**
     * Paging fields come from the request option, not the response; only the total count comes
     * from the server. Total pages are worked out by PageCalculator from that total and the page
     * capacity.
     */
    private PoiResult convertPoiResult(Response<MapServerResult<PoiInfoDataResult>> response, PagingSearchOption option) throws Exception {
        PoiResult result = new PoiResult();
        // A non-2xx HTTP status returns before the body is read, because response.body() is null
        // in that case.
        if (!response.isSuccessful()) {
            String.format("convertPoiResult: query pois execute fail %s",response.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        MapServerResult<PoiInfoDataResult> body = response.body();
        // A 2xx response can still carry a non-zero server code, which is treated like an HTTP
        // failure.
        if (body.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.status = 0;
            PoiInfoDataResult data = body.getResult();
            List<PoiInfo> poiInfos = data.getPois();
            result.setCurrentPageCapacity(option.mPageCapacity);
            result.setCurrentPageNum(option.mPageNum);
            result.setTotalPageNum(PageCalculator.calculateTotalPages(data.getTotal(), option.mPageCapacity));
            result.setTotalNum(data.getTotal());
            result.setPoiInfo(poiInfos);
            return result;
        }
        return result;
    }

    private PoiDetailResult convertPoiDetailResult(Response<MapServerResult<PoiInfoDataResult>> response) throws Exception {
        PoiDetailResult result = new PoiDetailResult();
        if (!response.isSuccessful()) {
            String.format("convertPoiDetailResult: execute fail %s", response.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        MapServerResult<PoiInfoDataResult> body = response.body();
        String.format("convertPoiDetailResult: query poi return:%s", body);
        if (body.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.status = 0;
            PoiInfoDataResult data = body.getResult();
            List<PoiInfo> poiInfos = data.getPois();
            // A successful lookup with no POIs still has status 0, but both the single POI and the
            // list are null.
            if (poiInfos == null || poiInfos.isEmpty()) {
                result.setPoiInfo(null);
                result.setPoiList(null);
            } else {
                // The first POI becomes the main detail, and the whole list is kept for requests
                // that asked for several ids.
                PoiInfo poiInfo = poiInfos.get(0);
                result.setPoiInfo(poiInfo);
                result.setPoiList(poiInfos);
            }
            return result;
        }
        return result;
    }

    private PoiOrientationResult convertPoiOrientationResult(Response<MapServerResult<List<PoiInfo>>> response) throws Exception {
        PoiOrientationResult result = new PoiOrientationResult();
        if (!response.isSuccessful()) {
            String.format("convertPoiOrientationResult: execute fail %s", response.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        MapServerResult<List<PoiInfo>> body = response.body();
        String.format("convertPoiOrientationResult: query poi by ori return:%s", body);
        if (body.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.status = 0;
            List<PoiInfo> data = body.getResult();
            // An empty list is stored as null, so callers test for null rather than for an empty
            // list.
            if (data == null || data.isEmpty()) {
                result.setPoiOrientationInfos(null);
            } else {
                result.setPoiOrientationInfos(data);
            }
        }
        return result;
    }

    private PoiCategoryResult convertPoiCategoryResult(Response<MapServerResult<List<PoiCategoryInfo>>> response) throws Exception {
        PoiCategoryResult result = new PoiCategoryResult();
        if (!response.isSuccessful()) {
            String.format("convertPoiCategoryResult: execute fail %s", response.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        MapServerResult<List<PoiCategoryInfo>> body = response.body();
        String.format("convertPoiCategoryResult: query poi category return:%s", body);
        if (body.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.status = 0;
            List<PoiCategoryInfo> data = body.getResult();
            // With no categories, the total is set to 0 and the list to null; otherwise the total
            // is the list size.
            if (data == null || data.isEmpty()) {
                result.setPoiCategoryInfos(null);
                result.setTotal(0);
            } else {
                result.setPoiCategoryInfos(data);
                result.setTotal(data.size());
            }
        }
        return result;
    }

}
