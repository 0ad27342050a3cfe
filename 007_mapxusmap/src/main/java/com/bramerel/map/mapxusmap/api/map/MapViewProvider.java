package com.bramerel.map.mapxusmap.api.map;

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnBramerelMapReadyCallback;

/**
 * 地图视图提供者 (MapViewProvider)
 *
 * <p>管理地图视图 {@link IBramerelMap} 的生命周期，如每个 map 视图的开启、停止、销毁</p>
 */
public abstract class MapViewProvider {

    /**
     * Shared wrapper handed to every getBramerelMapAsync caller. It is built on the first ready
     * callback and never reset, because the field is private and only that method writes it.
     */
    private BramerelMap mBramerelMap;

    /**
     * 初始化地图
     */
    public abstract void init();

    /**
     * 设置地图背景样式
     */
    public abstract void setStyle(Integer style);

    /**
     * 获取地图样式
     */
    public abstract Integer getStyle();

    /**
     * 设置地图自定义样式
     */
    public abstract void setCustomStyle(String customStyle);

    /**
     * 设置地图语言
     * @param language 语言
     */
    public abstract void setLanguage(String language);

    /**
     * 设置楼层是否自动切换：根据用户当前地图中心点自动切换楼层
     *
     * @param isAutoSwitch {@code true} for enabling auto switch
     */
    public abstract void setBuildingAutoSwitch(boolean isAutoSwitch);

    /**
     * 设置地图自动跳转到楼宇，手势移动地图停止后会自动将地图跳转到距离当前视图中心最近的一个楼宇
     * @param isGestureSwitch {@code true} for enabling scroll switch buildings
     */
    public abstract void setBuildingGestureSwitch(boolean isGestureSwitch);


    /**
     * 异步获取核心地图 {@link BramerelMap}，通过 {@link OnBramerelMapReadyCallback#onBramerelMapReady(BramerelMap)} 回调
     * 当地图已经加载之后就立马回调。
     * 如果地图已加载，如果之前获取过，也会立马回调
     *
     * @param onBramerelMapReadyCallback The callback to be invoked.
     */
    public void getBramerelMapAsync(final OnBramerelMapReadyCallback onBramerelMapReadyCallback) {
        // The wrapper is created only once. If a later callback delivers a different
        // implementation, callers still receive the wrapper around the first one.
        getImplMapAsync(bramerelMapImpl -> {
            if (mBramerelMap == null) {
                mBramerelMap = new BramerelMap(bramerelMapImpl);
            }
            // A null callback is allowed. The wrapper is still created, so later callers reuse it.
            if (onBramerelMapReadyCallback != null) {
                onBramerelMapReadyCallback.onBramerelMapReady(mBramerelMap);
            }
        });
    }

    /**
     * Subclasses must deliver the implementation to this callback, otherwise getBramerelMapAsync
     * never answers its caller.
     */
    public abstract void getImplMapAsync(OnImplementBramerelMapReadyCallback implementBramerelMapReadyCallback);

    public abstract void onDestroy();
}
