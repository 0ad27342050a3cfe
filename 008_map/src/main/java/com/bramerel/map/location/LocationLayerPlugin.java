/*
 * Draws the device location on a Mapbox map and keeps the camera following it, driven by
 * IndoorLocation updates from a LocationEngine. The constructor registers the engine listener,
 * then setupLayer builds a LayerController, a LocationRenderer, a CameraAnimator and a
 * CompassTracker and enables the plugin. Location, compass and camera events flow into
 * updateLocation, setCompassBearing and updateCameraPosition, which pass the work to the animator
 * and the layer controller. Three flags gate this: enabled is the caller's switch through
 * setEnabled, started follows the ON_START and ON_STOP lifecycle events, and listeningCamera
 * records whether map and engine listeners are attached. When the map starts loading everything is
 * detached, and a finished style load attaches it again.
 */
package com.bramerel.map.location;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDelegate;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.bramerel.log.Logger;
import com.bramerel.map.MapViewProvider;
import com.bramerel.map.R;
import com.bramerel.map.interfaces.IBramerelMap;
import com.bramerel.map.model.CameraPosition;
import com.bramerel.positioning.provider.api.ErrorInfo;
import com.bramerel.positioning.provider.api.IndoorLocation;
import com.bramerel.positioning.provider.api.IndoorLocationProviderListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位的主要插件类。
 * <p>
 * 当你需要使用内置的定位UI组件来展示设备位置并能做出相关动作时，请使用这个插件。
 * </p>
 *
 */
public final class LocationLayerPlugin implements LifecycleObserver {

    private final MapboxMap mapboxMap;
    private final MapView mapView;
    private final IBramerelMap bramerelMap;
    private final MapViewProvider mapViewProvider;
    private LocationLayerOptions options;
    private LocationEngine locationEngine;
    /**
     * True after restartLocationEngine. While true, enableLayer activates a connected engine and
     * disableLayer deactivates it; setLocationEngine clears it when it removes an engine.
     */
    private boolean needsEngineStart = true;
    private LayerController layerController;
    /**
     * Holds the LocationRenderer, which keeps the camera mode; setupLayer's local RenderModeHolder
     * of the same name is a different object, given only to the LayerController.
     */
    private LocationRenderer renderModeHolder;
    private CameraAnimator cameraAnimator;
    /**
     * Only records the last value passed to setRenderMode; the camera is changed through
     * setCameraMode there.
     */
    private int renderMode = 0;
    /**
     * Cached even while camera listening is off, so getLastLocation and forceUpdateLocation can
     * replay it later.
     */
    private IndoorLocation lastLocation;
    /**
     * Previous camera position, compared field by field in updateCameraPosition to skip unchanged
     * bearing, tilt or zoom.
     */
    private CameraPosition lastCameraPosition;
    private boolean enabled;
    /**
     * Starts true so setupLayer's enable call can attach listeners before any ON_START event
     * arrives.
     */
    private boolean started = true;
    /**
     * Guards against attaching the camera listeners twice and tells disableLayer whether there is
     * anything to detach.
     */
    private boolean listeningCamera;
    /**
     * Cleared after the first location that reaches the camera; see updateLocation.
     */
    private boolean firstFixPending = true;
    private CompassTracker compassTracker;

    private final CopyOnWriteArrayList<TrackingListener> trackingListeners = new
        CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MapClickListener> mapClickListeners = new
        CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MapLongClickListener> mapLongClickListeners = new
        CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CameraModeListener> cameraModeListeners = new
        CopyOnWriteArrayList<>();

    /**
     * <p>
     * 使用默认的定位图层样式构造一个新的LocationLayerPlugin。
     * </p>
     *
     */
    public LocationLayerPlugin(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap,
                               @NonNull IBramerelMap bramerelMap,
                               @NonNull MapViewProvider mapViewProvider,
                               @Nullable LocationEngine locationEngine) {
        this(mapView, mapboxMap, bramerelMap, mapViewProvider, locationEngine,
            LocationLayerOptions.create(mapView.getContext(), R.style.mapbox_LocationLayer));
    }

