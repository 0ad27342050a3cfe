package com.bramerel.map.mapxusmap.api.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;

/**
 * route planning search
 */
public class RoutePlanning {
    private static final String ROUTE_PLANNING_EMPTY_MESSAGE = "routePlanningImpl is null, please call newInstance first.";
    private static final String ROUTE_PLANNING_ERROR_MESSAGE = "routePlanningPoint or lat or lon can not be null";

    /**
     * Makes destroy idempotent: the implementation's destroy runs at most once.
     */
    private boolean destroyed = false;
    private final IRoutePlanning routePlanningImpl;

    private RoutePlanning(IRoutePlanning routePlanningImpl) {
        this.routePlanningImpl = routePlanningImpl;
    }

    /**
     * Each call wraps the route planner the current map service provider returns.
     */
    public static RoutePlanning newInstance() {
        IRoutePlanning routePlanningImpl = BramerelMapContext.getMapServiceProvider().getRoutePlanning();
        return new RoutePlanning(routePlanningImpl);
    }

    /**
     * Never returns false: it either throws or returns true. In route, the && therefore only makes
     * validation run before the request is sent. A missing implementation is reported first, as
     * IllegalStateException, before any coordinate is looked at.
     */
    private boolean validate(Double startLatitude, Double startLongitude, Double endLatitude, Double endLongitude) {
        if (null != routePlanningImpl) {
            if (null == startLatitude || null == startLongitude || null == endLatitude || null == endLongitude) {
                throw new IllegalArgumentException(ROUTE_PLANNING_ERROR_MESSAGE);
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
        return true;
    }

    /**
     * set route planning listener
     *
     * @param listener result listener
     */
    public void setRoutePlanningListener(RoutePlanningResultListener listener) {
        if (null != routePlanningImpl) {
            if (listener != null) {
                routePlanningImpl.setRoutePlanningListener(listener);
            } else {
                throw new IllegalArgumentException("listener can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    /**
     * search route planning
     *
     * @param start start point
     * @param end   end point
     * @return search request result
     */
    public boolean route(@NonNull RoutePlanningPoint start, @NonNull RoutePlanningPoint end) {
        // Start and end latitude and longitude must all be non-null, otherwise
        // IllegalArgumentException. The points are read before validation runs.
        return validate(start.getLat(), start.getLon(), end.getLat(), end.getLon()) && routePlanningImpl.route(start, end);
    }

    /**
     * search route planning with floorId
     *
     * @param start   start point
     * @param end     end point
     * @param floorId floor id
     * @return search request result
     */
    public boolean route(@NonNull RoutePlanningPoint start, @NonNull RoutePlanningPoint end, @NonNull String floorId) {
        // Same coordinate rules as the two-point route; floorId is handed on without checks.
        return validate(start.getLat(), start.getLon(), end.getLat(), end.getLon()) && routePlanningImpl.route(start, end, floorId);
    }

    /**
     * search route planning
     *
     * @param routePlanningQueryRequest query request
     * @param listener route planning listener
     * @return search request result
     */

    public boolean route(@NonNull RoutePlanningQueryRequest routePlanningQueryRequest, @Nullable RoutePlanningResultListener listener) {
        if (null != routePlanningImpl) {
            // Request-based routing has no coordinate check here. The listener may be null and is
            // handed on as is.
            return routePlanningImpl.route(routePlanningQueryRequest, listener);
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    /**
     * search route planning
     *
     * @param routePlanningQueryProfileRequest   route planning query request
     * @return search request result
     */

    public boolean route(@NonNull RoutePlanningQueryRequest routePlanningQueryProfileRequest) {
        if (null != routePlanningImpl) {
            return routePlanningImpl.route(routePlanningQueryProfileRequest);
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    public void destroy() {
        if (!this.destroyed) {
            if (routePlanningImpl == null) {
                throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
            }
            this.destroyed = true;
            this.routePlanningImpl.destroy();
        }
    }

    /**
     * route planning callback interface
     */
    public interface RoutePlanningResultListener {
        /**
         * Indicates the callback of getting route planning result.
         *
         * @param result route planning result
         */
        void onGetRoutePlanningResult(RoutePlanningResult result);
    }

    public static class RoutePlanningResultListenerAdapter implements RoutePlanningResultListener {

        @Override
        public void onGetRoutePlanningResult(RoutePlanningResult result) {
            //route planning result
        }
    }
}
