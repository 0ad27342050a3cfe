/*
 * Stand-in for the sign-in service (not rebuilt here): with nobody to sign in again there is
 * nothing to retry, so the request goes on once, unchanged. See README.md, "Stand-ins and
 * replacements".
 */
package com.bramerel.map.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NotAuthOkHttpRetryInterceptor implements Interceptor {

    public NotAuthOkHttpRetryInterceptor(int maxRetries, long retryDelayMillis) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
