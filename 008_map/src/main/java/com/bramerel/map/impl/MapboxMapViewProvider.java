/*
 * Builds the Bramerel map on top of a Mapbox MapView. The constructor calls init, which adds the
 * ideograph fonts to the MapView's options and then asks Mapbox for the map; when the map arrives,
 * setupMap wires widgets, the floor/building selector, the controllers and the view binder, and
 * applyStyleFromState loads the remembered style. The first finished style load applies the
 * default style and language and hands the MapController to every registered callback, and the
 * styleLoaded flag makes that happen once. Later style loads go through loadStyleUrl, which
 * re-applies the hidden-outdoor flag and the active floor from shared state. The selector listener
 * and the view-binder callback share showingIndoorBuilding, mapState and the two trackers.
 */
package com.bramerel.map.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.bramerel.log.Logger;
import com.bramerel.map.MapViewProvider;
import com.bramerel.map.style.StyleRepository;
import com.bramerel.map.impl.language.LanguageStyleController;
import com.bramerel.map.interfaces.IBramerelMap;
import com.bramerel.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.model.IndoorBuilding;
import com.bramerel.map.model.LatLng;
import com.bramerel.map.model.BramerelMapOptions;
import com.bramerel.map.model.BramerelMapState;
import com.bramerel.map.model.Poi;
import com.bramerel.map.model.ShowingIndoorBuilding;
import com.bramerel.map.widget.LogoWidget;
import com.bramerel.map.widget.selector.Selector;
import com.bramerel.map.widget.selector.SelectorListener;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a Mapbox MapView. Registered map-ready callbacks fire only after the first style has
 * finished loading and the Bramerel style and language have been applied to it, not when Mapbox
 * reports the map ready.
 */
public class MapboxMapViewProvider extends MapViewProvider {

    private Context context;
    private BramerelMapOptions mapOptions;
    /**
     * Set on the first finished style load; it both limits the ready notification to that one load
     * and lets addMapReadyCallback call late callbacks at once.
     */
    private AtomicBoolean styleLoaded = new AtomicBoolean(false);
    /**
     * Appended after any ideograph font family already set on the MapView's options.
     */
    private static final String IDEOGRAPH_FONT_FAMILY = "Arial Unicode MS,Open Sans";

    private MapView mapView;
    private MapboxMap mapboxMap;
    private Selector selector;
    private StyleHelper styleHelper;
    /**
     * The building picked in the selector plus its active floor; null when no building is shown.
     * loadStyleUrl reads it to restore the floor after a style change.
     */
    private ShowingIndoorBuilding showingIndoorBuilding = null;
    private MapController mapController;
    /**
     * Copy-on-write, so adding a callback while notifyMapReady is iterating does not disturb that
     * loop.
     */
    private CopyOnWriteArrayList<OnImplementBramerelMapReadyCallback> mapReadyCallbacks =
            new CopyOnWriteArrayList<>();
    /**
     * Zoom levels below this drop the shown indoor building; see onZoomChanged.
     */
    private static double indoorZoomThreshold = 14d;
    /**
     * Holds the style, style URL, floor and hidden-outdoor flag, so they can be set before the map
     * exists and re-applied after each style load.
     */
    private BramerelMapState mapState = new BramerelMapState();
    private FloorTracker floorTracker = new FloorTracker();
    private BuildingTracker buildingTracker = new BuildingTracker();
    private PoiCallbackHandler poiCallbackHandler = new PoiCallbackHandler();
    private UiController uiController;

    /**
     * Uses default options. Field initializers have already run, so init can rely on mapState and
     * the trackers.
     */
    public MapboxMapViewProvider(Context context, MapView mapView) {
        this.mapView = mapView;
        this.context = context;
        mapOptions = new BramerelMapOptions();
        init();
    }

    public MapboxMapViewProvider(Context context, MapView mapView, BramerelMapOptions options) {
        // Options are stored before init because setupMap reads them later for the language and
        // for the initializer.
        this.mapOptions = options;
        this.mapView = mapView;
        this.context = context;
        init();
    }

    @Override
    protected void getImplMapAsync(OnImplementBramerelMapReadyCallback callback) {
        // Goes through addMapReadyCallback, so the callback runs now if the first style has
        // loaded, otherwise on that load.
        addMapReadyCallback(callback);
    }

