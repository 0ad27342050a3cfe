/*
 * Draws the device position on a Mapbox map as a single GeoJSON feature shown through a stack of
 * location layers plus an accuracy layer. The constructor builds the feature and adds the source,
 * layers and icon images to the current style. Listener callbacks for position, bearing and
 * accuracy then write properties onto that feature and re-send it to the source. Layer visibility
 * follows the render mode and the idle flag: while idle, every added layer is hidden and mode
 * changes are only recorded. Style operations quietly do nothing when the map has no style.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.Bitmap;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Location callbacks arrive through LocationUpdateListener. All drawing state is held as
 * properties of one feature, so every update re-sends the whole feature rather than a single
 * value.
 */
public final class LocationRenderer implements LocationLayerRenderer.LocationUpdateListener {

    /**
     * Layer visibility values, compared with a layer's current value so a layer is only changed
     * when needed.
     */
    private static final String VISIBLE = "visible";
    private static final String NONE = "none";

    /**
     * refreshSource only pushes data when the style holds a source under this id. The layer ids
     * are used for visibility changes and hit testing.
     */
    private static final String LOCATION_SOURCE = "bramerel-location-source";
    private static final String LOCATION_LAYER = "bramerel-location-layer";
    private static final String LOCATION_BEARING_LAYER = "bramerel-location-bearing-layer";
    private static final String LOCATION_STROKE_LAYER = "bramerel-location-stroke-layer";
    private static final String LOCATION_SHADOW_LAYER = "bramerel-location-shadow";
    private static final String LOCATION_ACCURACY_LAYER = "bramerel-location-accuracy-layer";

    /**
     * Names under which generated bitmaps are added to the style. updateIconProperties falls back
     * to them when the options give no image name.
     */
    private static final String FOREGROUND_ICON = "bramerel-location-icon";
    private static final String FOREGROUND_STALE_ICON = "bramerel-location-stale-icon";
    private static final String STROKE_ICON = "bramerel-location-stroke-icon";
    private static final String BACKGROUND_STALE_ICON = "bramerel-location-background-stale-icon";
    private static final String SHADOW_ICON = "bramerel-location-shadow-icon";
    private static final String BEARING_ICON = "bramerel-location-bearing-icon";

    /**
     * Keys of the properties written onto the location feature.
     */
    private static final String PROPERTY_ACCURACY_RADIUS = "bramerel-property-accuracy-radius";
    private static final String PROPERTY_ACCURACY_ALPHA = "bramerel-property-accuracy-alpha";
    private static final String PROPERTY_ACCURACY_COLOR = "bramerel-property-accuracy-color";
    private static final String PROPERTY_LOCATION_FLOOR = "bramerel-property-location-floor";
    private static final String PROPERTY_LOCATION_BUILDING = "bramerel-property-location-building";
    private static final String PROPERTY_LOCATION_BUILDING_FLOOR = "bramerel-property-location-building-floor";
    private static final String PROPERTY_FOREGROUND_ICON = "bramerel-property-foreground-icon";
    private static final String PROPERTY_BACKGROUND_ICON = "bramerel-property-background-icon";
    private static final String PROPERTY_FOREGROUND_STALE_ICON = "bramerel-property-foreground-stale-icon";
    private static final String PROPERTY_BACKGROUND_STALE_ICON = "bramerel-property-background-stale-icon";
    private static final String PROPERTY_SHADOW_ICON = "bramerel-property-shadow-icon";
    private static final String PROPERTY_LOCATION_STALE = "bramerel-property-location-stale";
    private static final String PROPERTY_FOREGROUND_ICON_OFFSET = "bramerel-property-foreground-icon-offset";
    private static final String PROPERTY_SHADOW_ICON_OFFSET = "bramerel-property-shadow-icon-offset";
    private static final String PROPERTY_GPS_BEARING = "bramerel-property-gps-bearing";
    private static final String PROPERTY_COMPASS_BEARING = "bramerel-property-compass-bearing";

