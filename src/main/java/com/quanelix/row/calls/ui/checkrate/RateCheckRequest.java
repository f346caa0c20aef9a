/*
 * Holds the inputs of one rate lookup and sends it. make shows a loader, has TokenGenerator create
 * a token, Base64-encodes the session's security token as the API key, builds an OkHttp client
 * with ApiKeyHeaderInterceptor and body-level logging, and enqueues the stage, number and account
 * id through Retrofit. RateCheckCallback reads the context, the session and the loader from this
 * object, so the loader must be set before the call is enqueued.
 */
package com.quanelix.row.calls.ui.checkrate;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.utils.ProgressLoader;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class RateCheckRequest {
    Context context;
    public String url;
    public String number;
    public String accountId;
    public SessionStore session;
    ProgressLoader progressBar;

    public RateCheckRequest(Context context, String url, String number, String accountId, SessionStore session) {
        this.context = context;
        this.url = url;
        this.number = number;
        this.accountId = accountId;
        this.session = session;
    }


    public void make() {
        try {

            // The loader is assigned first so that both the catch below and the callback can
            // dismiss it.
            progressBar = new ProgressLoader(context);
            progressBar.show();


            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            TokenGenerator tokenGenerator = new TokenGenerator(session);
            tokenGenerator.createToken();
            // NO_WRAP keeps the encoded key on one line, because OkHttp rejects a header value
            // that contains a line break.
            String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);

            // A new client is built for each lookup. The header interceptor runs before the
            // logger, so the logged requests include the added headers.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(new ApiKeyHeaderInterceptor(RateCheckRequest.this, apiKey))
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            // Retrofit rejects a base URL that does not end in "/"; that exception is caught
            // below, where the loader is dismissed and the user asked to retry.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .build();

            APIService service = retrofit.create(APIService.class);

            Call<ResponseBody> call = service.getCheckRate(session.getStage(), number,
                    accountId);
            call.enqueue(new RateCheckCallback(RateCheckRequest.this));
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.dismiss();
            }
            Toast.makeText(context, "Please try again ", Toast.LENGTH_LONG).show();
        }
    }
}
