// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): Robolectric shadow.
package com.bramerel.map.renderer;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** No GL surface is ever created here: the map view reports its surface at once, so the map initialises. */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    @RealObject private MapView mapView;

    @Implementation
    protected void initialiseDrawingSurface(MapboxMapOptions options) {
        reflector(MapViewReflector.class, mapView).initialiseDrawingSurface(options);
        reflector(MapViewReflector.class, mapView).onSurfaceCreated();
    }

    @ForType(MapView.class)
    interface MapViewReflector {
        @Direct
        void initialiseDrawingSurface(MapboxMapOptions options);

        void onSurfaceCreated();
    }
}
