// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): filter evaluation.
package com.bramerel.map.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Evaluates the style expressions that filters are made of, against one feature. */
final class Filters {
    private Filters() {
    }

    static boolean matches(JsonElement filter, Feature feature, double zoom) {
        return filter == null || filter.isJsonNull() || Boolean.TRUE.equals(eval(filter, feature, zoom));
    }

    static Object eval(JsonElement e, Feature f, double zoom) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return value(e);
        }
        if (!e.isJsonArray()) {
            throw new UnsupportedOperationException("expression " + e);
        }
        JsonArray a = e.getAsJsonArray();
        String op = a.get(0).getAsString();
        switch (op) {
            case "literal":
                return value(a.get(1));
            case "get": {
                String key = a.get(1).getAsString();
                if (a.size() > 2) {
                    Object from = eval(a.get(2), f, zoom);
                    return from instanceof Map ? ((Map<?, ?>) from).get(key) : null;
                }
                return f.hasProperty(key) ? value(f.getProperty(key)) : null;
            }
            case "boolean":
            case "to-boolean": {
                Object v = eval(a.get(1), f, zoom);
                // Here the boolean assertion is handled as a conversion, and NaN and -0.0 count as
                // true; MapLibre's to-boolean makes both false, and its boolean errors on a
                // non-boolean input.
                return v instanceof Boolean ? v : v != null && !"".equals(v) && !Double.valueOf(0).equals(v);
            }
            case "has":
                return f.hasProperty(a.get(1).getAsString());
            case "zoom":
                return zoom;
            case "!":
                return !Boolean.TRUE.equals(eval(a.get(1), f, zoom));
            case "all":
                for (int i = 1; i < a.size(); i++) {
                    if (!Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return false;
                }
                return true;
            case "any":
                for (int i = 1; i < a.size(); i++) {
                    if (Boolean.TRUE.equals(eval(a.get(i), f, zoom))) return true;
                }
                return false;
            case "==":
                return Objects.equals(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "!=":
                return !Objects.equals(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "in": {
                Object needle = eval(a.get(1), f, zoom);
                Object haystack = eval(a.get(2), f, zoom);
                if (haystack instanceof List) return ((List<?>) haystack).contains(needle);
                return haystack instanceof String && needle != null && ((String) haystack).contains(needle.toString());
            }
            // Operators outside this switch throw here, whereas MapLibre's renderer evaluates its
            // full expression language.
            default:
                throw new UnsupportedOperationException("the renderer stand-in evaluates no '" + op + "'");
        }
    }

    /** JSON to plain values: numbers as Double, so that 1 and 1.0 compare equal. */
    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(value(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble();
        return p.getAsString();
    }
}