    private final BitmapProvider bitmapProvider;
    private final MapboxMap mapboxMap;
    private final LocationLayerFactory layerSourceProvider;
    /**
     * Ids of the layers actually added, in insertion order. A layer is recorded only when a style
     * was present, and hideLocation and updateIconSizes walk this list.
     */
    private final List<String> layerIds = new ArrayList<>();
    /**
     * Last options given to refreshAll. setRenderMode and setStale read it; the constructor sets
     * it through setupLocation before either can run.
     */
    private CameraOptions options;
    /**
     * Replaced wholesale by updateFeature. Other updates mutate its properties in place.
     */
    private Feature feature;

    private GeoJsonSource locationSource;

    /**
     * Starts true, so the constructor's setupLocation leaves every layer hidden until showLocation
     * is called.
     */
    private boolean idle = true;

    private int renderMode;

    public LocationRenderer(@NonNull MapboxMap mapboxMap,
                            @NonNull LocationLayerFactory layerSourceProvider,
                            @NonNull FeatureProvider featureProvider,
                            @NonNull BitmapProvider bitmapProvider,
                            @NonNull CameraOptions options) {
        this.mapboxMap = mapboxMap;
        this.layerSourceProvider = layerSourceProvider;
        this.bitmapProvider = bitmapProvider;
        // The field is still null at this point, so the provider receives no earlier feature.
        feature = featureProvider.generateLocationFeature(feature, options);
        setupLocation(options);
        // Because idle is still true, this only records NORMAL and changes no visibility.
        setRenderMode(RenderMode.NORMAL);
    }

    private void setLayerVisible(@NonNull String layerId, boolean visible) {
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        Layer layer = style.getLayer(layerId);
        if (layer == null) {
            return;
        }

        // Skipping the write when the value already matches avoids re-setting unchanged layer
        // properties.
        String currentVisibility = layer.getVisibility().value;
        String newVisibility = visible ? VISIBLE : NONE;
        if (!currentVisibility.equals(newVisibility)) {
            layer.setProperties(PropertyFactory.visibility(visible ? VISIBLE : NONE));
        }
    }

    /**
     * Each layer goes directly below the one before, so each reference layer must already exist.
     * Accuracy goes below stroke, which gives this order from top to bottom: bearing, location,
     * stroke, accuracy, shadow.
     */
    private void addLocationLayers(String belowLayer) {
        addLayerFromProvider(LOCATION_BEARING_LAYER, belowLayer);
        addLayerFromProvider(LOCATION_LAYER, LOCATION_BEARING_LAYER);
        addLayerFromProvider(LOCATION_STROKE_LAYER, LOCATION_LAYER);
        addLayerFromProvider(LOCATION_SHADOW_LAYER, LOCATION_STROKE_LAYER);
        addAccuracyLayer();
    }

    private void addLayerFromProvider(@NonNull String layerId, @NonNull String belowLayerId) {
        Layer layer = layerSourceProvider.createLocationLayer(layerId);
        addLayerBelow(layer, belowLayerId);
    }

    private void addAccuracyLayer() {
        Layer layer = layerSourceProvider.createAccuracyLayer();
        addLayerBelow(layer, LOCATION_STROKE_LAYER);
    }

    /**
     * With no style the layer is neither added nor recorded in layerIds.
     */
    private void addLayerBelow(Layer layer, @NonNull String id) {
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        style.addLayerBelow(layer, id);
        // The id is recorded only after the style accepted the layer.
        layerIds.add(layer.getId());
    }

    /**
     * Writes the value and re-sends the feature at once.
     */
    private void setNumberProperty(@NonNull String property, float value) {
        feature.addNumberProperty(property, value);
        refreshSource();
    }

    private void updateAccuracyRadius(float accuracyRadius) {
        // In GPS mode radius updates are dropped, and the feature keeps the last radius written.
        if ((renderMode == RenderMode.COMPASS) || (renderMode == RenderMode.NORMAL)) {
            // The dp value is converted to pixels as an int before it is stored.
            int radius = LayerStyles.dpToPx(BramerelMapContext.getContext(), accuracyRadius);
            feature.addNumberProperty(PROPERTY_ACCURACY_RADIUS, radius);
            refreshSource();
        }
    }

