/*
 * Sets up an existing Mapbox map from a BramerelMapOptions object in three separate steps. It
 * picks one style with a fixed order of precedence. It may start a detail search whose listener
 * later moves the camera and switches the floor. It registers a one-shot style-load listener that
 * applies the outdoor-hiding flag. Both inner listener classes use the outer instance's mapboxMap
 * and bramerelMap, so their camera and floor changes act on the same map that applyOptions was
 * called for.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;

import androidx.core.graphics.Insets;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions;
import com.bramerel.map.mapxusmap.api.services.BuildingSearch;
import com.bramerel.map.mapxusmap.api.services.PoiSearch;
import com.bramerel.map.mapxusmap.api.services.model.DetailSearchOption;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.building.BuildingResult;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult;
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo;
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies BramerelMapOptions to an existing map view. It picks the style, hides outdoor layers once
 * a style has loaded, and can move the camera to a POI or a building after its detail lookup
 * answers.
 */
public class BramerelMapView {

    private Context context;
    private MapView mapView;
    private IndoorRenderer indoorRenderer;
    private MapboxMap mapboxMap;
    private BramerelMapImpl bramerelMap;
    private MapboxMapViewProvider mapViewProvider;

    public BramerelMapView(Context context, MapView mapView, MapboxMap mapboxMap, BramerelMapImpl bramerelMap,
                         MapboxMapViewProvider mapViewProvider, IndoorRenderer indoorRenderer) {
        this.context = context;
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.bramerelMap = bramerelMap;
        this.mapViewProvider = mapViewProvider;
        this.indoorRenderer = indoorRenderer;
    }

    /**
     * A null options object leaves the map untouched. Style precedence is customStyle, then the
     * options' style, then the global BramerelConfig style, then the fixed value 106, so exactly
     * one setter runs. A POI id takes priority over a building id: when both are set, only the POI
     * search runs. Searches answer through listeners, so camera moves happen after this method
     * returns.
     */
    public void applyOptions(final BramerelMapOptions options) {
        if (options == null) {
            return;
        }

        if (options.getCustomStyle() != null) {
            mapViewProvider.setCustomStyle(options.getCustomStyle());
        } else if (options.getStyle() != null) {
            mapViewProvider.setStyle(options.getStyle());
        } else if (BramerelConfig.getInstance().getStyle() != null) {
            mapViewProvider.setStyle(BramerelConfig.getInstance().getStyle());
        } else {
            mapViewProvider.setStyle(106);
        }

        if (options.getPoiId() != null) {
            PoiSearch poiSearch = PoiSearch.newInstance();
            poiSearch.setPoiSearchResultListener(new PoiDetailListener(options.getZoomLevel()));
            DetailSearchOption searchOption = new DetailSearchOption();
            searchOption.id(options.getPoiId());
            poiSearch.searchPoiDetail(searchOption);
        } else if (options.getBuildingId() != null) {
            BuildingSearch buildingSearch = BuildingSearch.newInstance();
            buildingSearch.setBuildingSearchResultListener(new BuildingDetailListener(options.getFloor(), options.getZoomInsets()));
            DetailSearchOption searchOption = new DetailSearchOption();
            searchOption.id(options.getBuildingId());
            buildingSearch.searchBuildingDetail(searchOption);
        }

        // The listener removes itself after the first style load, so a later style change won't
        // reapply isHiddenOutdoor. That is why options is declared final, so this callback can
        // capture it.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                indoorRenderer.setHiddenOutdoor(options.isHiddenOutdoor());
                mapView.removeOnDidFinishLoadingStyleListener(this);
            }


        });
    }

    /**
     * Centers the camera on the found POI and then switches to that POI's floor. A null result, or
     * one without PoiInfo, is ignored.
     */
    public class PoiDetailListener extends PoiSearch.PoiSearchResultListenerAdapter {
        private Double zoomLevel;

        public PoiDetailListener(Double zoomLevel) {
            this.zoomLevel = zoomLevel;
        }


        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            if (poiDetailResult == null || poiDetailResult.getPoiInfo() == null) {
                return;
            }

            PoiInfo poiInfo = poiDetailResult.getPoiInfo();
            LatLng location = poiInfo.getLocation();
            // A null zoomLevel keeps the current zoom, so at zoom 17 the camera only recenters.
            // The service's LatLng is copied field by field into the Mapbox LatLng type.
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new com.mapbox.mapboxsdk.geometry.LatLng(location.getLat(), location.getLon()),
                    zoomLevel != null ? zoomLevel : mapboxMap.getCameraPosition().zoom));

            bramerelMap.switchFloor(poiInfo.getFloor());
        }
    }

    /**
     * Handles only detail results; plain building results are ignored. It keeps the requested
     * floor code and the optional padding taken from the options.
     */
    public class BuildingDetailListener implements BuildingSearch.BuildingSearchResultListener {
        private String floor;
        private Insets zoomInsets;

        public BuildingDetailListener(String floor, Insets zoomInsets) {
            this.floor = floor;
            this.zoomInsets = zoomInsets;
        }

        @Override
        public void onGetBuildingResult(BuildingResult buildingResult) {
        }

        @Override
        public void onGetBuildingDetailResult(BuildingDetailResult buildingDetailResult) {
            if (buildingDetailResult == null || buildingDetailResult.getIndoorBuildingInfo() == null) {
                return;
            }

            IndoorBuildingInfo buildingInfo = buildingDetailResult.getIndoorBuildingInfo();
            // The building's bounding box is turned into Mapbox bounds so the camera can frame the
            // whole building.
            LatLngBounds bounds = BoundsConverter.convert(buildingInfo.getBbox());

            // Collects the codes of every floor in the building, so chooseFloor can check that the
            // requested floor exists.
            List<String> floorCodes = new ArrayList<>();
            for (FloorInfo floor : buildingInfo.getFloors()) {
                floorCodes.add(floor.getCode());
            }

            // The floor is chosen whether the camera move finishes or is cancelled, so the floor
            // still switches if another camera change interrupts the move.
            MapboxMap.CancelableCallback callback = new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    chooseFloor(buildingInfo, floorCodes);
                }

                @Override
                public void onFinish() {
                    chooseFloor(buildingInfo, floorCodes);
                }
            };

            // With insets, each side of the framed bounds gets its own padding. Without insets,
            // the bounds fill the view with zero padding.
            if (zoomInsets != null) {
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, zoomInsets.left, zoomInsets.top, zoomInsets.right, zoomInsets.bottom), callback);
            } else {
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), callback);
            }
        }

        /**
         * Falls back to the building's ground floor when no floor was requested or the requested
         * code is not among the building's floors. For example, floor "B3" in a building with
         * floors L1 and L2 gives the ground floor.
         */
        private void chooseFloor(IndoorBuildingInfo buildingInfo, List<String> floorCodes) {
            if (floor != null && floorCodes.contains(floor)) {
                bramerelMap.switchFloor(floor);
            } else {
                bramerelMap.switchFloor(buildingInfo.getGroundFloor());
            }
        }


    }

}
