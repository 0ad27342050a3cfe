/*
 * Draws the walking route of a route response's first path on the map and keeps the emphasised
 * building and floor in step with the map. Call addDefaultImage before addToMap, because
 * layerHelper is created only there and addToMap uses it. addToMap builds the DataSourceHelper,
 * adds sources and then layers, groups the path's indoor points by building and floor, registers
 * this object for building and floor changes and calls initRoute. initRoute either switches to the
 * start floor, so the floor callback calls filterRoute, or calls filterRoute itself. After its
 * camera move, filterRoute restyles the layers, fires the pending listener once and reapplies any
 * selected instruction.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.content.Context;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto;
import com.bramerel.map.mapxusmap.overlay.model.WalkRouteResource;
import com.bramerel.map.mapxusmap.overlay.utils.DataSourceHelper;
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils;
import com.bramerel.map.mapxusmap.overlay.utils.LayerHelper;
import com.bramerel.map.mapxusmap.overlay.utils.WalkRouteOverlayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 步行路径规划覆盖物
 */
@Deprecated
public class WalkRouteOverlay extends RouteOverlay implements BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangeListener {
    /**
     * Points of the first path, keyed by the string FeatureUtils.getBuildingIdFloor builds from
     * building id and floor; filled by initData and read by zoomToSpan when isAutoZoom is set.
     */
    private Map<String, List<LatLng>> floorLatLngMap = new HashMap<>();
    /**
     * One-shot listener: the first notifyCallBackAndUpdateSeleteLine after it is set fires it and
     * then clears it, so later floor filterings do not fire it again.
     */
    private OnOverlayAddedListener mOnOverlayAddedListener;
    private DataSourceHelper dataSourceHelper;
    private LayerHelper layerHelper;
    /**
     * Index of the selected instruction in the first path, or -1 for none; selectInstruction sets
     * it, and initRoute and every notify reset it to -1.
     */
    private int currentIndex = -1;
    /**
     * Stored by changeDefaultLayerRes and applied only by the next addToMap.
     */
    private WalkRouteResource walkRouteResource;

    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto routeResponseDto,
                            RoutePlanningPoint startPoint, RoutePlanningPoint endPoint) {
        super(context, mapboxMap, bramerelMap, routeResponseDto, startPoint, endPoint, true);
    }

    public WalkRouteOverlay(Context context, MapboxMap mapboxMap, BramerelMap bramerelMap, RouteResponseDto routeResponseDto,
                            RoutePlanningPoint startPoint, RoutePlanningPoint endPoint, boolean isAutoZoom) {
        super(context, mapboxMap, bramerelMap,routeResponseDto, startPoint,  endPoint, isAutoZoom);
    }

    private void initData(){
        // Only path index 0 is read; each point is appended to the list for its building-floor
        // key, and the list is created the first time a key appears, so every list keeps path
        // order.
        for(IndoorLatLng indoorLatLng : routeResponseDto.getPaths().get(0).getIndoorPoints()){
            String buildingIdFloor = FeatureUtils.getBuildingIdFloor(indoorLatLng.getBuildingId(),indoorLatLng.getFloor());
            if (floorLatLngMap.get(buildingIdFloor) == null) {
                floorLatLngMap.put(buildingIdFloor, new ArrayList<LatLng>());
            }
            floorLatLngMap.get(buildingIdFloor).add(new LatLng(indoorLatLng.getLat(), indoorLatLng.getLon()));
        }
    }

    /**
     * 添加数据
     */
    private void addDataSource(){
        dataSourceHelper.addDataSource();
    }

    /**
     * 添加图层
     */
    private void addLayer(){
        layerHelper.addLayer();
    }

    /**
     * 监听楼栋及楼层变化
     */
    private void initListener() {
        bramerelMap.addOnBuildingChangeListener(this);
        bramerelMap.addOnFloorChangeListener(this);
    }

    /**
     * 移动视角并过滤路径
     * @param buildingId
     * @param floor
     */
    private void filterRoute(final String buildingId, final String floor) {
        // The camera keeps its current target and zoom, so the move only serves to run onFinish
        // once the map has taken the update; onCancel is empty, so a cancelled move skips both
        // restyling and notification.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapboxMap.getCameraPosition().target,
                mapboxMap.getCameraPosition().zoom), new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // Opacity is set before the optional zoom, so the zoom frames a route that is
                // already filtered to this building and floor.
                layerHelper.changeLayerOpacity(buildingId, floor);
                if(isAutoZoom){
                    //自动适配过滤后合适的显示大小
                    WalkRouteOverlayUtils.zoomToSpan(floorLatLngMap, buildingId, floor, mapboxMap);
                }
                notifyCallBackAndUpdateSeleteLine();
            }
        });
    }

    /**
     * 初始化完执行回调，并修改当前选中的路线
     */
    private void notifyCallBackAndUpdateSeleteLine() {
        if(mOnOverlayAddedListener!=null){
            mOnOverlayAddedListener.onOverlayAdded();
            mOnOverlayAddedListener = null;
        }
        // The selected line style is reapplied only when selectInstruction set an index; resetting
        // the index afterwards keeps later floor changes from reapplying it.
        if (currentIndex != -1) {
            WalkRouteOverlayUtils.updateSelectLineStyle(getCurrentInstruction(), mapboxMap, currentIndex);
        }
        currentIndex = -1;
    }

    private InstructionDto getCurrentInstruction(){
        // Returns null when no index is set, when any level of paths or instructions is missing or
        // empty, or when the index is too large; with 5 instructions, index 5 gives null.
        if (currentIndex != -1 && routeResponseDto != null && routeResponseDto.getPaths() != null
                && routeResponseDto.getPaths().size() > 0 && routeResponseDto.getPaths().get(0).getInstructions() != null
                && routeResponseDto.getPaths().get(0).getInstructions().size() > 0
                && currentIndex < routeResponseDto.getPaths().get(0).getInstructions().size()) {
            return routeResponseDto.getPaths().get(0).getInstructions().get(currentIndex);
        }
        return null;
    }

    /**
     * 创建并添加默认资源文件
     */
    @Override
    public void addDefaultImage(){
        // The only place layerHelper is created; later calls reuse the same helper.
        if(layerHelper == null){
            layerHelper = new LayerHelper(bramerelMap, mapboxMap, mContext);
        }
        layerHelper.addDefaultImage();
    }

    /**
     * 将路径规划结果添加到地图上
     */
    @Override
    public void addToMap(){
        // The custom resource is applied before addLayer, so the colours, sizes and dash flags it
        // sets are read when the layers are built.
        if(walkRouteResource != null){
            layerHelper.changeDefaultLayerRes(walkRouteResource);
        }
        // Order matters: sources come before the layers that reference them, and the points and
        // listeners come before initRoute, whose filtering uses both.
        dataSourceHelper = new DataSourceHelper(routeResponseDto, mapboxMap, startPoint, endPoint);
        addDataSource();
        addLayer();
        initData();
        initListener();
        initRoute();
    }

    /**
     * 设置自定义的图层资源，在添加到地图时生效
     * @deprecated 该方法已被弃用，不建议再使用
     */
    @Deprecated
    public void changeDefaultLayerRes(WalkRouteResource walkRouteResource) {
        this.walkRouteResource = walkRouteResource;
    }

    /**
     * 将路径规划结果添加到地图上
     */
    public void addToMap(final OnOverlayAddedListener onOverlayAddedListener){
        // The listener is stored before addToMap so that the notify reached through initRoute can
        // fire it.
        mOnOverlayAddedListener = onOverlayAddedListener;
        addToMap();
    }

    /**
     * 移除
     */
    @Override
    public void removeFromMap(){
        // Unregistering stops later building and floor changes from calling back into this
        // overlay.
        dataSourceHelper.removeFromMap();
        bramerelMap.removeOnFloorChangeListener(this);
        bramerelMap.removeOnBuildingChangeListener(this);
    }

    /**
     * 选择指定索引的指令
     * @param index
     */
    public void selectInstruction(int index) {
        // The index stays set after this call, so the next filterRoute completion also reapplies
        // the selected line style before clearing it.
        currentIndex = index;
        WalkRouteOverlayUtils.selectInstruction(getCurrentInstruction(),
                currentIndex, bramerelMap, mapboxMap);
    }

    public void initRoute(){
        currentIndex = -1;
        // When getCurrentFloor is null, the else branch filters straight to the start point's
        // building and floor.
        if (!TextUtils.isEmpty(startPoint.getFloor())) {
            // 不切楼层则不会进行地图转换，也就不会进行通知回调更新选中的线段
            if (bramerelMap.getCurrentFloor() != null && !bramerelMap.getCurrentFloor().equals(startPoint.getFloor())) {
                //判断当前楼层是否与起点所在楼层一致，否则进行该操作，会主动触发转换，避免未执行地图转换而通知回调,而造成多次回调
                bramerelMap.switchFloor(startPoint.getFloor());
            }else{
                // Already on the start floor, so no floor-change callback will come and filtering
                // is started here.
                filterRoute(startPoint.getBuildingId(), startPoint.getFloor());
            }
        } else {
            //  地图中心点移动到起点坐标的位置
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startPoint.getLat(),
                    startPoint.getLon()), mapboxMap.getCameraPosition().zoom), new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    // With no start floor, the listener is notified once the camera centres on the
                    // start point, and the route is then filtered to the end point's building and
                    // floor; the notify inside filterRoute finds the listener already cleared.
                    notifyCallBackAndUpdateSeleteLine();
                    filterRoute(endPoint.getBuildingId(), endPoint.getFloor());
                }
            });
        }
    }

    /**
     * 楼栋变化回调
     * @param indoorBuilding
     */
    @Override
    public void onBuildingChange(IndoorBuilding indoorBuilding) {
        // With no loaded style there is no layer to change.
        if (mapboxMap.getStyle() == null) {
            return;
        }
        Layer routeIndoorConnectorLayer = mapboxMap.getStyle().getLayerAs("maphive-route-indoor-connector-layer");
        // Connector icons may overlap other symbols only while indoorBuilding is non-null, that
        // is, while a building is current.
        if (routeIndoorConnectorLayer instanceof SymbolLayer && routeIndoorConnectorLayer.getId()
                .equals("maphive-route-indoor-connector-layer")) {
            routeIndoorConnectorLayer.setProperties(PropertyFactory.iconAllowOverlap(indoorBuilding != null));
            return;
        }
    }

    @Override
    public void onFloorChange(IndoorBuilding indoorBuilding, String floorName) {
        // Every floor change refilters to the new building and floor, which also completes a
        // switchFloor started by initRoute.
        filterRoute(indoorBuilding.getBuildingId(), floorName);
    }
}
