/*
 * Runs the server side of phone sign-in asynchronously with Retrofit over OkHttp. generateOtp
 * calls the getSendSms endpoint and verifySms calls getSmsVerify; each builds its own client whose
 * interceptor adds an API-KEY header, the Base64 form of the session security token created by
 * TokenGenerator from the phone number and AppConfig.countryCode, plus the static X-API-Key. A
 * successful reply carrying credentials stores the access and refresh tokens, sets the
 * "FCMRefresh" preference and calls fetchProfile, which adds a Bearer token and on success saves
 * the account in SessionStore and starts AccountProvisioner. Failures show AlertDialogHelper
 * dialogs on the given context.
 */
package com.quanelix.row.calls.ui.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.AccountProvisioner;
import com.quanelix.row.calls.auth.CardPrefs;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.auth.TokenRefresher;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.verifysms.VerifyPhoneNumber;
import com.quanelix.row.calls.utils.AlertDialogHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class SmsVerifier  {

    /**
     * Used for network checks, resources, dialogs and starting activities; generateOtp casts it to
     * Activity to finish it, so callers pass an Activity such as SmsSend.
     */
    Context context;
    /**
     * The full number with the country code in front, as built by the caller, e.g. "1" +
     * "123456789".
     */
    String phoneNumber;
    String requestType;
    String portingCode = null;
    AccountManager accountManager;
    /**
     * Only the constructor that takes a ProgressBar sets this; generateOtp hides it on failure,
     * while verifySms and fetchProfile never read it.
     */
    ProgressBar progressBar;
    /**
     * fetchProfile passes this shared instance on, not accountManager.
     */
    AccountManager sharedAccountManager=AccountManager.getInstance();


    /**
     * Used on the "generate" path, which runs generateOtp.
     */
    public SmsVerifier(Context ctx, String phone, String requestType,
                       ProgressBar progressBar) {
        this.context = ctx;
        this.phoneNumber = phone;
        this.requestType = requestType;
        this.progressBar = progressBar;
    }

    /**
     * Used for verifySms without a porting code; progressBar stays null.
     */
    public SmsVerifier(Context ctx, String phone, String requestType,AccountManager accountManager) {
        this.context = ctx;
        this.phoneNumber = phone;
        this.requestType = requestType;
        this.accountManager=accountManager;
    }
    /**
     * Like the four-argument form, but also keeps the porting code.
     */
    public SmsVerifier(Context ctx, String phone, String requestType,AccountManager accountManager,String portingCode) {
        this.context = ctx;
        this.phoneNumber = phone;
        this.requestType = requestType;
        this.accountManager=accountManager;
        this.portingCode=portingCode;
    }

    @SuppressWarnings("unused")
    public String generateOtp() {
        // The result arrives in the asynchronous callbacks, which do not write to this array, so
        // the method returns its initial empty string.
        final String[] otp = { "" };

        NetworkChecker nw = new NetworkChecker(context);

        SessionStore sessionStore = new SessionStore(context);

        // With no connection no request is made: the progress bar is hidden and the connection
        // error dialog is shown.
        if (nw.isConnected()) {
            try {



                // Request/response logging
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // At level NONE the logging interceptor passes requests through and logs nothing.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                // Generate token for this number
                TokenGenerator tokenGenerator = new TokenGenerator(sessionStore);
                // The token is created from this number and the static AppConfig.countryCode
                // before the session's security token is read and encoded below.
                tokenGenerator.createTokenWith(phoneNumber,
                        "" + AppConfig.countryCode);

                // NO_WRAP keeps the Base64 output on one line, since a line break cannot appear
                // inside an HTTP header value.
                final String encodedKey = Base64.encodeToString(
                        sessionStore.getSecurityToken().getBytes(),
                        Base64.NO_WRAP);

               // Build.SERIAL, the device serial number, is sent as the third argument of
               // getSendSms.
               final String finalImei = Build.SERIAL;

                // Init retorfit builder
                OkHttpClient okClient = new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                // Every request through this client gets both key headers;
                                // header() replaces any earlier value with the same name.
                                Request newRequest = chain.request().newBuilder()
                                        .header("API-KEY", "" + encodedKey)
                                        .header("X-API-Key", ""+ AppConfig.API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .addInterceptor(logging)
                        .build();

                // The base URL is the static AppConfig.BASE_URL followed by the session's api
                // domain.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConfig.BASE_URL + sessionStore.getApiDomain())
                        .client(okClient).build();

                APIService apiService = retrofit.create(APIService.class);

                Call<ResponseBody> call = apiService.getSendSms(sessionStore.getStage(), phoneNumber, finalImei);

                // enqueue runs the call off the main thread; on Android, Retrofit delivers
                // onResponse and onFailure on the main thread, which the dialog and progress bar
                // updates in them need.
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // If reading the body fails, the "NULL" placeholder is not empty, so it
                        // reaches JSON parsing, which throws into the connection error. A missing body
                        // raises NullPointerException and hides the progress bar.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        }
                         catch (IOException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                        catch (NullPointerException e){
                            progressBar.setVisibility(View.GONE);        }
                        try {
                            if (TextUtils.isEmpty(responseString)) {
                                AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                        context,
                                        context.getResources().getString(
                                                R.string.network_connection_error),
                                        context.getResources().getString(
                                                R.string.network_connection_error_mgs));
                                alertDialogHelper.show();

                            }
                            else {
                                try {
                                    JSONObject json = new JSONObject(
                                            responseString);
                                    // getString throws JSONException when "status" is missing,
                                    // which the catch below turns into the connection error; the
                                    // comparison ignores case, so "True" also counts.
                                    String status = json.getString("status");
                                    if (status.equalsIgnoreCase("true")) {
                                        String imeiStatus = json
                                                .getString("imei");

                                        // With imei "pass", account_id, password and both tokens
                                        // are read, and a missing key throws into the
                                        // JSONException handler. The password, login mode "auto",
                                        // tokens and FCMRefresh flag are all stored before
                                        // fetchProfile runs.
                                        if (imeiStatus
                                                .equalsIgnoreCase("pass")) {

                                            String accountId = json.getString("account_id");
                                            String password = json.getString("password");
                                            sessionStore.setPassword(password);
                                            sessionStore.setLoginMode("auto");
                                            String accessToken = json.getString(
                                                    "access_token");
                                            String refreshToken =json.getString("refresh_token");
                                            sessionStore.setAccessToken(accessToken);
                                            sessionStore.setRefreshToken(refreshToken);
                                            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
                                            // apply() writes the FCMRefresh flag to the default
                                            // shared preferences in the background, without
                                            // blocking the main thread.
                                            editor.putBoolean("FCMRefresh",true);
                                            editor.apply();
                                            // fcmKey is passed as the fixed string "xyz", and the
                                            // same account id, password and number go on to the
                                            // profile request.
                                            fetchProfile("xyz", accountId, password, phoneNumber);

                                        } else {
                                            // Any other imei value opens VerifyPhoneNumber with
                                            // the number as the "phonenumber" extra and finishes
                                            // the current screen; the cast needs the context to be
                                            // an Activity.
                                            Intent intent=new Intent(context, VerifyPhoneNumber.class);
                                            intent.putExtra("phonenumber", phoneNumber);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        }

                                    } else {
                                        // A missing "error" throws JSONException, which is caught
                                        // below and shows the connection error.
                                        String error=json.getString("error");
                                        // Failures reported by the server show the reply's "error"
                                        // text under the error title and hide the progress bar.
                                        AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                                context,
                                                context.getResources().getString(
                                                        R.string.error),
                                                error);
                                        alertDialogHelper.show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed replies, including the "NULL" placeholder, hide
                                    // the progress bar and show the connection error; other
                                    // exceptions below are only logged and leave the progress bar
                                    // showing.
                                    progressBar.setVisibility(View.GONE);
                                    new AlertDialogHelper(context,
                                            context.getResources().getString(R.string.network_connection_error),
                                            context.getResources().getString(R.string.network_connection_error_mgs)).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure such as an unreachable server hides the progress bar
                        // and shows the connection error.
                        progressBar.setVisibility(View.GONE);
                        AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                context,
                                context.getResources().getString(
                                        R.string.network_connection_error),
                                context.getResources().getString(
                                        R.string.network_connection_error_mgs));
                        alertDialogHelper.show();
                    }
                });

            } catch (Exception e) {
                // Exceptions while building the client or the call are logged only; no dialog
                // appears and the progress bar stays as it was.
                e.printStackTrace();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                    context,
                    context.getResources().getString(
                            R.string.network_connection_error),
                    context.getResources().getString(
                            R.string.network_connection_error_mgs));
            alertDialogHelper.show();
        }

        return otp[0];
    }
    /**
     * Builds the same kind of client as generateOtp but calls getSmsVerify with a fixed device
     * name instead of the serial. It never touches progressBar, so it works with the constructors
     * that leave it null. On status "true" it stores the tokens and calls fetchProfile, which
     * saves the password; any other status shows the generic connection error instead of a server
     * message.
     */
    public void verifySms(){
        NetworkChecker nwConnection = new NetworkChecker(context);
        SessionStore sessionStore = new SessionStore(context);
        if (nwConnection.isConnected()) {
            try {
                // Request/response logging
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                // Generate token for this number
                TokenGenerator tokenGenerator = new TokenGenerator(sessionStore);
                tokenGenerator.createTokenWith(phoneNumber,
                        "" + AppConfig.countryCode);

                final String encKey = Base64.encodeToString(
                        sessionStore.getSecurityToken().getBytes(),
                        Base64.NO_WRAP);
                // Sent as the third argument of getSmsVerify where generateOtp sends the device
                // serial.
                final String deviceName = "AutoMobile";

                // Init retorfit builder
                OkHttpClient okClient = new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                Request newRequest = chain.request().newBuilder()
                                        .header("API-KEY", "" + encKey)
                                        .header("X-API-Key", ""+ AppConfig.API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .addInterceptor(logging)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConfig.BASE_URL + sessionStore.getApiDomain())
                        .client(okClient).build();

                APIService apiService = retrofit.create(APIService.class);
                Call<ResponseBody> call = apiService.getSmsVerify(sessionStore.getStage(),
                        phoneNumber, deviceName);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {

                        String responseString = "NULL";

                        try {
                            responseString = new String(response.body().bytes());
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e){
                            // A missing body becomes an empty string, which shows the connection
                            // error; an IOException keeps "NULL", which fails JSON parsing and is
                            // only logged, so no dialog appears in that case.
                            responseString = "";
                        }

                        try {
                            if (TextUtils.isEmpty(responseString)) {
                                AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                        context,
                                        context.getResources().getString(
                                                R.string.network_connection_error),
                                        context.getResources().getString(
                                                R.string.network_connection_error_mgs));
                                alertDialogHelper.show();
                            } else {
                                try {
                                    JSONObject json = new JSONObject(
                                            responseString);

                                    String status = json.getString("status");

                                    // A missing field throws JSONException here, which is only
                                    // logged, without a dialog.
                                    if (status.equalsIgnoreCase("true")) {
                                        String accountId = json
                                                .getString("account_id");
                                        String password = json
                                                .getString("password");
                                        String accessToken = json.getString(
                                                "access_token");
                                        String refreshToken =json.getString("refresh_token");
                                        // The password is not saved here; fetchProfile saves it
                                        // once the profile call succeeds, and the login mode was
                                        // already set by the caller.
                                        sessionStore.setAccessToken(accessToken);
                                        sessionStore.setRefreshToken(refreshToken);
                                        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
                                        editor.putBoolean("FCMRefresh",true);
                                        editor.apply();
                                        // Same fixed fcmKey "xyz" as in generateOtp.
                                        fetchProfile("xyz", accountId, password, phoneNumber);

                                    } else {
                                        AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                                context,
                                                context.getResources().getString(
                                                        R.string.network_connection_error),
                                                context.getResources().getString(
                                                        R.string.network_connection_error_mgs));
                                        alertDialogHelper.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // There is no progress bar to hide on this path; only the dialog is shown.
                        AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                                context,
                                context.getResources().getString(
                                        R.string.network_connection_error),
                                context.getResources().getString(
                                        R.string.network_connection_error_mgs));
                        alertDialogHelper.show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogHelper alertDialogHelper=new AlertDialogHelper(
                    context,
                    context.getResources().getString(
                            R.string.network_connection_error),
                    context.getResources().getString(
                            R.string.network_connection_error_mgs));
            alertDialogHelper.show();
        }

    }
    /**
     * Requests the profile with the new access token. On success it persists country code, api
     * path, password, phone and account id, then fetches the service config.
     */
    public void fetchProfile(final String fcmKey, final String accountId,
                             final String password, final String phone) {
        // Its own SessionStore; the interceptor below calls session.getAccessToken() each time a
        // request is built, not when the client is created.
        SessionStore session = new SessionStore(context);

        NetworkChecker nw = new NetworkChecker(context);


        if (nw.isConnected()) {
            try {

                // Generate token for this number
                TokenGenerator tokenGenerator = new TokenGenerator(session);
                tokenGenerator.createTokenWith(phone,
                        "" + AppConfig.countryCode);

                // The security token is regenerated for the phone passed in, as the other two
                // methods do for their number.
                final String encKey = Base64.encodeToString(
                        session.getSecurityToken().getBytes(),
                        Base64.NO_WRAP);



                // Init retorfit builder
                OkHttpClient okClient = new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                // Adds a Bearer Authorization header next to the two key headers;
                                // this client has no logging interceptor.
                                Request newRequest = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + session.getAccessToken())
                                        .header("API-KEY", "" + encKey)
                                        .header("X-API-Key", "" + AppConfig.API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .build();

                // The phone number is saved before the request is sent, so it is in the session
                // even when the call fails.
                session.setPhoneNumber(phone);

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConfig.BASE_URL + session.getApiDomain())
                        .client(okClient).build();

                APIService apiService = retrofit.create(APIService.class);

                // Arguments in order: stage, phone, Build.SERIAL, the country code as a string,
                // account id, fcmKey, the literal "android" and the password.
                Call<ResponseBody> call = apiService.getProfile(
                        session.getStage(),
                        phone,
                        Build.SERIAL,
                        "" + AppConfig.countryCode,
                        accountId,
                        fcmKey,
                        "android", password);

                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // A 400 or 401 reply starts TokenRefresher.refresh instead of reading the
                        // body; the profile request is not sent again in this method.
                        if (response.code() == 400 || response.code() == 401) {
                            // Refresh the access token
                            TokenRefresher tokenRefresher = new TokenRefresher(
                                    session, context);
                            tokenRefresher.refresh();
                        } else {

                            String responseString = "NULL";

                            try {
                                responseString = new String(response.body().bytes());
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            catch (NullPointerException e){

                            }

                            // Read before any clearing, because the porting branch calls
                            // clearSession and then writes these values back.
                            String apiPath = session.getApiDomain();
                            String countryCode = "" + AppConfig.countryCode;

                            // An empty body is ignored, and a status other than "true" leads to no
                            // action either.
                            if (TextUtils.isEmpty(responseString)) {

                            } else {
                                try {
                                    JSONObject json = new JSONObject(
                                            responseString);

                                    String status = json.getString("status");
                                    String error = json.optString("error");
                                    if (status.equalsIgnoreCase("true")) {

                                        // With a porting code set, the session, the card accounts
                                        // and the card details are cleared first, then the saved
                                        // country code, api domain, password, phone and account id
                                        // are written back before provisioning; without one the
                                        // same values are written over the existing session.
                                        if(AppConfig.portingCode!=null)
                                        {
                                            session.clearSession();
                                            CardPrefs cardPrefs = new CardPrefs(context, sharedAccountManager);
                                            CardPrefs.clearAccounts();
                                            cardPrefs.clearCardDetails();

                                            // Persists country code
                                            session.setCountryCode(countryCode);
                                            // Persist api base URL
                                            session.setApiDomain(apiPath);
                                            //persist password
                                            session.setPassword(password);
                                            //persist phone number
                                            session.setPhoneNumber(phone);
                                            // Persist account id
                                            session.setAccountId(accountId);
                                            // fetch Service Config
                                            AccountProvisioner provisioner = new AccountProvisioner(context, sharedAccountManager);
                                            // Provisioning starts only after all five values are
                                            // saved, in this branch and in the one below.
                                            provisioner.provisionAccount();
                                        }
                                        else{

                                            // Persists country code
                                            session.setCountryCode(countryCode);
                                            // Persist api base URL
                                            session.setApiDomain(apiPath);
                                            //persist password
                                            session.setPassword(password);
                                            //persist phone number
                                            session.setPhoneNumber(phone);
                                            // Persist account id
                                            session.setAccountId(accountId);
                                            // fetch Service Config
                                            AccountProvisioner provisioner = new AccountProvisioner(context, sharedAccountManager);
                                            provisioner.provisionAccount();
                                        }

                                    }

                                } catch (JSONException e) {
                                    // Malformed replies, including the "NULL" placeholder left
                                    // when reading the body failed or the body was missing, show
                                    // the connection error dialog.
                                    e.printStackTrace();
                                    new AlertDialogHelper(context,
                                            context.getResources().getString(R.string.network_connection_error),
                                            context.getResources().getString(R.string.network_connection_error_mgs)).show();
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure shows the connection error only; the token is not
                        // refreshed on this path.
                        new AlertDialogHelper(context,
                                context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(R.string.network_connection_error_mgs)).show();
                    }
                });
            } catch (Exception e) {
                // Setup exceptions are logged only, and when there is no connection nothing runs
                // at all, not even a dialog.
                e.printStackTrace();
            }
        }
    }
}