    /**
     * <p>
     * 构造一个新的LocationLayerPlugin。当需要使用MapxusMap中的内置定位UI组件显示设备位置时使用此构造函数。<br>
     * 此构造函数使用一个样式资源来自定义LayerPlugin的外观。
     * </p>
     *
     */
    public LocationLayerPlugin(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap,
                               @NonNull IBramerelMap bramerelMap,
                               @NonNull MapViewProvider mapViewProvider,
                               @Nullable LocationEngine locationEngine,
                               @StyleRes int styleRes) {
        this(mapView, mapboxMap, bramerelMap, mapViewProvider, locationEngine,
            LocationLayerOptions.create(mapView.getContext(), styleRes));
    }

    /**
     * <p>
     * 构造一个新的LocationLayerPlugin。当需要使用MapxusMap中的内置定位UI组件显示设备位置时使用此构造函数.<br><br>
     * 这个构造函数有LocationLayerOptions参数，此参数继而能够全面地自定义LocationLayer。
     * </p>
     *
     */
    public LocationLayerPlugin(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap,
                               @NonNull IBramerelMap bramerelMap,
                               @NonNull MapViewProvider mapViewProvider,
                               @Nullable LocationEngine locationEngine,
                               @NonNull LocationLayerOptions options) {
        this.locationEngine = locationEngine;
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
        this.bramerelMap = bramerelMap;
        this.mapViewProvider = mapViewProvider;
        this.options = options;
        // The engine listener is registered before setupLayer, whose enable call then needs the
        // animator and renderer it creates.
        restartLocationEngine();
        setupLayer();
    }

    /**
     * <p>启用或禁用该插件。</p>
     * <p>
     * 一旦启用后，这个组件将接受来自LocationEngine(位置服务提供者)的位置更新，并更新相机位置以匹配新的位置。
     * </p>
     * <p>
     * 禁用插件后，相机跟踪和渲染将立即停止
     * 所有更新位置和罗盘事件的监听器将被取消。 </p>
     *
     * @param enable true来启用位置组件一个定位UI组件；false禁用
     */
    public void setEnabled(boolean enable) {
        if (enable) {
            enable();
        } else {
            disable();
        }
    }

    /**
     * 获得位置组件的当前状态
     *
     * @return true如果位置组件被启用，false如果位置组件未被启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * <p>
     * 设置地图相机跟随定位的相机模式。
     * </p>
     *
     * @param cameraMode 要使用的相机模式
     *
     */
    public void setCameraMode(int cameraMode) {
        // Only mode 36 counts as tracking for the animator; the renderer stores the mode and the
        // animator moves the camera from the current camera position.
        boolean isTracking = cameraMode == 36;
        renderModeHolder.setCameraMode(cameraMode);
        cameraAnimator.updateCameraMode(bramerelMap.getCameraPosition(), isTracking);
    }

    /**
     * 获取当前的相机模式。
     *
     * @return 当前相机模式
     */
    public int getCameraMode() {
        return renderModeHolder.getCameraMode();
    }

    /**
     * 设置方向箭头的指南针模式，并刷新相机位置。
     *
     * @param compassMode 指南针模式正被使用的指南针模式
     */
    public void setCompassMode(int compassMode) {
        layerController.setCompassMode(compassMode);
        // Passing true makes updateCameraPosition take the full path: bearing, tilt and the
        // location layer are refreshed from the current camera.
        updateCameraPosition(true);
    }

    /**
     * 获取最近设置的指南针模式。
     *
     * @return 当前集合的指南针模式
     */
    public int getCompassMode() {
        return layerController.getCompassMode();
    }

