package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.content.Context;

/**
 * Prepares the map engine and its HTTP client once BramerelMapContext has a context.
 */
public interface IBramerelMapContext {
    void init(Context context);
}
