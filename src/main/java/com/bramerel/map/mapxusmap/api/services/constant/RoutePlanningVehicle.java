/*
 * Names three route-planning vehicle values as string constants. The Vehicle annotation, kept only
 * in source, lets lint flag any other string where it is applied.
 */
package com.bramerel.map.mapxusmap.api.services.constant;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoutePlanningVehicle {
    public static final String FOOT = "foot";
    public static final String WHEELCHAIR = "wheelchair";
    public static final String ESCALATOR = "escalator";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            FOOT, WHEELCHAIR, ESCALATOR
    })
    public @interface Vehicle {
    }
}
