/*
 * Requests the user's balance from the backend, shows it in AppConfig.balanceText and saves it to
 * the session. fetchBalance first creates a token through TokenGenerator and builds an OkHttp
 * client whose interceptor adds auth headers. It then issues the call asynchronously through
 * Retrofit's APIService. The callback parses the JSON body and updates both the view and
 * SessionStore.
 */
package com.quanelix.row.calls.ui.home;

import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This class contains method which is used to fetch balance of a user.
 * */
public final class BalanceFetcher {

  Context context;
  SessionStore userSession;

  public BalanceFetcher(Context context, SessionStore sessionStore){
    this.context = context;
    userSession = sessionStore;
  }

  public void fetchBalance() {
    try {
      TokenGenerator tokenGenerator = new TokenGenerator(userSession);
      // createToken runs before getSecurityToken is read for the API key, so the key comes from
      // the session state after that call.
      tokenGenerator.createToken();
      // NO_WRAP keeps the Base64 output on one line, because a line break cannot appear in a
      // header value.
      final String apiKey = Base64.encodeToString(userSession.getSecurityToken().getBytes(), Base64.NO_WRAP);
      OkHttpClient httpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
        // The access token is read from the session on each request, while apiKey is fixed once
        // when the client is built.
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
          // adds the authorization and API key headers to every request
          return chain.proceed(chain.request().newBuilder()
              .header("Authorization", "Bearer " + userSession.getAccessToken())
              .header("API-KEY", "" + apiKey)
              .header("X-API-Key", "" + AppConfig.API_KEY)
              .build());
        }
      }).build();

      // Retrofit initiated
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(AppConfig.BASE_URL + userSession.getApiDomain())
          .client(httpClient)
          .build();
      APIService apiService = retrofit.create(APIService.class);
      // Stage and phone number are taken from the session when the call is created, not when it
      // runs.
      Call<ResponseBody> callBalance = apiService.getBalance(userSession.getStage(), userSession.getPhoneNumber());
      // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread,
      // which lets them update the view.
      callBalance.enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
          int responseCode = response.code();
          // A 400 or 401 reply changes nothing: the view and the saved balance keep their previous
          // values.
          if (responseCode == 400 || responseCode == 401) {
          } else {
            String responseData = "NULL";
            try {
              // If body() is null, the NullPointerException is swallowed and responseData stays
              // "NULL". That is not a JSON object, so parsing below throws JSONException and
              // nothing is updated.
              responseData = new String(response.body().bytes());
            } catch (IOException e) {
              e.printStackTrace();
              responseData = "NULL";
            } catch (NullPointerException e1) {
            }
            if (!TextUtils.isEmpty(responseData)) {
              JSONObject jsonObject = null;
              try {
                jsonObject = new JSONObject(responseData);
                String status = jsonObject.getString("status");
                // Only a status of "true" (any case) updates the view and the session. Any other
                // status shows "0.00" on screen but leaves the saved balance unchanged.
                if (status.equalsIgnoreCase("true")) {
                  String balance = jsonObject.getString("balance");
                  AppConfig.balanceText.setText(balance);
                  userSession.saveBalance(balance);
                  Log.e("Balance onCreate ", "balance " + responseData);
                } else {
                  AppConfig.balanceText.setText("0.00");
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
      });
    } catch (Exception e) {
      // Exceptions thrown while setting up the token, client or call are printed. If one occurs
      // before enqueue, no request is made.
      e.printStackTrace();
    }
  }
}
