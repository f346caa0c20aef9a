/*
 * Renews the session's access and refresh tokens over HTTP, but only when NetworkChecker reports a
 * connection. refresh first creates a new security token and Base64-encodes it. It sends that
 * token and the fixed API key as headers on every request, then calls getRefreshToken
 * asynchronously through Retrofit. When the JSON reply has status true, its access_token and
 * refresh_token are written to the session. Every failure is only printed or ignored, so the
 * caller gets no result or signal.
 */
package com.quanelix.row.calls.auth;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class TokenRefresher {
   Context context;
   SessionStore session;

   public TokenRefresher(SessionStore session, Context context) {
      this.session = session;
      this.context = context;
   }

   public final void refresh() {
      NetworkChecker networkChecker = new NetworkChecker(this.context);
      // A new SessionStore built from the context is used throughout instead of the session field;
      // the token made here and the tokens saved later both go through it.
      final SessionStore sessionStore = new SessionStore(this.context);
      if(networkChecker.isConnected()) {
         try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Level NONE makes the logging interceptor pass requests through without logging
            // anything.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            // This must run before the security token is read below, because createToken is what
            // stores the new token on sessionStore.
            new TokenGenerator(sessionStore).createToken();
            // NO_WRAP keeps the header value on one line, even though the encrypted token itself
            // holds line breaks.
            final String apiToken = Base64.encodeToString(sessionStore.getSecurityToken().getBytes(), Base64.NO_WRAP);
            Interceptor headerInterceptor = new Interceptor() {
               public final okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                  // addHeader appends, so a header with the same name that is already on the
                  // request would be sent twice.
                  return chain.proceed(chain.request().newBuilder().addHeader("API-KEY", "" + apiToken).addHeader("X-API-Key", "" + AppConfig.API_KEY).build());
               }
            };
            OkHttpClient client = (new OkHttpClient()).newBuilder().addInterceptor(headerInterceptor).addInterceptor(logging).build();
            // Retrofit rejects a base URL that does not end in "/"; that error falls into the
            // outer catch and no request is sent.
            APIService apiService = (new Retrofit.Builder()).baseUrl(AppConfig.BASE_URL + sessionStore.getApiDomain()).client(client).build().create(APIService.class);
            Call<ResponseBody> refreshCall = apiService.getRefreshToken(sessionStore.getStage(), sessionStore.getPhoneNumber(), sessionStore.getPassword(), sessionStore.getAccessToken(), sessionStore.getRefreshToken());
            refreshCall.enqueue(new Callback<ResponseBody>() {
               public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                  // If the body is null, the NullPointerException is swallowed and body stays
                  // "NULL". That text is not empty, so it reaches JSON parsing and fails there.
                  String body = "NULL";

                  try {
                     body = new String(response.body().bytes());
                  } catch (IOException e) {
                     e.printStackTrace();
                     body = "NULL";
                  } catch (NullPointerException ignored) {
                     ;
                  }


                  try {
                     if(!TextUtils.isEmpty(body)) {
                        try {
                           JSONObject json = new JSONObject(body);
                           // A missing status key throws JSONException; the value is compared
                           // case-insensitively, so "True" also counts.
                           if(json.getString("status").equalsIgnoreCase("true")) {
                              String accessToken = json.getString("access_token");
                              String refreshToken = json.getString("refresh_token");
                              // Both tokens are read before either is saved, so a reply without
                              // refresh_token changes neither stored value.
                              sessionStore.setAccessToken(accessToken);
                              sessionStore.setRefreshToken(refreshToken);
                           }
                        } catch (JSONException e) {
                           e.printStackTrace();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  } catch (NumberFormatException e) {
                     e.printStackTrace();
                  }

               }

               // Network failures are ignored, and the stored tokens stay as they were.
               public final void onFailure(Call<ResponseBody> call, Throwable t) {
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }


}