    private void addLocationSource() {
        // The source object is kept even when there is no style, because refreshSource pushes data
        // through this field.
        locationSource = layerSourceProvider.createLocationSource(feature);
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        style.addSource(locationSource);
    }

    private void refreshSource() {
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        // The lookup only confirms that the source is in the style; the data goes through the
        // locationSource field.
        GeoJsonSource source = (GeoJsonSource) style.getSourceAs(LOCATION_SOURCE);
        if (source != null) {
            locationSource.setGeoJson(feature);
        }
    }

    private void updateFeature(
            @NonNull Point location,
            @Nullable String floor,
            @Nullable String building) {
        JsonObject properties = feature.properties();
        // A feature without a properties object gets no position update at all.
        if (properties == null) {
            return;
        }
        properties.addProperty(PROPERTY_LOCATION_FLOOR, floor == null ? "" : floor);
        properties.addProperty(PROPERTY_LOCATION_BUILDING, building == null ? "" : building);
        // Null parts become empty strings, so building "B1" with a null floor gives the combined
        // key "B1-", and both null give "-".
        properties.addProperty(PROPERTY_LOCATION_BUILDING_FLOOR, (building == null ? "" : building) + "-" + (floor == null ? "" : floor));
        // The new feature reuses the same properties object, so all earlier properties carry over
        // to it.
        feature = Feature.fromGeometry(location, properties);
        refreshSource();
    }

    private void addStrokeAndStaleImages(@NonNull CameraOptions options) {
        // Both bitmaps are generated before the style check, even when they are not added.
        Bitmap stroke = bitmapProvider.generateBitmap(options.backgroundDrawable(), options.backgroundTintColor());
        Bitmap staleStroke = bitmapProvider.generateBitmap(options.backgroundDrawableStale(), options.backgroundStaleTintColor());
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        style.addImage(STROKE_ICON, stroke);
        style.addImage(BACKGROUND_STALE_ICON, staleStroke);
    }

    private void addShadowImage(@NonNull CameraOptions options) {
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        // The shadow bitmap is only generated once a style is known to exist.
        Bitmap shadow = bitmapProvider.generateShadowBitmap(options);
        style.addImage(SHADOW_ICON, shadow);
    }

    private void addBearingImage(@NonNull CameraOptions options) {
        Bitmap bearing = bitmapProvider.generateBitmap(options.bearingDrawable(), options.bearingTintColor());
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        style.addImage(BEARING_ICON, bearing);
    }

    private void setAccuracyStyle(float alpha, @ColorInt int color) {
        feature.addNumberProperty(PROPERTY_ACCURACY_ALPHA, alpha);
        // The color is stored as an rgba string, not as an int.
        feature.addStringProperty(PROPERTY_ACCURACY_COLOR, ColorUtils.colorToRgbaString(color));
        refreshSource();
    }

    private void addLocationImages(@NonNull CameraOptions options) {
        Bitmap foreground = bitmapProvider.generateBitmap(options.foregroundDrawable(), options.foregroundTintColor());
        Bitmap foregroundStale = bitmapProvider.generateBitmap(options.foregroundDrawableStale(), options.foregroundStaleTintColor());
        // In GPS mode both foreground images use the GPS drawable and differ only in tint; the
        // bitmaps made above are discarded.
        if (renderMode == RenderMode.GPS) {
            foreground = bitmapProvider.generateBitmap(options.gpsDrawable(), options.foregroundTintColor());
            foregroundStale = bitmapProvider.generateBitmap(options.gpsDrawable(), options.foregroundStaleTintColor());
        }
        if (mapboxMap == null) {
            return;
        }
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        style.addImage(FOREGROUND_ICON, foreground);
        style.addImage(FOREGROUND_STALE_ICON, foregroundStale);
    }

