/*
 * Defines the three locale codes route planning accepts, plus an annotation that lets lint
 * restrict String values to them.
 */
package com.bramerel.services.constant;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoutePlanningLocale {

    public static final String ZH_CN = "zh-cn";
    public static final String ZH_HK = "zh-hk";
    public static final String EN = "en";

    /**
     * Source retention keeps this check at build time only.
     */
    @StringDef({ZH_CN, ZH_HK, EN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Locale {
    }
}
