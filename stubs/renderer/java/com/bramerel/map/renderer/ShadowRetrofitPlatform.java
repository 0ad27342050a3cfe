// Stand-in for Android's main-thread callback platform of Retrofit: Robolectric shadow.
package com.bramerel.map.renderer;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Retrofit knows Android by the VM's name, which the test JVM doesn't carry: as on a device, calls
 * report back on the main thread.
 */
@Implements(className = "retrofit2.Platform")
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
