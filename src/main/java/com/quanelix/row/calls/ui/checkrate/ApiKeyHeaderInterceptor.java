/*
 * Adds three auth headers to each request on the client it is installed on: a bearer token read
 * from the request's session when the request is sent, the key passed in, and the fixed key from
 * AppConfig.
 */
package com.quanelix.row.calls.ui.checkrate;

import okhttp3.Interceptor;

import com.quanelix.row.calls.tinkerSupport.AppConfig;

import java.io.IOException;

public final class ApiKeyHeaderInterceptor implements Interceptor {
    final String token;
    final RateCheckRequest request;

    public ApiKeyHeaderInterceptor(RateCheckRequest request, String token) {
        this.request = request;
        this.token = token;
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

        // header() replaces any header of the same name, so each of the three appears only once.
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + request.session.getAccessToken())
                .header("API-KEY", "" + token)
                .header("X-API-Key", "" + AppConfig.API_KEY)
                .build());


    }
}
