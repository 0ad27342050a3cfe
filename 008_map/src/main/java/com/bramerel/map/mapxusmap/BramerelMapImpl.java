/*
 * Implements IBramerelMap on top of a MapboxMap by handing each call to a helper. Markers go to
 * MarkerManager and symbol markers to SymbolMarkerManager, and both managers are registered at
 * construction for building and floor changes. Listeners go to the building or gesture dispatcher,
 * floor and building switching goes to the IndoorSelector, and location calls go to a
 * LocationLayerPlugin that exists only after a provider is set. selectBuilding either moves at
 * once when the id matches the selected building in bramerelMapState, or starts a building-detail
 * search whose newest listener calls moveToBuilding. moveToBuilding pauses building auto-switch
 * while the camera moves and switches the floor when the move finishes.
 */
package com.bramerel.map.mapxusmap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.SymbolMarkerOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelMarker;
import com.bramerel.map.mapxusmap.api.map.model.overlay.SymbolMarker;
import com.bramerel.map.mapxusmap.api.map.utils.convert.ConvertUtils;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;
import com.bramerel.map.mapxusmap.location.LocationLayerPlugin;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * IBramerelMap backed by a MapboxMap. Markers and symbol markers go to their managers, listeners to
 * the dispatchers, and building and floor queries read bramerelMapState and buildingState.
 */
public class BramerelMapImpl implements IBramerelMap {
    /**
     * Can be replaced through setMapboxMap, but both marker managers keep the map they were given
     * in the constructor.
     */
    private MapboxMap mapboxMap;
    private MapView mapView;
    /**
     * Returned by getUiSettings and replaceable through setUiSetting.
     */
    private UiSettingsImpl uiSetting;
    private MapboxMapViewProvider mapViewProvider;
    /**
     * Source of the selected building id, its IndoorBuilding, the floor and the hidden-outdoor
     * flag read by the selection and query methods.
     */
    private BramerelMapState bramerelMapState;
    /**
     * Read only by getCameraPosition, for the floor and building id it reports.
     */
    private BuildingState buildingState;
    /** 管理点位标记 */
    private MarkerManager markerManager;
    /**
     * Holds building, floor and central-building-collection listeners, including the two marker
     * managers.
     */
    private MapBuildingListenerDispatcher buildingListenerDispatcher;
    /**
     * Holds indoor POI click, map click and long-click listeners.
     */
    private MapGestureListenerDispatcher gestureListenerDispatcher;
    /**
     * May be null; every use in this class checks for null first and does nothing when it is.
     */
    private IndoorSelector selector;
    /**
     * Null until setLocationProvider receives a non-null provider; until then the location methods
     * do nothing and getFollowUserMode returns 0.
     */
    private LocationLayerPlugin locationLayerPlugin;
    /** 管理图层标记 */
    private SymbolMarkerManager symbolMarkerManager;
    /** Listener of the latest building search; results for any other listener are ignored. */
    private BuildingDetailListener pendingBuildingListener;

    public BramerelMapImpl(MapboxMap mapboxMap, MapView mapView, UiSettingsImpl uiSetting,
        MapboxMapViewProvider mapViewProvider, IndoorSelector selector, BramerelMapState bramerelMapState,
        BuildingState buildingState, MapBuildingListenerDispatcher mapBuildingListenerDispatcher,
        MapGestureListenerDispatcher mapGestureListenerDispatcher) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
        this.uiSetting = uiSetting;
        this.mapViewProvider = mapViewProvider;
        this.selector = selector;
        this.bramerelMapState = bramerelMapState;
        this.buildingState = buildingState;
        this.buildingListenerDispatcher = mapBuildingListenerDispatcher;
        this.gestureListenerDispatcher = mapGestureListenerDispatcher;
        this.markerManager = new MarkerManager(mapboxMap);
        this.symbolMarkerManager = new SymbolMarkerManager(mapboxMap, mapView);

