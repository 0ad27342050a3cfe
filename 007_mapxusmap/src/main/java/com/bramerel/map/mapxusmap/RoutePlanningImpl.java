/*
 * Plans routes by running a Retrofit RoutePlanningService call on a background executor and
 * handing a RoutePlanningResult to the registered listener on the callback executor. init must run
 * before any route call, because it creates the service. Every route overload builds a
 * RoutePlanningRequest and funnels into route(request). On success each returned path gets indoor
 * points built from its coordinate array and instruction intervals. Any failure is reported as
 * status 1 with RESULT_NOT_FOUND.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.SearchResult;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.services.model.MapServerResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RoutePlanningImpl implements IRoutePlanning {
  private static final String TAG = "RoutePlanningImpl";
  private RoutePlanning.RoutePlanningResultListener listener;
  private TaskExecutors executors = new TaskExecutors();
  private RoutePlanningService service;

  @Override
  public void init() {
    OkHttpClient httpClient = HttpClientFactory.create(true);

    // The base URL is read from ServerConfig once here; a later change there takes effect only
    // after init runs again.
    Retrofit retrofit = new Retrofit.Builder()
        .client(httpClient)
        .baseUrl(ServerConfig.getInstance().getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();

    service = retrofit
        .create(RoutePlanningService.class);
  }

  @Override
  public void destory() {

  }

  @Override
  public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint) {
    return route(new RoutePlanningRequest(fromPoint, toPoint));
  }

  @Override
  public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, String locale) {
    RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
    request.setLocale(locale);
    return route(request);
  }

  @Override
  public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint,
      Boolean toDoor) {
    RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
    request.setToDoor(toDoor);
    return route(request);
  }

  @Override
  public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, String locale,
      Boolean toDoor) {
    RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
    request.setToDoor(toDoor);
    request.setLocale(locale);
    return route(request);
  }

  @Override
  public boolean route(RoutePlanningRequest request) {
    // An invalid request returns false and no callback follows. A true return means the call was
    // queued, not that a route was found.
    if (!request.validate()) {
      return false;
    }

    // The call is built on the caller's thread but executed synchronously on the background thread
    // below.
    Call<MapServerResult<RouteResponseDto>> planRoute =
        service.planRoute(request.getFromLat(), request.getFromLon(),
            request.getFromBuilding(), request.getFromFloor(), request.getToLat(),
            request.getToLon(), request.getToBuilding(), request.getToFloor(),
            request.getLocale(), request.getToDoor(), request.getVehicle());

    executors.backgroundExecutor().execute(() -> {
      RoutePlanningResult routePlanningResult = null;
      try {
        routePlanningResult = convertRoutePlanningResult(planRoute.execute(), request);
      } catch (Exception e) {
        routePlanningResult = new RoutePlanningResult();
        routePlanningResult.status = 1;
        routePlanningResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      } finally {
        // the listener is notified once, whatever the outcome
        final RoutePlanningResult result = routePlanningResult;
        executors.callbackExecutor().execute(() -> {
          // The listener is read when the result is delivered. A listener set after route was
          // called receives it, and with no listener set the result is dropped.
          RoutePlanning.RoutePlanningResultListener current = listener;
          if (current != null) {
            current.onGetRoutePlanningResult(result);
          }
        });
      }
    });

    return true;
  }


  private RoutePlanningResult convertRoutePlanningResult(
      Response<MapServerResult<RouteResponseDto>> httpResult, RoutePlanningRequest reqest)
      throws Exception {
    RoutePlanningResult routePlanningResult = new RoutePlanningResult();
    // A non-successful HTTP response is reported as not found, with no route data.
    if (!httpResult.isSuccessful()) {
      String.format("convertRoutePlanningResult: execute fail %s", httpResult.errorBody().string());
      routePlanningResult.status = 1;
      routePlanningResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
      return routePlanningResult;
    }

    MapServerResult<RouteResponseDto> responseDto = httpResult.body();
    String.format("convertRoutePlanningResult: reqire route planning return:%s", responseDto);
    // Server code 0 is the only success case; every other code maps to not found.
    switch (responseDto.getCode()) {
      case 0:
        routePlanningResult.status = 0;
        RouteResponseDto result = responseDto.getResult();
        buildIndoorPointsForPaths(result, reqest);
        routePlanningResult.setRouteResponseDto(result);
        break;
      default:
        routePlanningResult.status = 1;
        routePlanningResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        break;
    }

    return routePlanningResult;
  }

  private void buildIndoorPointsForPaths(RouteResponseDto result, RoutePlanningRequest request) {
    List<PathDto> paths = result.getPaths();
    for (PathDto pathDto : paths) {
      buildIndoorPoints(pathDto, request);
    }
  }

  private void buildIndoorPoints(PathDto pathDto, RoutePlanningRequest request) {

    // Each coordinate is a pair with longitude first and latitude second, so index 1 is passed as
    // the latitude below.
    double[][] coordinates = pathDto.getPoints().getCoordinates();

    List<InstructionDto> instructions = pathDto.getInstructions();
    // Path points are the request origin, then the first coordinate of each instruction, then the
    // destination. For example, instructions with intervals [0,3] and [3,7] give from, coords[0],
    // coords[3], to. They also give the first instruction 4 indoor points and the second 5.
    List<IndoorLatLng> instructionPoints = new ArrayList<>();
    instructionPoints.add(new IndoorLatLng(request.getFromLat(), request.getFromLon(),
        request.getFromFloor(), request.getFromBuilding()));
    for (InstructionDto instruction : instructions) {
      String buildingId = instruction.getBuildingId();
      String floor = instruction.getFloor();
      List<IndoorLatLng> indoorPoints = new ArrayList<>();
      Integer[] interval = instruction.getInterval();
      // Both interval ends are inclusive, so a shared boundary index appears in both adjacent
      // instructions. An index outside the coordinate array throws, and route reports that as
      // status 1.
      for (int index = interval[0]; index <= interval[1]; index++) {
        double[] doubles = coordinates[index];
        indoorPoints.add(
            new IndoorLatLng(doubles[1], doubles[0],
                floor, buildingId));
      }
      instruction.setIndoorPoints(indoorPoints);
      double[] doubles = coordinates[interval[0]];
      instructionPoints
          .add(new IndoorLatLng(doubles[1], doubles[0],
              floor, buildingId));
    }
    instructionPoints.add(new IndoorLatLng(request.getToLat(), request.getToLon(),
        request.getToFloor(), request.getToBuilding()));
    pathDto.setIndoorPoints(instructionPoints);
  }

  @Override
  public void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener routePlanningResultListener) {
    listener = routePlanningResultListener;
  }
}
