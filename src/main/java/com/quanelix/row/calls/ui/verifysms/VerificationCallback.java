/*
 * Handles the server's answer to a submitted SMS code. On status true it stores the account id and
 * tokens from the response and sets an FCMRefresh flag in the default preferences. If the device
 * is online, it then requests the profile with a new token and AuthInterceptor headers, passing
 * the returned password and account id on to ProfileCallback. Any other status clears and
 * re-enables the static code input and shows a full-screen verification-failed dialog. Unparsable
 * answers and transport failures hide the progress bar and show the connection error.
 */
package com.quanelix.row.calls.ui.verifysms;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.data.networks.APIService;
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
 * Holds the session the verify request was made with; the account id and tokens from a successful
 * answer are written there.
 */
final class VerificationCallback implements Callback<ResponseBody> {
    final ResendSmsTask task;
    final SessionStore session;

    VerificationCallback(ResendSmsTask task, SessionStore sessionStore) {
        this.task = task;
        this.session = sessionStore;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String result;
        try {
            // A null body for an unsuccessful response becomes "NULL". The progress bar is hidden
            // here, and that text later fails JSON parsing and shows the connection error.
            result = new String(response.body().bytes());
        } catch (IOException e) {
            e.printStackTrace();
            this.task.progressBar.setVisibility(View.GONE);
            result = "NULL";
        } catch (NullPointerException ne) {
            this.task.progressBar.setVisibility(View.GONE);
            result = "NULL";
        }


        try {
            // Only an empty body, zero bytes long, reaches this branch, since every failure to
            // read sets "NULL".
            if (TextUtils.isEmpty(result)) {
                new AlertDialogHelper(this.task.context, this.task.context.getResources().getString(R.string.network_connection_error), this.task.context.getResources().getString(R.string.network_connection_error_mgs)).show();
                this.task.progressBar.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than "true" (ignoring case) is a rejected code. If "status"
                    // is missing, getString throws JSONException, which shows the connection error.
                    if (status.equalsIgnoreCase("true")) {
                        // All five keys are read with getString, so a missing one throws
                        // JSONException. Because the account id is saved before access_token is
                        // read, a missing access_token leaves the account id stored but no tokens.
                        String accountId = jsonObject.getString("account_id");
                        String password = jsonObject.getString("password");
                        this.session.setAccountId(accountId);
                        String accessToken = jsonObject.getString("access_token");
                        String refreshToken = jsonObject.getString("refresh_token");
                        this.session.setAccessToken(accessToken);
                        this.session.setRefreshToken(refreshToken);

                        // FCMRefresh is set to true in the default shared preferences; apply
                        // writes it asynchronously.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.task.context);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putBoolean("FCMRefresh", true);
                        spe.apply();

                        // Verification succeeded: load the profile with the new tokens
                        String phoneNumber = this.task.phoneNumber;
                        // A separate SessionStore is used for the profile call. If the network is
                        // down, the profile step is skipped with no message and the progress bar
                        // is not changed.
                        SessionStore profileSession = new SessionStore(this.task.context);
                        if (new NetworkChecker(this.task.context).isConnected()) {
                            try {
                                // The phone number is stored before the token is generated from
                                // the same session.
                                profileSession.setPhoneNumber(phoneNumber);
                                new TokenGenerator(profileSession).createTokenWith(phoneNumber, "" + AppConfig.countryCode);
                                String encodedKey = Base64.encodeToString(profileSession.getSecurityToken().getBytes(), Base64.NO_WRAP);
                                // AuthInterceptor reads the access token from profileSession when
                                // the request goes out.
                                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new AuthInterceptor(this.task, profileSession, encodedKey)).build();
                                // ProfileCallback receives the password and account id from this
                                // answer and saves them to the session only if the profile status
                                // is true.
                                new Retrofit.Builder().baseUrl(AppConfig.BASE_URL + profileSession.getApiDomain()).client(client).build().create(APIService.class)
                                        .getProfile(profileSession.getStage(), phoneNumber, Build.SERIAL, "" + AppConfig.countryCode, accountId, "xyz", "android",
                                                password).enqueue(new ProfileCallback(this.task, profileSession, password, phoneNumber, accountId));
                            } catch (Exception e) {
                                // Failures while building the profile call are printed only, and
                                // the progress bar is left visible.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A rejected code empties the input field and enables it again for another
                        // attempt.
                        VerifyPhoneNumber.codeInput.setText("");
                        VerifyPhoneNumber.codeInput.setEnabled(true);
                        this.task.progressBar.setVisibility(View.GONE);
                        final Dialog loginDialog = new Dialog(this.task.context);
                        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loginDialog.setContentView(R.layout.colin_common_dialog);
                        // setStatusBarColor needs API 21, so older devices keep the default status
                        // bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = loginDialog.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(this.task.context, R.color.colorStatus));
                        }
                        loginDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this.task.context, R.drawable.dialog_bg));
                        // The dialog fills the screen; its look comes from colin_common_dialog and
                        // dialog_bg.
                        loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        TextView txtHeading = (TextView) loginDialog.findViewById(R.id.txtHeading);
                        txtHeading.setText(this.task.context.getResources().getString(R.string.verification_failed));
                        // Touches outside do not close it; the OK button dismisses it.
                        loginDialog.setCanceledOnTouchOutside(false);
                        TextView txtMessage = (TextView) loginDialog.findViewById(R.id.txtMessage);
                        Button btnOk = (Button) loginDialog.findViewById(R.id.btnOk);
                        txtMessage.setText(this.task.context.getResources().getString(R.string.enter_verification));
                        btnOk.setText(this.task.context.getResources().getString(R.string.ok));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.task.progressBar.setVisibility(View.GONE);
                    new AlertDialogHelper(this.task.context, this.task.context.getResources().getString(R.string.network_connection_error), this.task.context.getResources().getString(R.string.network_connection_error_mgs)).show();
                } catch (Exception e) {
                    // Other runtime exceptions in either branch are printed, and no dialog is
                    // shown.
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure hides the progress bar and shows the connection error.
        this.task.progressBar.setVisibility(View.GONE);
        new AlertDialogHelper(this.task.context, this.task.context.getResources().getString(R.string.network_connection_error), this.task.context.getResources().getString(R.string.network_connection_error_mgs)).show();
    }
}
