/*
 * Handles the profile response that follows a verified SMS code. A 400 or 401 triggers a token
 * refresh. Otherwise the body is parsed, and when status is true the phone number, password and
 * account id from verification are written to the session with the API domain and country code,
 * and AccountProvisioner is started. When AppConfig.previousSession is set, the stored session,
 * accounts and card details are wiped first. Unparsable bodies and transport failures hide the
 * progress bar and show the connection error.
 */
package com.quanelix.row.calls.ui.verifysms;

import okhttp3.ResponseBody;

import android.text.TextUtils;
import android.view.View;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.AccountProvisioner;
import com.quanelix.row.calls.auth.CardPrefs;
import com.quanelix.row.calls.auth.TokenRefresher;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.utils.AlertDialogHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Carries the password, phone number and account id taken from the verification answer, so they
 * are saved only once the profile status comes back true.
 */
final class ProfileCallback implements Callback<ResponseBody> {
    final ResendSmsTask task;
    final SessionStore session;
    final String password;
    final String phoneNumber;
    final String accountId;

    ProfileCallback(ResendSmsTask task, SessionStore sessionStore, String password, String phoneNumber, String accountId) {
        this.task = task;
        this.session = sessionStore;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.accountId = accountId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Both codes hand off to TokenRefresher with this session and the task's context. The body
        // is not read and the progress bar is left as it is.
        if (response.code() == 400 || response.code() == 401) {
            new TokenRefresher(this.session, this.task.context).refresh();
        } else {
            String body = "NULL";
            try {
                // A null body leaves "NULL", which fails JSON parsing and shows the
                // connection error.
                body = new String(response.body().bytes());
            } catch (IOException e) {
                e.printStackTrace();
                body = "NULL";
            } catch (NullPointerException ne) {
            }


            // Read before any clearing: clearSession below runs afterwards, and these copies are
            // written back after it. The country code comes from AppConfig, not from the session.
            String apiDomain = this.session.getApiDomain();
            String countryCode = AppConfig.countryCode + "";

            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String status = jsonObject.getString("status");
                    String reason = jsonObject.optString("error");

                    // Only a status of "true", ignoring case, saves anything; any other value
                    // leaves the session and screen untouched. A missing status key throws
                    // JSONException and shows the connection error.
                    if (status.equalsIgnoreCase("true")) {

                        // Both branches end in the same five session writes and provisioning; a
                        // non-null previousSession only adds a wipe of the old session, accounts
                        // and card details beforehand.
                        if (!(AppConfig.previousSession == null)) {
                            this.session.clearSession();
                            CardPrefs cardPrefs = new CardPrefs(this.task.context, this.task.accountManager);
                            // clearAccounts is static and is called on the class; cardPrefs is
                            // still needed for clearCardDetails.
                            CardPrefs.clearAccounts();
                            cardPrefs.clearCardDetails();

                            this.session.setCountryCode(countryCode);
                            this.session.setApiDomain(apiDomain);
                            this.session.setPassword(this.password);
                            this.session.setPhoneNumber(this.phoneNumber);
                            this.session.setAccountId(this.accountId);
                            new AccountProvisioner(this.task.context).provisionAccount();
                        } else {
                            this.session.setCountryCode(countryCode);
                            this.session.setApiDomain(apiDomain);
                            this.session.setPassword(this.password);
                            this.session.setPhoneNumber(this.phoneNumber);
                            this.session.setAccountId(this.accountId);
                            new AccountProvisioner(this.task.context).provisionAccount();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.task.progressBar.setVisibility(View.GONE);
                    new AlertDialogHelper(this.task.context, this.task.context.getResources().getString(R.string.network_connection_error), this.task.context.getResources().getString(R.string.network_connection_error_mgs)).show();
                }
            }
        }
    }

    /**
     * Transport failures, such as no connection or a timeout, end the same way as an unparsable
     * body.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        this.task.progressBar.setVisibility(View.GONE);
        new AlertDialogHelper(this.task.context, this.task.context.getResources().getString(R.string.network_connection_error), this.task.context.getResources().getString(R.string.network_connection_error_mgs)).show();
    }
}
