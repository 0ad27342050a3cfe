/*
 * Holds process-wide map state in static fields and sets it up at app start. init stores the
 * application context, finds map implementations through ServiceLoader and binds the first one,
 * starts Cognito authentication, then asks the bound provider for its map context and initializes
 * it with the stored context. Both init overloads follow the same order and differ only in whether
 * an app id and secret are passed to the authentication step. Other code reads the results through
 * getMapServiceProvider and getContext.
 */
package com.bramerel.map;

import android.content.Context;

import com.bramerel.map.interfaces.IMapServiceProvider;
import com.bramerel.map.interfaces.IBramerelMapContext;
import com.bramerel.map.utils.ServiceLoaderClassLoader;
import com.bramerel.sdkauth.CognitoContext;
import com.bramerel.sdkauth.CognitoInitCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BramerelMapContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(BramerelMapContext.class);

    private static volatile IMapServiceProvider mapServiceProvider;

    private static volatile IBramerelMapContext bramerelMapContext;

    private static Context mContext;

    public static void init(Context context) {
        // Keeping the application context rather than the passed one avoids holding an Activity in
        // a static field.
        mContext =  context.getApplicationContext();

        bind();
        // 权限认证
        CognitoContext.initCognito(mContext, new CognitoInitCallBack() {
            @Override
            public void success() {
                LOGGER.info("init cognito success");
            }

            @Override
            public void fail() {
                LOGGER.error("validate appid and secret fail");
            }
        });
        // With no bound provider, bramerelMapContext is left as it was and only a warning is logged.
        if (mapServiceProvider != null) {
            bramerelMapContext = mapServiceProvider.getBramerelMapContext();
            bramerelMapContext.init(mContext);
        } else {
            LOGGER.warn("No mapServiceProvider  were found.");
        }
    }

    public static void init(Context context, String appid, String secret) {
        mContext =  context.getApplicationContext();

        bind();
        CognitoContext.initCognito(mContext, appid, secret, new CognitoInitCallBack() {
            @Override
            public void success() {
                LOGGER.info("init cognito success");
            }

            @Override
            public void fail() {
                LOGGER.error("validate appid and secret fail");
            }
        });
        if (mapServiceProvider != null) {
            bramerelMapContext = mapServiceProvider.getBramerelMapContext();
            bramerelMapContext.init(mContext);
        } else {
            LOGGER.warn("No mapServiceProvider  were found.");
        }
    }

    private static void bind() {
        List<IMapServiceProvider> providersList = findServiceProviders();
        reportMultipleBindingAmbiguity(providersList);
        if (providersList != null && !providersList.isEmpty()) {
            // Picks the first provider in ServiceLoader discovery order and only logs the others;
            // a later init that finds none leaves the earlier binding in place.
            mapServiceProvider = providersList.get(0);
            LOGGER.info("bind mapServiceProvider success");
            reportActualBinding();
        } else {
            LOGGER.warn("No map providers were found.");
        }
    }

    private static List<IMapServiceProvider> findServiceProviders() {
        ClassLoader classLoaderOfLoggerApi = BramerelMapContext.class.getClassLoader();

        // ServiceLoader creates each listed provider while the loop iterates, so every one is
        // instantiated before the first is chosen.
        ServiceLoader<IMapServiceProvider> mapServiceProviderIterator = ServiceLoader.load(IMapServiceProvider.class, new ServiceLoaderClassLoader(classLoaderOfLoggerApi));
        List<IMapServiceProvider> providerList = new ArrayList<>();

        Iterator<IMapServiceProvider> iterator = mapServiceProviderIterator.iterator();
        while (iterator.hasNext()) {
            IMapServiceProvider provider = iterator.next();
            providerList.add(provider);
        }
        return providerList;
    }

    private static void reportMultipleBindingAmbiguity(List<IMapServiceProvider> providerList) {
        if (isAmbiguousProviderList(providerList)) {
            LOGGER.warn("Class path contains multiple IMapServiceProvider providers.");
            for (IMapServiceProvider provider : providerList) {
                LOGGER.warn("Found provider [" + provider + "]");
            }
        }
    }

    private static boolean isAmbiguousProviderList(List<IMapServiceProvider> providerList) {
        // An empty list or a single provider is not ambiguous; only two or more trigger the
        // warning.
        return providerList.size() > 1;
    }

    private static void reportActualBinding() {
        if (mapServiceProvider != null) {
            LOGGER.info("Actual provider is of type [" + mapServiceProvider + "]");
        }
    }

    /**
     * Null before init runs or when no provider was found, so callers should check.
     */
    public static IMapServiceProvider getMapServiceProvider() {
        return mapServiceProvider;
    }

    public static Context getContext() {
        return mContext;
    }

}
