package com.bramerel.map.mapxusmap.overlay.navi;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

/**
 * RouteAdsorber can help your moving route adsorb to the on-navi route.
 * <p>
 * calculateTheAdsorptionLocationFromActual projects the actual location onto the route
 * within maximumDrift, which default is 20m.
 * <p>
 * To setOnReachListener, onReach() is called when the location is closer to the end of
 * the route than distanceToDestination, which default is 1m.
 * <p/>
 * To setOnDriftsNumberExceededListener, onExceeded() is called when the location could not
 * be projected within maximumDrift more than numberOfAllowedDrifts times, which default is 3.
 * <p>
 * To setMaximumDrift, which default is 20m, means that the calculated location is no
 * more than maximumDrift.
 * <p>
 * To setNumberOfAllowedDrifts, which default is 3 times, means that you can calculate how many
 * times which is out of the limits maximumDrift.
 * <p>
 * Eventually, note that you have to construct an instance by creating it with method
 * {@link #RouteAdsorber(NavigationPathDto)} or {@link #RouteAdsorber(NavigationPathDto, int, int)}.
 *
 * @see NavigationPathDto
 */
public class RouteAdsorber {
    public static final String TAG = "RouteAdsorber";

    /**
     * Compared with MeasureUtil.distance, so this is in meters.
     */
    private double distanceToDestination = 1;
    private double maximumDrift = 20;
    private int numberOfAllowedDrifts = 3;

    private NavigationPathDto pathDto;
    private IndoorLocation previousLocation;
    private int count;

    private OnDriftsNumberExceededListener onDriftsNumberExceededListener;
    private OnReachListener onReachListener;


    /**
     * Create a route adsorber with a {@link NavigationPathDto},
     * the default maximumDrift is 20m and numberOfAllowedDrifts is 3.
     *
     * @see NavigationPathDto
     */
    public RouteAdsorber(NavigationPathDto pathDto) {
        this.pathDto = pathDto;
        previousLocation = null;
        count = 0;
    }

    /**
     * Create a route adsorber with a {@link NavigationPathDto}, and the range of
     * acceptable drifts is set as maximumDrift.
     *
     * @see NavigationPathDto
     */
    public RouteAdsorber(NavigationPathDto pathDto, int maximumDrift, int numberOfAllowedDrifts) {
        // The int argument is widened to double. The setter accepts fractional meters.
        this.maximumDrift = maximumDrift;
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
        this.pathDto = pathDto;
        previousLocation = null;
        count = 0;
    }

    private IndoorLocation calculateNewLatLon(IndoorLocation location) {
        // The location's own building and floor pick which segments it may be projected onto.
        String key = NavigationPathDto.generateKeyUsingBuildingIdAndFloor(location.getBuilding(), location.getFloor());
        // A null result is counted as a drift.
        IndoorLocation indoorLocation = RoadNetworkProjection.getProjectedResult(pathDto, location, key, maximumDrift);
        if (indoorLocation != null) {
            // A successful projection resets the counter, so only consecutive drifts are counted.
            count = 0;
            previousLocation = indoorLocation;
            // onReach fires on every call while within distanceToDestination, not just once.
            if (MeasureUtil.distance(new LatLng(indoorLocation.getLatitude(), indoorLocation.getLongitude()),
                    new LatLng(pathDto.getEndPoint().latitude, pathDto.getEndPoint().longitude)) < distanceToDestination) {
                if (onReachListener != null) {
                    onReachListener.onReach();
                }
            }
            return indoorLocation;
        }
        if (previousLocation == null) {
            return location;
        }
        if (MeasureUtil.distance(new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()),
                new LatLng(pathDto.getEndPoint().latitude, pathDto.getEndPoint().longitude)) < distanceToDestination) {
            if (onReachListener != null) {
                onReachListener.onReach();
            }
        }
        // With the default of 3, the listener first fires on the 5th consecutive drift. The
        // counter reaches 4 before this test passes. It then fires on every further drift, because
        // the counter is neither raised nor reset here.
        if (count > numberOfAllowedDrifts) {
            if (onDriftsNumberExceededListener != null) {
                onDriftsNumberExceededListener.onExceeded();
            }
            return location;
        }
        count++;
        return previousLocation;
    }

    /**
     * Calculate the location adsorbed to the pathDto from the actual location.
     *
     * @param location the actual location
     * @return the adjusted location
     */
    public IndoorLocation calculateTheAdsorptionLocationFromActual(IndoorLocation location) {
        // Without a route nothing is computed and no listener is called.
        if (pathDto == null) {
            return null;
        }
        return calculateNewLatLon(location);
    }

    /**
     * Set the acceptable drifts in meters, default 20 meters
     *
     * @param maximumDrift the acceptable drift in meters
     */
    public void setMaximumDrift(double maximumDrift) {
        this.maximumDrift = maximumDrift;
    }

    /**
     * Set the acceptable number of location which is out of the limits,
     * default 3 times.
     *
     * @param numberOfAllowedDrifts the acceptable number of drifts
     */
    public void setNumberOfAllowedDrifts(int numberOfAllowedDrifts) {
        this.numberOfAllowedDrifts = numberOfAllowedDrifts;
    }

    /**
     * Set the listener to react when the number of drifts exceeded the expectation
     *
     * @param onDriftsNumberExceededListener the listener
     */
    public void setOnDriftsNumberExceededListener(OnDriftsNumberExceededListener onDriftsNumberExceededListener) {
        this.onDriftsNumberExceededListener = onDriftsNumberExceededListener;
    }

    /**
     * Set the listener to react when you have reach the destination, here the default
     * distanceToDestination is 1 meter.
     *
     * @param onReachListener the listener
     */
    public void setOnReachListener(OnReachListener onReachListener) {
        this.onReachListener = onReachListener;
        // This overload always resets the reach distance to 1 m, even after a custom distance was
        // set.
        this.distanceToDestination = 1;
    }

    /**
     * Set the listener to react when you have reach the distance from destination.
     *
     * @param onReachListener       the listener
     * @param distanceToDestination the distance from destination in meters
     */
    public void setOnReachListener(OnReachListener onReachListener, double distanceToDestination) {
        this.onReachListener = onReachListener;
        this.distanceToDestination = distanceToDestination;
    }

    public interface OnReachListener {
        /**
         * A listener for you to set when you finished navigating.
         */
        void onReach();
    }

    public interface OnDriftsNumberExceededListener {
        /**
         * A listener for you to set when the number of drifts exceeded the expectation.
         */
        void onExceeded();
    }


}
