/*
 * Contract for a route-planning service: init and destory calls, a route request from a start
 * point to an end point that returns a boolean, and a setter for a RoutePlanning result listener.
 */
package com.bramerel.services.interfaces;

import com.bramerel.services.RoutePlanning;
import com.bramerel.services.model.planning.RoutePlanningPoint;

public interface IRoutePlanning {
    void init();

    void destory();

    boolean route(RoutePlanningPoint startPlace, RoutePlanningPoint endPlace);

    void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener routePlanningListener);
}
