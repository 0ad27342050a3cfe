/*
 * Keeps the Mapbox camera in step with location, bearing, zoom and tilt updates according to an
 * integer camera mode, and indoor building and floor with each location fix. It also watches user
 * gestures to leave that mode. Move, rotate and fling listeners switch to mode 8, which is in
 * neither the tracking nor the compass set. setCameraMode then cancels camera transitions, resets
 * the move-gesture threshold and tells the tracking listener. While tracking, the threshold and a
 * pending focal point are shared with the custom gesture manager, which restores the threshold on
 * finger lift. Floor changes restyle the location layers.
 */
package com.bramerel.map.mapxusmap;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;

import java.util.List;
import java.util.Set;

public final class CameraTrackingController implements LocationCameraSource.Listener {

  /**
   * Move detector whose threshold is raised in tracking modes so that small drags do not
   * immediately end tracking; it comes from the gesture manager installed on the map.
   */
  private final MapboxMap mapboxMap;
  private final IBramerelMap bramerelMap;
  private final CameraTrackingChangedListener trackingListener;
  private final CameraMoveInvalidateListener cameraMoveListener;
  private final MoveGestureDetector moveGestureDetector;
  private CameraOptions options;
  private int mapMode;
  private boolean focalPointPending;

  /**
   * Gesture handling for drags: in compass or tracking modes a plain drag switches to mode 8,
   * while a multi-finger drag in tracking mode only raises the threshold and keeps the mode.
   */
  @VisibleForTesting
  public MapboxMap.OnMoveListener onMoveListener = new MapboxMap.OnMoveListener() {

    // Set when onMoveBegin raised the threshold for a multi-finger drag, so onMove interrupts
    // without leaving the mode; onMoveEnd clears it.
    private boolean moveThresholdApplied;

    @Override
    public void onMoveBegin(MoveGestureDetector detector) {
      // Only acts once per gesture: if the threshold already equals the multi-finger value the
      // flag stays false and onMove may leave tracking.
      if (detector.getPointersCount() > 1 && detector.getMoveThreshold() != options.getMultiFingerMoveThreshold()
          && isTrackingMode()) {
        // increase move threshold if more than one pointer
        detector.setMoveThreshold(options.getMultiFingerMoveThreshold());
        moveThresholdApplied = true;
      }
    }

    @Override
    public void onMove(MoveGestureDetector detector) {
      // Interrupting active move source dispatching once.
      if (moveThresholdApplied) {
        detector.interrupt();
      } else {
        if (isCompassMode() || isTrackingMode()) {
          setCameraMode(8);
          // Interrupting active move source dispatching once.
          detector.interrupt();
        }
      }
    }

    @Override
    public void onMoveEnd(MoveGestureDetector detector) {
      // A multi-finger raise is not undone here; that path relies on updateMoveThreshold on finger
      // lift instead.
      if (!moveThresholdApplied && isTrackingMode()) {
        moveGestureDetector.setMoveThreshold(options.getTrackingMoveThreshold());
      }
      moveThresholdApplied = false;
    }
  };

  private MapboxMap.OnRotateListener onRotateListener = new MapboxMap.OnRotateListener() {

    @Override
    public void onRotateBegin(RotateGestureDetector detector) {
      // Rotating by hand only drops compass modes; tracking modes that are not compass modes keep
      // their bearing handling.
      if (isCompassMode()) {
        setCameraMode(8);
      }
    }

    @Override
    public void onRotate(RotateGestureDetector detector) {
      //No impl
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
      //No impl
    }
  };

  private MapboxMap.OnFlingListener onFlingListener = new MapboxMap.OnFlingListener() {
    @Override
    public void onFling() {
      setCameraMode(8);
    }
  };

  private BramerelMap.OnFloorChangeListener onFloorChangeListener = new BramerelMap.OnFloorChangeListener() {
    @Override
    public void onFloorChange(IndoorBuilding indoorBuilding, String floor) {
      // A null building becomes an empty building id, so the layer properties are still rebuilt
      // for the given floor.
      updateLayerProperties(indoorBuilding == null ? "" : indoorBuilding.getBuildingId(), floor);
    }
  };