    private void updateIconSizes(@NonNull CameraOptions options) {
        if (mapboxMap == null) {
            return;
        }
        // Non-symbol layers are left alone. Icon size scales linearly with zoom, from
        // minZoomIconScale at minZoom to maxZoomIconScale at maxZoom.
        for (String layerId : layerIds) {
            Style style = mapboxMap.getStyle();
            if (style == null) {
                continue;
            }
            Layer layer = style.getLayer(layerId);
            if (layer instanceof SymbolLayer) {
                layer.setProperties(
                        PropertyFactory.iconSize(
                                Expression.interpolate(Expression.linear(), Expression.zoom(),
                                        Expression.stop(options.minZoom(), options.minZoomIconScale()),
                                        Expression.stop(options.maxZoom(), options.maxZoomIconScale())
                                )
                        )
                );
            }
        }
    }

    private void updateIconProperties(@NonNull CameraOptions options) {
        // An image name from the options overrides the generated default, and a null name falls
        // back to it. GPS mode takes its foreground name from gpsName.
        String foregroundIcon = renderMode == RenderMode.GPS ? options.gpsName() : options.foregroundName();
        foregroundIcon = orDefault(foregroundIcon, FOREGROUND_ICON);
        String foregroundStaleIcon = orDefault(options.foregroundStaleName(), FOREGROUND_STALE_ICON);
        String backgroundIcon = orDefault(options.backgroundName(), STROKE_ICON);
        String backgroundStaleIcon = orDefault(options.backgroundStaleName(), BACKGROUND_STALE_ICON);
        String shadowIcon = orDefault(options.bearingName(), BEARING_ICON);
        feature.addStringProperty(PROPERTY_FOREGROUND_ICON, foregroundIcon);
        feature.addStringProperty(PROPERTY_BACKGROUND_ICON, backgroundIcon);
        feature.addStringProperty(PROPERTY_FOREGROUND_STALE_ICON, foregroundStaleIcon);
        feature.addStringProperty(PROPERTY_BACKGROUND_STALE_ICON, backgroundStaleIcon);
        feature.addStringProperty(PROPERTY_SHADOW_ICON, shadowIcon);
        refreshSource();
    }

    private String orDefault(@Nullable String value, @NonNull String def) {
        return value != null ? value : def;
    }

    /**
     * Adds the source, then the layers, then images and properties, and finally sets visibility
     * from idle. Every layer is hidden while idle.
     */
    public void setupLocation(@NonNull CameraOptions options) {
        addLocationSource();
        addLocationLayers(options.layerBelow());
        refreshAll(options);
        if (idle) {
            hideLocation();
        } else {
            showLocation();
        }
    }

    /**
     * The shadow image is only added when elevation is above zero; the other images, accuracy
     * style, icon sizes and icon names are refreshed every time.
     */
    public void refreshAll(@NonNull CameraOptions options) {
        this.options = options;
        if (options.elevation() > 0) {
            addShadowImage(options);
        }
        addLocationImages(options);
        addStrokeAndStaleImages(options);
        addBearingImage(options);
        setAccuracyStyle(options.accuracyAlpha(), options.accuracyColor());
        updateIconSizes(options);
        updateIconProperties(options);
    }

    /**
     * The mode is always stored, but visibility is applied only while not idle; showLocation
     * replays it later.
     */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (idle) {
            return;
        }
        boolean isStale = feature.getBooleanProperty(PROPERTY_LOCATION_STALE);
        // NORMAL shows shadow, location and stroke, shows accuracy unless stale, and hides
        // bearing. COMPASS is the same but shows bearing. GPS shows only location and stroke.
        switch (renderMode) {
            case RenderMode.NORMAL:
                addLocationImages(options);
                setLayerVisible(LOCATION_SHADOW_LAYER, true);
                setLayerVisible(LOCATION_LAYER, true);
                setLayerVisible(LOCATION_STROKE_LAYER, true);
                setLayerVisible(LOCATION_ACCURACY_LAYER, !isStale);
                setLayerVisible(LOCATION_BEARING_LAYER, false);
                break;
            case RenderMode.COMPASS:
                addLocationImages(options);
                setLayerVisible(LOCATION_SHADOW_LAYER, true);
                setLayerVisible(LOCATION_LAYER, true);
                setLayerVisible(LOCATION_STROKE_LAYER, true);
                setLayerVisible(LOCATION_ACCURACY_LAYER, !isStale);
                setLayerVisible(LOCATION_BEARING_LAYER, true);
                break;
            case RenderMode.GPS:
                addLocationImages(options);
                setLayerVisible(LOCATION_SHADOW_LAYER, false);
                setLayerVisible(LOCATION_LAYER, true);
                setLayerVisible(LOCATION_STROKE_LAYER, true);
                setLayerVisible(LOCATION_ACCURACY_LAYER, false);
                setLayerVisible(LOCATION_BEARING_LAYER, false);
                break;
            // An unknown mode changes no visibility, but the icon properties below are still
            // rewritten.
            default:
                break;
        }
        updateIconProperties(options);
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Clearing idle first lets setRenderMode reach its visibility switch and restore the layers
     * for the current mode.
     */
    public void showLocation() {
        idle = false;
        setRenderMode(renderMode);
    }

