package com.quanelix.row.calls.ui.verifysms;

import a.ab;
import a.t;

import com.quanelix.row.calls.tinkerSupport.AppConfig;

import java.io.IOException;

/**
 * Adds the Base64 session key as API-KEY and the app-wide AppConfig.API_KEY as X-API-Key to every
 * request.
 */
final class ApiKeyInterceptor implements t {
    final ResendSmsTask task;
    final String encodedKey;

    ApiKeyInterceptor(ResendSmsTask task, String encodedKey) {
        this.task = task;
        this.encodedKey = encodedKey;
    }

    @Override
    public final ab a(t.a_2 chain) throws IOException {
        return chain.a(chain.a().a()
                .a("API-KEY", encodedKey + "")
                .a("X-API-Key", AppConfig.API_KEY + "")
                .a());
    }
}
