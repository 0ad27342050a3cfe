/*
 * Adapts a Mapbox map to the IBramerelMap interface. Listener registration goes to the building
 * and gesture dispatchers, point annotations go to a PointAnnotationManager, and location and
 * follow-user calls go to a LocationLayerPlugin that is created on demand. A building or floor is
 * selected either directly through the MapSelector or, when a nonzero zoom mode is given, after
 * the camera has framed the building's bbox, with building auto-switch off while the camera moves.
 * Selecting a building other than the current one starts a BuildingSearch, and its result listener
 * feeds the same zoom path. The constructor subscribes the annotation manager to floor and
 * building changes, and onDestroy removes it.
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
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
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

public class BramerelMapImpl implements IBramerelMap {

    /**
     * Created in initListeners and registered with the building dispatcher as both a floor and a
     * building change listener, so it is told about every selection change until onDestroy
     * unregisters it.
     */
    private PointAnnotationManager annotationManager;

    private BuildingListenerDispatcher buildingListenerDispatcher;
    private BramerelUiSettings uiSettings;
    private BuildingState buildingState;
    private BramerelMapState bramerelMapState;
    private MapboxMap mapboxMap;
    /**
     * Stays null until setLocationProvider receives a non-null provider; the location and
     * follow-user methods check for null and do nothing, or return 0, before then.
     */
    private LocationLayerPlugin locationLayerPlugin;
    private GestureListenerDispatcher gestureListenerDispatcher;
    private MapboxMapViewProvider viewProvider;
    private MapSelector selector;
    private MapView mapView;

    /**
     * 缩放到建筑
     *
     * @param indoorBuilding 建筑
     * @param bbox           bbox
     * @param zoomMode       0 不使用动画, 1 animateCamera, 2 moveCamera
     * @param zoomInsets     zoomInsets
     * @param floor          楼层代码
     */
    private void zoomToBuilding(IndoorBuilding indoorBuilding, Bbox bbox, int zoomMode, Insets zoomInsets, String floor) {
        // Zoom mode 0 never reads the bbox, yet it also stops here when the bbox is null, so
        // nothing is selected in that case either.
        if (indoorBuilding == null || bbox == null) {
            return;
        }

        if (zoomInsets == null) {
            // Zero insets make the bbox fill the whole view with no padding.
            zoomInsets = Insets.of(0, 0, 0, 0);
        }

        // Shared by modes 1 and 2. onFinish and onCancel both turn auto-switch back on, so a
        // cancelled move does not leave it off; only onFinish selects the building and floor, so a
        // cancelled move leaves the selection unchanged.
        MapboxMap.CancelableCallback bramerelAnimationCallback = new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                viewProvider.setBuildingAutoSwitch(true);
            }

            @Override
            public void onFinish() {

                //动画执行完成，开启AutoSwitch
                viewProvider.setBuildingAutoSwitch(true);

                if (selector != null) {
                    selector.selectBuilding(indoorBuilding);
                    selector.selectFloor(floor);
                }
            }
        };

        // A zoomMode other than 0, 1 or 2 matches no case, so the camera does not move and nothing
        // is selected.
        switch (zoomMode) {
            case 1:
                //动画时关闭buildingselect
                viewProvider.setBuildingAutoSwitch(false);

                // LatLngBounds.from takes north, east, south, west, which here is maxLat, maxLon,
                // minLat, minLon. The insets become left, top, right, bottom padding, and the
                // flight lasts 1800 ms. Auto-switch was turned off just before, so buildings the
                // camera passes over are not picked as the selection; the callback turns it back
                // on.
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.from(bbox.getMaxLat(), bbox.getMaxLon(), bbox.getMinLat(), bbox.getMinLon()), zoomInsets.left, zoomInsets.top, zoomInsets.right, zoomInsets.bottom), 1800, bramerelAnimationCallback);
                break;
            case 2:
                //移动镜头时关闭buildingselect
                viewProvider.setBuildingAutoSwitch(false);
                // Jumps without animation but still passes the callback, so auto-switch is
                // restored and the selection is made exactly as in mode 1.
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.from(bbox.getMaxLat(), bbox.getMaxLon(), bbox.getMinLat(), bbox.getMinLon()), zoomInsets.left, zoomInsets.top, zoomInsets.right, zoomInsets.bottom), bramerelAnimationCallback);
                break;
            case 0:
                //NO ANIMATION
                if (selector != null) {
                    selector.selectBuilding(indoorBuilding);
                    selector.selectFloor(floor);
                }
                break;
        }
    }

    /**
     * initListeners runs last because it needs mapboxMap, mapView and buildingListenerDispatcher,
     * all assigned just above.
     */
    public BramerelMapImpl(MapboxMap mapboxMap, MapView mapView,BramerelUiSettings uiSettings, MapboxMapViewProvider mMapboxMapViewProvider, MapSelector mSelector, BramerelMapState state, BuildingState buildingState, BuildingListenerDispatcher mBuildingListenerDispatcher, GestureListenerDispatcher mGestureListenerDispatcher) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
        this.uiSettings = uiSettings;
        viewProvider = mMapboxMapViewProvider;
        selector = mSelector;
        bramerelMapState = state;
        this.buildingState = buildingState;
        buildingListenerDispatcher = mBuildingListenerDispatcher;
        gestureListenerDispatcher = mGestureListenerDispatcher;
        initListeners();
    }

    /**
     * Registers the new manager through this class's own add methods, so it goes to the same
     * dispatcher as outside listeners.
     */
    public void initListeners(){
        annotationManager = new PointAnnotationManager(mapboxMap,mapView);
        addOnFloorChangeListener(annotationManager);
        addOnBuildingChangeListener(annotationManager);
    }

    @Override
    public IUiSettings getUiSettings() {
        return this.uiSettings;
    }


    @Override
    public CameraPosition getCameraPosition() {

        // Copies bearing, target, tilt and zoom from the Mapbox camera, then adds the floor and
        // building id from buildingState. The building id is "" when no building is set.
        com.mapbox.mapboxsdk.camera.CameraPosition cp = mapboxMap.getCameraPosition();
        CameraPosition.Builder builder = new CameraPosition.Builder()
                .bearing(cp.bearing)
                .target(CoordinateConverter.fromMapboxLatLng(cp.target))
                .tilt(cp.tilt)
                .zoom(cp.zoom)
                .floor(buildingState.getFloor());
        String buildingId = buildingState.getBuilding() == null ? "" : buildingState.getBuilding().getBuildingId();
        builder.buildingId(buildingId);
        return builder.build();
    }

    @Override
    public void addOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener) {
        gestureListenerDispatcher.addOnIndoorPoiClickListener(listener);
    }

    @Override
    public void removeOnIndoorPoiClickListener(BramerelMap.OnIndoorPoiClickListener listener) {
        gestureListenerDispatcher.removeOnIndoorPoiClickListener(listener);
    }

    @Override
    public void addOnMapClickListener(BramerelMap.OnMapClickListener listener) {
        gestureListenerDispatcher.addOnMapClickListener(listener);
    }

    @Override
    public void removeOnMapClickListener(BramerelMap.OnMapClickListener listener) {
        gestureListenerDispatcher.removeOnMapClickListener(listener);
    }

    @Override
    public void addOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
        gestureListenerDispatcher.addOnMapLongClickListener(listener);
    }

    @Override
    public void removeOnMapLongClickListener(BramerelMap.OnMapLongClickListener listener) {
        gestureListenerDispatcher.removeOnMapLongClickListener(listener);
    }

    @Override
    public void addOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener) {
        buildingListenerDispatcher.addOnBuildingChangeListener(listener);
    }

    @Override
    public void removeOnBuildingChangeListener(BramerelMap.OnBuildingChangeListener listener) {
        buildingListenerDispatcher.removeOnBuildingChangeListener(listener);
    }

    @Override
    public void addOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener) {
        buildingListenerDispatcher.addOnFloorChangeListener(listener);
    }

    @Override
    public void removeOnFloorChangeListener(BramerelMap.OnFloorChangeListener listener) {
        buildingListenerDispatcher.removeOnFloorChangeListener(listener);
    }

    @Override
    public void addOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
        buildingListenerDispatcher.addOnCentralBuildingCollectionChangeListener(listener);
    }

    @Override
    public void removeOnCentralBuildingCollectionChangeListener(BramerelMap.OnCentralBuildingCollectionChangeListener listener) {
        buildingListenerDispatcher.removeOnCentralBuildingCollectionChangeListener(listener);
    }


    @Override
    public void setLocationProvider(IndoorLocationProvider indoorLocationProvider) {

        // A null provider is ignored, so any existing plugin keeps its current provider.
        if (indoorLocationProvider == null) {
            return;
        }

        LocationProviderAdapter locationProvider = new LocationProviderAdapter(indoorLocationProvider);

        // An existing plugin gets the new provider and is restarted. The first call creates the
        // plugin instead. In both cases location is switched on afterwards.
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setLocationProvider(locationProvider);
            locationLayerPlugin.restart();
        } else {
            locationLayerPlugin = new LocationLayerPlugin(mapView, mapboxMap, this, viewProvider, locationProvider);
        }

        locationLayerPlugin.setLocationEnabled(true);
    }


    @Override
    public void setLocationEnabled(boolean enabled) {
        // Has no effect before a provider is set, and the flag is not stored for later.
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setLocationEnabled(enabled);
        }
    }



    @Override
    public void addOnFollowUserModeChangedListener(@NonNull BramerelMap.OnFollowUserModeChangedListener listener) {
        // Has no effect until setLocationProvider has created the plugin.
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
    public void selectFloor(String floor) {
        // Defaults to an animated zoom (mode 1) with no insets.
        this.selectFloor(floor, 1, null);
    }

    @Override
    public void selectFloor(String floor, int zoomMode, Insets zoomInsets) {

        // The zoom path is taken only when a building is current and the mode is nonzero; the
        // floor is then selected in the camera callback. Otherwise the floor is selected at once.
        if (bramerelMapState.getCurrentBuilding() != null && zoomMode != 0) {
            zoomToBuilding(bramerelMapState.getCurrentBuilding(), bramerelMapState.getCurrentBuilding().getBbox(), zoomMode, zoomInsets, floor);
        } else {
            if (selector != null) {
                selector.selectFloor(floor);
            }
        }
    }

    @Override
    public void selectBuilding(String bid) {
        // Passes an empty floor. If the search path runs, SearchResultListener replaces it with
        // the building's ground floor.
        this.selectBuilding(bid, "", 1, null);
    }

    @Override
    public void selectBuilding(String bid, int mode, Insets zoomInsets) {
        this.selectBuilding(bid, "", mode, zoomInsets);
    }

    @Override
    public void selectBuilding(String bid, String floor) {
        this.selectBuilding(bid, floor, 1, null);
    }

    @Override
    public void selectBuilding(String bid, String floor, int mode, Insets zoomInsets) {
        // Rejects a null or empty id; TextUtils.isEmpty would already catch null.
        if (bid == null || TextUtils.isEmpty(bid)) {
            return;
        }

        // When the id matches the current building, it zooms using the current building's own bbox
        // and makes no search.
        if (bid.equals(bramerelMapState.getCurrentBuildingId())) {
            zoomToBuilding(bramerelMapState.getCurrentBuilding(), bramerelMapState.getCurrentBuilding().getBbox(), mode, zoomInsets, floor);
        } else {
            // Each call creates its own search. SearchResultListener carries this call's floor,
            // mode and insets through to zoomToBuilding.
            BuildingSearch buildingSearch = BuildingSearch.newInstance();
            buildingSearch.setBuildingSearchResultListener(new SearchResultListener(floor, mode, zoomInsets));

            //传递bid进行建筑信息的检索
            DetailSearchOption detailSearchOption = new DetailSearchOption();
            detailSearchOption.id(bid);
            buildingSearch.searchBuildingDetail(detailSearchOption);
        }

    }


    /**
     * Every annotation method below hands its work straight to annotationManager.
     */
    @Override
    public List<BramerelPointAnnotation> addBramerelPointAnnotations(List<BramerelPointAnnotationOptions> bramerelPointAnnotationOptions) {
        return annotationManager.addAnnotations(bramerelPointAnnotationOptions);
    }

    @Override
    public BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions bramerelPointAnnotationOptions) {
        return annotationManager.addAnnotation(bramerelPointAnnotationOptions);
    }

    @Override
    public void removeBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        annotationManager.removeAnnotation(bramerelPointAnnotation);
    }

    @Override
    public void removeBramerelPointAnnotations() {
        annotationManager.clearAll();
    }

    @Override
    public void addOnBramerelPointAnnotationClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener) {
        annotationManager.addClickListener(listener);
    }

    @Override
    public void removeOnBramerelPointAnnotationClickListener(BramerelMap.OnBramerelPointAnnotationClickListener listener) {
        annotationManager.removeClickListener(listener);
    }

    @Override
    public Map<String, BramerelPointAnnotation> getAllBramerelPointAnnotations() {
        return annotationManager.getAnnotations();
    }

    public PointAnnotationManager getAnnotationManager(){
        return this.annotationManager;
    }

    @Override
    public IndoorBuilding getCurrentIndoorBuilding() {
        return bramerelMapState.getCurrentBuilding();
    }

    @Override
    public String getCurrentFloor() {
        return bramerelMapState.getCurrentFloor();
    }


    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public void setMapboxMap(MapboxMap mMapboxMap) {
        this.mapboxMap = mMapboxMap;
    }


    public void setUiSettings(BramerelUiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    //获取followUser的状态;
    @Override
    public int getFollowUserMode() {
        // Returns 0 while no location provider has been set.
        if (locationLayerPlugin == null) {
            return 0;
        } else {
            return locationLayerPlugin.getFollowUserMode();
        }
    }

    //设置followUser的状态;
    @Override
    public void setFollowUserMode(int followUserMode) {
        if (locationLayerPlugin != null) {
            locationLayerPlugin.setFollowUserMode(followUserMode); //传递followUser的状态;
        }
    }


    @Override
    public void onPause() {
        // onPause stops the plugin only while location is enabled, and onResume starts it again
        // under the same test.
        if (locationLayerPlugin != null && locationLayerPlugin.isLocationEnabled()) {
            locationLayerPlugin.onStop();
        }
    }

    @Override
    public void onResume() {

        if (locationLayerPlugin != null && locationLayerPlugin.isLocationEnabled()) {
            locationLayerPlugin.onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the manager from the dispatcher before destroying it, so later floor or
        // building changes are not delivered to it. The location plugin is not touched here.
        if (annotationManager != null) {
            removeOnFloorChangeListener(annotationManager);
            removeOnBuildingChangeListener(annotationManager);
            annotationManager.destroy();
        }
    }


    @Override
    public void setHiddenOutdoor(boolean isHiddenOutdoor) {
        // Writes through viewProvider, while isHiddenOutdoor reads bramerelMapState.
        viewProvider.setHiddenOutdoor(isHiddenOutdoor);

    }

    @Override
    public boolean isHiddenOutdoor() {
        return bramerelMapState.isHiddenOutdoor();
    }

    /**
     * 隐藏指定的mapxus标记
     */
    @Override
    public void hideBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        this.annotationManager.hideAnnotations(bramerelPointAnnotations);
    }
    /**
     * 隐藏指定的mapxus标记
     */
    @Override
    public void hideBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        this.annotationManager.hideAnnotation(bramerelPointAnnotation);
    }
    /**
     * 显示指定的mapxus标记
     */
    @Override
    public void showBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations) {
        this.annotationManager.showAnnotations(bramerelPointAnnotations);
    }

    /**
     * 显示指定的mapxus标记
     */
    @Override
    public void showBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation) {
        this.annotationManager.showAnnotation(bramerelPointAnnotation);
    }

    /**
     * Holds one selectBuilding call's floor, mode and insets until that call's search returns.
     */
    public class SearchResultListener extends BuildingSearch.BuildingSearchResultListenerAdapter {

        private String floor;
        private int zoomMode;
        private Insets zoomInsets;

        public SearchResultListener(String f, int mode, Insets insets) {
            super();
            floor = f;
            zoomMode = mode;
            zoomInsets = insets;
        }

        @Override
        public void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult) {
            // A missing result or missing building info ends the request: the camera stays put and
            // nothing is selected.
            if (buildingDetailResult == null || buildingDetailResult.getIndoorBuildingInfo() == null) {
                return;
            }

            Bbox bbox = buildingDetailResult.getIndoorBuildingInfo().getBbox();

            // Fills an empty floor with the ground floor. For example, selectBuilding("b1") passes
            // "", so the floor becomes the building's ground floor. The field itself is
            // overwritten.
            if (floor == null || TextUtils.isEmpty(floor)) {
                floor = buildingDetailResult.getIndoorBuildingInfo().getGroundFloor();
            }

            // zoomToBuilding still returns early if the building info had no bbox.
            zoomToBuilding(ConvertUtils.convertIndoorBuildingInfo2IndoorBuilding(buildingDetailResult.getIndoorBuildingInfo()), bbox, zoomMode, zoomInsets, floor);
        }
    }

}
