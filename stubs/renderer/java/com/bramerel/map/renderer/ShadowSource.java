// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): Robolectric shadows.
package com.bramerel.map.renderer;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** A source keeps its id; a GeoJSON source keeps its features, given as data or fetched from its URL. */
@Implements(Source.class)
public class ShadowSource {
    @RealObject Source source;
    String id;
    List<Feature> features = Collections.emptyList();

    public static ShadowSource of(Source source) {
        return Shadow.extract(source);
    }

    public List<Feature> getFeatures() {
        return features;
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implements(GeoJsonSource.class)
    public static class GeoJson extends ShadowSource {
        String url;

        @Implementation
        protected void initialize(String id, Object options) {
            this.id = id;
            ShadowLayer.register(source, Source.class);
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection collection) {
            List<Feature> list = collection.features();
            features = list == null ? Collections.emptyList() : new ArrayList<>(list);
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            features = Collections.singletonList(feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            features = Collections.singletonList(Feature.fromGeometry(geometry));
        }

        /**
         * Chooses the parse by substring: JSON containing "FeatureCollection" anywhere is read as
         * a collection and anything else as one Feature, whereas MapLibre also accepts a bare
         * geometry here.
         */
        @Implementation
        protected void nativeSetGeoJsonString(String json) {
            if (json.contains("FeatureCollection")) {
                nativeSetFeatureCollection(FeatureCollection.fromJson(json));
            } else {
                nativeSetFeature(Feature.fromJson(json));
            }
        }

        @Implementation
        protected void nativeSetUrl(String url) {
            this.url = url;
            nativeSetGeoJsonString(ShadowNativeMapView.fetch(url));
        }

        @Implementation
        protected String nativeGetUrl() {
            return url;
        }

        /**
         * Filters the features kept in this shadow directly, whereas MapLibre queries only the
         * source's loaded tile data.
         */
        @Implementation
        protected Feature[] querySourceFeatures(Object[] filter) {
            JsonElement json = filter == null ? null : ShadowLayer.GSON.toJsonTree(filter);
            return features.stream().filter(f -> Filters.matches(json, f, 0)).toArray(Feature[]::new);
        }
    }
}
