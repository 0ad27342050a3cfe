/*
 * Declares the route planning contract, where point pairs or a request object are submitted for
 * routing with results reported through a listener type.
 */
package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest;

/**
 * The real implementation behind RoutePlanning.
 */
public interface IRoutePlanning {
    void destroy();

    void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener listener);

    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint);

    /**
     * Adds a locale string to the two-point form.
     */
    boolean route(RoutePlanningPoint fromPoint, RoutePlanningPoint toPoint, String routePlanningLocale);

    boolean route(RoutePlanningQueryRequest request);

    /**
     * Unlike the other overloads, this one takes its listener per call instead of one set through
     * setRoutePlanningListener.
     */
    boolean route(RoutePlanningQueryRequest request, RoutePlanning.RoutePlanningResultListener listener);
}
