/*
 * Defines the language tags for route planning results and a Locale annotation for marking such
 * String values.
 */
package com.bramerel.services.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoutePlanningLocale {
    /**
     * Source retention drops the annotation at compile time, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Locale {
    }

    /**
     * English
     */
    public static final String EN = "en";
    /**
     * Simplified Chinese
     */
    public static final String ZH_CN = "zh-CN";
    /**
     * Traditional Chinese
     */
    public static final String ZH_HK = "zh-HK";
}