  public CameraTrackingController(Context context, MapboxMap mapboxMap, IBramerelMap bramerelMap,
      CameraTrackingChangedListener internalCameraTrackingChangedListener,
      CameraOptions options,
      CameraMoveInvalidateListener onCameraMoveInvalidateListener) {
    this.mapboxMap = mapboxMap;
    this.bramerelMap = bramerelMap;
    // The detector must be read after this call so that threshold changes apply to the manager the
    // map actually uses.
    mapboxMap.setGesturesManager(new CustomGesturesManager(context), true, true);
    moveGestureDetector = mapboxMap.getGesturesManager().getMoveGestureDetector();
    mapboxMap.addOnMoveListener(onMoveListener);
    mapboxMap.addOnRotateListener(onRotateListener);
    mapboxMap.addOnFlingListener(onFlingListener);
    bramerelMap.addOnFloorChangeListener(onFloorChangeListener);
    this.trackingListener = internalCameraTrackingChangedListener;
    this.cameraMoveListener = onCameraMoveInvalidateListener;
    // Options are assigned last; nothing before this reads them.
    setOptions(options);
  }

  /**
   * Takes the detector directly and registers no gesture or floor listeners. options stays unset
   * until setOptions is called, and any move into a tracking mode reads it.
   */
  public CameraTrackingController(MapboxMap mapboxMap, IBramerelMap bramerelMap, MoveGestureDetector moveGestureDetector,
      CameraTrackingChangedListener internalCameraTrackingChangedListener,
      CameraMoveInvalidateListener onCameraMoveInvalidateListener) {
    this.mapboxMap = mapboxMap;
    this.bramerelMap = bramerelMap;
    this.moveGestureDetector = moveGestureDetector;
    this.trackingListener = internalCameraTrackingChangedListener;
    this.cameraMoveListener = onCameraMoveInvalidateListener;
  }

  public void setOptions(CameraOptions options) {
    this.options = options;
  }

  //
  // Camera move
  //

  private void moveCameraToBearing(float bearing) {
    // Each camera helper moves without animation and then notifies the invalidate listener, so
    // callers get one notification per update.
    mapboxMap.moveCamera(CameraUpdateFactory.bearingTo(bearing));
    cameraMoveListener.onInvalidateCameraMove();
  }

  private void moveCameraToLatLng(LatLng latLng) {
    mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    cameraMoveListener.onInvalidateCameraMove();
  }

  private void zoomCamera(float zoom) {
    mapboxMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    cameraMoveListener.onInvalidateCameraMove();
  }

  private void tiltCamera(float tilt) {
    mapboxMap.moveCamera(CameraUpdateFactory.tiltTo(tilt));
    cameraMoveListener.onInvalidateCameraMove();
  }

  //
  // Camera mode
  //

  public void setCameraMode(int cameraMode) {
    // The old tracking state must be read before mapMode is overwritten; for example 24 to 8 reads
    // true, then notifyTrackingChanged sees the exit and clears the focal point.
    boolean wasInTrackingMode = isTrackingMode();
    mapMode = cameraMode;
    mapboxMap.cancelTransitions();
    updateMoveThreshold();
    notifyTrackingChanged(wasInTrackingMode);
  }

  public int getCameraMode() {
    return mapMode;
  }

  private void updateMoveThreshold() {
    if (isTrackingMode()) {
      // The next location fix in a tracking mode pins the gesture focal point to the user's screen
      // position.
      focalPointPending = true;
      moveGestureDetector.setMoveThreshold(options.getTrackingMoveThreshold());
    } else {
      // Outside tracking no threshold is needed, so any drag starts moving at once.
      moveGestureDetector.setMoveThreshold(0);
    }
  }

  private boolean isTrackingMode() {
    return mapMode == 24
        || mapMode == 32
        || mapMode == 34
        || mapMode == 36;
  }

  private boolean isCompassMode() {
    // Modes 32, 34 and 36 are in both this set and the tracking set; 16 and 22 are compass only.
    return mapMode == 16
        || mapMode == 32
        || mapMode == 22
        || mapMode == 34
        || mapMode == 36;
  }

  private void notifyTrackingChanged(boolean wasInTrackingMode) {
    // Every mode change is reported; dismissal is reported only when moving from a tracking mode
    // to a non-tracking one.
    trackingListener.onCameraTrackingChanged(mapMode);
    if (wasInTrackingMode && !isTrackingMode()) {
      mapboxMap.getUiSettings().setFocalPoint(null);
      trackingListener.onCameraTrackingDismissed();
    }
  }

  //
  // Location Updates
  //

