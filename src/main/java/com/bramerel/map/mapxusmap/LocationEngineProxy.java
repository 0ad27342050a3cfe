/*
 * Puts a location provider behind Mapbox location-engine types, with listeners of type T. One-off
 * fixes come back through a LocationEngineCallback, from getLastLocation or
 * requestCurrentLocation. Continuous updates go either to a PendingIntent or to a T listener on a
 * given Looper, and each route has its own remove method.
 */
package com.bramerel.map.mapxusmap;

import android.app.PendingIntent;
import android.os.Looper;

import com.mapbox.mapboxsdk.location.engine.LocationEngineCallback;
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest;
import com.mapbox.mapboxsdk.location.engine.LocationEngineResult;

import org.jetbrains.annotations.Nullable;

public interface LocationEngineProxy<T> {
   void getLastLocation(@Nullable LocationEngineCallback<LocationEngineResult> callback) throws SecurityException;

   /**
    * The returned T, which may be null, has the same type as the listener that
    * requestLocationUpdatesWithLooper and removeLocationUpdatesByCallback take.
    */
   @Nullable
   T requestCurrentLocation(@Nullable LocationEngineCallback<LocationEngineResult> callback);

   void requestLocationUpdates(@Nullable LocationEngineRequest request, @Nullable PendingIntent pendingIntent) throws SecurityException;

   void requestLocationUpdatesWithLooper(@Nullable LocationEngineRequest request, @Nullable T listener, @Nullable Looper looper) throws SecurityException;

   void removeLocationUpdatesByCallback(@Nullable T listener);

   void removeLocationUpdates(@Nullable PendingIntent pendingIntent);
}
