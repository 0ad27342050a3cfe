/*
 * Static entry point for the whole process. It creates one map service provider when the class
 * loads. On init it stores the application context, starts Cognito with or without keys, then
 * initialises the provider's map context.
 */
package com.bramerel.map.mapxusmap.api.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bramerel.map.auth.CognitoContext;
import com.bramerel.map.mapxusmap.api.map.interfaces.IMapServiceProvider;
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMapContext;
import com.bramerel.map.mapxusmap.impl.MapServiceProviderImpl;

public class BramerelMapContext {
    private static final String TAG = "BramerelMapContext";
    /**
     * Built at class load, so getMapServiceProvider returns the same instance whether or not init
     * has run.
     */
    private static final IMapServiceProvider mapServiceProvider = new MapServiceProviderImpl();
    private static final IBramerelMapContext bramerelMapContextImpl = mapServiceProvider.getBramerelMapContext();
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    private BramerelMapContext() {
    }

    public static void init(@NonNull Context context) {
        init(context, "", "");
    }

    public static void init(@NonNull Context context, String accessKey, String secretKey) {
        // Null keys make init return early without storing a context, so getContext keeps
        // returning null.
        if (accessKey == null || secretKey == null) {
            return;
        }
        mContext = context.getApplicationContext();
        // Empty keys, as the one-argument init passes, select the keyless Cognito setup.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            CognitoContext.initCognito(mContext);
        } else {
            CognitoContext.initCognito(mContext, accessKey, secretKey);
        }
        bramerelMapContextImpl.init(mContext);
    }

    public static IMapServiceProvider getMapServiceProvider() {
        return mapServiceProvider;
    }

    public static Context getContext() {
        return mContext;
    }
}
