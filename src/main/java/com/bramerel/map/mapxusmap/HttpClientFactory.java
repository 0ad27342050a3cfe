/*
 * Builds OkHttp clients that all share one setup: at most 20 concurrent requests per host,
 * 120-second connect, write and read timeouts, a version and an authorization-token network
 * interceptor, a logging interceptor set to log nothing, and a retry interceptor constructed with
 * 3 and 1000. Each call creates a new Dispatcher and a new client.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.map.auth.NotAuthOkHttpRetryInterceptor;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.JvmStatic;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

public final class HttpClientFactory {
   @NotNull
   public static final HttpClientFactory INSTANCE = new HttpClientFactory();

   @JvmStatic
   @NotNull
   public static final OkHttpClient createHttpClient(boolean oauth) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      Dispatcher dispatcher = new Dispatcher();
      dispatcher.setMaxRequestsPerHost(20);
      builder.dispatcher(dispatcher);
      TimeUnit unit = TimeUnit.SECONDS;
      builder.connectTimeout(120L, unit).writeTimeout(120L, unit)
              .readTimeout(120L, unit);
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
      // Interceptors added with addInterceptor wrap each call once, while network interceptors run
      // for every request OkHttp actually sends, including redirects and follow-ups; within each
      // group they run in the order added.
      return builder.addInterceptor(loggingInterceptor).addNetworkInterceptor(new InjectVersionInterceptor())
              .addNetworkInterceptor(new InjectAuthorizationTokenInterceptor())
              .addInterceptor(new NotAuthOkHttpRetryInterceptor(3, 1000L)).build();
   }

   // Uses false for oauth when bit 0 of the mask is set
   public static OkHttpClient createHttpClient$default(boolean oauth, int mask, Object handler) {
      // Bits of mask other than bit 0 and the handler argument are ignored.
      if ((mask & 1) != 0) {
         oauth = false;
      }

      return createHttpClient(oauth);
   }
}