    /**
     * Hides every recorded layer, and later setRenderMode calls won't show them while idle stays
     * true.
     */
    public void hideLocation() {
        idle = true;
        for (String layerId : layerIds) {
            setLayerVisible(layerId, false);
        }
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Moves the foreground and shadow vertically in opposite directions. For example, tilt 60
     * gives a foreground offset of [0, -3] and a shadow offset of [0, 3].
     */
    public void setTilt(double tilt) {
        JsonArray array = new JsonArray();
        array.add(0f);
        array.add((float) (tilt * -0.05));
        feature.addProperty(PROPERTY_FOREGROUND_ICON_OFFSET, array);

        array = new JsonArray();
        array.add(0f);
        array.add((float) (tilt * 0.05));
        feature.addProperty(PROPERTY_SHADOW_ICON_OFFSET, array);
        refreshSource();
    }

    public void setHeading(float heading) {
        // Outside GPS mode this writes the GPS bearing property; in GPS mode onGpsBearingChanged
        // supplies it.
        if (renderMode != RenderMode.GPS) {
            setNumberProperty(PROPERTY_GPS_BEARING, heading);
        }
    }

    public void setStale(boolean stale) {
        // A no-op when the options disable the stale state, so the stale property is never
        // written.
        if (!options.enableStaleState()) {
            return;
        }
        feature.addBooleanProperty(PROPERTY_LOCATION_STALE, stale);
        refreshSource();
        // In GPS mode the accuracy layer stays hidden whatever the stale value.
        if (renderMode != RenderMode.GPS) {
            setLayerVisible(LOCATION_ACCURACY_LAYER, !stale);
        }
    }

    /**
     * The point is projected to the screen and tested against the stroke, location and bearing
     * layers only. Shadow and accuracy are left out, so the accuracy circle alone does not count
     * as a hit.
     */
    public boolean isPointOnLocation(LatLng latLng) {
        PointF screenLocation = mapboxMap.getProjection().toScreenLocation(latLng);
        List<Feature> features = mapboxMap.queryRenderedFeatures(
                screenLocation,
                LOCATION_STROKE_LAYER,
                LOCATION_LAYER,
                LOCATION_BEARING_LAYER);
        return !features.isEmpty();
    }

    @Override
    public void onIndoorLocationChanged(IndoorLatLng indoorLatLng) {
        // GeoJSON points take longitude first.
        Point point = Point.fromLngLat(indoorLatLng.getLon(), indoorLatLng.getLat());
        updateFeature(point, indoorLatLng.getFloor(), indoorLatLng.getBuildingId());
    }

    @Override
    public void onGpsBearingChanged(float bearing) {
        // Each bearing property is written only in its own mode; updates for the other mode are
        // dropped.
        if (renderMode == RenderMode.GPS) {
            setNumberProperty(PROPERTY_GPS_BEARING, bearing);
        }
    }

    @Override
    public void onCompassBearingChanged(float bearing) {
        if (renderMode == RenderMode.COMPASS) {
            setNumberProperty(PROPERTY_COMPASS_BEARING, bearing);
        }
    }

    @Override
    public void onAccuracyRadiusChanged(float accuracyRadius) {
        updateAccuracyRadius(accuracyRadius);
    }

}
