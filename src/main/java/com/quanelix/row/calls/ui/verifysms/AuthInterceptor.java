package com.quanelix.row.calls.ui.verifysms;

import a.ab;
import a.t;

import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

/**
 * Like ApiKeyInterceptor, but also sends a Bearer Authorization header. The access token is read
 * from the session on every request, so a token stored later is used by later requests.
 */
final class AuthInterceptor implements t {
    final ResendSmsTask task;
    final SessionStore session;
    final String encodedKey;

    AuthInterceptor(ResendSmsTask task, SessionStore sessionStore, String encodedKey) {
        this.task = task;
        this.session = sessionStore;
        this.encodedKey = encodedKey;
    }

    @Override
    public final ab a(t.a_2 chain) throws IOException {
        return chain.a(chain.a().a()
                .a("Authorization", "Bearer " + this.session.getAccessToken())
                .a("API-KEY", this.encodedKey + "")
                .a("X-API-Key", AppConfig.API_KEY + "")
                .a());
    }
}
