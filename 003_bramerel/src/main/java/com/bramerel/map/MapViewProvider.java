/*
 * Base for map views that turn the implementation's asynchronous ready callback into one for the
 * public BramerelMap. Subclasses supply the implementation map, options, style and teardown, and
 * getBramerelMapAsync wraps whatever getImplMapAsync delivers.
 */
package com.bramerel.map;

import com.bramerel.map.interfaces.IBramerelMap;
import com.bramerel.map.interfaces.OnImplementBramerelMapReadyCallback;
import com.bramerel.map.interfaces.OnBramerelMapReadyCallback;
import com.bramerel.map.model.BramerelMapOptions;
import com.bramerel.map.model.Style;

/**
 * Wraps the implementation map in one BramerelMap. The wrapper is created on the first ready
 * callback and reused for every later one.
 */
public abstract class MapViewProvider {

    private BramerelMap mBramerelMap;

    public void getBramerelMapAsync(final OnBramerelMapReadyCallback onBramerelMapReadyCallback) {
        getImplMapAsync(new OnImplementBramerelMapReadyCallback() {
            @Override
            public void onBramerelMapReady(IBramerelMap bramerelMapImpl) {
                // Only the first implementation delivered is wrapped; a later callback carrying a
                // different implementation object still gets the first wrapper.
                if (mBramerelMap == null) {
                    mBramerelMap = new BramerelMap(bramerelMapImpl);
                }
                // A null callback is allowed: the wrapper is still created and cached, and nobody
                // is notified.
                if (onBramerelMapReadyCallback != null) {
                    onBramerelMapReadyCallback.onBramerelMapReady(mBramerelMap);
                }
            }
        });
    }

    protected abstract void getImplMapAsync(OnImplementBramerelMapReadyCallback onBramerelMapReadyCallback);

    public abstract void setOptions(BramerelMapOptions options);

    protected abstract void init();

    public abstract void setStyle(Style style);

    public abstract Style getStyle();

    public abstract void onDestroy();
}
