/*
 * Drives the SMS step of phone sign-up: resendSms asks the server to send the code again, and
 * verifySms submits the code the user typed. Both check connectivity and then build a fresh
 * Retrofit APIService through service, which first generates a token for the phone number and then
 * adds the encoded security key as headers. Calls are queued asynchronously. Results reach the
 * user through dialogs and the shared progressBar, and a verify answer continues in
 * VerificationCallback and then ProfileCallback.
 */
package com.quanelix.row.calls.ui.verifysms;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.utils.AlertDialogHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends a resend-SMS request for one phone number. The callbacks and interceptors in this package
 * read its context, phoneNumber, progressBar and accountManager fields directly.
 */
public final class ResendSmsTask {

    Context context;
    String phoneNumber, countryCode, verificationId;
    ProgressBar progressBar;
    public static String pendingCode = "";
    AccountManager accountManager;
    public static String lastError = "";

    /**
     * Stores the caller's values and the shared AccountManager instance; no network work happens
     * until resendSms or verifySms is called.
     */
    public ResendSmsTask(Context context, String phoneNumber, String countryCode, ProgressBar progressBar) {
        accountManager = AccountManager.getInstance();
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.progressBar = progressBar;
    }

    /**
     * The byte parameter only selects this overload and its value is ignored. countryCode stays
     * null here, and the shown methods never read it because tokens use AppConfig.countryCode.
     */
    public ResendSmsTask(Context context, String phoneNumber, String verificationId, ProgressBar progressBar, byte variant) {
        accountManager = AccountManager.getInstance();
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.verificationId = verificationId;
        this.progressBar = progressBar;
    }

    /**
     * Queues the resend request and returns at once, before any answer arrives, so the outcome is
     * reported only through dialogs. The returned string is the empty initial value.
     */
    public final String resendSms() {
        final String[] result = {""};

        final NetworkChecker networkChecker = new NetworkChecker(context);
        final SessionStore session = new SessionStore(context);
        if (networkChecker.isConnected()) {
            try {
                // getStage supplies the first request argument. The token for this number is
                // created inside service before the call is built.
                service(session).getReSendSms(session.getStage(), phoneNumber).enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body;
                        try {
                            // For an unsuccessful response body() is null. The
                            // NullPointerException turns it into "", which shows the connection
                            // error below.
                            body = new String(response.body().bytes());
                        } catch (IOException e) {
                            // An unreadable body becomes "NULL", which is not empty, so it goes on
                            // to JSON parsing; the JSONException there is only printed and no
                            // dialog appears.
                            e.printStackTrace();
                            body = "NULL";
                        } catch (NullPointerException ne) {
                            body = "";
                        }


                        try {
                            if (TextUtils.isEmpty(body)) {
                                new AlertDialogHelper(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    String status = jsonObject.getString("status");
                                    // A status of "true", ignoring case, means the SMS was resent
                                    // and nothing is shown. Any other value hides the progress bar
                                    // and shows the server's error text, or an empty message if
                                    // the response has no error field.
                                    if (!status.equalsIgnoreCase("true")) {
                                        progressBar.setVisibility(View.GONE);
                                        new AlertDialogHelper(context, context.getResources().getString(R.string.error), jsonObject.optString("error")).show();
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

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // Transport failures show the connection error without changing the
                        // progress bar.
                        new AlertDialogHelper(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).show();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new AlertDialogHelper(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).show();
        }

        return result[0];
    }

    /**
     * Sends the entered SMS code. The answer goes to VerificationCallback, which reads this task's
     * fields.
     */
    public final void verifySms(String code) {
        final NetworkChecker networkChecker = new NetworkChecker(context);
        final SessionStore session = new SessionStore(context);
        if (networkChecker.isConnected()) {
            try {
                // The request carries the stage, phone number and typed code. VerificationCallback
                // receives this same session, so the tokens it saves go there.
                service(session).getSmsVerify(session.getStage(), phoneNumber, code)
                        .enqueue(new VerificationCallback(this, session));
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            new AlertDialogHelper(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).show();
        }
    }

    /** The API with the token and headers that resendSms and verifySms send. */
    private APIService service(SessionStore session) {
        TokenGenerator tokenGenerator = new TokenGenerator(session);
        // Runs before the token is read from the same session below.
        tokenGenerator.createTokenWith(phoneNumber, AppConfig.countryCode + "");

        // NO_WRAP keeps the whole encoding on one line with no trailing newline, as an HTTP header
        // value needs; for example, the bytes of "ab" encode to "YWI=". getBytes uses the platform
        // default charset.
        final String encodedKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);

        // Each call builds a new client whose interceptor adds the API-KEY and X-API-Key headers
        // to every request.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new ApiKeyInterceptor(this, encodedKey))
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL + session.getApiDomain())
                .client(client)
                .build();
        return retrofit.create(APIService.class);
    }
}