    /**
     * 获取最近设置的{@link LocationLayerOptions}，它包含了
     * 所有的 {@link LocationLayerPlugin}定制。
     *
     * @return 当前选择的地图配置
     */
    public LocationLayerOptions getOptions() {
        return options;
    }

    /**
     * 允许为LocationLayer组件设置新的样式属性，而不需要
     * 新创建一个完整的 {@link LocationLayerOptions}。
     *
     * @param styleRes LocationLayer的resId样式文件
     */
    public void setOptionsStyle(@StyleRes int styleRes) {
        setOptions(LocationLayerOptions.create(mapView.getContext(), styleRes));
    }

    /**
     * 改变LocationLayerPlugin当前选择的{@link LocationLayerOptions}，
     * 控制各种定制选项。
     *
     * @param options 改变图层的定制选项
     */
    public void setOptions(LocationLayerOptions options) {
        this.options = options;

        // 使用新的位置组件选项更新图层控制器。
        layerController.updateOptions(options);

        // Turning the compass off stops the tracker at once; turning it on does not start it here,
        // since compassTracker.start only runs in enableLayer when camera listening begins.
        if (!options.isCompassEnabled()) {
            compassTracker.stop();
        }
        // 更新新的位置组件选项的相机动画。
        cameraAnimator.setAnimationEnabled(options.isCameraAnimationEnabled());

        // 更新新的位置组件选项的罗盘逐点变化。
        compassTracker.setEnabled(options.isCompassTrackingEnabled());
        // Padding and zoom limits from the new options are pushed to the map straight away.
        applyMapConstraints(options);
    }

    /**
     * 当地图仍处于跟踪状态时，缩放地图相机。
     * <p>
     * 仅在相机模式不为NONE时有效。
     * </p>
     *
     * @param zoom     新的缩放是以浮点数表示的
     * @param duration 缩放动画的毫秒长度
     * @param callback 当摄像机完成变焦动画时调用
     */
    public void zoomWhileTracking(double zoom, long duration,
                                  @Nullable MapboxMap.CancelableCallback callback) {

        // Does nothing while listeners are detached, that is when disabled, stopped or during map
        // loading.
        if(!listeningCamera){
            return;
        }

        // Mode 8 is rejected with a logged error and no animation.
        if (getCameraMode() == 8) {
            Logger.e("%s%s",
                "LocationLayerPlugin#zoomWhileTracking method can only be used", " when a camera mode other than CameraMode#NONE is engaged.");
            return;
        }
        cameraAnimator.animateZoom(zoom, bramerelMap.getCameraPosition(), duration, callback);
    }

    /**
     * 当地图仍处于跟踪状态时，缩放地图相机。
     *
     * @param zoom     新的缩放是以浮点数表示的
     * @param duration 缩放动画的毫秒长度
     */
    public void zoomWhileTracking(double zoom, long duration) {
        zoomWhileTracking(zoom, duration, null);
    }

    /**
     * 当地图仍处于跟踪状态时，缩放地图相机。
     *
     * @param zoom 新的缩放是以浮点数表示的
     */
    public void zoomWhileTracking(double zoom) {
        // Uses a default animation of 750 ms.
        zoomWhileTracking(zoom, 750, null);
    }

    /**
     * 取消地图相机缩放的活动动画。
     */
    public void cancelCameraZoom() {
        cameraAnimator.cancelZoomAnimation();
    }

    /**
     * 当地图仍处于跟踪状态时，倾斜地图相机。
     * <p>
     * 仅在相机模式不为NONE时有效。
     * </p>
     *
     * @param tilt     新的相机倾斜表示为一个双精度对象。
     * @param duration 倾斜动画的毫秒长度
     * @param callback 当摄像机完成倾斜动画时调用
     */
    public void tiltWhileTracking(double tilt, long duration,
                                  @Nullable MapboxMap.CancelableCallback callback) {
        // Same guards as zoomWhileTracking: silent return when not listening, logged error for
        // mode 8.
        if(!listeningCamera){
            return;
        }
        if (getCameraMode() == 8) {
            Logger.e("%s%s",
                "LocationLayerPlugin#tiltWhileTracking method can only be used",
                " when a camera mode other than CameraMode#NONE is engaged.");
            return;
        }
        cameraAnimator.animateTilt(tilt, bramerelMap.getCameraPosition(), duration, callback);
    }

