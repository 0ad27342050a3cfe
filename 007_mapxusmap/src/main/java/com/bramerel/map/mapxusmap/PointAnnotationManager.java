/*
 * Manages point annotations drawn through two Mapbox SymbolManagers, one for the markers and one
 * for the single info-window bubble shown over a tapped marker. Each annotation is stored twice
 * under its generated id, as the public BramerelPointAnnotation and as its Symbol, and the
 * symbol's JSON data carries building, floor, title, snippet and a visibility flag. refreshFilter
 * turns that data plus the building and floor held in BuildingState into a layer filter, so floor
 * changes, building changes and show/hide calls all end by rebuilding it. The style and both
 * managers exist only after the style-loaded callback in the constructor runs, so methods that use
 * symbolManager without a check need that callback to have run first.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.BubbleLayout;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PointAnnotationManager implements BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangeListener {

    /**
     * Set by the style-loaded callback; null until then, which applyIconOffset, ensureIconImage
     * and the map click handler check for.
     */
    private Style style;
    /**
     * Created in onStyleLoaded; getLayerId, storeSymbol, addAnnotation(s) and clearAll dereference
     * it without a check.
     */
    private SymbolManager symbolManager;
    /**
     * Holds the info-window bubble; a new bubble is only created after hideInfoWindow has deleted
     * the previous one.
     */
    private SymbolManager infoSymbolManager;
    private final MapboxMap mapboxMap;
    /**
     * Current building and floor, written by the change callbacks and read by refreshFilter.
     */
    private final BuildingState state = new BuildingState();
    /**
     * Both maps are keyed by the same annotation id; concurrent maps because hideAnnotations and
     * showAnnotations write them from a background thread.
     */
    private final Map<String, BramerelPointAnnotation> annotations = new ConcurrentHashMap<>();
    private final Map<String, Symbol> symbols = new ConcurrentHashMap<>();


    /**
     * Keys inside each symbol's JSON data; refreshFilter reads them nested under customDataKey in
     * the rendered features.
     */
    private final static String propertyIdKey = "bramerel_annotation_property_id";
    private final static String buildingIdKey = "bramerel_annotation_building_id";
    private final static String floorIdKey = "bramerel_annotation_floor_id";
    private final static String titleKey = "bramerel_annotation_title_id";
    private final static String snippetKey = "bramerel_annotation_snippet_id";
    private final static String visibleKey = "bramerel_annotation_is_visable_id";
    private final static String customDataKey = "custom_data";
    /**
     * Style image name of the default marker, used by toSymbolOptions when an annotation has no
     * icon.
     */
    private final static String defaultIconKey = "bramerel_annotation_default_icon_id";
    /**
     * Single style image name for the bubble bitmap, so only one bubble can be on the map at a
     * time.
     */
    private final static String infoWindowIconKey = "bramerel_info_window_icon_id";

    /**
     * Id of the annotation whose bubble is shown; the empty string means no bubble, which
     * hideInfoWindow tests.
     */
    private String selectedId = "";

    private TaskExecutors executors = new TaskExecutors();
    /**
     * Copy-on-write, so notifyAnnotationClick iterates a snapshot and a listener may add or remove
     * listeners during the callback without a ConcurrentModificationException.
     */
    private final List<BramerelMap.OnBramerelPointAnnotationClickListener> clickListeners = new CopyOnWriteArrayList<>();

    /**
     * Registers the map click listener at once, but builds the symbol managers only when the style
     * has loaded.
     */
    public PointAnnotationManager(final MapboxMap mapboxMap, final MapView mapboxMapView) {
        this.mapboxMap = mapboxMap;

        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull LatLng point) {
                if (style != null) {
                    PointF screenLocation = mapboxMap.getProjection().toScreenLocation(point);
                    // A 120 by 120 pixel box centered on the tap: a tap at (200, 300) queries from
                    // (140, 240) to (260, 360).
                    RectF rect = new RectF(screenLocation.x - 60, screenLocation.y - 60, screenLocation.x + 60, screenLocation.y + 60);
                    // Both layers are queried so a tap on the bubble itself, or near a marker,
                    // keeps the bubble open.
                    List<Feature> features = mapboxMap.queryRenderedFeatures(rect, symbolManager.getLayerId(), infoSymbolManager.getLayerId());
                    if (features.isEmpty()) {
                        hideInfoWindow();
                    }
                }
                // Returning false leaves the click unconsumed for other map click listeners.
                return false;
            }
        });
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // Stored before the managers are built so applyIconOffset, called below, can read
                // the style.
                PointAnnotationManager.this.style = style;
                // set default icon
                Bitmap bitmap = BitmapFactory.decodeResource(BramerelMapContext.getContext().getResources(), R.drawable.mapbox_markerview_icon_default);

                // Registered under defaultIconKey so symbols without their own icon have an image
                // to draw.
                style.addImage(defaultIconKey, bitmap);

                symbolManager = new SymbolManager(mapboxMapView, mapboxMap, style);
                // Overlap allowed and placement ignored so markers are drawn even when they
                // collide with each other or with labels.
                symbolManager.setIconAllowOverlap(true);
                symbolManager.setIconIgnorePlacement(true);
                // Raises marker icons 10 pixels, 15 pixels from zoom 18 on.
                applyIconOffset(symbolManager.getLayerId(), 0, -10);

                infoSymbolManager = new SymbolManager(mapboxMapView, mapboxMap, style);
                infoSymbolManager.setIconAllowOverlap(true);
                infoSymbolManager.setIconIgnorePlacement(true);

                symbolManager.addClickListener(new OnSymbolClickListener() {
                    @Override
                    public boolean onAnnotationClick(Symbol symbol) {
                        JsonElement jsonData = symbol.getData();
                        if (jsonData != null) {
                            JsonObject data = jsonData.getAsJsonObject();
                            if (data != null && !data.isJsonNull()) {
                                JsonElement idElement = data.get(propertyIdKey);
                                if (idElement != null && !idElement.isJsonNull()) {

                                    // Listeners are told about every tapped symbol carrying an id,
                                    // even one without title or snippet; the lookup gives null if
                                    // the annotation was removed from the map.
                                    notifyAnnotationClick(annotations.get(idElement.getAsString()));

                                    String title = null;
                                    JsonElement titleElement = data.get(titleKey);
                                    if (titleElement != null && !titleElement.isJsonNull()) {
                                        title = titleElement.getAsString();
                                    }
                                    String snippet = null;
                                    JsonElement snippetElement = data.get(snippetKey);
                                    if (snippetElement != null && !snippetElement.isJsonNull()) {
                                        snippet = snippetElement.getAsString();
                                    }
                                    // toSymbolOptions stores a null title or snippet as JSON null,
                                    // which the isJsonNull checks treat as absent, so a bubble
                                    // appears only when at least one text is set.
                                    if (title != null || snippet != null) {
                                        // Tapping the annotation that already has the bubble takes
                                        // the else branch and closes it, so repeated taps toggle.
                                        if (!selectedId.equals(idElement.getAsString())) {

                                            // The old bubble and its image go first because the
                                            // new bitmap is stored under the same image name.
                                            hideInfoWindow();
                                            style.addImage(infoWindowIconKey, createInfoWindowBitmap(title, snippet));
                                            // Anchored at its bottom edge on the marker's
                                            // position, so the bubble sits above the marker once
                                            // offset.
                                            infoSymbolManager.create(
                                                    new SymbolOptions().withIconImage(infoWindowIconKey)
                                                            .withIconAnchor("bottom")
                                                            .withLatLng(symbol.getLatLng()));
                                            // Defaults to 1 when the size is 0, or when reading it
                                            // throws, for example on unboxing a missing size.
                                            float size = 1;
                                            try {
                                                if (symbol.getIconSize() != 0) {
                                                    size = symbol.getIconSize();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The bubble is lifted by 35 pixels per unit of icon
                                            // size: size 2 gives (-3, -70), and (-3, -75) from
                                            // zoom 18.
                                            applyIconOffset(infoSymbolManager.getLayerId(), -3, -35 * size);
                                            // Remembered so hideAnnotation, hideInfoWindow and the
                                            // toggle above know a bubble is open.
                                            selectedId = idElement.getAsString();
                                        } else {
                                            hideInfoWindow();
                                        }
                                    }
                                }
                            }
                        }

                        // The click is not consumed, so other annotation click listeners still
                        // receive it.
                        return false;
                    }
                });
            }
        });
    }


    /**
     * Builds a zoom step expression: below zoom 18 the offset is (x, y), from 18 on it is (x, y -
     * 5), e.g. (0, -10) becomes (0, -15). Does nothing if the style or layer is missing.
     */
    private void applyIconOffset(String layerId, float x, float y) {
        // icon offset that shifts a little further up from zoom 18
        if (style == null) {
            return;
        }

        SymbolLayer symbolLayer = (SymbolLayer) style.getLayerAs(layerId);
        if (symbolLayer == null) {
            return;
        }
        symbolLayer.setProperties(
                PropertyFactory.iconOffset(
                Expression.step(Expression.zoom(),
                        Expression.literal(new Float[]{x, y}),
                        Expression.stop(18, new Float[]{x, y - 5})
                        )
                )

        );
    }

    /**
     * Copies the annotation into symbol options whose JSON data is what the click handler and
     * refreshFilter read later.
     */
    private SymbolOptions toSymbolOptions(BramerelPointAnnotation2 bramerelPointAnnotationImpl) {
        JsonObject properties = new JsonObject();
        properties.addProperty(propertyIdKey, bramerelPointAnnotationImpl.getId());
        // Null building and floor are stored as "" because the filter's eq and neq compare against
        // "" and cannot match a missing value.
        properties.addProperty(buildingIdKey, bramerelPointAnnotationImpl.getBuildingId() == null ? "" :
                bramerelPointAnnotationImpl.getBuildingId());
        properties.addProperty(floorIdKey, bramerelPointAnnotationImpl.getFloor() == null ? "" :
                bramerelPointAnnotationImpl.getFloor());
        properties.addProperty(titleKey, bramerelPointAnnotationImpl.getTitle());
        properties.addProperty(snippetKey, bramerelPointAnnotationImpl.getSnippet());
        // Every new symbol starts visible; hide and show calls flip this flag instead of deleting
        // the symbol.
        properties.addProperty(visibleKey, true);

        SymbolOptions symbolOptions =
                new SymbolOptions().withLatLng(new LatLng(bramerelPointAnnotationImpl.getPosition().getLatitude(),
                        bramerelPointAnnotationImpl.getPosition().getLongitude()))
                        .withIconSize(bramerelPointAnnotationImpl.getIconSize())
                        .withIconImage(bramerelPointAnnotationImpl.getIcon() != null ?
                                bramerelPointAnnotationImpl.getIcon().toString() : defaultIconKey)
                        .withData(properties);
        return symbolOptions;
    }

    /**
     * Copies each option field onto a fresh BramerelPointAnnotation2 bound to this manager; its
     * getId supplies the key used in both maps.
     */
    private BramerelPointAnnotation2 newAnnotation(BramerelPointAnnotationOptions bramerelPointAnnotationOption) {
        BramerelPointAnnotation2 annotationImpl = new BramerelPointAnnotation2(this);
        annotationImpl.setBuildingId(bramerelPointAnnotationOption.getBuildingId());
        annotationImpl.setFloor(bramerelPointAnnotationOption.getFloor());
        annotationImpl.setIcon(bramerelPointAnnotationOption.getIcon());
        annotationImpl.setPosition(bramerelPointAnnotationOption.getPosition());
        annotationImpl.setObject(bramerelPointAnnotationOption.getObject());
        annotationImpl.setSnippet(bramerelPointAnnotationOption.getSnippet());
        annotationImpl.setTitle(bramerelPointAnnotationOption.getTitle());
        annotationImpl.setIconSize(bramerelPointAnnotationOption.getIconSize());
        return annotationImpl;
    }

    /**
     * Booleans are stored as JSON booleans because the filter reads visibility with bool. Other
     * values are stored as strings through toString, and null is stored as JSON null. Returns null
     * for an unknown id.
     */
    private Symbol updateSymbolData(String id, Object value, String key) {
        // Only edits the stored data; the caller still has to pass the symbol to
        // symbolManager.update, directly or through storeSymbol, before the map shows the change.
        Symbol symbol = symbols.get(id);
        if (symbol != null) {
            JsonElement data = symbol.getData();
            if (data != null) {
                JsonObject jsonData = data.getAsJsonObject();
                if (value instanceof Boolean) {
                    jsonData.addProperty(key, Boolean.valueOf(value.toString()));
                } else {
                    jsonData.addProperty(key, value == null ? null : value.toString());
                }
                symbol.setData(jsonData); // 必须得set数据才能进symbol
            }
        }
        return symbol;
    }

    /**
     * Pushes the edited symbol to the manager and re-stores it under its id; needs symbolManager
     * to exist.
     */
    private void storeSymbol(String id, Symbol symbol) {
        symbolManager.update(symbol);
        symbols.put(id, symbol);
    }

    /**
     * Needs the style-loaded callback to have created symbolManager.
     */
    public String getLayerId() {
        return symbolManager.getLayerId();
    }

    /**
     * Returns the live backing map, so later adds and removals show through it.
     */
    public Map<String, BramerelPointAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * Edits symbol data on a background thread, then updates the manager, the filter and the
     * bubble on the main thread. Ids not in the annotations map are skipped, and nothing happens
     * on the main thread if none matched.
     */
    public void hideAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        executors.background().execute(() -> {
            List<Symbol> symbolList = new ArrayList<>();
            for (BramerelPointAnnotation annotation : bramerelPointAnnotations) {
                final String id = annotation.getAnnotationId();
                BramerelPointAnnotation cur = annotations.get(id);
                if (cur != null) {
                    Symbol symbol = updateSymbolData(id, false, visibleKey);
                    symbolList.add(symbol);
                    symbols.put(id, symbol);
                }
            }
            // The batch is applied in one manager update, then the filter is rebuilt so hidden
            // symbols drop out; the bubble is closed whichever annotation it belonged to.
            executors.mainThread().execute(() -> {
                if (symbolList.size() > 0) {
                    symbolManager.update(symbolList);
                    refreshFilter();
                    hideInfoWindow();
                }
            });
        });
    }

    /**
     * Synchronous single-item version of hideAnnotations; unknown ids are ignored and the bubble
     * closes only if it belongs to this annotation.
     */
    public void hideAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        final String id = bramerelPointAnnotation.getAnnotationId();
        BramerelPointAnnotation cur = annotations.get(id);
        if (cur != null) {
            Symbol symbol = updateSymbolData(id, false, visibleKey);
            storeSymbol(id, symbol);
            refreshFilter();
            if (selectedId.equals(id)) {
                hideInfoWindow();
            }
        }
    }

    /**
     * Same background/main-thread split as hideAnnotations, but the bubble is left alone.
     */
    public void showAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        executors.background().execute(() -> {
            List<Symbol> symbolList = new ArrayList<>();
            for (BramerelPointAnnotation annotation : bramerelPointAnnotations) {
                final String id = annotation.getAnnotationId();
                BramerelPointAnnotation cur = annotations.get(annotation.getAnnotationId());
                if (cur != null) {
                    Symbol symbol = updateSymbolData(id, true, visibleKey);
                    symbolList.add(symbol);
                    symbols.put(id, symbol);
                }
            }
            executors.mainThread().execute(() -> {
                if (symbolList.size() > 0) {
                    symbolManager.update(symbolList);
                    refreshFilter();
                }
            });
        });
    }

    /**
     * Synchronous single-item version; sets the flag back to true and rebuilds the filter.
     */
    public void showAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        final String id = bramerelPointAnnotation.getAnnotationId();
        BramerelPointAnnotation cur = annotations.get(id);
        if (cur != null) {
            Symbol symbol = updateSymbolData(id, true, visibleKey);
            storeSymbol(id, symbol);
            refreshFilter();
        }
    }

    /**
     * Empties both maps and both managers; requires the style-loaded callback to have run.
     */
    public void clearAll() {
        annotations.clear();
        symbols.clear();
        symbolManager.deleteAll();
        infoSymbolManager.deleteAll();
    }

    /**
     * Deletes the annotation's symbol and drops it from both maps, then closes any open bubble,
     * including one belonging to another annotation.
     */
    public void removeAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        final String id = bramerelPointAnnotation.getAnnotationId();
        annotations.remove(id);
        symbolManager.delete(symbols.get(bramerelPointAnnotation.getAnnotationId()));
        symbols.remove(bramerelPointAnnotation.getAnnotationId());
        hideInfoWindow();
    }

    public BramerelPointAnnotation addAnnotation(BramerelPointAnnotationOptions
                                                 bramerelPointAnnotationOption) {
        // XOR rejects exactly one of the two being empty: building "B1" with floor "" gives false
        // ^ true and throws, while both empty or both set pass.
        if (TextUtils.isEmpty(bramerelPointAnnotationOption.getBuildingId()) ^
                TextUtils.isEmpty(bramerelPointAnnotationOption.getFloor())) {
            throw new IllegalArgumentException(
                    "buildingId and floor must both are empty or both are not");
        }

        // The icon image is added to the style before the symbol that names it is created.
        ensureIconImage(bramerelPointAnnotationOption.getIcon());

        BramerelPointAnnotation2 annotationImpl = newAnnotation(bramerelPointAnnotationOption);
        Symbol symbol = symbolManager.create(toSymbolOptions(annotationImpl));
        BramerelPointAnnotation annotation = new BramerelPointAnnotation(annotationImpl);
        String uuid = annotationImpl.getId();
        annotations.put(uuid, annotation);
        symbols.put(uuid, symbol);
        annotationImpl.setOriginal(symbol);
        // Rebuilt so the new symbol is immediately shown or hidden according to the current
        // building and floor.
        refreshFilter();
        return annotation;
    }

    /**
     * Every option is checked and converted before anything is created, so an invalid entry throws
     * with nothing added to the map or the maps.
     */
    public List<BramerelPointAnnotation> addAnnotations(List<BramerelPointAnnotationOptions> bramerelPointAnnotationOptions) {
        List<BramerelPointAnnotation> annotationList = new ArrayList<>();
        List<SymbolOptions> optionsList = new ArrayList<>();
        List<BramerelPointAnnotation2> annotationImplList = new ArrayList<>();
        HashMap<String, Bitmap> icons = new HashMap<>();
        for (BramerelPointAnnotationOptions bramerelPointAnnotationOption : bramerelPointAnnotationOptions) {
            if (TextUtils.isEmpty(bramerelPointAnnotationOption.getBuildingId()) ^
                    TextUtils.isEmpty(bramerelPointAnnotationOption.getFloor())) {
                throw new IllegalArgumentException(
                        "buildingId and floor must both are empty or both are not");
            }
            BramerelPointAnnotation2 annotationImpl = newAnnotation(bramerelPointAnnotationOption);
            optionsList.add(toSymbolOptions(annotationImpl));
            annotationImplList.add(annotationImpl);
            // Icons missing from a fully loaded style are decoded once per name; repeated icons
            // collapse into one map entry.
            if (bramerelPointAnnotationOption.getIcon() != null &&
                    style != null &&
                    style.isFullyLoaded() &&
                    style.getImage(bramerelPointAnnotationOption.getIcon().toString()) == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(BramerelMapContext.getContext().getResources(), bramerelPointAnnotationOption.getIcon());
                icons.put(bramerelPointAnnotationOption.getIcon().toString(), bitmap);
            }
        }
        // All new bitmaps are added in a single addImages call before the symbols are created.
        if (!icons.isEmpty() && style != null) {
            style.addImages(icons);
        }
        List<Symbol> symbolList = symbolManager.create(optionsList);
        refreshFilter();
        for (Symbol symbol : symbolList) {
            // Pairs each symbol with its annotation by position, which relies on create returning
            // symbols in the order of optionsList.
            BramerelPointAnnotation2 annotationImpl = annotationImplList.get(symbolList.indexOf(symbol));
            String id = annotationImpl.getId();
            BramerelPointAnnotation annotation = new BramerelPointAnnotation(annotationImpl);
            annotationImpl.setOriginal(symbol);
            annotations.put(id, annotation);
            symbols.put(id, symbol);
            annotationList.add(annotation);
        }
        return annotationList;
    }


    /**
     * Points the symbol at the icon's name, registers the image if the style lacks it, then pushes
     * the update; unknown ids are ignored.
     */
    public void setAnnotationIcon(String annotationId, Integer iconResId) {
        Symbol symbol = symbols.get(annotationId);
        if (symbol != null) {
            symbol.setIconImage(iconResId.toString());
            ensureIconImage(iconResId);
            storeSymbol(annotationId, symbol);
        }
    }

    /**
     * Turns the drawable into a bitmap with BitmapUtils and skips a null result; before the style
     * is fully loaded nothing is added.
     */
    public void ensureIconImage(Integer iconResId){
        // add the icon image if the style does not have it yet
        if (iconResId != null &&
                style != null &&
                style.isFullyLoaded() &&
                style.getImage(iconResId.toString()) == null) {
            Bitmap bitmap =
                    BitmapUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(BramerelMapContext.getContext().getResources(), iconResId, null));
            if (bitmap != null) {
                style.addImage(iconResId.toString(), bitmap);
            }
        }
    }

    public void setAnnotationFloor(String annotationId, String floor) {
        // A null floor is stored as "" so the filter's string comparisons still apply.
        Symbol symbol = updateSymbolData(annotationId, floor == null ? "" : floor, floorIdKey);
        if (symbol != null) {
            storeSymbol(annotationId, symbol);
        }
    }

    public void setAnnotationBuilding(String annotationId, String buildingId) {
        // A null building is stored as "" for the same filter comparisons as the floor.
        Symbol symbol = updateSymbolData(annotationId, buildingId == null ? "" : buildingId, buildingIdKey);
        if (symbol != null) {
            storeSymbol(annotationId, symbol);
        }
    }

    public void setAnnotationTitle(String annotationId, String title) {
        // A null title is stored as JSON null; if the snippet is also null, a later tap opens no
        // bubble.
        Symbol symbol = updateSymbolData(annotationId, title, titleKey);
        if (symbol != null) {
            storeSymbol(annotationId, symbol);
        }
    }

    public void setAnnotationSnippet(String annotationId, String snippet) {
        Symbol symbol = updateSymbolData(annotationId, snippet, snippetKey);
        if (symbol != null) {
            storeSymbol(annotationId, symbol);
        }
    }

    /**
     * Size and position are symbol properties rather than JSON data, so they are set on the symbol
     * directly.
     */
    public void setAnnotationIconSize(String annotationId, Float iconSize) {
        Symbol symbol = symbols.get(annotationId);
        if (symbol != null) {
            symbol.setIconSize(iconSize);
            storeSymbol(annotationId, symbol);
        }
    }

    public void setAnnotationPosition(String annotationId, LatLng position) {
        Symbol symbol = symbols.get(annotationId);
        if (symbol != null) {
            symbol.setLatLng(position);
            storeSymbol(annotationId, symbol);
        }
    }


    /**
     * The floor is always recorded; the filter is rebuilt and the bubble closed only when there
     * are annotations.
     */
    @Override
    public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
        state.setFloor(floor);
        if (annotations.size() > 0) {
            refreshFilter();
            hideInfoWindow();
        }
    }

    /**
     * A non-null building is only recorded here; the filter picks it up at the next floor change
     * or annotation update. Leaving all buildings rebuilds the filter at once.
     */
    @Override
    public void onBuildingChange(IndoorBuilding indoorBuilding) {
        state.setBuilding(indoorBuilding);
        if (indoorBuilding == null) {
            refreshFilter();
        }
    }


    /**
     * Filters the annotation layer by the symbols' custom data.
     * <p>
     * Missing building and floor ids are stored as "" so the expressions can compare them.
     * Only visible annotations are shown: those on the current building and floor, those
     * without building and floor, and those of other buildings.
     */
    private void refreshFilter() {
        // Read once so both branches use the same building and floor.
        IndoorBuilding indoorBuilding = state.getBuilding();
        String floor = state.getFloor();
        if (symbolManager != null) {
            // Example with building "A" on floor "2": data (A, 2) passes, (A, 1) fails, ("", "")
            // passes and (B, 1) passes as another building; each must also have its visible flag
            // true.
            if (indoorBuilding != null) {
                symbolManager.setFilter(
                        Expression.all(Expression.any(
                                Expression.all(
                                        Expression.eq(
                                                Expression.get(floorIdKey,
                                                        Expression.get(customDataKey)),
                                                floor == null ? "" : floor
                                        ),
                                        Expression.eq(
                                                Expression.get(buildingIdKey,
                                                        Expression.get(customDataKey)),
                                                indoorBuilding.getBuildingId() != null ?
                                                        indoorBuilding.getBuildingId() : ""
                                        )
                                ),
                                Expression.all(
                                        Expression.eq(
                                                Expression.get(floorIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        ),
                                        Expression.eq(
                                                Expression.get(buildingIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        )
                                ),
                                Expression.neq(
                                        Expression.get(buildingIdKey, Expression.get(customDataKey)),
                                        indoorBuilding.getBuildingId() != null ?
                                                indoorBuilding.getBuildingId() : ""
                                )
                        ), Expression.bool(
                                Expression.get(
                                        visibleKey, Expression.get(customDataKey)
                                )
                        ))
                );
            } else {
                // With no building, a symbol passes when its building and floor are both set or
                // both empty, so every symbol keeping addAnnotation's rule passes and the visible
                // flag alone decides. Expression.bool needs a JSON boolean, which is why
                // updateSymbolData stores booleans as such.
                symbolManager.setFilter(
                        Expression.all(Expression.any(
                                Expression.all(
                                        Expression.neq(
                                                Expression.get(floorIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        ),
                                        Expression.neq(
                                                Expression.get(buildingIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        )
                                ),
                                Expression.all(
                                        Expression.eq(
                                                Expression.get(floorIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        ),
                                        Expression.eq(
                                                Expression.get(buildingIdKey,
                                                        Expression.get(customDataKey)),
                                                ""
                                        )
                                )
                        ), Expression.bool(
                                Expression.get(
                                        visibleKey, Expression.get(customDataKey)
                                )
                        ))
                );
            }
        }
    }

    /**
     * Renders the bubble layout offscreen into a bitmap that the style can use as an icon image.
     */
    private Bitmap createInfoWindowBitmap(String title, String snippet) {

        BubbleLayout bubbleLayout =
                (BubbleLayout) LayoutInflater.from(BramerelMapContext.getContext())
                        .inflate(R.layout.bramerel_infowindow_content, null);


        TextView title1 = bubbleLayout.findViewById(R.id.infowindow_title);
        title1.setText(title);

        TextView snippet1 = bubbleLayout.findViewById(R.id.infowindow_description);
        snippet1.setText(snippet);

        // Size 0 with UNSPECIFIED lets the inflated layout take its natural wrap size.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(measureSpec, measureSpec);

        int measuredWidth = bubbleLayout.getMeasuredWidth();

        // Centers the arrow, shifted 5 pixels left: a 200-pixel-wide bubble puts it at 95.
        bubbleLayout.setArrowPosition(measuredWidth / 2f - 5);

        int measuredHeight = bubbleLayout.getMeasuredHeight();

        // The detached view must be laid out before draw, or its children have no positions.
        bubbleLayout.layout(0, 0, measuredWidth, measuredHeight);

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
                Bitmap.Config.ARGB_8888);
        // Cleared to transparent so pixels outside the bubble shape are not drawn on the map.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        bubbleLayout.draw(canvas);
        return bitmap;
    }


    /**
     * Does nothing when no bubble is open; otherwise deletes the bubble symbol and its image and
     * clears the selection.
     */
    private void hideInfoWindow() {
        if (!TextUtils.isEmpty(selectedId)) {
            infoSymbolManager.deleteAll();
            // The image is removed only when the style is fully loaded and still holds it, which
            // avoids removing a missing image.
            if (style != null && style.isFullyLoaded() &&
                    style.getImage(infoWindowIconKey) != null) {
                style.removeImage(infoWindowIconKey);
            }
            selectedId = "";
        }
    }


    /**
     * Null checks cover a destroy that happens before the style ever loaded.
     */
    public void destroy() {
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        if (infoSymbolManager != null) {
            infoSymbolManager.onDestroy();
        }
    }

    public void addClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener) {
        clickListeners.remove(listener);
    }

    /**
     * The annotation may be null when the tapped symbol's id is no longer in the map; null
     * listeners are skipped.
     */
    public void notifyAnnotationClick(BramerelPointAnnotation annotation) {
        for (BramerelMap.OnBramerelPointAnnotationClickListener listener : clickListeners) {
            if (null != listener) {
                listener.OnBramerelPointAnnotationClick(annotation);
            }
        }
    }
}
