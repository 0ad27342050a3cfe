// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): Robolectric shadow.
package com.bramerel.map.renderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Image;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map: a style loaded from its URL (GeoJSON sources and their layers), a Web Mercator camera
 * (512 px tiles, no tilt or rotation in the projection), layers and sources kept in order, images,
 * and rendered-feature queries answered from the features of the queried layers' sources.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView")
public class ShadowNativeMapView {
    private static final double TILE = 512;

    @RealObject private Object map;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private String styleUrl;
    private String styleJson;
    private double lat;
    private double lon;
    private double zoom;
    private double bearing;
    private double pitch;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private int width;
    private int height;

    /** The shadow of the map behind a MapboxMap. */
    public static ShadowNativeMapView of(Object mapboxMap) {
        return Shadow.extract(ReflectionHelpers.getField(mapboxMap, "nativeMapView"));
    }

    public Map<String, Bitmap> getImages() {
        return images;
    }

    /** Reads a URL the way the map fetches its resources; a failure is an IOException's message. */
    static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void nativeInitialize(@ClassName("com.mapbox.mapboxsdk.maps.NativeMapView") Object view, FileSource fileSource, MapRenderer renderer, float pixelRatio,
                                    boolean crossSourceCollisions) {
    }

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // --- style

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        // The style is fetched on the calling thread before this returns, unlike MapLibre, which
        // loads it in the background; a failed fetch only posts onDidFailLoadingMap, leaving the
        // earlier layers and sources in place.
        styleUrl = url;
        String json;
        try {
            json = fetch(url);
        } catch (RuntimeException e) {
            main.post(() -> call("onDidFailLoadingMap", String.class, e.getMessage()));
            return;
        }
        nativeSetStyleJson(json);
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected String nativeGetStyleJson() {
        return styleJson;
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        styleJson = json;
        layers.clear();
        sources.clear();
        images.clear();
        JsonObject style = JsonParser.parseString(json).getAsJsonObject();
        // Only sources, layers, center and zoom are read; every source becomes a GeoJsonSource
        // whatever its type, with string data set as its URL and anything else as inline GeoJSON.
        if (style.has("sources")) {
            for (Map.Entry<String, JsonElement> entry : style.getAsJsonObject("sources").entrySet()) {
                JsonElement data = entry.getValue().getAsJsonObject().get("data");
                GeoJsonSource source = new GeoJsonSource(entry.getKey());
                if (data != null && data.isJsonPrimitive()) {
                    source.setUrl(data.getAsString());
                } else if (data != null) {
                    source.setGeoJson(data.toString());
                }
                sources.put(entry.getKey(), source);
            }
        }
        if (style.has("layers")) {
            for (JsonElement element : style.getAsJsonArray("layers")) {
                layers.add(layerFromJson(element.getAsJsonObject()));
            }
        }
        if (style.has("center")) {
            lon = style.getAsJsonArray("center").get(0).getAsDouble();
            lat = style.getAsJsonArray("center").get(1).getAsDouble();
        }
        if (style.has("zoom")) {
            zoom = style.get("zoom").getAsDouble();
        }
        // Load callbacks arrive one main-looper turn later, so listeners run only when the looper
        // is idled.
        main.post(() -> {
            call("onDidFinishLoadingStyle");
            call("onDidFinishLoadingMap");
        });
    }

