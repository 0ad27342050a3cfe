/*
 * Runs a nearby search for buildings and points of interest in two chained HTTP requests through
 * Retrofit, and merges both into one PointResult for the registered listener. init must run first
 * to create both API clients. searchBuildingAndPoiNearby fetches buildings around the center on a
 * background executor and turns them into PointInfo entries. It then calls searchPoisNearby, which
 * queries points of interest on another background task. That call keeps only buildings whose name
 * matches the keyword, adds every returned point of interest, and labels each with its building's
 * name when that building was found. The result is always delivered through the main-thread
 * executor, even after a failure.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.PointSearch;
import com.bramerel.map.mapxusmap.api.services.interfaces.IPointSearch;
import com.bramerel.map.mapxusmap.api.services.model.PointNearbySearchOption;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.api.services.model.point.PointInfo;
import com.bramerel.map.mapxusmap.api.services.model.point.PointResult;
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PointSearchImpl implements IPointSearch {

    private static final String TAG = "PointSearchImpl";

    private TaskExecutors threadPools = new TaskExecutors();

    private BuildingApi buildingSearchApi;

    private PoiService poiSearchApi;

    private PointSearch.PointSearchResultListener resultListener;


    /**
     * Returns null when the request failed, the server code is nonzero or no buildings came back;
     * the caller turns null into an empty list.
     */
    private List<PointInfo> toPointInfos(Response<MapServerResult<IndoorBuildingDataResult>> response) {
        if (response.isSuccessful() && response.body().getCode() == 0) {
            IndoorBuildingDataResult result = response.body().getResult();
            List<IndoorBuildingInfo> buildingInfoList = result.getBuildings();
            if (buildingInfoList != null && buildingInfoList.size() > 0) {
                List<PointInfo> points = new ArrayList<>();
                for (IndoorBuildingInfo indoorBuildingInfo : buildingInfoList) {
                    // Localized names are copied under fixed keys (en, default, cn, zh, ja, ko);
                    // the same keys are used for points of interest so callers can read both
                    // alike.
                    Map<String, String> buildingName = new HashMap<>();
                    buildingName.put("en", indoorBuildingInfo.getNameMap().getEn());
                    buildingName.put("default", indoorBuildingInfo.getNameMap().getDefault());
                    buildingName.put("cn", indoorBuildingInfo.getNameMap().getZhHans());
                    buildingName.put("zh", indoorBuildingInfo.getNameMap().getZhHant());
                    buildingName.put("ja", indoorBuildingInfo.getNameMap().getJa());
                    buildingName.put("ko", indoorBuildingInfo.getNameMap().getKo());
                    // Buildings get no building id or floor, the category "building", and their
                    // label center as location.
                    points.add(new PointInfo(indoorBuildingInfo.getBuildingId(), null, null,
                            "building", buildingName, indoorBuildingInfo.getLabelCenter()));

                }
                return points;
            }
        }
        return null;
    }


    /**
     * pointInfoList holds the buildings from the first request; it is used both as the
     * keyword-filtered first part of the result and as a lookup for building names.
     */
    private void searchPoisNearby(final PointNearbySearchOption option, String centerStr, final List<PointInfo> pointInfoList) {
        Call<MapServerResult<PoiInfoDataResult>> call = poiSearchApi.searchPoisNearCenter(
                null,
                option.mCategory != null ? option.mCategory : "",
                option.mKeyword,
                centerStr,
                null, null, null,
                "AbsoluteDistance",
                Double.valueOf(option.mMeterRadius).intValue(),
                option.mPageCapacity,
                option.mPageNum
        );
        threadPools.backgroundExecutor().execute(() -> {
            final PointResult result = new PointResult();
            List<PointInfo> pointInfoResult = new ArrayList<>();
            try {
                Response<MapServerResult<PoiInfoDataResult>> response = call.execute();
                Map<String, PointInfo> buildingBase = new HashMap<>();
                if (pointInfoList != null && pointInfoList.size() > 0) {
                    for (PointInfo info : pointInfoList) {
                        // Every building is indexed, whether or not its name matches the keyword,
                        // so point-of-interest labels can use any building from the first search.
                        buildingBase.put(info.getId(), info);
                        if (info.getName() != null && info.getName().size() > 0) {
                            for (String nameValue : info.getName().values()) {
                                // A building is added at most once: the break stops after the
                                // first localized name containing the keyword.
                                if (nameValue != null && nameValue.contains(option.mKeyword)) {
                                    pointInfoResult.add(info);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    PoiInfoDataResult poiSearchResponseResult = response.body().getResult();
                    List<PoiInfo> poiInfoList = poiSearchResponseResult.getPois();
                    if (poiInfoList != null && poiInfoList.size() > 0) {
                        for (PoiInfo poiInfo : poiInfoList) {
                            Map<String, String> poiName = new HashMap<>();
                            poiName.put("en", poiInfo.getNameMap().getEn());
                            poiName.put("default", poiInfo.getNameMap().getDefault());
                            poiName.put("cn", poiInfo.getNameMap().getZhHans());
                            poiName.put("zh", poiInfo.getNameMap().getZhHant());
                            poiName.put("ja", poiInfo.getNameMap().getJa());
                            poiName.put("ko", poiInfo.getNameMap().getKo());
                            PointInfo pointInfo = new PointInfo(poiInfo.getPoiId(),
                                    poiInfo.getBuildingId(),
                                    poiInfo.getFloor(),
                                    poiInfo.getDefaultCategory(),
                                    poiName,
                                    poiInfo.getLocation()
                            );
                            if (buildingBase.get(poiInfo.getBuildingId()) != null) {
                                pointInfo.setBuildingName(buildingBase.get(poiInfo.getBuildingId()).getName());
                            }
                            pointInfoResult.add(pointInfo);

                        }
                    }
                }
            } catch (Exception exception) {
                // Whatever was gathered before the exception is still delivered, with status 1 and
                // RESULT_NOT_FOUND.
                result.status = 1;
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } finally {
                // Runs on every path, so the listener always receives a result, possibly with an
                // empty list.
                result.setPointList(pointInfoResult);
                threadPools.mainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onGetPointResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void init() {
        // Both service interfaces share one client and base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .client(HttpClientFactory.createHttpClient(true))
                .baseUrl(ServerUrls.INSTANCE.getBaseUrl(BramerelMapContext.getContext()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        buildingSearchApi = retrofit.create(BuildingApi.class);
        poiSearchApi = retrofit.create(PoiService.class);
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean searchBuildingAndPoiNearby(final PointNearbySearchOption option) {
        // False means no search was started and the listener will not be called.
        if (option == null) {
            return false;
        }
        if (resultListener == null) {
            return false;
        }
        // The center is sent as "longitude,latitude"; for example latitude 22.3 and longitude
        // 114.17 give "114.17,22.3".
        final String centerStr = option.mLocation.longitude + "," + option.mLocation.latitude;
        Call<MapServerResult<IndoorBuildingDataResult>> buildingSearchCall =
                buildingSearchApi.searchByCenter(
                        "*", centerStr, option.mMeterRadius, option.mPageCapacity, option.mPageNum);

        threadPools.backgroundExecutor().execute(() -> {
            List<PointInfo> buildingList = null;
            try {
                buildingList = toPointInfos(buildingSearchCall.execute());
            } catch (Exception exception) {
                // A failed building request does not stop the search; it continues with no
                // buildings.
                buildingList = new ArrayList<>();
            }finally {
                if(buildingList == null){
                    buildingList = new ArrayList<>();
                }
                //Continue to search for poi.
                searchPoisNearby(option, centerStr, buildingList);
            }
        });

        // True only means the search was queued; the outcome arrives later through the listener.
        return true;
    }

    @Override
    public void setPointSearchResultListener(PointSearch.PointSearchResultListener listener) {
        this.resultListener = listener;
    }

}