    /**
     * 当地图仍处于跟踪状态时，倾斜地图相机。
     *
     * @param tilt     新的相机倾斜表示为一个双精度对象。
     * @param duration 倾斜动画的毫秒长度
     */
    public void tiltWhileTracking(double tilt, long duration) {
        tiltWhileTracking(tilt, duration, null);
    }

    /**
     * 当地图仍处于跟踪状态时，倾斜地图相机。
     *
     * @param tilt 新的相机倾斜表示为一个双精度对象。
     */
    public void tiltWhileTracking(double tilt) {
        // Uses a default animation of 1250 ms.
        tiltWhileTracking(tilt, 1250, null);
    }

    /**
     * 取消地图相机倾斜的活动动画。
     */
    public void cancelCameraTilt() {
        cameraAnimator.cancelTiltAnimation();
    }

    /**
     * 手动更新图层的位置。
     *
     * @param indoorLocation 提供的位置刷新地图
     */
    public void updateLocation(@Nullable IndoorLocation indoorLocation) {
        // Marked as not coming from the last known location, so the compass bearing is reset.
        updateLocation(indoorLocation, false);
    }

    /**
     * 为定位数据设置新的 {@link LocationEngine}。现有的引擎会被停用并移除位置监听。
     *
     * @param locationEngine 新的定位引擎
     */
    public void setLocationEngine(@Nullable LocationEngine locationEngine) {
        // The old engine is deactivated only if this plugin was the one to start it, and removed
        // as a listener either way.
        if (this.locationEngine != null) {
            if (needsEngineStart) {
                this.locationEngine.deactivate();
                // After the swap this stays false until restartLocationEngine is called, so
                // enableLayer will not activate the new engine by itself.
                needsEngineStart = false;
            }
            this.locationEngine.removeLocationListener(locationProviderListener);
            this.locationEngine = null;
        }

        if (locationEngine != null) {
            this.locationEngine = locationEngine;
            // The listener is attached now only when enabled; otherwise enableLayer attaches it
            // later.
            if (enabled) {
                this.locationEngine.addLocationListener(locationProviderListener);
            }
        }
    }

    /**
     * 获取当前的 {@link LocationEngine}。
     *
     * @return 这里的定位引擎用来驱动这个 {@link LocationLayerPlugin}
     */
    @Nullable
    public LocationEngine getLocationEngine() {
        return locationEngine;
    }