  @Override
  public void onLocationChanged(IndoorLatLng location) {
    LatLng latLng = new LatLng(location.getLat(), location.getLon());
    // Same four modes as isTrackingMode.
    if (mapMode == 24
        || mapMode == 32
        || mapMode == 34
        || mapMode == 36) {
      moveCameraToLatLng(latLng);

      if (focalPointPending) {
        // Projected after the camera move, so the focal point is the new screen position of the
        // location.
        PointF focalPoint = mapboxMap.getProjection().toScreenLocation(latLng);
        mapboxMap.getUiSettings().setFocalPoint(focalPoint);
        focalPointPending = false;
      }

      // A building change takes priority and passes the fix's floor along; the floor alone is
      // compared only when the building id is null or unchanged.
      if (location.getBuildingId() != null
          && !location.getBuildingId().equals(bramerelMap.getCameraPosition().buildingId)) {
        bramerelMap.selectBuilding(location.getBuildingId(), location.getFloor(), 0, null);
      } else if (location.getFloor() != null
          && !location.getFloor().equals(bramerelMap.getCameraPosition().floor)) {
        bramerelMap.selectFloor(location.getFloor(), 0, null);
      }
    }
  }

  @Override
  public void onGpsBearingChanged(float gpsBearing) {
    boolean isGpsNorth = mapMode == 36;
    // Mode 36 follows the GPS bearing only while the camera bearing is not exactly 0.0; for
    // example at bearing 0.0 updates are ignored, at 45.0 the camera turns to gpsBearing.
    boolean followingGpsNorth =
        isGpsNorth && mapboxMap.getCameraPosition().bearing != 0.0;
    if (mapMode == 34 || mapMode == 22 || followingGpsNorth) {
      moveCameraToBearing(gpsBearing);
    }
  }

  @Override
  public void onCompassBearingChanged(float compassBearing) {
    if (mapMode == 32 || mapMode == 16) {
      moveCameraToBearing(compassBearing);
    }
  }

  @Override
  public void onZoomChanged(float zoom) {
    // Zoom and tilt are applied in every mode, unlike location and bearing.
    zoomCamera(zoom);
  }

  @Override
  public void onTiltChanged(float tilt) {
    tiltCamera(tilt);
  }

  /**
   * Sets the same floor filter expression on each listed location layer that is a symbol or circle
   * layer; ids with no layer are skipped, and the loop stops if no style is loaded.
   */
  private void updateLayerFilters(String building, String floor) {
    Expression expression = LayerStyles.floorFilter(building, floor);
    for (String TAG : LocationLayerConstants.LAYER_IDS) {
      if (null == mapboxMap || null == mapboxMap.getStyle()) {
        break;
      }
      Layer layer = mapboxMap.getStyle().getLayerAs(TAG);
      if (layer != null) {
        if (layer instanceof SymbolLayer) {
          ((SymbolLayer) layer).setFilter(expression);
        }
        if (layer instanceof CircleLayer) {
          ((CircleLayer) layer).setFilter(expression);
        }
      }
    }
  }

  /**
   * Same walk over the location layer ids as updateLayerFilters, but each layer gets a
   * floor-dependent property chosen by layer type.
   */
  private void updateLayerProperties(String buildingId, String floor) {
    for (String TAG : LocationLayerConstants.LAYER_IDS) {
      if (null == mapboxMap || null == mapboxMap.getStyle()) {
        break;
      }
      Layer layer = mapboxMap.getStyle().getLayerAs(TAG);
      if (layer != null) {
        if (layer instanceof SymbolLayer) {
          layer.setProperties(new PropertyValue[] {LayerStyles.symbolFloorProperty(buildingId, floor)});
        }
        if (layer instanceof CircleLayer) {
          layer.setProperties(new PropertyValue[] {LayerStyles.circleFloorProperty(buildingId, floor)});
        }
      }
    }
  }

  /**
   * Inner, non-static class so touch handling can call back into this controller's mode and
   * threshold state.
   */
  public class CustomGesturesManager extends AndroidGesturesManager {

    public CustomGesturesManager(Context context) {
      super(context);
    }

    public CustomGesturesManager(Context context, boolean defaultGestures) {
      super(context, defaultGestures);
    }

    public CustomGesturesManager(Context context,
        @NonNull Set<Integer>[] exclusives) {
      super(context, exclusives);
    }

    public CustomGesturesManager(Context context, @NonNull List<Set<Integer>> exclusives,
        boolean setDefaultExclusives) {
      super(context, exclusives, setDefaultExclusives);
    }

    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
      // Restore the tracking move threshold once the finger is lifted.
      if (event != null) {
        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_UP:
            // Resets the threshold for the current mode, undoing a multi-finger raise; in a
            // tracking mode it also marks the focal point pending again.
            updateMoveThreshold();
            break;
          default:
            // No Impl
        }
      }
      return super.onTouchEvent(event);
    }

  }

}
