/*
 * Watches map render and camera events, debounces them through a Handler, and on each idle pass
 * queries rendered building features near the screen center to build IndoorBuilding objects. It
 * then reports the visible set and chooses a selected building for the listener. Taps and long
 * presses are turned into screen points. At zoom 15.6 or above a tap may switch the selected
 * building and report an indoor POI; otherwise it is reported as a map click with the floor under
 * the point. The current selection is read from BramerelMapState, but changes go out only through
 * IndoorBuildingListener. Nothing is reported until bindListeners has been called.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.Poi;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.building.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class IndoorMapGestureHandler {

    private static final String TAG = "g";

    private MapView mapView;
    private MapboxMap mapboxMap;
    private BramerelMapState mapState;
    /**
     * May be null; selectBuilding and every notify method check it before calling.
     */
    private IndoorBuildingListener listener;

    /**
     * Set to true by the first selectBuilding call, including a call with null, and never cleared
     * in this class.
     */
    private boolean hasSelectedBuilding = false;

    /**
     * Buildings last found in the wide query rectangle. Each new query is compared against it so
     * an unchanged set skips reselection, and its first entry is the fallback choice.
     */
    private List<IndoorBuilding> buildings = new ArrayList<>();
    /**
     * Building remembered while auto-selection is off; queryBuildings resets it to null whenever
     * auto-selection is on.
     */
    private IndoorBuilding selectedBuilding;

    /**
     * When false, queryBuildings keeps the state's selected building, or reselects the remembered
     * one, instead of choosing from the screen center.
     */
    private boolean autoSelectEnabled = true;
    /**
     * Gates selectBuildingAt and the floor lookup in handleMapClick; when false, clicks report no
     * floor data.
     */
    private boolean floorQueryEnabled = true;
    /**
     * Set by queryPoiAt once a POI belonging to the selected building has been built. The click
     * listener reads it to skip the plain map click, so it must be reset before each tap.
     */
    private boolean poiClicked = false;

    /**
     * Below this camera zoom no building is selected, and taps neither query buildings nor look
     * for POIs.
     */
    private static final double minZoom = 15.6;
    /**
     * Half the side, in pixels, of the square queried around a tap: a tap at (100, 100) checks 80
     * to 120 on each axis.
     */
    private static final int touchRadius = 20;
    /**
     * Layers whose rendered features are parsed into buildings, both for the idle query and for
     * taps.
     */
    private static final String[] queryLayerIds = {"bramerel-building-name", "bramerel-venue-fill", "bramerel-building-line"};
    /**
     * Floor fill layer whose features carry a floor id, a floor name and a ref:building value.
     */
    private static final String floorFillLayerId = "bramerel-level-fill";
    private static final String idKey = "id";
    private static final String nameKey = "name";
    private static final String buildingRefKey = "ref:building";
    private static final String buildingKey = "building";
    private static final String nameLookupKey = "name";
    private static final String levelNamesKey = "level_names";
    private static final String levelIdsKey = "level_ids";
    private static final String ordinalsKey = "ordinals";
    private static final String venueRefKey = "ref:venue";
    private static final String streetKey = "addr:street";
    private static final String houseNumberKey = "addr:housenumber";
    private static final String venueKey = "venue";
    private static final String typeKey = "type";
    private static final String placeKey = "place";
    private static final String osmRefKey = "osm:ref";
    private static final String levelRefKey = "ref:level";
    private static final String accessibilityDetailKey = "accessibility_detail";
    private static final String symbolLayerId = "mapbox-android-symbol-layer";

    /**
     * Zoom seen at the previous idle pass; starting at 0 means the first pass at any nonzero zoom
     * reports a zoom change.
     */
    private double lastZoom = 0d;

    /**
     * Long press: reports a long click first, then, at zoom 15.6 or above, may switch the selected
     * building; returns false so the event is not marked as handled.
     */
    private MapboxMap.OnMapLongClickListener longClickListener = new MapboxMap.OnMapLongClickListener() {
        @Override
        public boolean onMapLongClick(@NonNull LatLng point) {

            // All feature queries below work in screen pixels, so the geographic point is
            // projected back to the screen.
            PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);

            // Runs before selectBuildingAt, so the floor lookup sees the selection as it was
            // before this press.
            handleMapClick(screenPoint.x, screenPoint.y, true);

            if (mapboxMap.getCameraPosition().zoom >= minZoom) {
                selectBuildingAt(screenPoint.x, screenPoint.y);
            }
            return false;
        }
    };

    /**
     * Tap: tries building selection and a POI lookup at zoom 15.6 or above, and reports a plain
     * map click only when queryPoiAt did not set poiClicked.
     */
    private MapboxMap.OnMapClickListener clickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public boolean onMapClick(@NonNull LatLng point) {

            PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);

            // Cleared because the flag would otherwise carry over from the previous tap.
            poiClicked = false;
            if (mapboxMap.getCameraPosition().zoom >= minZoom) {
                selectBuildingAt(screenPoint.x, screenPoint.y);
                queryPoiAt(screenPoint.x, screenPoint.y, point);
            }
            // Also true when the POI matched but its report was withheld because a symbol was
            // near, so that tap produces no callback at all.
            if (!poiClicked) {
                handleMapClick(screenPoint.x, screenPoint.y, false);
            }
            return false;
        }
    };

    /**
     * Created with the looper of the thread that constructs this object. Each delayed message runs
     * onCameraIdle, unless the MapView has been destroyed by then.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NotNull Message message) {
            if (!mapView.isDestroyed()) {
                onCameraIdle();
            }
            return true;
        }
    });

    /**
     * Time of the last scheduleUpdate call that posted a message; used to detect bursts.
     */
    private long lastUpdateTime = 0L;
    /**
     * Both the burst window and the delay before a queued query runs.
     */
    private static final long throttleMillis = 50L;
    /**
     * The "what" of the most recently posted message, so a later call in a burst can remove
     * exactly that pending message.
     */
    private int messageId = 1;

    /**
     * Camera idle events call onCameraIdle directly, bypassing the debounce in scheduleUpdate.
     */
    private MapboxMap.OnCameraIdleListener cameraIdleListener = this::onCameraIdle;

    /**
     * Only stores references; no map listener is registered until bindListeners runs.
     */
    public IndoorMapGestureHandler(MapView map, MapboxMap mapboxMap,
                                   BramerelMapState state, IndoorBuildingListener listener) {
        this.mapView = map;
        this.mapboxMap = mapboxMap;
        this.mapState = state;
        this.listener = listener;
    }

    /**
     * Routes render, loading, camera-change and idle events of the MapView to the debounced
     * scheduleUpdate. Camera-idle goes straight to onCameraIdle, and taps go to the two click
     * listeners above.
     */
    public void bindListeners() {
        mapView.addOnDidFinishRenderingFrameListener(
                fully -> scheduleUpdate()
        );
        mapView.addOnWillStartLoadingMapListener(this::scheduleUpdate);
        mapView.addOnDidFinishLoadingMapListener(this::scheduleUpdate);
        mapView.addOnDidFinishRenderingMapListener(
                fully -> scheduleUpdate()
        );
        mapView.addOnDidFailLoadingMapListener(
                s -> scheduleUpdate()
        );
        mapView.addOnCameraDidChangeListener(
                animated -> scheduleUpdate()
        );
        mapView.addOnDidBecomeIdleListener(this::scheduleUpdate);
        mapboxMap.addOnCameraIdleListener(cameraIdleListener);
        mapboxMap.addOnMapClickListener(clickListener);
        mapboxMap.addOnMapLongClickListener(longClickListener);
    }


    /**
     * Debounces building queries. A call within 50 ms of the previous one removes the pending
     * message before posting a new one with the next id, so render frames arriving 10 ms apart
     * keep pushing the query back, and it runs about 50 ms after the burst ends. Returns at once
     * while the state reports building queries paused.
     */
    private void scheduleUpdate() {
        if(mapState.isBuildingQueryPaused()){
            return;
        }

        long now = System.currentTimeMillis();
        boolean isBusy = now - lastUpdateTime < throttleMillis;
        if (isBusy) {
            //正忙，移除之前的请求，再入队
            handler.removeMessages(messageId);
        }
        // Wraps the id before it could overflow; after the reset the next posted id is 2.
        if (messageId >= Integer.MAX_VALUE - 2) {
            messageId = 1;
        }

        handler.sendEmptyMessageDelayed(++messageId, throttleMillis);
        lastUpdateTime = now;
    }

    /**
     * Runs the building query, then reports the zoom if it differs from the previous pass. Any
     * exception from the query is caught, so the zoom check still runs.
     */
    private void onCameraIdle() {
        try {
            queryBuildings();
        } catch (Exception e) {
        }
        // 仅响应地图zoom发生变化时的事件
        double curZoom = mapboxMap.getCameraPosition().zoom;
        // Exact comparison, so any zoom change at all is reported, and an unchanged zoom is not.
        if (curZoom != lastZoom) {
            // 更新lastZoom
            lastZoom = curZoom;
            notifyZoomChanged(lastZoom);
        }
    }

    /**
     * Collects buildings rendered in the middle half of the view and in a 20-pixel square at its
     * center, publishes the wider set, and then decides the selection. With auto-selection on and
     * nothing selected, it picks the building matching the state's selected id, else the first
     * central building, else the first of the wider set. With a building already selected, it acts
     * only when the wider set changed.
     */
    private void queryBuildings() {
        /* 选择地图中心点周围大小区域
         * -------------------------------------
         * |                                   |
         * |         |---------------|         |
         * |         |               |         |
         * |         |---------------|         |
         * |                                   |
         * -------------------------------------
         * 查询大区域, 小区域和大区域的差集,坐标点
         * */
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // For a 1080 by 1920 view this is (270, 480) to (810, 1440), the middle half on each axis.
        RectF bigRect = new RectF(width / 4f, height / 4f, width - (width / 4f), height - (height / 4f));

        List<Feature> buildingFeatures = mapboxMap.queryRenderedFeatures(bigRect, queryLayerIds);
        // Integer division: a width of 1081 gives x = 540.
        PointF point = new PointF(width / 2, height / 2);
        float selectDis = 10.0f;
        // For the 1080 by 1920 example this is (530, 950) to (550, 970).
        RectF smallRect = new RectF(point.x - selectDis, point.y - selectDis, point.x + selectDis, point.y + selectDis);
        List<Feature> centralBuildingFeatures = mapboxMap.queryRenderedFeatures(smallRect, queryLayerIds);
        // Both queries above have already run when this check clears the selection by passing
        // null.
        if (mapboxMap.getCameraPosition().zoom < minZoom) {
            String.format("queryBuilding: mMapboxMap zoom level < %f,current level is %f  ", minZoom, mapboxMap.getCameraPosition().zoom);
            // 小于指定的minZoom，则设为null档
            selectBuilding(null);
            return;
        }

        // No building feature in the wide rectangle. The selection is dropped only if it has no
        // floor or building feature anywhere on screen, so a selected building that has moved out
        // of the middle but is still visible stays selected.
        if (buildingFeatures.isEmpty()) {
            //当对center选择不为空且没有找到选择的indoorbuiding的时候，将之设置为null
            if (mapState.getSelectedBuilding() != null && isBuildingAbsent(mapState.getSelectedBuilding().getBuildingId())) {
                selectBuilding(null);
            }
            return;
        }

        List<IndoorBuilding> candidateIndoorBuildings = parseBuildings(buildingFeatures);
        List<IndoorBuilding> centralIndoorBuildings = parseBuildings(centralBuildingFeatures);

        // Features were found, but none parsed into a building with a street address, so the
        // selection and the published set stay as they were.
        if (candidateIndoorBuildings.isEmpty()) {
            return;
        }
        // 排序
        Collections.sort(candidateIndoorBuildings, (left, right) -> {
            return 0;
        });

        // Published on every pass that gets this far, whether or not the set changed since the
        // previous pass.
        notifyBuildingsChanged(candidateIndoorBuildings);

        // Manual mode: the state's selection wins and is remembered in selectedBuilding. If the
        // state has none, the remembered building is selected again, which may itself be null.
        if (!autoSelectEnabled) {
            //如果当前选中的楼不为空
            //并且与 selectedBuilding不同
            if (mapState.getSelectedBuilding() != null && !mapState.getSelectedBuilding().equals(selectedBuilding)) {
                selectedBuilding = mapState.getSelectedBuilding();
                selectBuilding(mapState.getSelectedBuilding());
            } else if (mapState.getSelectedBuilding() == null) {
                //如果当前选中的楼为空，则重新选择已选的楼
                selectBuilding(selectedBuilding);
            }
            return;
        }

        //用户不是手动选择，则存在自动选择，则置为null
        selectedBuilding = null;
        // Nothing selected yet: cache the set, and prefer the id the state already names if that
        // building is among the candidates.
        if (mapState.getSelectedBuilding() == null) {
            //缓存大区域(bigRect)获取到的building
            buildings = candidateIndoorBuildings;
            IndoorBuilding currentBuilding = null;
            //判断用户没有指定的buildingId,则需要将中心区域的selected buildings选定为selected building
            if (!TextUtils.isEmpty(mapState.getSelectedBuildingId())) {
                final String buildingId = mapState.getSelectedBuildingId();
                currentBuilding = candidateIndoorBuildings.stream().filter(e -> e.getBuildingId().equals(buildingId)).findFirst().orElse(null);
            }
            if (currentBuilding != null) {
                selectBuilding(currentBuilding);
            } else {
                //以及判断中心区域的buildings是否是空的，是空的就取缓存的第一个,不为空就取中心区域的第一个
                selectBuilding(centralIndoorBuildings.isEmpty() ? buildings.get(0) : centralIndoorBuildings.get(0));
            }
        } else {
            // A selection exists; an unchanged wide set, as BuildingListUtils.isSame judges it,
            // needs no further work.
            if (BuildingListUtils.isSame(candidateIndoorBuildings, buildings)) {
                return;
            }
            //将candidateIndoorBuildings 赋值给 buildings
            buildings = candidateIndoorBuildings;
            // The selected building is not in the new set. If nothing of it is on screen, the
            // first cached building replaces it; otherwise it is appended so it stays listed.
            if (!buildings.contains(mapState.getSelectedBuilding())) {
                if (isBuildingAbsent(mapState.getSelectedBuildingId())) {
                    //用户选择的building已不在屏幕上，则选择缓存中的第一个
                    selectBuilding(buildings.get(0));
                } else {
                    //将用户选择的building添加进缓存，进行一次排序
                    buildings.add(mapState.getSelectedBuilding());
                    Collections.sort(buildings, (left, right) -> {
                        return 0;
                    });
                }
            }

        }
    }

    /**
     * Turns rendered features into IndoorBuildings. Address values carry across the loop: a
     * feature with addr:street sets them, and they apply to that feature and to every later
     * building feature until another address feature replaces them, so feature order matters. A
     * building is added only when its address has a non-empty street and no equal building is
     * already listed, so the first occurrence wins.
     */
    private List<IndoorBuilding> parseBuildings(List<Feature> buildingFeatures) {
        List<IndoorBuilding> indoorBuildings = new ArrayList<>();
        String propertyAddress = "";
        String propertyAddressEn = "";
        String propertyAddressCn = "";
        String propertyAddressJa = "";
        String propertyAddressKo = "";
        String propertyAddressZh = "";
        String buildingType = "";
        String type = "";
        String houseNumber = "";
        for (Feature feature : buildingFeatures) {
            if (feature.hasProperty(streetKey)) {
                propertyAddress = getPropertyOrEmpty(feature, streetKey);
                propertyAddressEn = getPropertyOrEmpty(feature, String.format("%s:en", streetKey));
                propertyAddressCn = getPropertyOrEmpty(feature, String.format("%s:zh-Hans", streetKey));
                //繁体中文
                propertyAddressZh = getPropertyOrEmpty(feature, String.format("%s:zh-Hant", streetKey));
                propertyAddressJa = getPropertyOrEmpty(feature, String.format("%s:ja", streetKey));
                propertyAddressKo = getPropertyOrEmpty(feature, String.format("%s:ko", streetKey));
                houseNumber = getPropertyOrEmpty(feature, houseNumberKey);
                buildingType = getPropertyOrEmpty(feature, venueKey);
                type = getPropertyOrEmpty(feature, typeKey);
            }
            // A building feature that arrives before any address feature gets no address here.
            if (isBuildingFeature(feature)) {
                IndoorBuilding indoorBuilding = buildIndoorBuilding(feature);
                // 设置address属性
                if (!TextUtils.isEmpty(propertyAddress)) {
                    indoorBuilding.setAddrName(new Address(houseNumber, propertyAddress));
                    indoorBuilding.setAddrNameEn(new Address(houseNumber, propertyAddressEn));
                    indoorBuilding.setAddrNameCn(new Address(houseNumber, propertyAddressCn));
                    indoorBuilding.setAddrNameZh(new Address(houseNumber, propertyAddressZh));
                    indoorBuilding.setAddrNameJa(new Address(houseNumber, propertyAddressJa));
                    indoorBuilding.setAddrNameKo(new Address(houseNumber, propertyAddressKo));
                    indoorBuilding.setBuildingType(buildingType);
                    indoorBuilding.setType(type);
                }

                if (!indoorBuildings.contains(indoorBuilding)
                        && indoorBuilding.getAddrName() != null
                        && !TextUtils.isEmpty(indoorBuilding.getAddrName().getStreet())) {
                    indoorBuildings.add(indoorBuilding);
                }
            }
        }
        return indoorBuildings;
    }

    /**
     * Reads the value through getAsString, or returns an empty string when the key is absent.
     */
    private String getPropertyOrEmpty(Feature feature, String property) {
        return feature.hasProperty(property) ? feature.getProperty(property).getAsString() : "";
    }

    /**
     * Returns null rather than an empty string when the property is missing or null, so building
     * and venue ids stay null on features without them.
     */
    private String getPropertyOrNull(Feature feature, String property) {
        return feature.hasNonNullValueForProperty(property) ? feature.getStringProperty(property) : null;
    }


    /**
     * A feature counts as a building only when it carries all five keys: building, name, ordinals,
     * level_names and level_ids. parseLevels relies on the last three being present.
     */
    private boolean isBuildingFeature(Feature feature) {
        return feature.hasProperty(buildingKey)
                && feature.hasProperty(nameKey)
                && feature.hasProperty(ordinalsKey)
                && feature.hasProperty(levelNamesKey)
                && feature.hasProperty(levelIdsKey);
    }

    /**
     * Looks for buildings within touchRadius of the tap and selects one, with the second candidate
     * preferred when there are several. The selection stays as it is when a feature directly under
     * the point references the already selected building.
     */
    private void selectBuildingAt(float x, float y) {
        if (!floorQueryEnabled) return;

        // 判断点击位置周围是否存在buildingFeature
        RectF rectF = new RectF(x - touchRadius, y - touchRadius, x + touchRadius, y + touchRadius);
        List<Feature> buildingFeatures = mapboxMap.queryRenderedFeatures(rectF, queryLayerIds);
        if (buildingFeatures.isEmpty()) {
            // 不存在building
            return;
        }

        List<IndoorBuilding> buildings = parseBuildings(buildingFeatures);
        if (buildings.isEmpty()) {
            return;
        }

        List<String> refBuildingIds = new ArrayList<>();
        // Every rendered feature exactly at the point, in any layer, is checked for a ref:building
        // value.
        List<Feature> poisFeatures = mapboxMap.queryRenderedFeatures(new PointF(x, y));
        for (Feature feature : poisFeatures) {
            String refBuildingId = getPropertyOrEmpty(feature, "ref:building");
            if (!TextUtils.isEmpty(refBuildingId)) {
                refBuildingIds.add(refBuildingId);
            }
        }

        boolean poisContainsBuildingId = false;
        for (IndoorBuilding indoorBuilding : buildings) {
            // True only when the selected building is among the nearby candidates and a feature
            // under the finger, such as a shop inside it, references its id.
            if (mapState != null && indoorBuilding.getBuildingId().equals(mapState.getSelectedBuildingId()) && refBuildingIds.contains(mapState.getSelectedBuildingId())) {
                poisContainsBuildingId = true;
            }
        }

        if (poisContainsBuildingId) {
            return;
        }
        // 判断如果，选择的buildingId为poi中的buildingId,则将地图中心点周围的选择的building设为选择的building,弥补楼与楼之间没有缝隙导致一触摸就会自动切楼层的roblem
        if (buildings.size() > 1) {
            selectBuilding(buildings.get(1));
        } else {
            selectBuilding(buildings.get(0));
        }
    }

    /**
     * Builds a Poi from the first feature in the POI layers within 20 pixels of the tap and
     * reports it. This happens only when a building is selected and the feature's ref:building
     * equals that building's id. poiClicked becomes true as soon as such a POI is built, before
     * the symbol check that may still withhold the report.
     */
    private void queryPoiAt(float x, float y, LatLng point) {
        poiClicked = false;
        if (mapState.getSelectedBuilding() == null) return;
        List<Feature> poiFeatures = new ArrayList<>();
        float screenWidth = 20.0f;
        // If the layer query fails the list stays empty, so the tap falls through to a plain map
        // click.
        try {
            RectF rectFx = new RectF(x - screenWidth, y - screenWidth, x + screenWidth, y + screenWidth);
            poiFeatures = mapboxMap.queryRenderedFeatures(rectFx, PoiLayerFilters.getPoiLayerIds(mapboxMap));
        } catch (Exception ignored) {
        }

        if (!poiFeatures.isEmpty()) {
            String.format("queryPoi: poi feature size %s", poiFeatures.size());
            String.format("queryPoi: first poi %s", poiFeatures.get(0).getProperty("name"));
            Feature feature = poiFeatures.get(0);

            // A POI from another building is ignored and poiClicked stays false.
            if (!mapState.getSelectedBuilding().getBuildingId().equals(getPropertyOrEmpty(feature, buildingRefKey))) {
                return;
            }
            Poi poi = new Poi();
            String floor = getPropertyOrEmpty(feature, levelRefKey);
            String floorName = "";
            if (!TextUtils.isEmpty(floor)) {
                // Reverse lookup of the floor name whose id equals ref:level; if several names
                // share that id, the last one visited wins.
                for (Map.Entry<String, String> entry : mapState.getSelectedBuilding().getFloorNameIdMap().entrySet()) {
                    if (entry.getValue().equals(floor)) {
                        floorName = entry.getKey();
                    }
                }
                // Reversed to line up with getFloorNames, which parseLevels stores in reverse of
                // level_names while ordinals keep their original order. With level_names "B1,G,1"
                // and ordinals "-1,0,1", the floor names are [1, G, B1] and the reversed ordinals
                // [1, 0, -1], so G at index 1 gets ordinal 0.
                String[] currentOrdinals = mapState.getSelectedBuilding().getOrdinals();
                String[] ordinals = new String[currentOrdinals.length];
                for (int i = 0; i < currentOrdinals.length; i++) {
                    ordinals[ordinals.length - i - 1] = currentOrdinals[i];
                }
                int floorIndex = Arrays.asList(mapState.getSelectedBuilding().getFloorNames()).indexOf(floorName);
                // A floor name that was not found gives index -1, and then no ordinal is set.
                if (floorIndex >= 0 && floorIndex < ordinals.length) {
                    String ordinal = ordinals[floorIndex];
                    poi.setOrdinal(ordinal);
                }
            }
            poi.setName(getPropertyOrEmpty(feature, nameKey));
            poi.setNameCn(getPropertyOrEmpty(feature, nameKey + ":zh-Hans"));
            poi.setNameZh(getPropertyOrEmpty(feature, nameKey + ":zh-Hant"));
            poi.setNameEn(getPropertyOrEmpty(feature, nameKey + ":en"));
            poi.setNameJa(getPropertyOrEmpty(feature, nameKey + ":ja"));
            poi.setNameKo(getPropertyOrEmpty(feature, nameKey + ":ko"));
            poi.setId(getPropertyOrEmpty(feature, osmRefKey));
            poi.setBuildingId(mapState.getSelectedBuilding().getBuildingId());
            poi.setFloor(floor);
            poi.setFloorName(floorName);
            poi.setType(getPropertyOrEmpty(feature, placeKey));

            // The tap position is used first and kept when the feature geometry cannot be read as
            // a Point.
            poi.setLatitude(point.getLatitude());
            poi.setLongitude(point.getLongitude());
            poi.setAccessibilityDetail(getPropertyOrEmpty(feature, accessibilityDetailKey));
            poi.setAccessibilityDetailEn(getPropertyOrEmpty(feature, accessibilityDetailKey + ":en"));
            poi.setAccessibilityDetailZh(getPropertyOrEmpty(feature, accessibilityDetailKey + ":zh-Hant"));
            poi.setAccessibilityDetailCn(getPropertyOrEmpty(feature, accessibilityDetailKey + ":zh-Hans"));
            poi.setAccessibilityDetailJa(getPropertyOrEmpty(feature, accessibilityDetailKey + ":ja"));
            poi.setAccessibilityDetailKo(getPropertyOrEmpty(feature, accessibilityDetailKey + ":ko"));
            Point poiPoint = null;
            try {
                if (feature.geometry() != null) {
                    poiPoint = Point.fromJson(feature.geometry().toJson());
                }
            } catch (Exception e) {
            }
            if (poiPoint != null) {
                //取poi点的经纬度而非对用户的点击位置进行计算，来获取精准的位置偏差
                poi.setLatitude(poiPoint.latitude());
                poi.setLongitude(poiPoint.longitude());
            }
            //设置已点击到了poi
            poiClicked = true;
            // A feature from any mapbox-android-symbol-layer layer within 60 pixels takes
            // priority. The POI is then not reported, and because poiClicked is already true, no
            // map click is reported either.
            Style style = mapboxMap.getStyle();
            if (style != null) {
                List<String> symbolLayerIds = new ArrayList<>();
                List<Layer> layers = style.getLayers();
                for (Layer layer : layers) {
                    if (layer.getId().startsWith(symbolLayerId)) {
                        symbolLayerIds.add(layer.getId());
                    }
                }
                if (!symbolLayerIds.isEmpty()) {
                    float touchRadius = 60.0f;
                    RectF queryRect = new RectF(x - touchRadius, y - touchRadius, x + touchRadius, y + touchRadius);
                    List<Feature> features = mapboxMap.queryRenderedFeatures(queryRect, symbolLayerIds.toArray(new String[0]));
                    if (!features.isEmpty()) {
                        return;
                    }
                }
            }
            notifyPoiClick(poi);
        }
    }

    /**
     * Projects the point back to LatLng and returns without any callback when a symbol-layer
     * feature lies within 60 pixels. Otherwise it reports a click with the floor name, building id
     * and floor id of the first floor-fill feature under the point. All three are null when no
     * building is selected, no floor is hit or floor queries are off.
     */
    private void handleMapClick(float x, float y, boolean isLongClick) {
        PointF screenPoint = new PointF(x, y);
        LatLng latLng = mapboxMap.getProjection().fromScreenLocation(screenPoint);

        //对点击区域，判定是否在符号区域，如果在，则跳过本次处理。
        Style style = mapboxMap.getStyle();
        if (style != null) {
            List<String> symbolLayerIds = new ArrayList<>();
            List<Layer> layers = style.getLayers();
            for (Layer layer : layers) {
                if (layer.getId().startsWith(symbolLayerId)) {
                    symbolLayerIds.add(layer.getId());
                }
            }

            if (!symbolLayerIds.isEmpty()) {
                float touchRadius = 60.0f;
                RectF queryRect = new RectF(x - touchRadius, y - touchRadius, x + touchRadius, y + touchRadius);
                List<Feature> features = mapboxMap.queryRenderedFeatures(queryRect, symbolLayerIds.toArray(new String[0]));
                if (!features.isEmpty()) {
                    return;
                }
            }
        }

        // 没有选择indoor building
        if (mapState.getSelectedBuilding() == null) {
            dispatchClick(isLongClick, latLng, null, null, null);
            return;
        }

        // Queries the exact point rather than a rectangle, so only a floor drawn directly under
        // the finger counts.
        List<Feature> floorFeatures = mapboxMap.queryRenderedFeatures(screenPoint, floorFillLayerId);
        if (floorFeatures.isEmpty() || !floorQueryEnabled) {
            // 没有点击到floorLayer，或楼层查询已关闭
            dispatchClick(isLongClick, latLng, null, null, null);
            return;
        }

        String.format("recognizeMapClick: floor feature size %s", floorFeatures.size());
        Feature feature = floorFeatures.get(0);
        String floorId = getPropertyOrEmpty(feature, idKey);
        String floorName = getPropertyOrEmpty(feature, nameKey);
        String buildingId = getPropertyOrEmpty(feature, buildingRefKey);
        dispatchClick(isLongClick, latLng, floorName, buildingId, floorId);
    }


    /**
     * 分发点击或长按事件
     */
    private void dispatchClick(boolean isLongClick, LatLng clickLatLng, String floorName, String buildingId, String floorId) {
        // Both branches convert the Mapbox LatLng with CoordinateConverter.toBramerelLatLng before
        // notifying.
        if (isLongClick) {
            notifyMapLongClick(CoordinateConverter.toBramerelLatLng(clickLatLng), floorName, buildingId, floorId);
        } else {
            notifyMapClick(CoordinateConverter.toBramerelLatLng(clickLatLng), floorName, buildingId, floorId);
        }
    }

    /**
     * Searches the whole view. A building counts as absent only when no floor-fill feature has a
     * matching ref:building and no building-layer feature has a matching id.
     */
    private boolean isBuildingAbsent(String buildingId) {
        RectF rectF = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
        Expression filter1 = Expression.eq(Expression.get(buildingRefKey), buildingId);
        Expression filter2 = Expression.eq(Expression.get(idKey), buildingId);
        List<Feature> selectedFloors = mapboxMap.queryRenderedFeatures(rectF, filter1, floorFillLayerId);
        List<Feature> screenFloors = mapboxMap.queryRenderedFeatures(rectF, filter2, queryLayerIds);
        return selectedFloors.isEmpty() && screenFloors.isEmpty();
    }

    /**
     * Fills an IndoorBuilding from one feature: ids come from getPropertyOrNull and localized
     * names from getPropertyOrEmpty. For Polygon or MultiPolygon geometry it also sets a bounding
     * box and label center from the extremes of all ring points. Other geometry types leave both
     * unset.
     */
    private IndoorBuilding buildIndoorBuilding(Feature feature) {
        IndoorBuilding indoorBuilding = new IndoorBuilding();
        String buildingId = getPropertyOrNull(feature, idKey);
        String venueId = getPropertyOrNull(feature, venueRefKey);

        if (feature.geometry() != null && feature.geometry() instanceof Polygon) {
            com.mapbox.geojson.Polygon polygon = Polygon.fromJson(feature.geometry().toJson());
            // minX and maxX track latitude, minY and maxY longitude, so Bbox receives (max lat,
            // max lng, min lat, min lng). Points at (22.30, 114.17) and (22.32, 114.19) give a
            // label center of (22.31, 114.18).
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            // A polygon with no rings leaves the bbox and label center unset.
            if (polygon.coordinates().size() > 0) {
                for (List<Point> points : polygon.coordinates()) {
                    if (points != null && points.size() > 0) {
                        for (Point point : points) {
                            double lat = point.latitude();
                            double lng = point.longitude();
                            if (lat < minX) {
                                minX = lat;
                            }
                            if (lng < minY) {
                                minY = lng;
                            }

                            if (lat > maxX) {
                                maxX = lat;
                            }

                            if (lng > maxY) {
                                maxY = lng;
                            }
                        }
                    }
                }
                Bbox bbox = new Bbox(maxX, maxY, minX, minY);
                indoorBuilding.setBbox(bbox);
                com.bramerel.map.mapxusmap.api.map.model.LatLng labelCenter = new com.bramerel.map.mapxusmap.api.map.model.LatLng((maxX + minX) / 2, (maxY + minY) / 2);
                indoorBuilding.setLabelCenter(labelCenter);
            }
        }

        // Same scan as the Polygon branch, taken over every ring of every member polygon.
        if (feature.geometry() != null && feature.geometry() instanceof MultiPolygon) {
            com.mapbox.geojson.MultiPolygon polygon = MultiPolygon.fromJson(feature.geometry().toJson());
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            if (polygon.coordinates().size() > 0) {
                for (List<List<Point>> pointsList : polygon.coordinates()) {
                    for (List<Point> points : pointsList) {
                        if (points != null && points.size() > 0) {
                            for (Point point : points) {
                                double lat = point.latitude();
                                double lng = point.longitude();
                                if (lat < minX) {
                                    minX = lat;
                                }
                                if (lng < minY) {
                                    minY = lng;
                                }

                                if (lat > maxX) {
                                    maxX = lat;
                                }

                                if (lng > maxY) {
                                    maxY = lng;
                                }
                            }
                        }
                    }
                }
                Bbox bbox = new Bbox(maxX, maxY, minX, minY);
                indoorBuilding.setBbox(bbox);
                com.bramerel.map.mapxusmap.api.map.model.LatLng labelCenter = new com.bramerel.map.mapxusmap.api.map.model.LatLng((maxX + minX) / 2, (maxY + minY) / 2);
                indoorBuilding.setLabelCenter(labelCenter);
            }
        }

        indoorBuilding.setBuildingId(buildingId);
        indoorBuilding.setVenueId(venueId);
        indoorBuilding.setNameCn(getPropertyOrEmpty(feature, String.format("%s:zh-Hans", nameKey)));
        indoorBuilding.setNameEn(getPropertyOrEmpty(feature, String.format("%s:en", nameKey)));
        indoorBuilding.setNameZh(getPropertyOrEmpty(feature, String.format("%s:zh-Hant", nameKey)));
        indoorBuilding.setNameJa(getPropertyOrEmpty(feature, String.format("%s:ja", nameKey)));
        indoorBuilding.setNameKo(getPropertyOrEmpty(feature, String.format("%s:ko", nameKey)));
        indoorBuilding.setBuildingName(getPropertyOrEmpty(feature, nameLookupKey));
        parseLevels(indoorBuilding, feature);
        return indoorBuilding;
    }


    /**
     * Splits the comma-separated level_names, level_ids and ordinals. When all three have the same
     * count, it maps each name to its id, takes the name with ordinal "0" as the ground floor, and
     * stores the names in reverse order. On a count mismatch the map stays empty, the stored name
     * array holds only nulls, and the ground floor is the first listed name.
     */
    private void parseLevels(IndoorBuilding indoorBuilding, Feature feature) {
        String levelNamesProperty = feature.getStringProperty(levelNamesKey);
        //将楼层名拆解成数组
        String[] levelNameArray = levelNamesProperty.split(",");
        //引用原有楼层名数组
        String[] sortedFloors = levelNameArray;
        //获取每个楼层的ID，是一个数组
        String[] levelIds = feature.getStringProperty(levelIdsKey).split(",");
        //获取每个楼层的序数，是一个数组
        String[] ordinals = feature.getStringProperty(ordinalsKey).split(",");

        String groundName = levelNameArray[0];
        //创建一个楼层名与楼层id对应的Map
        Map<String, String> floorNameIdMap = new HashMap<>();

        String[] reverseSortedFloors = new String[sortedFloors.length];
        // Example: names "B1,G,1", ids "a,b,c" and ordinals "-1,0,1" give the map {B1=a, G=b,
        // 1=c}, the ground floor G and the floor names [1, G, B1].
        if (levelNameArray.length == levelIds.length && levelIds.length == ordinals.length) {
            //循环楼层名数组，[key->值] [楼层名->楼层ID]
            for (int i = 0; i < sortedFloors.length; i++) {
                floorNameIdMap.put(sortedFloors[i], levelIds[i]);
                if ("0".equals(ordinals[i])) {
                    groundName = sortedFloors[i];
                }
                reverseSortedFloors[sortedFloors.length - i - 1] = sortedFloors[i];
            }
        }
        indoorBuilding.setFloorNames(reverseSortedFloors);
        indoorBuilding.setOrdinals(ordinals);
        indoorBuilding.setFloorNameIdMap(floorNameIdMap);
        indoorBuilding.setGroundFloor(groundName);
    }

    /**
     * Takes effect on the next tap or click; building queries from camera events are not affected.
     */
    public void setFloorQueryEnabled(boolean open) {
        floorQueryEnabled = open;
    }

    /**
     * Read on the next queryBuildings pass.
     */
    public void setAutoSelectEnabled(boolean autoSelect) {
        this.autoSelectEnabled = autoSelect;
    }

    /**
     * Forwards the choice, possibly null, to the listener. This class never writes it into
     * mapState, so later passes see it only if the listener or other code records it there.
     */
    private void selectBuilding(IndoorBuilding indoorBuilding) {
        if (listener != null) {
            listener.onBuildingSelected(indoorBuilding);
        }
        if (!hasSelectedBuilding) {
            hasSelectedBuilding = true;
        }
    }

    /**
     * Receives the same list object that queryBuildings may later append the selected building to.
     */
    private void notifyBuildingsChanged(Collection<IndoorBuilding> buildings) {
        if (listener != null) {
            listener.onCentralBuildingCollectionChange(buildings);
        }
    }

    private void notifyPoiClick(Poi poi) {
        if (listener != null) {
            listener.onIndoorPoiClick(poi);
        }
    }

    private void notifyZoomChanged(double zoom) {
        if (listener != null) {
            listener.onZoomChanged(zoom);
        }
    }


    private void notifyMapClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String floorName, String buildingId, String floorId) {
        if (listener != null) {
            listener.onMapClick(latLng, floorName, buildingId, floorId);
        }
    }

    private void notifyMapLongClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String floorName, String buildingId, String floorId) {
        if (listener != null) {
            listener.onMapLongClick(latLng, floorName, buildingId, floorId);
        }
    }


    /**
     * Callbacks raised by this class for selection, clicks, POIs, zoom and the visible building
     * set.
     */
    public interface IndoorBuildingListener {

        /**
         * Receives null when the zoom is below 15.6 or the selected building has left the screen.
         */
        void onBuildingSelected(IndoorBuilding indoorBuilding);

        /**
         * floorName, buildingId and floorId are non-null only when a floor-fill feature was hit
         * under a selected building with floor queries on.
         */
        void onMapClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String floorName, String buildingId, String floorId);

        void onMapLongClick(com.bramerel.map.mapxusmap.api.map.model.LatLng latLng, String floorName, String buildingId, String floorId);

        void onIndoorPoiClick(Poi poi);

        /**
         * Called from idle passes whenever the camera zoom differs from the previous pass.
         */
        void onZoomChanged(double currentZoom);

        /**
         * Called on each idle pass that finds at least one addressed building in the middle of the
         * view.
         */
        void onCentralBuildingCollectionChange(Collection<IndoorBuilding> buildings);

    }
}
