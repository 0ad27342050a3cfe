/*
 * Wraps a route-planning implementation taken from the map context's service provider and forwards
 * calls to it after checking arguments. Callers obtain an instance through newInstance, which
 * calls init on the implementation before wrapping it. They then register a result listener and
 * call a route overload. The listener is handed straight to the implementation, and each route
 * overload returns the implementation's boolean. destroy releases the implementation once, guarded
 * by a flag.
 */
package com.bramerel.map.mapxusmap.api.services;

import androidx.annotation.NonNull;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;

public class RoutePlanning {

    private static final String ROUTE_PLANNING_EMPTY_MESSAGE = "routePlanningImpl is null, please call newInstance first.";
    private IRoutePlanning routePlanningImpl;
    /**
     * Set on the first destroy call so that later calls do not release the implementation again.
     */
    private boolean destroyed = false;
    
    /**
     * Private so that instances come only from newInstance, which has already initialised the
     * implementation.
     */
    private RoutePlanning(IRoutePlanning routePlanning) {
        routePlanningImpl = routePlanning;
    }

    /**
     * Each call fetches an implementation from the provider and calls init on it before wrapping
     * it, returning a new wrapper every time.
     */
    public static RoutePlanning newInstance() {
        IRoutePlanning routePlanning = BramerelMapContext.getMapServiceProvider().getRoutePlanning();
        routePlanning.init();
        return new RoutePlanning(routePlanning);
    }

    /**
     * The implementation is checked before the listener, so a missing implementation reports
     * IllegalStateException even when the listener is also null. A null listener is rejected
     * rather than used to clear the current one.
     */
    public void setRoutePlanningListener(RoutePlanningResultListener routePlanningResultListener) {
        if (routePlanningImpl != null) {
            if (routePlanningResultListener != null) {
                routePlanningImpl.setRoutePlanningListener(routePlanningResultListener);
            } else {
                throw new IllegalArgumentException("listener can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    public boolean route(@NonNull RoutePlanningPoint routePlanningPoint, @NonNull RoutePlanningPoint routePlanningPoint2) {
        if (routePlanningImpl != null) {
            if (routePlanningPoint.getLat() != null && routePlanningPoint.getLon() != null && routePlanningPoint2.getLat() != null && routePlanningPoint2.getLon() != null) {
                return routePlanningImpl.route(routePlanningPoint, routePlanningPoint2);
            } else {
                throw new IllegalArgumentException("routePlanningPoint or lat or lon can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    /**
     * Same endpoint checks as the two-point form; locale is passed to the implementation
     * unchecked.
     */
    public boolean route(@NonNull RoutePlanningPoint routePlanningPoint, @NonNull RoutePlanningPoint routePlanningPoint2, @NonNull String locale) {
        if (routePlanningImpl != null) {
            if (routePlanningPoint.getLat() != null && routePlanningPoint.getLon() != null && routePlanningPoint2.getLat() != null && routePlanningPoint2.getLon() != null) {
                return routePlanningImpl.route(routePlanningPoint, routePlanningPoint2, locale);
            } else {
                throw new IllegalArgumentException("routePlanningPoint or lat or lon can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    /**
     * Only the request reference is checked here; its contents are left to the implementation.
     */
    public boolean route(@NonNull RoutePlanningRequest routePlanningRequest) {
        if (routePlanningImpl != null) {
            if (routePlanningRequest != null) {
                return routePlanningImpl.route(routePlanningRequest);
            } else {
                throw new IllegalArgumentException("routePlanningRequest or lat or lon can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    public boolean route(@NonNull RoutePlanningPoint routePlanningPoint, @NonNull RoutePlanningPoint routePlanningPoint2, @NonNull Boolean toDoor) {
        if (routePlanningImpl != null) {
            if (routePlanningPoint.getLat() != null && routePlanningPoint.getLon() != null && routePlanningPoint2.getLat() != null && routePlanningPoint2.getLon() != null) {
                return routePlanningImpl.route(routePlanningPoint, routePlanningPoint2, toDoor);
            } else {
                throw new IllegalArgumentException("routePlanningPoint or lat or lon can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    public boolean route(@NonNull RoutePlanningPoint routePlanningPoint, @NonNull RoutePlanningPoint routePlanningPoint2, @NonNull String locale, @NonNull Boolean toDoor) {
        if (routePlanningImpl != null) {
            if (routePlanningPoint.getLat() != null && routePlanningPoint.getLon() != null && routePlanningPoint2.getLat() != null && routePlanningPoint2.getLon() != null) {
                return routePlanningImpl.route(routePlanningPoint, routePlanningPoint2, locale, toDoor);
            } else {
                throw new IllegalArgumentException("routePlanningPoint or lat or lon can not be null");
            }
        } else {
            throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // The flag is set before destory is called, so a second call does nothing even if the
        // first one threw.
        if (!destroyed) {
            destroyed = true;
            routePlanningImpl.destory();
        }
    }

    public interface RoutePlanningResultListener {
        void onGetRoutePlanningResult(RoutePlanningResult routePlanningResult);
    }

    /**
     * Listener whose callback does nothing; it can be subclassed or passed wherever a listener is
     * required.
     */
    public static class RoutePlanningResultListenerAdapter implements RoutePlanningResultListener {

        @Override
        public void onGetRoutePlanningResult(RoutePlanningResult routePlanningResult) {

        }
    }
}
