/*
 * Adds a Bearer Authorization header built from the session's access token to every request, plus
 * the same API-KEY and X-API-Key headers that ResendSmsTask sends. VerificationCallback installs
 * it for the profile request that follows a verified code.
 */
package com.quanelix.row.calls.ui.verifysms;

import okhttp3.Interceptor;

import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

final class AuthInterceptor implements Interceptor {
    final ResendSmsTask task;
    final SessionStore session;
    final String encodedKey;

    AuthInterceptor(ResendSmsTask task, SessionStore sessionStore, String encodedKey) {
        this.task = task;
        this.session = sessionStore;
        this.encodedKey = encodedKey;
    }

    @Override
    public final okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        // The token is read from the session as each request passes through, not when the
        // interceptor is built.
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + this.session.getAccessToken())
                .header("API-KEY", this.encodedKey + "")
                .header("X-API-Key", AppConfig.API_KEY + "")
                .build());
    }
}
