/*
 * A tap checks the voucher and connectivity, then recharge() builds a one-off OkHttp client and
 * Retrofit service and enqueues getVoucher with the session's stage and phone number. The progress
 * loader is shown for the call and dismissed on every outcome. A 400 or 401 refreshes the tokens
 * and asks for a retry. A parsed status of "true" saves and displays the new balance, and any
 * other status shows the server's error text.
 */
package com.quanelix.row.calls.ui.recharge;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.auth.TokenRefresher;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.utils.AlertDialogHelper;
import com.quanelix.row.calls.utils.ProgressLoader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Top-up by voucher: the voucher goes to voucher_recharge and the new balance is shown and saved.
 */
public class Recharge extends Activity {
    EditText voucherInput;
    TextView balanceText;
    SessionStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        session = new SessionStore(Recharge.this);

        voucherInput = (EditText) findViewById(R.id.edittext_voucher);
        balanceText = (TextView) findViewById(R.id.text_balance);
        Button rechargeButton = (Button) findViewById(R.id.button_recharge);

        // Before any recharge this shows the last saved balance, or "balance null" when none is
        // stored.
        balanceText.setText("balance " + session.getBalance());

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voucher = voucherInput.getText().toString().trim();
                // The input is trimmed first, so spaces alone count as empty.
                if (voucher.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter a voucher number", Toast.LENGTH_SHORT).show();
                } else if (new NetworkChecker(Recharge.this).isConnected()) {
                    recharge(voucher);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    void recharge(String voucher) {
        final ProgressLoader progressLoader = new ProgressLoader(Recharge.this);
        progressLoader.show();
        try {
            // createToken runs before the security token is read on the next line.
            new TokenGenerator(session).createToken();
            // A null security token throws here, and the catch below only dismisses the loader.
            final String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);
            OkHttpClient httpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                    // The access token is read at request time, while the API key is fixed when
                    // the client is built.
                    return chain.proceed(chain.request().newBuilder()
                            .header("Authorization", "Bearer " + session.getAccessToken())
                            .header("API-KEY", "" + apiKey)
                            .header("X-API-Key", "" + AppConfig.API_KEY)
                            .build());
                }
            }).build();

            // Retrofit rejects a base URL that does not end in "/", which is why SessionStore
            // requires apiDomain to be empty or to end in "/".
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.BASE_URL + session.getApiDomain())
                    .client(httpClient)
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> voucherCall = apiService.getVoucher(session.getStage(), session.getPhoneNumber(), voucher);
            // On Android, Retrofit delivers these callbacks on the main thread, so they may update
            // the views directly.
            voucherCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressLoader.dismiss();
                    if (response.code() == 400 || response.code() == 401) {
                        // For these codes the body is not read and the voucher is not resent; the
                        // user has to tap again.
                        new TokenRefresher(session, Recharge.this).refresh();
                        Toast.makeText(Recharge.this, "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String responseData = "NULL";
                    try {
                        // Retrofit leaves body() null for non-2xx codes, so a 500, for example,
                        // keeps "NULL", which fails JSON parsing and ends in the retry toast; the
                        // bytes are decoded with the platform default charset.
                        responseData = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        // body is null
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // A missing status, message or balance key throws JSONException and shows
                        // the retry toast.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            String message = jsonObject.getString("message");
                            String balance = jsonObject.getString("balance");
                            session.saveBalance(balance);
                            // The shared balance view is updated only when one has been set.
                            if (AppConfig.balanceText != null) {
                                AppConfig.balanceText.setText(balance);
                            }
                            voucherInput.setText("");
                            balanceText.setText(message + "\nbalance " + balance);
                        } else {
                            // The dialog text is the server's error field; if that field is
                            // missing, JSONException leads to the toast instead.
                            new AlertDialogHelper(Recharge.this, getString(R.string.error), jsonObject.getString("error")).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Recharge.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressLoader.dismiss();
                    // onFailure covers transport failures such as no connection or a timeout, not
                    // HTTP error codes.
                    showNetworkError();
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while setting up the call land here; failures inside the
            // callbacks do not.
            e.printStackTrace();
            progressLoader.dismiss();
        }
    }

    void showNetworkError() {
        new AlertDialogHelper(Recharge.this, getString(R.string.network_connection_error),
                getString(R.string.network_connection_error_mgs)).show();
    }
}