    private static Layer layerFromJson(JsonObject json) {
        String id = json.get("id").getAsString();
        String source = json.has("source") ? json.get("source").getAsString() : null;
        Layer layer;
        switch (json.get("type").getAsString()) {
            case "fill": layer = new FillLayer(id, source); break;
            case "line": layer = new LineLayer(id, source); break;
            case "symbol": layer = new SymbolLayer(id, source); break;
            case "circle": layer = new CircleLayer(id, source); break;
            case "background": layer = new BackgroundLayer(id); break;
            // Other MapLibre layer types, such as raster, heatmap or fill-extrusion, throw here.
            default: throw new UnsupportedOperationException("layer type " + json.get("type"));
        }
        ShadowLayer shadow = ShadowLayer.of(layer);
        shadow.sourceLayer = json.has("source-layer") ? json.get("source-layer").getAsString() : null;
        shadow.filter = json.get("filter");
        for (String group : new String[] {"layout", "paint"}) {
            if (json.has(group)) {
                for (Map.Entry<String, JsonElement> p : json.getAsJsonObject(group).entrySet()) {
                    shadow.properties.put(p.getKey(), p.getValue());
                }
            }
        }
        return layer;
    }

    private void call(String method, Object... args) {
        List<ReflectionHelpers.ClassParameter<?>> params = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            params.add(ReflectionHelpers.ClassParameter.from((Class<Object>) args[i], args[i + 1]));
        }
        if (!(Boolean) ReflectionHelpers.callInstanceMethod(map, "isDestroyed")) {
            ReflectionHelpers.callInstanceMethod(map, method, params.toArray(new ReflectionHelpers.ClassParameter[0]));
        }
    }

    // --- layers, sources, images

    @Implementation
    protected Layer[] nativeGetLayers() {
        return layers.toArray(new Layer[0]);
    }

    @Implementation
    protected Layer nativeGetLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    // A missing id gives the end, so the layer goes on top, as in the real renderer.
    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) return i;
        }
        return layers.size();
    }

    private void insert(long peer, int index) {
        Layer layer = (Layer) ShadowLayer.PEERS.get(peer);
        if (nativeGetLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    @Implementation
    protected void nativeAddLayer(long peer, String below) {
        insert(peer, below == null ? layers.size() : indexOf(below));
    }

    @Implementation
    protected void nativeAddLayerAbove(long peer, String above) {
        insert(peer, Math.min(indexOf(above) + 1, layers.size()));
    }

    @Implementation
    protected void nativeAddLayerAt(long peer, int index) {
        insert(peer, index);
    }

    @Implementation
    protected boolean nativeRemoveLayer(long peer) {
        return layers.remove(ShadowLayer.PEERS.get(peer));
    }

    @Implementation
    protected boolean nativeRemoveLayerAt(int index) {
        return layers.remove(index) != null;
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return sources.values().toArray(new Source[0]);
    }

    @Implementation
    protected Source nativeGetSource(String id) {
        return sources.get(id);
    }

    @Implementation
    protected void nativeAddSource(Source source, long peer) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long peer) {
        return sources.remove(source.getId()) != null;
    }

    @Implementation
    protected void nativeAddImage(String name, Bitmap bitmap, float scale, boolean sdf) {
        // Scale and sdf are dropped; only the bitmap is kept by name.
        images.put(name, bitmap);
    }

    @Implementation
    protected void nativeAddImages(Image[] added) {
        for (Image image : added) {
            int w = ReflectionHelpers.getField(image, "width");
            int h = ReflectionHelpers.getField(image, "height");
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap((byte[]) ReflectionHelpers.getField(image, "buffer")));
            images.put(ReflectionHelpers.getField(image, "name"), bitmap);
        }
    }

    @Implementation
    protected void nativeRemoveImage(String name) {
        images.remove(name);
    }

    @Implementation
    protected Bitmap nativeGetImage(String name) {
        return images.get(name);
    }

    // --- camera

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition(new LatLng(lat, lon), zoom, pitch, bearing, new double[4]);
    }

    /** NaN leaves a value as it is; so does -1 for bearing, pitch and zoom, as in a camera update. */
    private void moveTo(double bearing, double lat, double lon, double pitch, double zoom, boolean animated) {
        // Every move lands at once: durations, easing and padding are ignored, so the target reads
        // back as soon as the call returns, while is-changing and did-change are posted to the
        // main looper.
        call("onCameraWillChange", boolean.class, animated);
        if (!Double.isNaN(bearing) && bearing != -1) this.bearing = bearing;
        if (!Double.isNaN(lat)) this.lat = lat;
        if (!Double.isNaN(lon)) this.lon = lon;
        if (!Double.isNaN(pitch) && pitch != -1) this.pitch = pitch;
        if (!Double.isNaN(zoom) && zoom != -1) this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        main.post(() -> {
            call("onCameraIsChanging");
            call("onCameraDidChange", boolean.class, animated);
        });
    }

    @Implementation
    protected void nativeJumpTo(double bearing, double lat, double lon, double pitch, double zoom, double[] padding) {
        moveTo(bearing, lat, lon, pitch, zoom, false);
    }

    @Implementation
    protected void nativeEaseTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                                double[] padding, boolean easing) {
        moveTo(bearing, lat, lon, pitch, zoom, true);
    }

    @Implementation
    protected void nativeFlyTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                               double[] padding) {
        moveTo(bearing, lat, lon, pitch, zoom, true);
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lon, double[] padding, long duration) {
        moveTo(Double.NaN, lat, lon, Double.NaN, Double.NaN, duration > 0);
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(lat, lon);
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double x, double y, long duration) {
        moveTo(Double.NaN, Double.NaN, Double.NaN, Double.NaN, zoom, duration > 0);
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        LatLng center = latLngAt(width / 2.0 - dx, height / 2.0 - dy);
        moveTo(Double.NaN, center.getLatitude(), center.getLongitude(), Double.NaN, Double.NaN, duration > 0);
    }

    @Implementation
    protected void nativeSetBearing(double bearing, long duration) {
        moveTo(bearing, Double.NaN, Double.NaN, Double.NaN, Double.NaN, duration > 0);
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected double nativeGetPitch() {
        return pitch;
    }

    @Implementation
    protected void nativeSetMinZoom(double zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return maxZoom;
    }

    /** The camera that shows the bounds inside the view less the padding. */
    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left,
                                                           double bottom, double right, double bearing, double tilt) {
        // Bearing and tilt are only copied into the result, not used in the fit; for single-point
        // bounds the 1e-12 floor drives the fit up to maxZoom.
        double x0 = worldX(bounds.getLonWest(), 0), x1 = worldX(bounds.getLonEast(), 0);
        double y0 = worldY(bounds.getLatNorth(), 0), y1 = worldY(bounds.getLatSouth(), 0);
        double w = Math.max(1, viewWidth() - left - right), h = Math.max(1, viewHeight() - top - bottom);
        double fit = Math.log(Math.min(w / Math.max(x1 - x0, 1e-12), h / Math.max(y1 - y0, 1e-12))) / Math.log(2);
        double z = Math.max(minZoom, Math.min(maxZoom, fit));
        double scale = Math.pow(2, z);
        double cx = (x0 + x1) / 2 * scale - (left - right) / 2, cy = (y0 + y1) / 2 * scale - (top - bottom) / 2;
        return new CameraPosition(latLngOfWorld(cx, cy, z), z, tilt, bearing, new double[4]);
    }

    // --- projection

    private int viewWidth() {
        // A view never resized counts as 512 by 512 pixels here.
        return width > 0 ? width : 512;
    }

    private int viewHeight() {
        return height > 0 ? height : 512;
    }

    private static double worldX(double lon, double zoom) {
        return (lon + 180) / 360 * TILE * Math.pow(2, zoom);
    }

    private static double worldY(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    private static LatLng latLngOfWorld(double x, double y, double zoom) {
        double size = TILE * Math.pow(2, zoom);
        double lon = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lon);
    }

    private PointF pixelOf(double lat, double lon) {
        return new PointF((float) (worldX(lon, zoom) - worldX(this.lon, zoom) + viewWidth() / 2.0),
                (float) (worldY(lat, zoom) - worldY(this.lat, zoom) + viewHeight() / 2.0));
    }

    private LatLng latLngAt(double x, double y) {
        return latLngOfWorld(worldX(lon, zoom) + x - viewWidth() / 2.0, worldY(lat, zoom) + y - viewHeight() / 2.0, zoom);
    }

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        return pixelOf(lat, lon);
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        return latLngAt(x, y);
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
        return 40075016.686 * Math.cos(Math.toRadians(lat)) / (TILE * Math.pow(2, zoom));
    }

    @Implementation
    protected void nativeGetVisibleCoordinateBounds(double[] output) {
        LatLng nw = latLngAt(0, 0), se = latLngAt(viewWidth(), viewHeight());
        output[0] = se.getLatitude();
        output[1] = nw.getLongitude();
        output[2] = nw.getLatitude();
        output[3] = se.getLongitude();
    }

    /** The map holds no legacy annotations (markers, polygons, polylines). */
    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        return new long[0];
    }

    // --- rendered features

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        return nativeQueryRenderedFeaturesForBox(x, y, x, y, layerIds, filter);
    }

    /** Features of the visible queried layers (topmost first) that pass both filters and meet the box. */
    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom,
                                                         String[] layerIds, Object[] filter) {
        // Answers come from each source's whole feature list, not from rendered tiles, so
        // off-screen features, symbols hidden by collision and layers outside their minzoom or
        // maxzoom are still found; the half-pixel margin gives a point query some area.
        JsonElement extra = filter == null ? null : ShadowLayer.GSON.toJsonTree(filter);
        RectF box = new RectF(left - 0.5f, top - 0.5f, right + 0.5f, bottom + 0.5f);
        List<Feature> found = new ArrayList<>();
        List<Layer> ordered = new ArrayList<>(layers);
        Collections.reverse(ordered);
        for (Layer layer : ordered) {
            ShadowLayer shadow = ShadowLayer.of(layer);
            Source source = shadow.sourceId == null ? null : sources.get(shadow.sourceId);
            if (source == null || !shadow.isVisible()
                    || (layerIds != null && layerIds.length > 0 && !List.of(layerIds).contains(shadow.id))) {
                continue;
            }
            for (Feature feature : ShadowSource.of(source).features) {
                if (Filters.matches(shadow.filter, feature, zoom) && Filters.matches(extra, feature, zoom)
                        && hits(feature.geometry(), box) && !found.contains(feature)) {
                    found.add(feature);
                }
            }
        }
        return found.toArray(new Feature[0]);
    }

    /**
     * A hit needs a vertex in the box, or the box centre inside a polygon's outer ring; holes are
     * ignored, and an edge crossing the box with no vertex in it is missed.
     */
    private boolean hits(Geometry geometry, RectF box) {
        List<List<List<Point>>> polygons = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        if (geometry instanceof Point) points.add((Point) geometry);
        else if (geometry instanceof MultiPoint) points.addAll(((MultiPoint) geometry).coordinates());
        else if (geometry instanceof LineString) points.addAll(((LineString) geometry).coordinates());
        else if (geometry instanceof MultiLineString) ((MultiLineString) geometry).coordinates().forEach(points::addAll);
        else if (geometry instanceof Polygon) polygons.add(((Polygon) geometry).coordinates());
        else if (geometry instanceof MultiPolygon) polygons.addAll(((MultiPolygon) geometry).coordinates());
        for (List<List<Point>> polygon : polygons) {
            if (polygon.isEmpty()) continue;
            points.addAll(polygon.get(0));
            if (inside(polygon.get(0), box.centerX(), box.centerY())) return true;
        }
        for (Point point : points) {
            PointF p = pixelOf(point.latitude(), point.longitude());
            if (box.contains(p.x, p.y)) return true;
        }
        return false;
    }

    private boolean inside(List<Point> ring, float x, float y) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = pixelOf(ring.get(i).latitude(), ring.get(i).longitude());
            PointF b = pixelOf(ring.get(j).latitude(), ring.get(j).longitude());
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) in = !in;
        }
        return in;
    }
}
