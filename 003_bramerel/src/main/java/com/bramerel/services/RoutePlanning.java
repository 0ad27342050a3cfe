package com.bramerel.services;

import com.bramerel.map.BramerelMapContext;
import com.bramerel.services.interfaces.IRoutePlanning;
import com.bramerel.services.model.planning.RoutePlanningPoint;
import com.bramerel.services.model.planning.RoutePlanningResult;

/**
 * This class is used to calculate route plans.
 */
public class RoutePlanning {

    private IRoutePlanning routePlanning;

    private boolean destroyed = false;

    /**
     * Package-private, so outside callers get an initialised planner through newInstance.
     */
    RoutePlanning(IRoutePlanning routePlanning) {
        this.routePlanning = routePlanning;
    }

    /**
     * create routePlanning instance
     *
     * @return RoutePlanning instance
     */
    public static RoutePlanning newInstance() {
        IRoutePlanning routePlanning = BramerelMapContext.getMapServiceProvider().getRoutePlanning();
        // Initialised before wrapping, so route can be called as soon as newInstance returns.
        routePlanning.init();
        return new RoutePlanning(routePlanning);
    }

    /**
     * set routePlanningListener
     *
     * @param routePlanningListener implements RoutePlanningResultListener
     */
    public void setRoutePlanningListener(RoutePlanningResultListener routePlanningListener) {
        if (routePlanning == null) {
            throw new IllegalStateException(
                    "routePlanning is null, please call newInstance first.");
        }
        if (routePlanningListener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }
        routePlanning.setRoutePlanningListener(routePlanningListener);
    }

    /**
     * initiate request for route planning
     *
     * @param fromPoint planning point of the start
     * @param toPoint   planning point of the end
     * @return send request for route planning successfully
     */
    public boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint) {
        if (routePlanning == null) {
            throw new IllegalStateException(
                    "routePlanning is null, please call newInstance first.");
        }
        // Both endpoints and their latitude and longitude must be non-null. The whole check runs
        // before any request, so a bad end point sends nothing.
        if (fromPoint == null || fromPoint.getLat() == null || fromPoint.getLon() == null
                || toPoint == null || toPoint.getLat() == null || toPoint.getLon() == null) {
            throw new IllegalArgumentException(
                    "routePlanningPoint or  lat or  lon can not be null");
        }
        // The return value reports whether the request was sent. The plan itself arrives through
        // the listener.
        return routePlanning.route(fromPoint, toPoint);
    }

    /**
     * destroy routePlanning instance
     */
    public void destroy() {
        // The flag makes repeated calls no-ops. Neither route nor setRoutePlanningListener reads
        // it.
        if (!destroyed) {
            destroyed = true;
            routePlanning.destory();
        }
    }

    public interface RoutePlanningResultListener {

        /**
         * Set result of the call
         */
        void onGetRoutePlanningResult(RoutePlanningResult result);

    }

}
