// Stand-in for the renderer (MapLibre's native library, which does not load on the JVM): Robolectric shadow.
package com.bramerel.map.renderer;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The ambient cache holds nothing here: clearing it completes at once and is counted. */
@Implements(OfflineManager.class)
public class ShadowOfflineManager {
    /** Clears so far, in all tests of the run. */
    public static volatile int ambientCacheClears;

    @Implementation
    protected void nativeClearAmbientCache(OfflineManager.FileSourceCallback callback) {
        ambientCacheClears++;
        callback.onSuccess();
    }
}
