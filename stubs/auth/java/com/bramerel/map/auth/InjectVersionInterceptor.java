/*
 * Stand-in for the sign-in service (not rebuilt here): the request goes on unchanged. See
 * README.md, "Stand-ins and replacements".
 */
package com.bramerel.map.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class InjectVersionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
