/*
 * Stamps every request sent through the OkHttp client it is added to with two key headers: the
 * Base64 security key given at construction as API-KEY, and AppConfig.API_KEY as X-API-Key.
 */
package com.quanelix.row.calls.ui.verifysms;

import okhttp3.Interceptor;

import com.quanelix.row.calls.tinkerSupport.AppConfig;

import java.io.IOException;

final class ApiKeyInterceptor implements Interceptor {
    final ResendSmsTask task;
    final String encodedKey;

    ApiKeyInterceptor(ResendSmsTask task, String encodedKey) {
        this.task = task;
        this.encodedKey = encodedKey;
    }

    @Override
    public final okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("API-KEY", encodedKey + "")
                .header("X-API-Key", AppConfig.API_KEY + "")
                .build());
    }
}
