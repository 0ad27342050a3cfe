/*
 * Treats a Java null and a Gson JsonNull alike by returning null, and returns any other element
 * unchanged with its type kept.
 */
package com.bramerel.map.mapxusmap;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.Nullable;

public final class JsonElementUtils {
    public static final @Nullable <T extends JsonElement> T nullIfJsonNull(@Nullable T element) {
        if (element != null) {
            if (!element.isJsonNull()) {
                return element;
            }
        }

        return null;
    }

}