        // Must run after both managers are assigned, because it registers those managers with the
        // dispatcher.
        registerListeners();
    }

    /**
     * Subscribes both marker managers to building and floor changes through the same dispatcher
     * that holds user listeners.
     */
    private void registerListeners() {
        addOnBuildingChangeListener(markerManager);
        addOnBuildingChangeListener(symbolMarkerManager);
        addOnFloorChangeListener(markerManager);
        addOnFloorChangeListener(symbolMarkerManager);
    }

    /**
     * 移动到指定的建筑物的某一层
     */
    private void moveToBuilding(IndoorBuilding indoorBuilding, Bbox bbox, int zoomMode,
        Insets insets, String floor) {
        // A null building ends the call with no camera move and no floor switch; selectFloor
        // relies on this when no building is held.
        if (indoorBuilding == null) {
            return;
        }
        // Null insets mean zero padding on every side, so the padding reads below never see null.
        if (insets == null) {
            insets = Insets.of(0, 0, 0, 0);
        }
        // Both outcomes turn building auto-switch back on, but only onFinish switches the floor,
        // so a cancelled move leaves the floor unchanged. The static accessors read the fields
        // when the callback fires.
        MapboxMap.CancelableCallback finishCallback = new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                getMapViewProvider(BramerelMapImpl.this).setBuildingAutoSwitch(true);
            }

            @Override
            public void onFinish() {
                getMapViewProvider(BramerelMapImpl.this).setBuildingAutoSwitch(true);
                if (getSelector(BramerelMapImpl.this) != null) {
                    getSelector(BramerelMapImpl.this).switchFloor(floor);
                }
            }
        };
        // zoomMode 0 switches building and floor through the selector without moving the camera or
        // reading bbox; 1 animates to the bbox; 2 jumps there at once; any other value does
        // nothing.
        switch (zoomMode) {
            case 0:
                if (selector != null) {
                    selector.switchToBuilding(indoorBuilding);
                    selector.switchFloor(floor);
                }
                break;
            case 1:
                // Auto-switch stays off from here until finishCallback runs on finish or cancel.
                getMapViewProvider(BramerelMapImpl.this).setBuildingAutoSwitch(false);
                // LatLngBounds.from takes north, east, south and west, so the max lat/lon are the
                // north-east corner and the min values the south-west; the insets become left,
                // top, right and bottom padding in pixels, and the animation lasts 1800 ms.
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.from(bbox.getMaxLat(), bbox.getMaxLon(), bbox.getMinLat(),
                                bbox.getMinLon()),
                        (int) insets.left, (int) insets.top, (int) insets.right,
                        (int) insets.bottom), 1800, finishCallback);
                break;
            case 2:
                getMapViewProvider(BramerelMapImpl.this).setBuildingAutoSwitch(false);
                // Same bounds and padding as mode 1, but without animation; the floor switch still
                // waits for finishCallback.
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.from(bbox.getMaxLat(), bbox.getMaxLon(), bbox.getMinLat(),
                                bbox.getMinLon()),
                        (int) insets.left, (int) insets.top, (int) insets.right,
                        (int) insets.bottom), finishCallback);
                break;
            default:
        }
    }

    @Override
    public BramerelMarker addMarker(@NonNull BramerelMarkerOptions bramerelMarkerOptions) {
        return markerManager.addMarker(bramerelMarkerOptions);
    }

    @Override
    public List<BramerelMarker> addMarkers(
        @NonNull List<BramerelMarkerOptions> latLngFloorList) {
        return markerManager.addMarkers(latLngFloorList);
    }

    @Override
    public void removeMarker(BramerelMarker marker) {
        markerManager.removeMarker(marker);
    }

    @Override
    public void removeMarkers() {
        markerManager.removeMarkers();
    }

    @Override
    public IUiSettings getUiSettings() {
        return uiSetting;
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Converts the Mapbox camera into this API's CameraPosition and adds the floor from
        // buildingState; the conversion goes through LatLngConverter.
        com.mapbox.mapboxsdk.camera.CameraPosition position = mapboxMap.getCameraPosition();
        CameraPosition.Builder builder =
                new CameraPosition.Builder()
                        .bearing(position.bearing)
                        .target(LatLngConverter.fromMapboxLatLng(position.target))
                        .tilt(position.tilt)
                        .zoom(position.zoom)
                        .floor(buildingState.getFloor());
        // With no building in buildingState the id is the empty string, never null.
        if (buildingState.getBuilding() == null) {
            builder.buildingId("");
        } else {
            builder.buildingId(buildingState.getBuilding().getBuildingId());
        }
        return builder.build();
    }

    @Override
    public void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener) {
        gestureListenerDispatcher.addIndoorPoiClickListener(indoorPoiClickListener);
    }

    @Override
    public void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener indoorPoiClickListener) {
        gestureListenerDispatcher.removeIndoorPoiClickListener(indoorPoiClickListener);
    }

    @Override
    public void addOnMapClickListener(BramerelMap.OnMapClickListener onMapClickListener) {
        gestureListenerDispatcher.addMapClickListener(onMapClickListener);
    }

    @Override
    public void removeOnMapClickListener(BramerelMap.OnMapClickListener onMapClickListener) {
        gestureListenerDispatcher.removeMapClickListener(onMapClickListener);
    }

    @Override
    public void addOnMapLongClickListener(BramerelMap.OnMapLongClickListener onMapLongClickListener) {
        gestureListenerDispatcher.addMapLongClickListener(onMapLongClickListener);
    }

    @Override
    public void removeOnMapLongClickListener(BramerelMap.OnMapLongClickListener onMapLongClickListener) {
        gestureListenerDispatcher.removeMapLongClickListener(onMapLongClickListener);
    }

    @Override
    public void addOnBuildingChangeListener(
            BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener) {
        buildingListenerDispatcher.addBuildingChangeListener(indoorBuildingChangeListener);
    }

    @Override
    public void removeOnBuildingChangeListener(
            BramerelMap.OnBuildingChangeListener indoorBuildingChangeListener) {
        buildingListenerDispatcher.removeBuildingChangeListener(indoorBuildingChangeListener);
    }

    @Override
    public void addOnFloorChangeListener(
            BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener) {
        buildingListenerDispatcher.addFloorChangeListener(indoorBuildingFloorChangeListener);
    }

    @Override
    public void removeOnFloorChangeListener(
            BramerelMap.OnFloorChangeListener indoorBuildingFloorChangeListener) {
        buildingListenerDispatcher.removeFloorChangeListener(indoorBuildingFloorChangeListener);
    }

    @Override
    public void addOnCentralBuildingCollectionChangeListener(
            BramerelMap.OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener) {
        buildingListenerDispatcher.addCentralBuildingCollectionChangeListener(
                onCentralBuildingCollectionChangeListener);
    }

    @Override
    public void removeOnCentralBuildingCollectionChangeListener(
            BramerelMap.OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener) {
        buildingListenerDispatcher.removeCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener);
    }

    @Override
    public void setLocationProvider(IndoorLocationProvider indoorLocationProvider) {
        // A null provider is ignored, so any current engine and layer stay as they are.
        if (indoorLocationProvider == null) {
            return;
        }
        IndoorLocationEngine locationEngine = new IndoorLocationEngine(indoorLocationProvider);
        // A second provider reuses the plugin and swaps its engine; the first one creates the
        // plugin with this map.
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setLocationEngine(locationEngine);
            locationLayerPlugin.applyLocationEngine();
        } else {
            locationLayerPlugin = new LocationLayerPlugin(mapView, mapboxMap, this,
                    mapViewProvider, locationEngine);
        }
        // Setting a provider always turns the location layer on, even if setLocationEnabled(false)
        // was called earlier.
        locationLayerPlugin.setLocationLayerEnabled(true);
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setLocationLayerEnabled(enabled);
        }
    }

    @Override
    public void addOnFollowUserModeChangedListener(@NonNull BramerelMap.OnFollowUserModeChangedListener listener) {
        if (locationLayerPlugin != null) {
            locationLayerPlugin.addOnFollowUserModeChangedListener(listener);
        }
    }

    @Override
    public void removeOnFollowUserModeChangedListener(@NonNull BramerelMap.OnFollowUserModeChangedListener listener) {
        if (locationLayerPlugin != null) {
            locationLayerPlugin.removeOnFollowUserModeChangedListener(listener);
        }
    }

    @Override
    public void switchFloor(String floor) {
        if (selector != null) {
            selector.switchFloor(floor);
        }
    }

    @Override
    public void switchBuilding(String buildingId) {
        if (selector != null) {
            selector.switchBuilding(buildingId);
        }
    }

    @Override
    public void selectFloor(String floor) {
        // Uses the building held in bramerelMapState, animated (mode 1) with no padding.
        IndoorBuilding building = bramerelMapState.getIndoorBuilding();
        moveToBuilding(building,
                building == null ? null : building.getBbox(), 1, null,
                floor);
    }

    /**
     * The caller chooses the zoom mode and padding; with no building in bramerelMapState nothing
     * happens.
     */
    @Override
    public void selectFloor(String floor, int mode, Insets insets) {
        IndoorBuilding building = bramerelMapState.getIndoorBuilding();
        moveToBuilding(building,
                building == null ? null : building.getBbox(), mode, insets, floor);
    }

    @Override
    public void selectBuilding(String buildingId) {
        // Defaults: empty floor, animated mode 1, no padding. On the search path the empty floor
        // becomes the building's ground floor.
        selectBuilding(buildingId, "", 1, null);
    }

    @Override
    public void selectBuilding(String buildingId, int mode, Insets insets) {
        selectBuilding(buildingId, "", mode, insets);
    }

    @Override
    public void selectBuilding(String buildingId, String floor) {
        selectBuilding(buildingId, floor, 1, null);
    }

    @Override
    public void selectBuilding(String buildingId, String floor, int mode, Insets insets) {
        // TextUtils.isEmpty is also true for null, so null or empty ids are ignored.
        if (buildingId == null || TextUtils.isEmpty(buildingId)) {
            return;
        }
        // 如果是选中同一建筑物的，不经过查询直接移动
        if (buildingId.equals(bramerelMapState.getSelectedBuildingId())) {
            // Clearing the pending listener makes any search still in flight drop its result, so a
            // late reply cannot undo this move.
            pendingBuildingListener = null;
            moveToBuilding(bramerelMapState.getIndoorBuilding(),
                    bramerelMapState.getIndoorBuilding().getBbox(), mode, insets, floor);
        } else {
            // Each call builds its own searcher and listener. Only the result of the latest
            // request moves the camera; earlier results are ignored.
            BuildingSearch searcher = BuildingSearch.newInstance();
            pendingBuildingListener = new BuildingDetailListener(floor, mode, insets);
            searcher.setBuildingSearchResultListener(pendingBuildingListener);
            // Searches by building id; the reply arrives in
            // BuildingDetailListener.onGetBuildingDetailResult.
            DetailSearchOption option = new DetailSearchOption();
            option.id(buildingId);
            searcher.searchBuildingDetail(option);
        }
    }

    @Override
    public IndoorBuilding getCurrentIndoorBuilding() {
        return bramerelMapState.getIndoorBuilding();
    }

    @Override
    public String getCurrentFloor() {
        return bramerelMapState.getFloor();
    }

    @Override
    public void setHiddenOutdoor(boolean isHidden) {
        mapViewProvider.setHiddenOutdoor(isHidden);
    }

    @Override
    public boolean isHiddenOutdoor() {
        // Reads bramerelMapState, while setHiddenOutdoor writes through mapViewProvider.
        return bramerelMapState.isHiddenOutdoor();
    }

    @Override
    public int getFollowUserMode() {
        // 0 is returned until a location provider has been set.
        if (locationLayerPlugin == null) {
            return 0;
        }
        return locationLayerPlugin.getFollowUserMode();
    }

    @Override
    public void setFollowUserMode(int followUserMode) {
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setFollowUserMode(followUserMode);
        }
    }

    @Override
    public SymbolMarker addSymbolMarker(SymbolMarkerOptions symbolMarkerOptions) {
        return symbolMarkerManager.addSymbolMarker(symbolMarkerOptions);
    }

    @Override
    public List<SymbolMarker> addSymbolMarkers(List<SymbolMarkerOptions> symbolMarkerOptionsList) {
        return symbolMarkerManager.addSymbolMarkers(symbolMarkerOptionsList);
    }

    @Override
    public void removeSymbolMarker(SymbolMarker symbolMarker) {
        symbolMarkerManager.removeSymbolMarker(symbolMarker);
    }

    @Override
    public void removeSymbolMarkers() {
        symbolMarkerManager.removeSymbolMarkers();
    }

    @Override
    public Map<String, SymbolMarker> getSymbolMarkersMap() {
        return symbolMarkerManager.getSymbolMarkersMap();
    }

    @Override
    public void addOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener onSymbolMarkerClickListener) {
        symbolMarkerManager.addOnSymbolMarkerClickListener(onSymbolMarkerClickListener);
    }

    @Override
    public void removeOnSymbolMarkerClickListener(BramerelMap.OnSymbolMarkerClickListener onSymbolMarkerClickListener) {
        symbolMarkerManager.removeOnSymbolMarkerClickListener(onSymbolMarkerClickListener);
    }

    @Override
    public void onPause() {
        if (locationLayerPlugin != null && locationLayerPlugin.isLocationLayerEnabled()) {
            locationLayerPlugin.onStop();
        }
    }

    @Override
    public void onResume() {
        if (locationLayerPlugin != null && locationLayerPlugin.isLocationLayerEnabled()) {
            locationLayerPlugin.onStart();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Keeps the floor, zoom mode and insets requested for one building search and applies them
     * once the building detail arrives.
     */
    public class BuildingDetailListener extends BuildingSearch.BuildingSearchResultListenerAdapter {
        private String floor;
        private int zoomMode;
        private Insets zoomInsets;

        public BuildingDetailListener(String floor, int mode, Insets insets) {
            this.floor = floor;
            this.zoomMode = mode;
            this.zoomInsets = insets;
        }

        @Override
        public void onGetBuildingDetailResult(BuildingDetailResult result) {
            // Any listener other than the newest one, or any listener after a same-building
            // selection has cleared the field, returns at once.
            if (BramerelMapImpl.this.pendingBuildingListener != this) {
                return;
            }
            // A null result or missing building info leaves the camera where it is.
            if (result != null && result.getIndoorBuildingInfo() != null) {
                Bbox bbox = result.getIndoorBuildingInfo().getBbox();
                // An empty requested floor is replaced by the building's ground floor; for
                // example, selectBuilding("b1") sends "" and the floor switch then uses
                // groundFloor from the result.
                if (floor == null || TextUtils.isEmpty(floor)) {
                    this.floor = result.getIndoorBuildingInfo().getGroundFloor();
                }
                // The bbox comes from the search result, not from bramerelMapState, because the
                // requested building may not be held there yet.
                moveToBuilding(ConvertUtils.convertIndoorBuildingInfo2IndoorBuilding(
                                result.getIndoorBuildingInfo()),
                        bbox, zoomMode, zoomInsets, floor);
            }
        }
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * Only this field changes; the marker managers and any location plugin keep the map they
     * already hold.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void setUiSetting(UiSettingsImpl uiSetting) {
        this.uiSetting = uiSetting;
    }

    public SymbolMarkerManager getSymbolMarkerManager() {
        return symbolMarkerManager;
    }

    /**
     * These static accessors let callbacks read the fields through BramerelMapImpl.this when they
     * run, not when they were created.
     */
    public static void moveToBuilding(BramerelMapImpl bramerelMapImpl, IndoorBuilding indoorBuilding,
                                      Bbox bbox, int zoomMode, Insets insets, String floor) {
        bramerelMapImpl.moveToBuilding(indoorBuilding, bbox, zoomMode, insets, floor);
    }

    public static MapboxMapViewProvider getMapViewProvider(BramerelMapImpl bramerelMapImpl) {
        return bramerelMapImpl.mapViewProvider;
    }

    public static IndoorSelector getSelector(BramerelMapImpl bramerelMapImpl) {
        return bramerelMapImpl.selector;
    }

}
