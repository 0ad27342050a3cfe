// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): Robolectric shadows.
package com.bramerel.map.renderer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.layers.TransitionOptions;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** A layer keeps its id, source, source layer, filter and properties (as style JSON). */
@Implements(Layer.class)
public class ShadowLayer {
    static final Gson GSON = new Gson();
    static final Map<Long, Object> PEERS = new HashMap<>();
    private static long lastPeer;

    @RealObject Layer layer;
    String id;
    String sourceId;
    String sourceLayer;
    JsonElement filter;
    final Map<String, JsonElement> properties = new HashMap<>();

    /** Gives a layer or source made on the Java side a peer handle, as the native library does. */
    static void register(Object peer, Class<?> declaring) {
        PEERS.put(++lastPeer, peer);
        ReflectionHelpers.setField(declaring, peer, "nativePtr", lastPeer);
    }

    public static ShadowLayer of(Layer layer) {
        return Shadow.extract(layer);
    }

    /** A property as the style JSON would give it, or null. */
    public JsonElement getProperty(String name) {
        return properties.get(name);
    }

    public JsonElement getFilterJson() {
        return filter;
    }

    /**
     * Takes the place of MapLibre's native initialize: no native layer is made, only id and source
     * are recorded, and the layer gets a counter as its nativePtr, which
     * ShadowNativeMapView.insert resolves back through PEERS.
     */
    void init(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
        register(layer, Layer.class);
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected String nativeGetSourceId() {
        return sourceId;
    }

    @Implementation
    protected String nativeGetSourceLayer() {
        return sourceLayer;
    }

    @Implementation
    protected void nativeSetSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    @Implementation
    protected void nativeSetFilter(Object[] filter) {
        this.filter = GSON.toJsonTree(filter);
    }

    @Implementation
    protected JsonElement nativeGetFilter() {
        return filter;
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        properties.put(name, GSON.toJsonTree(value));
    }

    @Implementation
    protected void nativeSetPaintProperty(String name, Object value) {
        properties.put(name, GSON.toJsonTree(value));
    }

    @Implementation
    protected Object nativeGetVisibility() {
        JsonElement visibility = properties.get("visibility");
        return visibility == null ? "visible" : visibility.getAsString();
    }

    boolean isVisible() {
        return !"none".equals(nativeGetVisibility());
    }

    /** Transitions are not animated here: each reads as none. */
    @Implements(FillLayer.class)
    public static class Fill extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }

        @Implementation
        protected TransitionOptions nativeGetFillColorTransition() {
            return new TransitionOptions(0, 0);
        }

        @Implementation
        protected TransitionOptions nativeGetFillOpacityTransition() {
            return new TransitionOptions(0, 0);
        }

        @Implementation
        protected TransitionOptions nativeGetFillOutlineColorTransition() {
            return new TransitionOptions(0, 0);
        }

        @Implementation
        protected TransitionOptions nativeGetFillPatternTransition() {
            return new TransitionOptions(0, 0);
        }

        @Implementation
        protected TransitionOptions nativeGetFillTranslateTransition() {
            return new TransitionOptions(0, 0);
        }
    }

    @Implements(LineLayer.class)
    public static class Line extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(CircleLayer.class)
    public static class Circle extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(BackgroundLayer.class)
    public static class Background extends ShadowLayer {
        @Implementation
        protected void initialize(String id) {
            init(id, null);
        }
    }

    @Implements(SymbolLayer.class)
    public static class Symbol extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }

        /** The text field as set: an expression comes back as its JSON array. */
        @Implementation
        protected Object nativeGetTextField() {
            JsonElement value = properties.get("text-field");
            return value instanceof JsonPrimitive ? value.getAsString() : value;
        }
    }
}
