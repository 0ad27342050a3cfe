/*
 * Snaps raw indoor positions onto a navigation path and reports arrival or repeated drift to
 * listeners. Each call to calculateTheAdsorptionLocationFromActual hands the position, a
 * building-and-floor key and the drift limit to RoadNetworkProjection. A successful projection
 * becomes the held location and clears the drift counter. A failed one returns the held location
 * until the counter passes the allowed number, then returns the raw position. The held location
 * and counter persist between calls, so positions are expected in time order on one instance.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import android.location.Location;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

/**
 * Snaps actual locations onto a navigation path.
 * Uses {@link RoadNetworkProjection} for the projection.
 */
public class RouteAdsorber {

    public static final String TAG = "RouteAdsorber";
    public interface OnReachListener{
        void onReach();
    }

    public interface OnDriftsNumberExceededListener{
        void onExceeded();
    }

    private NavigationPathDto pathDto;
    /**
     * Consecutive failed projections since the last success; only a successful projection sets it
     * back to zero.
     */
    private int count;
    private double maximumDrift;
    private int numberOfAllowedDrifts;
    private IndoorLocation previousLocation;
    private OnReachListener onReachListener;
    private OnDriftsNumberExceededListener onDriftsNumberExceededListener;
    /**
     * Arrival threshold compared against MeasureUtil.distance from the returned point to the
     * path's end point; the one-argument setOnReachListener resets it to 1.
     */
    private double distanceToDestination = 1;

    /**
     * @param pathDto Path to snap onto
     */
    public RouteAdsorber(NavigationPathDto pathDto) {
        // Defaults: a drift limit of 20 passed to the projection, and 3 allowed consecutive
        // failures.
        maximumDrift = 20;
        numberOfAllowedDrifts = 3;
        this.pathDto = pathDto;
        previousLocation = null;
        count = 0;
    }

    /**
     * @param pathDto Path to snap onto
     * @param maximumDrift Maximum offset
     * @param numberOfAllowedDrifts Number of consecutive times the maximum offset
     *                               may be exceeded
     */
    public RouteAdsorber(NavigationPathDto pathDto, int maximumDrift, int numberOfAllowedDrifts) {
        this.maximumDrift = maximumDrift;
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
        this.pathDto = pathDto;
        previousLocation = null;
        count = 0;
    }

    /**
     * Get the adsorbed position. If pathDto is null, null will be returned.
     * @param indoorLocation Actual location
     * @return Adsorbed location
     */
    public IndoorLocation calculateTheAdsorptionLocationFromActual(IndoorLocation indoorLocation){

        // Returns before any state changes, so the held location and counter stay as they were.
        if (pathDto == null) return null;

        IndoorLocation newKalmanLoc = calculateNewLatLon(indoorLocation);
        return newKalmanLoc;

    }

    private IndoorLocation calculateNewLatLon(IndoorLocation indoorLocation) {
        // The raw input is stored only when no location is held yet, so a failed projection
        // returns the last snapped location while drifts are still allowed.
        if (previousLocation == null) previousLocation = indoorLocation;

        // The key is built from the input's building and floor, so the projection looks only at
        // path data filed under that pair.
        String indexKey = NavigationPathDto.generateKeyUsingBuildingIdAndFloor(indoorLocation.getBuilding(), indoorLocation.getFloor());

        // maximumDrift is passed as the projection's limit; a null result is treated as one drift.
        IndoorLocation loc = RoadNetworkProjection.getProjectedResult(pathDto, indoorLocation, indexKey, maximumDrift);
        if (loc != null) {
            count = 0;
            previousLocation = loc;

            // Checked on every successful call, so onReach fires again on each update while the
            // point stays within the threshold.
            if (MeasureUtil.distance(new LatLng(loc.getLatitude(), loc.getLongitude()), new LatLng(pathDto.getEndPoint().latitude, pathDto.getEndPoint().longitude)) < distanceToDestination){
                if (onReachListener!=null){
                    onReachListener.onReach();
                }
            }
            return loc;
        }else{
            if (previousLocation !=null) {
                // Arrival is also checked against the held location, so a user near the end can
                // still be reported as arrived while projections fail.
                if (MeasureUtil.distance(new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()), new LatLng(pathDto.getEndPoint().latitude, pathDto.getEndPoint().longitude)) < distanceToDestination){
                    if (onReachListener!=null){
                        onReachListener.onReach();
                    }
                }
                // With 3 allowed drifts the counter goes 1, 2, 3, 4 on the first four failures,
                // and the fifth failure (count 4 > 3) fires onExceeded.
                if (count > numberOfAllowedDrifts){
                    if (onDriftsNumberExceededListener!=null){
                        onDriftsNumberExceededListener.onExceeded();;
                    }
                    // The counter is not reset here, so each later failure fires onExceeded again
                    // and returns the raw input until a projection succeeds.
                    previousLocation = indoorLocation;
                }else {
                    count++;
                }

            }else{
                previousLocation = indoorLocation;
            }
            return previousLocation;
        }
    }

    public void setMaximumDrift(double maximumDrift) {
        this.maximumDrift = maximumDrift;
    }

    public void setNumberOfAllowedDrifts(int numberOfAllowedDrifts) {
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
    }

    public void setOnDriftsNumberExceededListener(OnDriftsNumberExceededListener onDriftsNumberExceededListener) {
        this.onDriftsNumberExceededListener = onDriftsNumberExceededListener;
    }

    public void setOnReachListener(OnReachListener onReachListener) {
        this.onReachListener = onReachListener;
        // Overrides any threshold set earlier with the two-argument overload.
        distanceToDestination = 1;
    }

    public void setOnReachListener(OnReachListener onReachListener, double distanceToDestination) {
        this.onReachListener = onReachListener;
        this.distanceToDestination = distanceToDestination;
    }
}