    /**
     * 获取最后已知的位置，优先取自 {@link LocationEngine}。
     * @return 最后已知位置
     */
    @SuppressLint("MissingPermission")
    @Nullable
    @RequiresPermission(anyOf = {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"})
    public IndoorLocation getLastLocation() {
        // The engine's own last fix is used first; the fix cached by updateLocation is the
        // fallback, and null comes back when neither exists.
        IndoorLocation location = locationEngine != null ? locationEngine.getLastLocation() : null;
        location = location != null ? location : lastLocation;
        return location;
    }

    /**
     * 向监听器通知
     * @param mapClickListener listener to notify of clicks
     */
    public void addMapClickListener(@NonNull MapClickListener mapClickListener) {
        mapClickListeners.add(mapClickListener);
    }

    /**
     * 从监听器中删除Map Click。
     * @param mapClickListener listener to remove from the layer
     */
    public void removeMapClickListener(@NonNull MapClickListener mapClickListener) {
        mapClickListeners.remove(mapClickListener);
    }

    /**
     * 通知地图长按监听器
     * @param listener listener to notify of clicks
     */
    public void addMapLongClickListener(@NonNull MapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    /**
     * 从监听器中删除长时间的Map。
     *
     * @param listener listener to remove from the layer
     */
    public void removeMapLongClickListener(@NonNull MapLongClickListener listener) {
        mapLongClickListeners.remove(listener);
    }

    /**
     * 添加 {@link CameraModeListener}到监听列表中。请记住
     * 以删除它，当收听变得不必要的时，以避免内存泄漏。
     *
     * @param listener 通知摄影机事件的监听器
     */
    public void addCameraModeListener(@NonNull CameraModeListener listener) {
        cameraModeListeners.add(listener);
    }

    /**
     * 删除之前添加的 {@link CameraModeListener}。
     *
     * @param listener 移除的现有相机监听器
     */
    public void removeCameraModeListener(@NonNull CameraModeListener listener) {
        cameraModeListeners.remove(listener);
    }

    /**
     * 添加 {@link TrackingListener}的位置组件应累积监听器数量
     * 跟踪事件的变化。
     *
     * @param listener 通知跟踪状态变化的监听器
     */
    public void addTrackingListener(@NonNull TrackingListener listener) {
        trackingListeners.add(listener);
    }

    /**
     * 删除以前添加的 {@link TrackingListener}。
     *
     * @param listener 移除现有跟踪监听器
     */
    public void removeTrackingListener(@NonNull TrackingListener listener) {
        trackingListeners.remove(listener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // A destroyed map view only gets a logged error, and started is left as it was.
        if (mapView.isDestroyed()) {
            Logger.e("You are calling plugins #onStart after the map was destroyed."
                + " Re-create the plugin before using it.");
            return;
        }

        // Must be set before enableLayer, which returns at once while started is false.
        started = true;
        enableLayer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Runs before started is cleared, because disableLayer returns early when started is
        // false.
        disableLayer();
        started = false;
    }

    /**
     * 启用位置组件UI。如需启动后重新启用该组件，请致电
     * {@link LocationLayerPlugin#setEnabled(boolean)}。
     */
    @SuppressLint("MissingPermission")
    private void enableLayer() {
        // Nothing happens between ON_STOP and the next ON_START.
        if (!started) {
            return;
        }

        // Camera listeners and the compass are attached only on the change from not listening to
        // listening, so repeated calls do not add them again.
        if (!listeningCamera) {
            listeningCamera = true;

            if (mapboxMap != null) {
                mapboxMap.addOnCameraMoveListener(cameraMoveListener);
                mapboxMap.addOnCameraIdleListener(cameraIdleListener);
            }

            if (options.isCompassEnabled()) {
                compassTracker.start();
            }
        }

        // 仅在启用后初始化图层
        if (enabled) {
            if (locationEngine != null) {
                locationEngine.addLocationListener(locationProviderListener);
                if (locationEngine.isConnected() && needsEngineStart) {
                    locationEngine.activate();
                }
            }

            // Re-applies the stored camera mode, replays the last known location with the bearing
            // kept, and turns the camera to the engine's last compass heading.
            setCameraMode(renderModeHolder.getCameraMode());
            forceUpdateLocation();
            updateCompassHeading();
        }
    }

    /**
     * 禁用位置组件UI从地图和删除任何地图监听器。
     * 要在禁用后重新启用该组件，请调用
     * {@link LocationLayerPlugin#setEnabled(boolean)}。
     */
    private void disableLayer() {
        // Runs only when listeners are attached and the lifecycle has started; a second call in a
        // row does nothing.
        if (!listeningCamera || !started) {
            return;
        }

        // Cleared first so location updates arriving during teardown are only cached by
        // updateLocation.
        listeningCamera = false;
        layerController.pause();

        compassTracker.stop();
        cameraAnimator.stopAnimations();

        if (locationEngine != null) {
            if (needsEngineStart) {
                locationEngine.deactivate();
            }
            locationEngine.removeLocationListener(locationProviderListener);
        }

        if (mapboxMap != null) {
            mapboxMap.removeOnCameraMoveListener(cameraMoveListener);
            mapboxMap.removeOnCameraIdleListener(cameraIdleListener);
        }
    }

    /**
     * 设置这个定位组件插件使用的支持组件，并将监听器添加到这个活动上下文中初始化定位组件。
     */
    private void setupLayer() {
        // Turns on AppCompat support for vector drawables loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Map loading detaches the layer and a finished style load reattaches it; see the two
        // listeners near the end of the class.
        mapView.addOnWillStartLoadingMapListener(mapWillLoadListener);
        mapView.addOnDidFinishLoadingStyleListener(mapStyleLoadedListener);

        mapboxMap.addOnMapClickListener(mapClickListener);
        mapboxMap.addOnMapLongClickListener(mapLongClickListener);

        LocationSource source = new LocationSource();
        RenderModeHolder renderModeHolder = new RenderModeHolder();
        CompassSensor compassSensor = new CompassSensor(mapView.getContext());
        // The local renderModeHolder goes only to the LayerController; the field assigned next
        // holds the LocationRenderer.
        layerController = new LayerController(mapboxMap, source, renderModeHolder,
            compassSensor, options);
        this.renderModeHolder =
            new LocationRenderer(mapView.getContext(), mapboxMap, bramerelMap, renderModeListener,
                options, cameraUpdateListener);

        // The animator, renderer and compass tracker must exist before enable, because enableLayer
        // calls setCameraMode and may start the compass.
        cameraAnimator = new CameraAnimator();
        cameraAnimator.setAnimationEnabled(options.isCameraAnimationEnabled());
        cameraAnimator.setLayerController(layerController);
        cameraAnimator.setRenderer(this.renderModeHolder);

        mapView.getContext();
        compassTracker =
            new CompassTracker(trackingChangeListener,
                options.isCompassTrackingEnabled());

        applyMapConstraints(options);
        enable();
        // Compass mode 4 and camera mode 32 are the starting modes, set after enabling so the
        // camera position and renderer are refreshed with listeners attached.
        setCompassMode(4);
        setCameraMode(32);
    }

    /**
     * 重新启用位置引擎并注册位置监听器。
     */
    public void restartLocationEngine() {
        // Also marks the engine as one this plugin activates and deactivates in enableLayer and
        // disableLayer.
        needsEngineStart = true;
        if (locationEngine != null) {
            locationEngine.addLocationListener(locationProviderListener);
        }
    }

    private void enable() {
        enabled = true;
        enableLayer();
    }

    private void disable() {
        enabled = false;
        disableLayer();
    }

    private void applyMapConstraints(LocationLayerOptions options) {
        // Padding values are read in order 0 to 3 as left, top, right and bottom for
        // MapboxMap.setPadding.
        mapboxMap.setPadding(options.getPadding()[0],
            options.getPadding()[1],
            options.getPadding()[2],
            options.getPadding()[3]);
        mapboxMap.setMaxZoomPreference(options.getMaxZoom());
        mapboxMap.setMinZoomPreference(options.getMinZoom());
    }

    private void updateLocation(IndoorLocation location, boolean fromLastLocation) {
        // A null location is ignored, and the cached last location is kept.
        if (location == null) {
            return;
        }
        if (!listeningCamera) {
            // While listeners are detached the location is only cached; enableLayer replays it
            // through forceUpdateLocation.
            lastLocation = location;
            return;
        }

        updateCompassIfNeeded();

        if (!fromLastLocation) {
            // Only a live update resets the compass bearing; a replay from the cache keeps it.
            compassTracker.resetBearing();
        }

        CameraPosition cameraPosition = bramerelMap.getCameraPosition();

        boolean isTracking = getCameraMode() == 36;
        // The camera moves before the layer is updated, and the camera counts as tracking only in
        // mode 36.
        cameraAnimator.updateCamera(location, cameraPosition, isTracking);
        updateLocationLayer(location, false);
        lastLocation = location;
        // 首次定位时，如果缩放级别过大则拉近
        if (firstFixPending) {
            // On the first fix, a camera below zoom 17 is animated to 15.8 over 750 ms: from 12 it
            // zooms in, from 16.5 it zooms out, and at 17 or above it stays. The flag is cleared
            // either way, and zoomWhileTracking does nothing in camera mode 8.
            if (mapboxMap.getCameraPosition().zoom < 17.0) {
                zoomWhileTracking(15.8);
            }
            firstFixPending = false;
        }
    }

    private void updateCompassIfNeeded() {
        boolean compassNeeded = layerController.isCompassNeeded();
        // The compass is refreshed only while enabled, started and requested by the layer
        // controller.
        if (enabled && started && compassNeeded) {
            layerController.updateCompass();
        }
    }

    private void setCompassBearing(float bearing) {
        // The camera turns to the given heading starting from the current camera position.
        cameraAnimator.rotateCamera(bearing, bramerelMap.getCameraPosition());
    }

    /**
     * 获取当前设置的渲染模式。
     *
     * @return 当前渲染模式
     */
    public int getRenderMode() {
        return renderMode;
    }

    /**
     * 设置要使用的新渲染模式，并切换到对应的相机模式。
     *
     * @param mode 一个新的渲染模式集，应该开始使用
     */
    public void setRenderMode(int mode) {
        this.renderMode = mode;
        // Modes 0, 2 and 8 switch the camera to 8, 24 and 32. Any other value is stored but leaves
        // the camera mode unchanged.
        switch (mode) {
            case 0:
                setCameraMode(8);
                break;
            case 2:
                setCameraMode(24);
                break;
            case 8:
                setCameraMode(32);
                break;
            default:
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void forceUpdateLocation() {
        // Passing true keeps the compass bearing, and a null last location makes this do nothing.
        updateLocation(getLastLocation(), true);
    }

    private void updateCompassHeading() {
        // Without an engine there is no heading to apply, so the camera is not rotated.
        if (locationEngine != null) {
            setCompassBearing(locationEngine.getLastCompassHeading());
        }
    }

    @SuppressLint("MissingPermission")
    private void updateCameraPosition(boolean isInitialMove) {
        CameraPosition position = bramerelMap.getCameraPosition();
        // On the first call or a forced call, bearing, tilt and the location layer are all
        // refreshed. Otherwise only what changed is pushed: a bearing change from 0 to 90 with the
        // same tilt and zoom updates the bearing alone.
        if (lastCameraPosition == null || isInitialMove) {
            lastCameraPosition = position;
            layerController.setCompassBearing((float) position.bearing);
            layerController.setTilt(position.tilt);
            updateLocationLayer(getLastLocation(), true);
            return;
        } else {
            if (position.bearing != lastCameraPosition.bearing) {
                layerController.setCompassBearing((float) position.bearing);
            }
            if (position.tilt != lastCameraPosition.tilt) {
                layerController.setTilt(position.tilt);
            }
            // Only a zoom change re-renders the location layer.
            if (position.zoom != lastCameraPosition.zoom) {
                updateLocationLayer(getLastLocation(), true);
            }
        }
        lastCameraPosition = position;
    }

    private void updateLocationLayer(Location location, boolean isZoom) {
        // The location is converted by LocationTransformer against this map before going to the
        // animator, and isZoom tells it whether the call comes from a camera change.
        cameraAnimator.setLocation(LocationTransformer.transform(mapboxMap, location), isZoom);
    }

    private MapboxMap.OnCameraMoveListener cameraMoveListener = new MapboxMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            updateCameraPosition(false);
        }
    };

    private MapboxMap.OnCameraIdleListener cameraIdleListener = new MapboxMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            updateCameraPosition(false);
        }
    };

    private MapboxMap.OnMapClickListener mapClickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public boolean onMapClick(@NonNull LatLng point) {
            if (!mapClickListeners.isEmpty()) {
                // Plugin listeners hear only clicks that land on the location layer, and only when
                // at least one is registered.
                if (layerController.isPointOnLayer(point)) {
                    for (MapClickListener mapClickListener : mapClickListeners) {
                        mapClickListener.onLayerClick();
                    }
                }
            }
            // Returning false leaves the click unconsumed, so the map's other click listeners
            // still get it.
            return false;
        }
    };

    private MapboxMap.OnMapLongClickListener mapLongClickListener = new MapboxMap.OnMapLongClickListener() {
        @Override
        public boolean onMapLongClick(@NonNull LatLng point) {
            if (!mapLongClickListeners.isEmpty()) {
                if (layerController.isPointOnLayer(point)) {
                    for (MapLongClickListener longClickListener : mapLongClickListeners) {
                        longClickListener.onLayerLongClick();
                    }
                }
            }
            // Returning false leaves the long click unconsumed for the map's other listeners.
            return false;
        }
    };

    private TrackingListener trackingChangeListener = new TrackingListener() {
        @Override
        public void onTrackingChanged(boolean accurateTracking) {
            // The layer controller is updated before the external listeners are told about the new
            // tracking state.
            layerController.setTracking(accurateTracking);
            for (TrackingListener listener : trackingListeners) {
                listener.onTrackingChanged(accurateTracking);
            }
        }
    };

    MapView.OnWillStartLoadingMapListener mapWillLoadListener =
            new MapView.OnWillStartLoadingMapListener() {
                @Override
                public void onWillStartLoadingMap() {
                    disableLayer();
                }
            };

    MapView.OnDidFinishLoadingStyleListener mapStyleLoadedListener =
            new MapView.OnDidFinishLoadingStyleListener() {
                @Override
                public void onDidFinishLoadingStyle() {
                    // Options go to the layer controller and renderer again after each style load,
                    // before enableLayer reattaches the listeners that disableLayer removed when
                    // loading began.
                    layerController.applyOptions(options);
                    renderModeHolder.applyOptions(options);
                    enableLayer();
                }
            };
    private CameraUpdateListener cameraUpdateListener = new CameraUpdateListener() {
        @Override
        public void onCameraUpdate() {
            // Camera changes made by the renderer go through the same updateCameraPosition path as
            // camera moves on the map.
            cameraMoveListener.onCameraMove();
        }
    };

    private IndoorLocationProviderListener locationProviderListener = new IndoorLocationProviderListener() {

        @Override
        public void onProviderStarted() {
            if (needsEngineStart && listeningCamera && enabled) {
            }
        }

        @Override
        public void onProviderStopped() {
        }

        @Override
        public void onProviderError(ErrorInfo error) {
        }

        @Override
        public void onIndoorLocationChange(IndoorLocation location) {
            // Live engine updates reset the compass bearing, unlike replays of the cached
            // location.
            updateLocation(location, false);
        }

        @Override
        public void onCompassChanged(float absoluteHeading, int frequency) {
            // Each heading from the engine rotates the camera through the animator.
            setCompassBearing(absoluteHeading);
        }
    };

    private CameraModeListener renderModeListener = new CameraModeListener() {
        @Override
        public void onCameraTrackingDismissed() {
            for (CameraModeListener listener : cameraModeListeners) {
                listener.onCameraTrackingDismissed();
            }
        }

        @Override
        public void onCameraModeChanged(int cameraMode) {
            // Any running zoom or tilt animation is cancelled before listeners hear about the mode
            // change.
            cameraAnimator.cancelZoomAnimation();
            cameraAnimator.cancelTiltAnimation();

            for (CameraModeListener listener : cameraModeListeners) {
                listener.onCameraModeChanged(cameraMode);
            }
        }
    };
}
