/*
 * Part of the replacement for the Bramerel map-data server: serves the MapLibre styles (GL style
 * JSON, version 8) under /mapserver/styles/<name>.json. Their indoor source holds the levels,
 * buildings, venues and POIs of mapdata.json as GeoJSON features with the properties the SDK reads.
 */
package com.bramerel.map.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapStyles implements HttpHandler {
    private final JsonArray features = new JsonArray();
    private final Map<String, JsonObject> floorBuilding = new HashMap<>();
    private final Map<String, JsonObject> floors = new HashMap<>();

    MapStyles(JsonObject data) {
        for (JsonElement b : data.getAsJsonArray("buildings")) {
            for (JsonElement f : b.getAsJsonObject().getAsJsonArray("floors")) {
                floorBuilding.put(str(f, "id"), b.getAsJsonObject());
                floors.put(str(f, "id"), f.getAsJsonObject());
            }
        }
        for (JsonElement v : data.getAsJsonArray("venues")) {
            JsonObject venue = v.getAsJsonObject();
            List<String> ids = new ArrayList<>(), ordinals = new ArrayList<>(), names = new ArrayList<>();
            double[] box = null;
            for (JsonElement b : data.getAsJsonArray("buildings")) {
                JsonObject building = b.getAsJsonObject();
                if (!str(building, "venueId").equals(str(venue, "id"))) continue;
                ids.add(str(building, "id"));
                box = union(box, building.getAsJsonObject("bbox"));
                addBuilding(building, ordinals, names);
            }
            JsonObject p = names(venue.getAsJsonObject("name"));
            p.addProperty("id", str(venue, "id"));
            p.addProperty("venue", str(venue, "type"));
            p.addProperty("building_ids", String.join(",", ids));
            p.addProperty("level_ordinals", String.join(",", ordinals));
            p.addProperty("level_names", String.join(",", names));
            p.addProperty("default_displayed_building", str(venue, "defaultBuilding"));
            for (JsonObject floor : floors.values()) {
                JsonObject building = floorBuilding.get(str(floor, "id"));
                if (str(building, "id").equals(str(venue, "defaultBuilding"))
                        && str(floor, "id").equals(str(building, "defaultFloor"))) {
                    p.addProperty("default_displayed_ordinal", floor.get("ordinal").getAsString());
                }
            }
            JsonObject address = venue.getAsJsonObject("address");
            for (Map.Entry<String, JsonElement> a : address.entrySet()) {
                String suffix = a.getKey().equals("default") ? "" : ":" + a.getKey();
                p.addProperty("addr:street" + suffix, str(a.getValue(), "street"));
                if (suffix.isEmpty()) p.addProperty("addr:housenumber", str(a.getValue(), "housenumber"));
            }
            features.add(feature(p, polygon(box)));
        }
        for (JsonElement e : data.getAsJsonArray("pois")) {
            JsonObject poi = e.getAsJsonObject();
            JsonObject p = names(poi.getAsJsonObject("name"));
            p.addProperty("osm:ref", str(poi, "id"));
            p.addProperty("ref:level", str(poi, "floorId"));
            p.addProperty("ref:building", str(floorBuilding.get(str(poi, "floorId")), "id"));
            p.addProperty("place", str(poi, "category"));
            JsonObject point = new JsonObject();
            point.addProperty("type", "Point");
            JsonArray at = new JsonArray();
            at.add(poi.get("lon"));
            at.add(poi.get("lat"));
            point.add("coordinates", at);
            features.add(feature(p, point));
        }
    }

    /** The building's feature and one feature per level; collects the levels' ordinals and names for the venue. */
    private void addBuilding(JsonObject building, List<String> venueOrdinals, List<String> venueNames) {
        List<String> ordinals = new ArrayList<>(), names = new ArrayList<>(), ids = new ArrayList<>();
        JsonObject shape = polygon(union(null, building.getAsJsonObject("bbox")));
        for (JsonElement f : building.getAsJsonArray("floors")) {
            JsonObject floor = f.getAsJsonObject();
            ordinals.add(floor.get("ordinal").getAsString());
            names.add(str(floor, "code"));
            ids.add(str(floor, "id"));
            if (!venueOrdinals.contains(floor.get("ordinal").getAsString())) {
                venueOrdinals.add(floor.get("ordinal").getAsString());
                venueNames.add(str(floor, "code"));
            }
            JsonObject level = new JsonObject();
            level.addProperty("id", str(floor, "id"));
            level.addProperty("name", str(floor, "code"));
            level.add("ordinal", floor.get("ordinal"));
            level.addProperty("ref:building", str(building, "id"));
            features.add(feature(level, shape));
        }
        JsonObject p = names(building.getAsJsonObject("name"));
        p.addProperty("id", str(building, "id"));
        p.addProperty("building", str(building, "type"));
        p.addProperty("type", str(building, "type"));
        p.addProperty("ordinals", String.join(",", ordinals));
        p.addProperty("level_names", String.join(",", names));
        p.addProperty("level_ids", String.join(",", ids));
        p.addProperty("ref:venue", str(building, "venueId"));
        p.addProperty("default_displayed_floor", str(building, "defaultFloor"));
        features.add(feature(p, shape));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/mapserver/styles/".length());
        if (!name.matches("[A-Za-z0-9_-]+\\.json")) {
            reply(ex, 404, "{\"code\":404,\"message\":\"no such style\"}");
            return;
        }
        JsonObject indoor = new JsonObject();
        indoor.addProperty("type", "geojson");
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        indoor.add("data", collection);
        JsonObject outdoor = new JsonObject();
        outdoor.addProperty("type", "geojson");
        outdoor.add("data", JsonParser.parseString("{\"type\":\"FeatureCollection\",\"features\":[]}"));
        JsonObject sources = new JsonObject();
        sources.add("composite", outdoor);
        sources.add("indoor-planet", indoor);
        JsonObject style = new JsonObject();
        style.addProperty("version", 8);
        style.addProperty("name", name.substring(0, name.length() - 5));
        style.add("sources", sources);
        style.add("layers", JsonParser.parseString("["
                + "{\"id\":\"background\",\"type\":\"background\",\"paint\":{\"background-color\":\"#f2efe9\"}},"
                + "{\"id\":\"land\",\"type\":\"fill\",\"source\":\"composite\",\"paint\":{\"fill-color\":\"#e0dfdf\"}},"
                + layer("bramerel-venue-fill", "fill", "bramerel_venue", "venue", "\"paint\":{\"fill-color\":\"#d6e4f0\"}") + ","
                + layer("bramerel-building-line", "fill", "bramerel_building", "building", "\"paint\":{\"fill-color\":\"#c3d3e6\"}") + ","
                + layer("bramerel-level-fill", "fill", "bramerel_level", "ordinal", "\"paint\":{\"fill-color\":\"#ffffff\"}") + ","
                + layer("bramerel-building-name", "symbol", "bramerel_building", "building",
                        "\"layout\":{\"text-field\":[\"get\",\"name\"]}") + ","
                + layer("bramerel-poi", "symbol", "bramerel_place", "osm:ref", "\"layout\":{\"text-field\":[\"get\",\"name\"]}")
                + "]"));
        reply(ex, 200, style.toString());
    }

    /** A layer of the indoor source; a GeoJSON source has no source layers, so a filter picks the features. */
    private static String layer(String id, String type, String sourceLayer, String key, String rest) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"source\":\"indoor-planet\",\"source-layer\":\""
                + sourceLayer + "\",\"filter\":[\"has\",\"" + key + "\"]," + rest + "}";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** name, and name:<language> for each other language. */
    private static JsonObject names(JsonObject multilingual) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> n : multilingual.entrySet()) {
            p.addProperty(n.getKey().equals("default") ? "name" : "name:" + n.getKey(), n.getValue().getAsString());
        }
        return p;
    }

    private static JsonObject feature(JsonObject properties, JsonObject geometry) {
        JsonObject f = new JsonObject();
        f.addProperty("type", "Feature");
        f.add("properties", properties);
        f.add("geometry", geometry);
        return f;
    }

    /** {minLon, minLat, maxLon, maxLat} covering both. */
    private static double[] union(double[] box, JsonObject bbox) {
        double[] b = {bbox.get("minLon").getAsDouble(), bbox.get("minLat").getAsDouble(),
                bbox.get("maxLon").getAsDouble(), bbox.get("maxLat").getAsDouble()};
        return box == null ? b : new double[] {Math.min(box[0], b[0]), Math.min(box[1], b[1]),
                Math.max(box[2], b[2]), Math.max(box[3], b[3])};
    }

    private static JsonObject polygon(double[] box) {
        JsonArray ring = new JsonArray();
        double[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}, {box[0], box[1]}};
        for (double[] c : corners) {
            JsonArray point = new JsonArray();
            point.add(c[0]);
            point.add(c[1]);
            ring.add(point);
        }
        JsonArray rings = new JsonArray();
        rings.add(ring);
        JsonObject polygon = new JsonObject();
        polygon.addProperty("type", "Polygon");
        polygon.add("coordinates", rings);
        return polygon;
    }

    private static String str(JsonElement e, String key) {
        JsonElement value = e.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