    @Override
    protected void init() {
        // Runs before getMapAsync so the options object already holds the font list when the map
        // is requested.
        applyIdeographFont(mapView);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                // mapboxMap stays null until this point, and loadStyleUrl does nothing while it is
                // null.
                mapboxMap = map;
                setupMap();
                // Runs after setupMap so the style-loaded listener and styleHelper exist before
                // any style finishes loading.
                applyStyleFromState();
            }
        });
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void setStyle(Integer style) {
        mapState.style(style);
        //the style is kept in the state, so it is also applied once the map is ready
        if (mapView != null) {
            // loadStyleById maps the id to a URL through StyleRepository.
            loadStyleById(style);
        }
    }

    @Override
    public Integer getStyle() {
        return mapState.getStyle();
    }

    private void applyIdeographFont(MapView mapView) {
        // getDeclaredField looks only at the runtime class itself, so a MapView subclass raises
        // NoSuchFieldException, which is only logged and leaves the fonts unchanged.
        Class mapViewClass = mapView.getClass();
        try {
            Field opField = mapViewClass.getDeclaredField("mapboxMapOptions");
            opField.setAccessible(true);
            MapboxMapOptions op = (MapboxMapOptions) opField.get(mapView);
            String currentFontFamily = op.getLocalIdeographFontFamily();
            // Null or empty means only the default list is used; an existing "A" becomes "A,Arial
            // Unicode MS,Open Sans".
            if (TextUtils.isEmpty(currentFontFamily)) {
                op.localIdeographFontFamily(IDEOGRAPH_FONT_FAMILY);
            } else {
                String finalFontFamily = currentFontFamily.concat(",").concat(IDEOGRAPH_FONT_FAMILY);
                op.localIdeographFontFamily(finalFontFamily);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e(e);
        }
    }

    private void setupMap() {

        // Reset so the listener added below treats the next finished style load as the first one.
        styleLoaded.set(false);

        UiSettings ui = mapboxMap.getUiSettings();
        ui.setAttributionEnabled(false);
        ui.setLogoEnabled(false);
        ui.setCompassEnabled(false);

        new LogoWidget(context).addToParentView(mapView);

        // The selector is created and bound before the controllers because UiController and
        // MapController both take it.
        selector = new Selector(context, mapState);
        selector.bind(mapView, selectorListener);
        uiController = new UiController(mapboxMap.getUiSettings(), mapView, selector);
        mapController = new MapController(mapboxMap, mapView, uiController, this, selector,
                mapState, floorTracker, buildingTracker, poiCallbackHandler);

        // styleHelper must exist before the style-loaded listener below and before loadStyleUrl's
        // callback use it.
        styleHelper = new StyleHelper(mapboxMap, mapState, context);

        new BramerelMapInitializer(context, mapView, mapboxMap, mapController, this, styleHelper)
                .initialize(mapOptions);

        new MapViewBinder(mapView, mapboxMap, mapState, mapViewCallback).bind();

        // Final so the anonymous listener below can capture it.
        final LanguageStyleController languageStyleController = new LanguageStyleController(mapboxMap, mapView, mapOptions.getLanguage());

        // Mapbox calls this after every style load; only the first one gets past the styleLoaded
        // check.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                if (!styleLoaded.get()) {
                    // The flag is set before the callbacks run, so a callback that registers
                    // another callback gets it called at once instead of missing it.
                    styleLoaded.set(true);
                    styleHelper.applyDefaultStyle();
                    languageStyleController.apply();
                    notifyMapReady(mapController);
                }
            }
        });
    }

    private void applyStyleFromState() {
        // A style URL in the state takes priority over a style id; with neither set, no style is
        // loaded here.
        if (!TextUtils.isEmpty(mapState.getStyleUrl())) {
            loadStyleUrl(mapState.getStyleUrl());
        } else if (mapState.getStyle() != null) {
            loadStyleById(mapState.getStyle());
        }
    }

    @Override
    public void addMapReadyCallback(OnImplementBramerelMapReadyCallback callback) {
        // The callback is kept even when called at once; a null callback is stored but never
        // invoked.
        mapReadyCallbacks.add(callback);
        if (styleLoaded.get() && callback != null) {
            callback.onBramerelMapReady(mapController);
        }
    }

    /**
     * Callbacks are never removed. One added after the first style load is called by
     * addMapReadyCallback instead.
     */
    private void notifyMapReady(IBramerelMap bramerelMap) {
        for (OnImplementBramerelMapReadyCallback callback : mapReadyCallbacks) {
            if (callback != null) {
                callback.onBramerelMapReady(bramerelMap);
            }
        }
    }

    private void loadStyleById(Integer id) {
        // The URL comes from StyleRepository for this id and goes through the same path as a URL
        // set directly.
        String styleUrl = StyleRepository.getInstance().getStyleUrl(id);
        loadStyleUrl(styleUrl);
    }

    private void loadStyleUrl(String url) {
        if (mapboxMap != null) {
            mapboxMap.setStyle(url, new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    styleHelper.applyDefaultStyle();
                    if (styleHelper != null) {
                        styleHelper.setHiddenOutdoor(mapState.isHiddenOutdoor());
                    }
                    if (showingIndoorBuilding != null) {
                        String buildingId = showingIndoorBuilding.getIndoorBuilding().getBuildingId();
                        // Looks up the floor id by the active floor name in the building's
                        // name-to-id map.
                        String floorID = showingIndoorBuilding.getIndoorBuilding().getFloorNameIdMap().get(showingIndoorBuilding.getActiveFloorName());
                        styleHelper.setFloor(buildingId, floorID);
                    }
                }
            });
        }
    }
    
    @Override
    public void setOutdoorHidden(boolean hidden) {
        // Stored first so a later style load re-applies it; before setupMap styleHelper is null
        // and only the state changes.
        mapState.hiddenOutdoor(hidden);
        if (styleHelper != null) {
            styleHelper.setHiddenOutdoor(hidden);
        }
    }

    private SelectorListener selectorListener = new SelectorListener() {
        @Override
        public void onFloorChanged(int buildingPosition, int floorPosition) {
            // With no building shown or no floor names, the floor tracker is cleared instead.
            if (showingIndoorBuilding != null && showingIndoorBuilding.getIndoorBuilding().getFloorNames() != null) {
                String[] floorNames = showingIndoorBuilding.getIndoorBuilding().getFloorNames();
                // A position past the end is ignored: with three floor names, position 3 returns
                // without changes.
                if (floorPosition >= floorNames.length) {
                    return;
                }
                final String floorName = floorNames[floorPosition];

                // Map styling switches to the floor id matched to the chosen floor name.
                styleHelper.setFloor(
                        showingIndoorBuilding.getIndoorBuilding().getBuildingId(),
                        showingIndoorBuilding.getIndoorBuilding().getFloorNameIdMap().get(floorName));

                // Active floor, map state and both trackers are updated together so they agree on
                // the current floor.
                showingIndoorBuilding.setActiveFloorName(floorName);
                mapState.floor(floorName);
                floorTracker.setFloor(floorName);
                buildingTracker.track(showingIndoorBuilding.getIndoorBuilding(), floorName);
            } else {
                floorTracker.setFloor((String) null);
            }
        }

        @Override
        public void onBuildingChanged(IndoorBuilding building) {

            // A null building clears the shown building; any other building starts a new
            // ShowingIndoorBuilding.
            if (building == null) {
                showingIndoorBuilding = null;
            } else {
                showingIndoorBuilding = new ShowingIndoorBuilding(building);
            }

            // Both trackers are told about the change, including a null building.
            floorTracker.setBuilding(building);
            buildingTracker.track(building);
        }

        @Override
        public void onCentralBuildingCollectionChange(Collection<IndoorBuilding> collection) {
            buildingTracker.trackCentral(collection);
        }
    };

    private MapViewBinder.MapViewCallback mapViewCallback = new MapViewBinder.MapViewCallback() {
        @Override
        public void onBuildingSelected(IndoorBuilding building) {
            selector.switchBuilding(building);
        }

        @Override
        public void onBuildingListChanged(Collection<IndoorBuilding> buildings) {
            selector.replaceBuildingList(buildings);
        }

        @Override
        public void onPoiSelected(Poi poi) {
            poiCallbackHandler.handlePoi(poi);
        }

        @Override
        public void onZoomChanged(double zoom) {
            // Zooming out below the threshold with a building shown asks the selector to drop it:
            // at zoom 13.5 it switches to null, at zoom 15 nothing happens.
            if (zoom < indoorZoomThreshold) {
                if (showingIndoorBuilding != null) {
                    selector.switchBuilding((IndoorBuilding) null);
                }
            }
        }

        @Override
        public void onPointSelected(LatLng latLng, String poiName, String floor, String buildingId) {
            poiCallbackHandler.handlePoint(latLng, poiName, floor, buildingId);
        }
    };

}
