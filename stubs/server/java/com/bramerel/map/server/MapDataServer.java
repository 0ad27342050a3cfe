/*
 * Replacement for the Bramerel map-data server, which can't be had here. A small HTTP server on
 * 127.0.0.1:18765 (the port the string resources name) that answers the SDK's service calls under
 * /mapserver/ and the cache version under /cache/, computed from the data file mapdata.json (venues,
 * buildings with floors, POIs with categories, a walking network). See README.md.
 */
package com.bramerel.map.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class MapDataServer {
    public static final int PORT = 18765;
    private static final double STOREY_METERS = 4.0;
    private static final double WALK_METERS_PER_SECOND = 1.2;

    private final HttpServer http;
    private final Map<String, JsonObject> venues = new LinkedHashMap<>();
    private final Map<String, JsonObject> buildings = new LinkedHashMap<>();
    private final Map<String, JsonObject> floors = new HashMap<>();
    private final Map<String, JsonObject> floorBuilding = new HashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> pois = new LinkedHashMap<>();
    private final Map<String, JsonObject> nodes = new LinkedHashMap<>();
    private final Map<String, List<String>> links = new HashMap<>();
    private volatile int tileVersion = 1;

    private MapDataServer() throws IOException {
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(
                MapDataServer.class.getResourceAsStream("/mapdata.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("venues")) put(venues, e);
        for (JsonElement e : data.getAsJsonArray("buildings")) {
            JsonObject b = put(buildings, e);
            for (JsonElement f : b.getAsJsonArray("floors")) {
                floors.put(id(f), f.getAsJsonObject());
                floorBuilding.put(id(f), b);
            }
        }
        for (JsonElement e : data.getAsJsonArray("categories")) categories.put(str(e, "category"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("pois")) put(pois, e);
        for (JsonElement e : data.getAsJsonArray("nodes")) put(nodes, e);
        for (JsonElement e : data.getAsJsonArray("edges")) {
            String a = e.getAsJsonArray().get(0).getAsString(), b = e.getAsJsonArray().get(1).getAsString();
            links.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
            links.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "map-data-server");
            t.setDaemon(true);
            return t;
        }));
        addContext("/mapserver/styles/", new MapStyles(data));
        addContext("/mapserver/", this::mapServer);
        addContext("/cache/", ex -> {
            if (ex.getRequestURI().getPath().equals("/cache/version.json")) {
                JsonObject version = new JsonObject();
                version.addProperty("tile", tileVersion);
                JsonObject body = new JsonObject();
                body.add("version", version);
                send(ex, 200, body);
            } else {
                send(ex, 404, error(404, "no such file"));
            }
        });
    }

    /** Starts a server on 127.0.0.1:18765. */
    public static MapDataServer start() throws IOException {
        MapDataServer server = new MapDataServer();
        server.http.start();
        return server;
    }

    /** Serves another path prefix, e.g. map styles. */
    public void addContext(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The tile version that /cache/version.json reports. */
    public void setTileVersion(int tileVersion) {
        this.tileVersion = tileVersion;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- dispatch ----

    private void mapServer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/mapserver/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            JsonElement result;
            if (path.equals("api/v3/pois")) result = searchPois(q);
            else if (path.equals("api/v3/pois/orientation")) result = poisByOrientation(q);
            else if (path.startsWith("api/v4/pois/")) result = byIds(pois, path, "pois", this::poiJson);
            else if (path.equals("api/v2/categories/pois")) result = categoriesInSite(q);
            else if (path.equals("api/v5/categories/group")) result = categoryGroups(q);
            else if (path.equals("api/v4/venues")) result = page(search(venues, q, this::venueBbox), q, "venues", this::venueJson);
            else if (path.startsWith("api/v4/venues/")) result = byIds(venues, path, "venues", this::venueJson);
            else if (path.equals("api/v4/buildings")) result = page(search(buildings, q, b -> b.getAsJsonObject("bbox")), q, "buildings", this::buildingJson);
            else if (path.startsWith("api/v4/buildings/floors/")) result = buildingOfFloor(path.substring("api/v4/buildings/floors/".length()));
            else if (path.startsWith("api/v4/buildings/")) result = byIds(buildings, path, "buildings", this::buildingJson);
            else if (path.equals("api/v3/locate/indoor-coding")) result = indoorCoding(q);
            else if (path.equals("api/v3/route/query") && ex.getRequestMethod().equals("POST")) result = route(ex);
            else {
                send(ex, 404, error(404, "no such endpoint"));
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("code", result == null ? 1 : 0);
            body.addProperty("message", result == null ? "not found" : "ok");
            if (result != null) body.add("result", result);
            send(ex, 200, body);
        } catch (IllegalArgumentException e) {
            send(ex, 400, error(10001, e.getMessage()));
        }
    }

    // ---- POIs ----

    private JsonElement searchPois(Map<String, String> q) {
        List<String> wanted = list(q.get("category"));
        List<String> excluded = list(q.get("excludeCategories"));
        double[] box = q.containsKey("bbox") ? numbers(q.get("bbox"), 4) : null;
        double[] center = q.containsKey("center") ? numbers(q.get("center"), -1) : null;
        double distance = q.containsKey("distance") ? number(q.get("distance")) : Double.MAX_VALUE;
        boolean actual = "ActualDistance".equals(q.get("sort")) && center != null && center.length > 2;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : pois.values()) {
            JsonObject floor = floors.get(str(poi, "floorId"));
            JsonObject building = floorBuilding.get(str(poi, "floorId"));
            if (!matches(q.get("venueId"), str(building, "venueId")) || !matches(q.get("buildingId"), id(building))
                    || !matches(q.get("floorId"), id(floor)) || (!wanted.isEmpty() && !wanted.contains(str(poi, "category")))
                    || excluded.contains(str(poi, "category")) || !keywordMatches(q.get("keywords"), poi)
                    || (box != null && !inside(box, lat(poi), lon(poi)))) continue;
            JsonObject json = poiJson(poi);
            if (center != null) {
                double d = meters(center[1], center[0], lat(poi), lon(poi));
                if (actual) d = Math.hypot(d, STOREY_METERS * (center[2] - floor.get("ordinal").getAsInt()));
                if (d > distance) continue;
                json.addProperty("distance", d);
            }
            found.add(json);
        }
        if (center != null) found.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        else if (q.get("orderBy") != null) found.sort(Comparator.comparing(p -> sortKey(p, q.get("orderBy"))));
        return page(found, q, "pois", p -> p);
    }

    /** POIs on one floor within the distance whose bearing from the center is within 45 degrees of the angle. */
    private JsonElement poisByOrientation(Map<String, String> q) {
        double angle = number(require(q, "angle"));
        double[] center = numbers(require(q, "center"), 2);
        double distance = number(require(q, "distance"));
        JsonArray found = new JsonArray();
        pois.values().stream().filter(poi -> {
            JsonObject floor = floors.get(str(poi, "floorId"));
            boolean onFloor = q.get("floorId") != null ? id(floor).equals(q.get("floorId"))
                    : matches(q.get("buildingId"), id(floorBuilding.get(id(floor))))
                    && matches(q.get("ordinal"), floor.get("ordinal").getAsString());
            double turn = Math.abs(normalize(bearing(center[1], center[0], lat(poi), lon(poi)) - angle));
            return onFloor && turn <= 45 && meters(center[1], center[0], lat(poi), lon(poi)) <= distance;
        }).sorted(Comparator.comparingDouble(poi -> meters(center[1], center[0], lat(poi), lon(poi))))
                .forEach(poi -> found.add(poiJson(poi)));
        return found;
    }

    private JsonElement categoriesInSite(Map<String, String> q) {
        JsonArray found = new JsonArray();
        pois.values().stream().filter(poi -> {
            JsonObject building = floorBuilding.get(str(poi, "floorId"));
            return matches(q.get("venueId"), str(building, "venueId")) && matches(q.get("buildingId"), id(building))
                    && matches(q.get("floorId"), str(poi, "floorId"));
        }).map(poi -> str(poi, "category")).distinct().forEach(category -> {
            JsonObject info = new JsonObject();
            info.addProperty("category", category);
            info.add("title", categories.get(category).get("title"));
            found.add(info);
        });
        return found;
    }

    /** POIs in the bbox matching the keywords, counted per category and venue. */
    private JsonElement categoryGroups(Map<String, String> q) {
        double[] box = numbers(require(q, "bbox"), 4);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject poi : pois.values()) {
            JsonObject category = categories.get(str(poi, "category"));
            String venueId = str(floorBuilding.get(str(poi, "floorId")), "venueId");
            if (!inside(box, lat(poi), lon(poi)) || !(keywordMatches(q.get("keywords"), poi)
                    || keywordMatches(q.get("keywords"), category))) continue;
            JsonObject group = groups.computeIfAbsent(str(category, "category") + "@" + venueId, k -> {
                JsonObject g = new JsonObject();
                g.addProperty("id", str(category, "id") + "-" + venueId);
                g.addProperty("category", str(category, "category"));
                g.addProperty("count", 0);
                g.add("description", category.get("description"));
                g.addProperty("featureType", "poi");
                g.add("parents", category.get("parents"));
                g.add("title", category.get("title"));
                g.addProperty("venueId", venueId);
                g.add("venueNames", venues.get(venueId).get("name"));
                return g;
            });
            group.addProperty("count", group.get("count").getAsInt() + 1);
        }
        JsonObject result = new JsonObject();
        result.add("categoryGroups", new Gson().toJsonTree(groups.values()));
        result.addProperty("total", groups.size());
        return result;
    }

    private JsonObject poiJson(JsonObject poi) {
        JsonObject floor = floors.get(str(poi, "floorId"));
        JsonObject building = floorBuilding.get(str(poi, "floorId"));
        JsonObject json = new JsonObject();
        json.addProperty("poiId", id(poi));
        json.add("name", poi.get("name"));
        json.addProperty("venueId", str(building, "venueId"));
        json.addProperty("buildingId", id(building));
        json.addProperty("floorId", id(floor));
        json.addProperty("floor", str(floor, "code"));
        json.add("ordinal", floor.get("ordinal"));
        json.addProperty("category", str(poi, "category"));
        json.add("location", latLng(lat(poi), lon(poi)));
        return json;
    }

    // ---- venues and buildings ----

    /** Entries matching the keywords, within the distance of the center (to their bbox), and meeting the bbox. */
    private List<JsonObject> search(Map<String, JsonObject> all, Map<String, String> q,
                                    java.util.function.Function<JsonObject, JsonObject> bboxOf) {
        double[] box = q.containsKey("bbox") ? numbers(q.get("bbox"), 4) : null;
        double[] center = q.containsKey("center") ? numbers(q.get("center"), 2) : null;
        double distance = q.containsKey("distance") ? number(q.get("distance")) : Double.MAX_VALUE;
        Predicate<JsonObject> keep = e -> {
            JsonObject b = bboxOf.apply(e);
            double minLat = b.get("minLat").getAsDouble(), maxLat = b.get("maxLat").getAsDouble();
            double minLon = b.get("minLon").getAsDouble(), maxLon = b.get("maxLon").getAsDouble();
            if (box != null && (maxLon < box[0] || minLon > box[2] || maxLat < box[1] || minLat > box[3])) return false;
            return center == null || meters(center[1], center[0], Math.max(minLat, Math.min(maxLat, center[1])),
                    Math.max(minLon, Math.min(maxLon, center[0]))) <= distance;
        };
        return all.values().stream().filter(e -> keywordMatches(q.get("keywords"), e)).filter(keep)
                .collect(Collectors.toList());
    }

    private JsonElement buildingOfFloor(String floorId) {
        JsonObject building = floorBuilding.get(floorId);
        if (building == null) return null;
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(buildingJson(building));
        result.add("buildings", list);
        result.addProperty("total", 1);
        return result;
    }

    private JsonObject buildingJson(JsonObject b) {
        JsonObject venue = venues.get(str(b, "venueId"));
        JsonObject json = new JsonObject();
        json.addProperty("buildingId", id(b));
        json.add("name", b.get("name"));
        json.add("buildingName", b.get("name"));
        json.add("address", venue.get("address"));
        json.addProperty("type", str(b, "type"));
        json.add("bbox", b.get("bbox"));
        json.add("labelCenter", center(b.getAsJsonObject("bbox")));
        JsonArray floorList = new JsonArray();
        for (JsonElement f : b.getAsJsonArray("floors")) {
            JsonObject floor = f.getAsJsonObject().deepCopy();
            floor.addProperty("signalMap", false);
            floor.addProperty("visualMap", false);
            floorList.add(floor);
        }
        json.add("floors", floorList);
        json.addProperty("venueId", id(venue));
        json.add("venueName", venue.get("name"));
        json.addProperty("country", str(venue, "country"));
        json.addProperty("region", str(venue, "region"));
        json.addProperty("city", str(b, "city"));
        json.addProperty("defaultFloor", str(b, "defaultFloor"));
        return json;
    }

    private JsonObject venueJson(JsonObject v) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id(v));
        json.add("name", v.get("name"));
        json.add("address", v.get("address"));
        json.addProperty("type", str(v, "type"));
        json.add("bbox", venueBbox(v));
        json.add("labelCenter", center(venueBbox(v)));
        json.addProperty("country", str(v, "country"));
        json.addProperty("region", str(v, "region"));
        JsonArray list = new JsonArray();
        buildings.values().stream().filter(b -> id(v).equals(str(b, "venueId"))).forEach(b -> list.add(buildingJson(b)));
        json.add("buildings", list);
        json.addProperty("defaultBuilding", str(v, "defaultBuilding"));
        return json;
    }

    /** The union of the venue's building boxes. */
    private JsonObject venueBbox(JsonObject v) {
        JsonObject box = new JsonObject();
        for (JsonObject b : buildings.values()) {
            if (!id(v).equals(str(b, "venueId"))) continue;
            for (String key : new String[]{"minLat", "minLon", "maxLat", "maxLon"}) {
                double value = b.getAsJsonObject("bbox").get(key).getAsDouble();
                boolean min = key.startsWith("min");
                if (!box.has(key) || (min ? value < box.get(key).getAsDouble() : value > box.get(key).getAsDouble())) {
                    box.addProperty(key, value);
                }
            }
        }
        return box;
    }

    // ---- indoor coding ----

    /** The building whose box holds the point, with its floor of that ordinal and its venue. */
    private JsonElement indoorCoding(Map<String, String> q) {
        double lat = number(require(q, "lat")), lon = number(require(q, "lon"));
        int ordinal = (int) number(require(q, "ordinalFloor"));
        for (JsonObject b : buildings.values()) {
            JsonObject box = b.getAsJsonObject("bbox");
            if (!inside(new double[]{box.get("minLon").getAsDouble(), box.get("minLat").getAsDouble(),
                    box.get("maxLon").getAsDouble(), box.get("maxLat").getAsDouble()}, lat, lon)) continue;
            for (JsonElement f : b.getAsJsonArray("floors")) {
                if (f.getAsJsonObject().get("ordinal").getAsInt() != ordinal) continue;
                JsonObject result = new JsonObject();
                result.add("building", buildingJson(b));
                result.add("floor", f);
                result.add("venue", venueJson(venues.get(str(b, "venueId"))));
                return result;
            }
        }
        return null;
    }

    // ---- route planning ----

    /** Shortest walk over the network through the requested points, with turn and floor-change instructions. */
    private JsonElement route(HttpExchange ex) throws IOException {
        JsonObject request;
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(in).getAsJsonObject();
        }
        long started = System.currentTimeMillis();
        JsonArray points = request.getAsJsonArray("points");
        if (points == null || points.size() < 2) throw new IllegalArgumentException("at least two points are needed");
        List<double[]> coordinates = new ArrayList<>();
        List<String> vertexFloors = new ArrayList<>();
        String previousNode = null;
        for (int i = 0; i < points.size(); i++) {
            JsonObject point = points.get(i).getAsJsonObject();
            double lat = point.get("lat").getAsDouble(), lon = point.get("lon").getAsDouble();
            String node = nearestNode(lat, lon, point.has("floorId") ? str(point, "floorId") : null);
            if (node == null) return null;
            if (previousNode != null) {
                List<String> leg = shortestPath(previousNode, node);
                if (leg == null) return null;
                for (String n : leg.subList(1, leg.size())) {
                    coordinates.add(new double[]{lon(nodes.get(n)), lat(nodes.get(n))});
                    vertexFloors.add(str(nodes.get(n), "floorId"));
                }
            } else {
                coordinates.add(new double[]{lon, lat});
                vertexFloors.add(str(nodes.get(node), "floorId"));
                coordinates.add(new double[]{lon(nodes.get(node)), lat(nodes.get(node))});
                vertexFloors.add(str(nodes.get(node), "floorId"));
            }
            if (i > 0) {
                coordinates.add(new double[]{lon, lat});
                vertexFloors.add(str(nodes.get(node), "floorId"));
            }
            previousNode = node;
        }
        JsonArray instructions = instructions(coordinates, vertexFloors);
        double total = 0;
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (JsonElement i : instructions) total += i.getAsJsonObject().get("distance").getAsDouble();
        for (double[] c : coordinates) {
            box = new double[]{Math.min(box[0], c[0]), Math.min(box[1], c[1]), Math.max(box[2], c[0]), Math.max(box[3], c[1])};
        }
        JsonObject line = new JsonObject();
        line.addProperty("type", "LineString");
        line.add("coordinates", new Gson().toJsonTree(coordinates));
        JsonObject path = new JsonObject();
        path.addProperty("distance", total);
        path.addProperty("time", Math.round(total / WALK_METERS_PER_SECOND * 1000));
        path.add("bbox", new Gson().toJsonTree(box));
        path.add("points", line);
        path.add("instructions", instructions);
        JsonObject info = new JsonObject();
        info.add("copyrights", new Gson().toJsonTree(List.of("replacement map-data server")));
        info.addProperty("took", System.currentTimeMillis() - started);
        JsonObject result = new JsonObject();
        result.add("info", info);
        JsonArray paths = new JsonArray();
        paths.add(path);
        result.add("paths", paths);
        return result;
    }

    /**
     * One instruction per straight run (a new one where the way turns by 30 degrees or more, or enters
     * another building on the same ordinal), one per floor change (sign +100 up, -100 down), and a final arrival (sign 4). Intervals are inclusive
     * index ranges into the coordinates.
     */
    private JsonArray instructions(List<double[]> c, List<String> vertexFloors) {
        JsonArray list = new JsonArray();
        int from = 0, sign = 0;
        Double heading = null;
        for (int i = 0; i < c.size() - 1; i++) {
            double length = meters(c.get(i)[1], c.get(i)[0], c.get(i + 1)[1], c.get(i + 1)[0]);
            if (!vertexFloors.get(i).equals(vertexFloors.get(i + 1))) {
                int up = floors.get(vertexFloors.get(i + 1)).get("ordinal").getAsInt()
                        - floors.get(vertexFloors.get(i)).get("ordinal").getAsInt();
                if (up == 0) {
                    // Another building on the same ordinal: the walk takes the crossing, and the walk
                    // on the new floor starts its own instruction.
                    list.add(instruction(c, vertexFloors, from, i + 1, sign, null));
                } else {
                    if (i > from) list.add(instruction(c, vertexFloors, from, i, sign, null));
                    list.add(instruction(c, vertexFloors, i, i + 1, up > 0 ? 100 : -100,
                            (up > 0 ? "Go up to " : "Go down to ") + str(floors.get(vertexFloors.get(i + 1)), "code")));
                }
                from = i + 1;
                sign = 0;
                heading = null;
                continue;
            }
            if (length < 0.5) continue;
            double next = bearing(c.get(i)[1], c.get(i)[0], c.get(i + 1)[1], c.get(i + 1)[0]);
            if (heading != null && Math.abs(normalize(next - heading)) >= 30) {
                list.add(instruction(c, vertexFloors, from, i, sign, null));
                from = i;
                double turn = normalize(next - heading);
                sign = (int) Math.signum(turn) * (Math.abs(turn) < 60 ? 1 : Math.abs(turn) < 135 ? 2 : 3);
            }
            heading = next;
        }
        if (c.size() - 1 > from) list.add(instruction(c, vertexFloors, from, c.size() - 1, sign, null));
        list.add(instruction(c, vertexFloors, c.size() - 1, c.size() - 1, 4, "Arrive at destination"));
        return list;
    }

    private JsonObject instruction(List<double[]> c, List<String> vertexFloors, int from, int to, int sign, String text) {
        double distance = 0;
        for (int i = from; i < to; i++) {
            distance += meters(c.get(i)[1], c.get(i)[0], c.get(i + 1)[1], c.get(i + 1)[0]);
            if (Math.abs(sign) == 100) distance += STOREY_METERS;
        }
        String[] turns = {"Turn sharp left", "Turn left", "Turn slightly left", "Continue", "Turn slightly right",
                "Turn right", "Turn sharp right"};
        JsonObject floor = floors.get(vertexFloors.get(from));
        JsonObject json = new JsonObject();
        json.addProperty("buildingId", id(floorBuilding.get(id(floor))));
        json.addProperty("floor", str(floor, "code"));
        json.addProperty("floorId", id(floor));
        json.add("interval", new Gson().toJsonTree(new int[]{from, to}));
        json.addProperty("distance", distance);
        json.addProperty("time", Math.round(distance / WALK_METERS_PER_SECOND * 1000));
        json.addProperty("sign", sign);
        json.addProperty("heading", to > from ? bearing(c.get(from)[1], c.get(from)[0], c.get(to)[1], c.get(to)[0]) : 0);
        json.addProperty("text", text != null ? text : turns[sign + 3]);
        json.addProperty("streetName", "");
        json.addProperty("type", Math.abs(sign) == 100 ? "floor_change" : sign == 4 ? "finish" : "walk");
        return json;
    }

    private String nearestNode(double lat, double lon, String floorId) {
        return nodes.values().stream().filter(n -> floorId == null || floorId.equals(str(n, "floorId")))
                .min(Comparator.comparingDouble(n -> meters(lat, lon, lat(n), lon(n)))).map(MapDataServer::id).orElse(null);
    }

    /** Dijkstra over the walking network; a floor change costs one storey height on top of the way. */
    private List<String> shortestPath(String from, String to) {
        Map<String, Double> cost = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>(Comparator.comparingDouble(e -> (Double) e[1]));
        cost.put(from, 0.0);
        queue.add(new Object[]{from, 0.0});
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            String node = (String) head[0];
            if ((Double) head[1] > cost.get(node)) continue;
            if (node.equals(to)) break;
            for (String next : links.getOrDefault(node, List.of())) {
                JsonObject a = nodes.get(node), b = nodes.get(next);
                double step = meters(lat(a), lon(a), lat(b), lon(b))
                        + (str(a, "floorId").equals(str(b, "floorId")) ? 0 : STOREY_METERS);
                if (cost.get(node) + step < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, cost.get(node) + step);
                    previous.put(next, node);
                    queue.add(new Object[]{next, cost.get(next)});
                }
            }
        }
        if (!cost.containsKey(to)) return null;
        List<String> path = new ArrayList<>();
        for (String n = to; n != null; n = previous.get(n)) path.add(0, n);
        return path;
    }

    // ---- paging, lookups, parameters ----

    private JsonElement byIds(Map<String, JsonObject> all, String path, String key,
                              java.util.function.Function<JsonObject, JsonObject> toJson) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : new LinkedHashSet<>(list(path.substring(path.lastIndexOf('/') + 1)))) {
            if (all.containsKey(id)) found.add(toJson.apply(all.get(id)));
        }
        if (found.isEmpty()) return null;
        JsonObject result = new JsonObject();
        result.add(key, new Gson().toJsonTree(found));
        result.addProperty("total", found.size());
        return result;
    }

    /** offset is the page size and page the page number, from 1. */
    private JsonElement page(List<JsonObject> found, Map<String, String> q, String key,
                             java.util.function.Function<JsonObject, JsonObject> toJson) {
        int size = (int) number(q.getOrDefault("offset", "10"));
        int page = (int) number(q.getOrDefault("page", "1"));
        if (size < 1 || page < 1) throw new IllegalArgumentException("offset and page must be at least 1");
        JsonArray list = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(e -> list.add(toJson.apply(e)));
        JsonObject result = new JsonObject();
        result.add(key, list);
        result.addProperty("total", found.size());
        return result;
    }

    private static boolean keywordMatches(String keywords, JsonObject entry) {
        if (keywords == null || keywords.isEmpty() || keywords.equals("*")) return true;
        String needle = keywords.toLowerCase();
        if (entry.has("category") && str(entry, "category").toLowerCase().contains(needle)) return true;
        for (String key : new String[]{"name", "title"}) {
            if (!entry.has(key)) continue;
            for (Map.Entry<String, JsonElement> name : entry.getAsJsonObject(key).entrySet()) {
                if (name.getValue().getAsString().toLowerCase().contains(needle)) return true;
            }
        }
        return false;
    }

    private static String sortKey(JsonObject poi, String orderBy) {
        JsonElement value = poi.get(orderBy);
        if (value == null) return "";
        return value.isJsonObject() ? value.getAsJsonObject().get("default").getAsString() : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty()) q.put(key, value);
        }
        return q;
    }

    private static String require(Map<String, String> q, String key) {
        if (!q.containsKey(key)) throw new IllegalArgumentException(key + " is required");
        return q.get(key);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    /** Comma-separated numbers; count -1 takes two or three. */
    private static double[] numbers(String value, int count) {
        double[] n = Arrays.stream(value.split(",")).mapToDouble(MapDataServer::number).toArray();
        if (count > 0 ? n.length != count : n.length < 2 || n.length > 3) {
            throw new IllegalArgumentException("malformed: " + value);
        }
        return n;
    }

    private static List<String> list(String value) {
        return value == null ? List.of() : Arrays.stream(value.split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || wanted.equals(actual);
    }

    private static boolean inside(double[] box, double lat, double lon) {
        return lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3];
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    /** Degrees clockwise from north. */
    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** An angle brought into (-180, 180]. */
    private static double normalize(double degrees) {
        double d = ((degrees % 360) + 360) % 360;
        return d > 180 ? d - 360 : d;
    }

    private static JsonObject latLng(double lat, double lon) {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lon", lon);
        return json;
    }

    private static JsonObject center(JsonObject box) {
        return latLng((box.get("minLat").getAsDouble() + box.get("maxLat").getAsDouble()) / 2,
                (box.get("minLon").getAsDouble() + box.get("maxLon").getAsDouble()) / 2);
    }

    private static JsonObject error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject put(Map<String, JsonObject> map, JsonElement e) {
        map.put(id(e), e.getAsJsonObject());
        return e.getAsJsonObject();
    }

    private static String id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsString();
    }

    private static String str(JsonElement e, String key) {
        JsonElement value = e.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double lat(JsonObject e) {
        return e.get("lat").getAsDouble();
    }

    private static double lon(JsonObject e) {
        return e.get("lon").getAsDouble();
    }
}
