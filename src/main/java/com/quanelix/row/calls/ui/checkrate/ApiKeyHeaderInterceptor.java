package com.quanelix.row.calls.ui.checkrate;

import a.ab;
import a.t;

import com.quanelix.row.calls.tinkerSupport.AppConfig;

import java.io.IOException;

/**
 * Adds the auth and API key headers to every request sent through the client.
 */
public final class ApiKeyHeaderInterceptor implements t {
    final String token;
    final RateCheckRequest request;

    public ApiKeyHeaderInterceptor(RateCheckRequest request, String token) {
        this.request = request;
        this.token = token;
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {

        // Reads the access token on each request, so a refreshed token is picked up. "" + turns a
        // null into the text "null".
        return chain.a(chain.a().a()
                .a("Authorization", "Bearer " + request.session.getAccessToken())
                .a("API-KEY", "" + token)
                .a("X-API-Key", "" + AppConfig.API_KEY)
                .a());


    }
}
