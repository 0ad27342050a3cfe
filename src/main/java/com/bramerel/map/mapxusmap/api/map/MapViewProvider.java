/*
 * Abstract base for map backends. Subclasses supply the implementation map asynchronously along
 * with init, style, language, switch and destroy hooks. getBramerelMapAsync wraps that
 * implementation map in the public BramerelMap.
 */
package com.bramerel.map.mapxusmap.api.map;

import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.mapxusmap.api.map.interfaces.OnBramerelMapReadyCallback;

/**
 * Base for map view backends; every getBramerelMapAsync caller shares one BramerelMap wrapper.
 */
public abstract class MapViewProvider {
    /**
     * Created on the first ready callback and then kept, so later callbacks reuse the wrapper
     * around the first implementation map even if a different one is delivered.
     */
    private BramerelMap mBramerelMap;

    /**
     * 開始加載map，并設置callback
     */
    public void getBramerelMapAsync(final OnBramerelMapReadyCallback callback) {
        getImplMapAsync(implementBramerelMap -> {
            //检测MapxusMap是否创建,没有则创建一个
            if (mBramerelMap == null) {
                mBramerelMap = new BramerelMap(implementBramerelMap);
            }

            final OnBramerelMapReadyCallback readyCall = callback;

            // A null callback still causes the wrapper to be built, so a later call receives the
            // existing instance.
            if (readyCall != null) {
                readyCall.onBramerelMapReady(mBramerelMap);
            }

        });

    }

    /**
     * 子类实现具体的map初始化
     */
    public abstract void getImplMapAsync(OnImplementBramerelMapReadyCallback callback);
    public abstract void init();
    public abstract void setStyle(final Integer styleId);
    public abstract void setCustomStyle(final String style);
    public abstract void setLanguage(String language);
    /**
     * Marked deprecated with Kotlin's annotation; BramerelMap.setBuildingAutoSwitch is the
     * replacement path.
     */
    @kotlin.Deprecated(message = "use IBramerelMap.setBuildingAutoSwitch instead")
    public abstract void setBuildingAutoSwitch(final boolean autoSwitch);
    @kotlin.Deprecated(message = "use IBramerelMap.setBuildingGestureSwitch instead")
    public abstract void setBuildingGestureSwitch(final boolean status);
    public abstract void onDestroy();
}
