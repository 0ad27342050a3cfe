/*
 * Plans routes over HTTP with Retrofit. init builds the service from the configured base URL and
 * must run before any route call, because service is only set there. Every route overload packs
 * its arguments into a RoutePlanningRequest and ends in route(RoutePlanningRequest). That method
 * validates the request, runs the blocking call on a worker executor, converts the response and
 * posts the result to the registered listener on the callback executor. Conversion also fills each
 * path with point lists for each instruction, plus a list of start, turning and end points.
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

    private final static String TAG = "RoutePlanningImpl";

    /**
     * Null until init creates it from the Retrofit instance.
     */
    private RoutePlanningService service;
    /**
     * Holds one listener; each setRoutePlanningListener call replaces it. It is read only when a
     * result is delivered, so the listener set at that moment receives the result.
     */
    private RoutePlanning.RoutePlanningResultListener listener;
    /**
     * Supplies two executors: the worker executor for blocking network calls and the callback
     * executor for delivering results.
     */
    private CallbackExecutor executor;

    public RoutePlanningImpl() {
        this.executor = new CallbackExecutor();
    }

    @Override
    public void init() {
        OkHttpClient okHttpClient = HttpClientFactory.createClient(true);
        // Gson turns the JSON bodies into MapServerResult objects. The base URL is read once here,
        // so a later config change takes effect only after another init.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BramerelConfig.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(RoutePlanningService.class);
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint) {
        return route(new RoutePlanningRequest(fromPoint, toPoint));
    }

    @Override
    public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint,
                         String routePlanningLocale) {
        RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
        request.setLocale(routePlanningLocale);
        return route(request);
    }

    @Override
    public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, Boolean toDoor) {
        RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
        request.setToDoor(toDoor);
        return route(request);
    }

    @Override
    public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint,
                         String routePlanningLocale, Boolean toDoor) {
        RoutePlanningRequest request = new RoutePlanningRequest(fromPoint, toPoint);
        request.setToDoor(toDoor);
        request.setLocale(routePlanningLocale);
        return route(request);
    }

    /**
     * Returns false only when validation fails; then no call is made and the listener is not
     * invoked. Otherwise it returns true at once, and the outcome arrives later through the
     * listener.
     */
    @Override
    public boolean route(final RoutePlanningRequest request ) {
        if(!request.validate()){
            return false;
        }

        // The Call is built on the calling thread but executed synchronously on the worker thread
        // below.
        final Call<MapServerResult<RouteResponseDto>> call = service.planRoute(request.getFromLat(),
                request.getFromLon(),
                request.getFromBuilding(),
                request.getFromFloor(),
                request.getToLat(),
                request.getToLon(),
                request.getToBuilding(),
                request.getToFloor(),
                request.getLocale(),
                request.getToDoor(),
                request.getVehicle());

        executor.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RoutePlanningResult result = null;

                // Any exception, from the network or from conversion, becomes status 1 with
                // RESULT_NOT_FOUND. Because the finally block always posts, the listener is called
                // exactly once per accepted request.
                try {
                    result = convertResponse(call.execute(), request);
                } catch (Exception e) {
                    result = new RoutePlanningResult();
                    result.status = 1;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } finally {
                    // The result is copied into a final local so the anonymous Runnable can
                    // capture it.
                    final RoutePlanningResult finalResult = result;
                    executor.getCallbackExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetRoutePlanningResult(finalResult);
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener routePlanningListener) {
        this.listener = routePlanningListener;
    }

    /**
     * A non-2xx HTTP response and a body whose code is not 0 both give status 1 with
     * RESULT_NOT_FOUND. Only code 0 gives status 0 with the converted DTO attached.
     */
    private RoutePlanningResult convertResponse(Response<MapServerResult<RouteResponseDto>> response, RoutePlanningRequest request) throws Exception {
        RoutePlanningResult result = new RoutePlanningResult();

        if (!response.isSuccessful()) {
            String.format("convertRoutePlanningResult: execute fail %s", response.errorBody().string());
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        // code=0表示规划成功
        MapServerResult<RouteResponseDto> routeResult = response.body();
        String.format("convertRoutePlanningResult: reqire route planning return:%s", routeResult);

        if (routeResult.getCode() != 0) {
            result.status = 1;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        result.status = 0;
        RouteResponseDto routeResponseDto = routeResult.getResult();
        // Paths are changed in place, adding their indoor points, before the DTO is attached to
        // the result.
        convertPaths(routeResponseDto, request);
        result.setRouteResponseDto(routeResponseDto);
        return result;
    }

    private void convertPaths(RouteResponseDto routeResponseDto, RoutePlanningRequest request) {
        // 路线信息
        for (PathDto pathDto : routeResponseDto.getPaths()) {
            convertPath(pathDto, request);
        }
    }

    /**
     * Builds two views of one path. Each instruction receives all coordinates in its interval. The
     * path receives the request's start point, the first coordinate of each instruction and the
     * request's end point, so N instructions give N+2 points. Coordinates are stored as [lon,
     * lat], which is why the indexes are swapped when building IndoorLatLng.
     */
    private void convertPath(PathDto pathDto, RoutePlanningRequest request) {
        double[][] coords = pathDto.getPoints().getCoordinates();

        List<InstructionDto> instructions = pathDto.getInstructions();

        // startPoint
        List<IndoorLatLng> indoorPoints = new ArrayList<>();
        // The start point takes its floor and building from the request, not from the first
        // instruction.
        indoorPoints.add(new IndoorLatLng(request.getFromLat(), request.getFromLon(),
                request.getFromFloor(), request.getFromBuilding()));

        double[] coord;
        for (InstructionDto instruction : instructions) {
            List<IndoorLatLng> currentFloorInstructionPoints = new ArrayList<>();

            // indoorPoints
            String buildingId = instruction.getBuildingId();
            String floor = instruction.getFloor();
            Integer[] interval = instruction.getInterval();
            // Interval bounds are inclusive at both ends: interval [3, 5] adds coords[3],
            // coords[4] and coords[5], all tagged with this instruction's floor and building.
            for (int i = interval[0]; i <= interval[1]; i++) {
                coord = coords[i];
                currentFloorInstructionPoints.add(new IndoorLatLng(coord[1], coord[0], floor, buildingId));
            }
            instruction.setIndoorPoints(currentFloorInstructionPoints);

            // turningPoint
            coord = coords[interval[0]];
            // The turning point is the first coordinate of the instruction's interval and carries
            // that instruction's floor and building.
            indoorPoints.add(new IndoorLatLng(coord[1], coord[0], floor, buildingId));
        }

        // endPoint
        indoorPoints.add(new IndoorLatLng(request.getToLat(), request.getToLon(),
                request.getToFloor(), request.getToBuilding()));
        // The list order is start, then one turning point per instruction in order, then the end
        // taken from the request.
        pathDto.setIndoorPoints(indoorPoints);
    }
}
