/*
 * Fetches SIP account settings for the stored phone number from a remote service, saves them and
 * applies them to the Linphone core. provisionAccount checks connectivity, creates a security
 * token, builds an OkHttp client whose interceptor adds bearer and API-key headers to each
 * request, and enqueues the service-code call through Retrofit. The response callback either
 * passes a 400 or 401 to TokenRefresher, or decrypts the payload's data field with AesCrypto and
 * stores each setting in SessionStore. It then configures the tunnel and either sets up codecs,
 * NAT and a new SIP proxy config, or updates the existing account. On success it starts Home and
 * finishes the calling activity picked by the login mode; the fields carry the parsed settings
 * between these steps.
 */
package com.quanelix.row.calls.auth;

import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.AppContextWrapper;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.sms.SmsSend;
import com.quanelix.row.calls.ui.verifysms.VerifyPhoneNumber;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Requests the SIP settings from the service-code API, stores them, sets up the tunnel
 * and the Linphone core, registers the SIP account and then opens Home.
 */
public final class AccountProvisioner {

    /**
     * Used for the connectivity service, SessionStore, toasts and starting Home; when the login
     * mode is "auto" or "otp" it is cast to SmsSend or VerifyPhoneNumber, so in those modes the
     * caller must pass that activity or the cast throws ClassCastException.
     */
    Context context;
    /**
     * Defaults to the AccountManager singleton; only the second constructor replaces it, and it
     * receives the tunnel and config calls.
     */
    AccountManager coreManager = AccountManager.getInstance();

    /**
     * Compared against a fixed literal in the existing-account branch; while it holds this empty
     * default the comparison is false, so Home opens instead of the restart toast.
     */
    String dialCode = "";
    /**
     * Filled from api_domain and saved with session.setApiDomain; the next provisionAccount builds
     * its base URL from session.getApiDomain(), so this value moves where later requests go.
     */
    String apiDomain = "";
    /**
     * Null until a successful decrypted response fills them; tunnelMode is then rewritten to
     * "enable" or "disable" when the server sends Enabled or Disabled in any case, and any other
     * value is kept as sent.
     */
    String domain = null, proxy = null, transport = null, tunnelPort = null, tunnelHost = null, tunnelMode = null, mediaEncryption = null;
    /**
     * An empty value from the server is replaced by "false" before it is saved under the
     * "tunnelSip" preference key.
     */
    String tunnelSip = null;
    /**
     * Set only by the third constructor; the request and the SIP username take the number from
     * SessionStore.
     */
    private String phoneNumber = null;
    /**
     * Built from "sip:<user>@<domain>" for a new account; if address creation throws, it keeps its
     * earlier value.
     */
    LinphoneAddress sipAddress;

    /**
     * Keeps the default singleton AccountManager and leaves phoneNumber null.
     */
    public AccountProvisioner(Context context) {
        this.context = context;
    }

    /**
     * Lets the caller supply the AccountManager that receives the tunnel and config calls.
     */
    public AccountProvisioner(Context context, AccountManager coreManager) {
        this.context = context;
        this.coreManager = coreManager;
    }

    /**
     * Uses the default singleton AccountManager together with the given phone number.
     */
    public AccountProvisioner(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns right after enqueuing the request; the real work runs later in the Retrofit
     * callback, which on Android is delivered on the main thread, so the toasts and startActivity
     * calls there are allowed. When the device is offline nothing happens and no message is shown.
     */
    public final void provisionAccount() {

        NetworkChecker nw = new NetworkChecker(context);
        // Final because the interceptor and the callback both capture it and read it after this
        // method returns.
        final SessionStore session = new SessionStore(context);
        boolean isConnected = nw.isConnected();

        try {
            if (isConnected) {

                Retrofit retrofit;
                AppContextWrapper appContext;

                // createToken must run before the next line reads getSecurityToken; apiKey is the
                // token's bytes in Base64 with NO_WRAP so no line break lands in the header, for
                // example a token "ab" gives "YWI=".
                TokenGenerator tokenGenerator=new TokenGenerator(session);
                tokenGenerator.createToken();
                String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);
                // The interceptor reads session.getAccessToken() on every request, so a token
                // refreshed later is picked up by later requests, while apiKey stays fixed at the
                // value computed above.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                                // header() replaces any earlier header of the same name, so each
                                // request carries exactly one Authorization, API-KEY and X-API-Key
                                // value.
                                return chain.proceed(chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + session.getAccessToken())
                                        .header("API-KEY", "" + apiKey)
                                        .header("X-API-Key", "" + AppConfig.API_KEY)
                                        .build());
                            }
                        })
                        .build();

                // Starting Retrofit builder which Integrates Base URL with the APIService.
                retrofit = new Retrofit.Builder().baseUrl(AppConfig.BASE_URL + session.getApiDomain()).client(client).build();

                // getActiveNetworkInfo returns null when no network is active;
                // AppConfig.networkType then keeps whatever value it held before, and that shared
                // static value is sent in the request below.
                appContext = new AppContextWrapper(context);
                NetworkInfo networkInfo = ((ConnectivityManager) appContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Only Wi-Fi maps to "Wi_Fi"; every other active type, mobile or otherwise, is
                    // reported as "3G".
                    boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                    if (isWiFi) {
                        AppConfig.networkType = "Wi_Fi";
                    } else {
                        AppConfig.networkType = "3G";
                    }
                }
                // Getting an Instance of the APIService.
                APIService myAPI = retrofit.create(APIService.class);
                // Sends stage, phone number, a fixed code, network type and country code from
                // SessionStore; enqueue runs the call off the calling thread and reports to the
                // callback below.
                myAPI.serviceCodeApi(session.getStage(), session.getPhoneNumber(), "3301", AppConfig.networkType, session.getCountryCode()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                        // A 400 or 401 starts a token refresh; this callback does not retry
                        // provisioning afterwards, so a new provisionAccount call is needed to use
                        // the new token.
                        if (response.code() == 400 || response.code() == 401) {
                            TokenRefresher tokenRefresher = new TokenRefresher(session, context);
                            tokenRefresher.refresh();



                        } else {


                            // For other unsuccessful codes Retrofit gives a null body, so bytes()
                            // throws, the catch prints it and responseBody stays "NULL"; new
                            // JSONObject("NULL") then throws and the outer JSONException catch
                            // absorbs it with no message.
                            ResponseBody apiResponse = response.body();
                            String responseBody = "NULL";

                            try {
                                responseBody = new String(apiResponse.bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                // True only when the body was read as an empty string; the "NULL"
                                // placeholder passes this check.
                                if (!TextUtils.isEmpty(responseBody)) {

                                    JSONObject jsonMainNode = new JSONObject(responseBody);
                                    // The outer envelope must carry status "true" in any case; a
                                    // missing key throws JSONException, and any other status ends
                                    // the callback silently.
                                    String status = jsonMainNode.getString("status");
                                    if (status.equalsIgnoreCase("true")) {
                                        String data = jsonMainNode.getString("data");
                                        // The encrypted data field decrypts to a second JSON
                                        // document with its own status, which decides between
                                        // success and the error toasts.
                                        String strResult = AesCrypto.decrypt(data);
                                        try {
                                            JSONObject subChildNode = new JSONObject(strResult);
                                            String stat = subChildNode.getString("status");

                                            if (stat.equalsIgnoreCase("true")) {
                                                // Each getString throws when its key is missing, so
                                                // all nine keys, including the lowercase
                                                // "tunnelhost", must be present; otherwise the inner
                                                // catch prints the error and none of the settings
                                                // are saved, since saving comes after parsing.
                                                domain = subChildNode.getString("domain");
                                                proxy = subChildNode.getString("proxy");
                                                transport = subChildNode.getString("transport");
                                                apiDomain = subChildNode.getString("api_domain");
                                                tunnelPort = subChildNode.getString("tunnelPort");
                                                tunnelHost = subChildNode.getString("tunnelhost");
                                                tunnelSip = subChildNode.getString("tunnelSip");
                                                tunnelMode = subChildNode.getString("tunnelMode");
                                                mediaEncryption = subChildNode.getString("mediaEncryption");

                                                if (tunnelMode.equalsIgnoreCase("Enabled")) {
                                                    tunnelMode = "enable";
                                                } else if (tunnelMode.equalsIgnoreCase("Disabled")) {
                                                    tunnelMode = "disable";
                                                }

                                                if (tunnelSip.equalsIgnoreCase("")) {
                                                    tunnelSip = "false";

                                                }
                                                // tunnelSip is written straight through the
                                                // preferences editor with commit, which saves
                                                // synchronously before the setters that follow.
                                                session.setDomain(domain);
                                                session.setProxy(proxy);
                                                session.setTransport(transport);
                                                session.setTunnelPort(tunnelPort);
                                                session.setTunnelHost(tunnelHost);
                                                session.editor = session.preferences.edit();
                                                session.editor.putString("tunnelSip", tunnelSip);
                                                session.editor.commit();
                                                session.setApiDomain(apiDomain);
                                                session.setTunnelMode(tunnelMode);
                                                session.setMediaEncryption(mediaEncryption);

                                                // The tunnel is cleared before the new host and port
                                                // are set so no earlier tunnel server remains;
                                                // tunnelPort must be a decimal integer string such
                                                // as "443" for parseInt to succeed.
                                                if (tunnelMode.equalsIgnoreCase("enable")) {


                                                    coreManager.clearTunnel();

                                                    coreManager.setTunnelHost(session.getTunnelHost());

                                                    coreManager.setTunnelPort(Integer.parseInt(session.getTunnelPort()));
                                                    coreManager.setTunnelMode(session.getTunnelMode());
                                                } else if (tunnelMode.equalsIgnoreCase("disable")) {
                                                    coreManager.clearTunnel();
                                                    coreManager.setTunnelMode(session.getTunnelMode());
                                                }


                                                if (domain != null) {

                                                    // Zero accounts means first provisioning, so the
                                                    // core is configured and a new proxy config is
                                                    // created; otherwise the existing account is only
                                                    // updated with the new settings.
                                                    int accountCount = AccountManager.getAccountCount();
                                                    // No account registered yet: configure the core and add the SIP account.
                                                    if (accountCount == 0) {
                                                        try {

                                                            // Core settings are applied first; a
                                                            // NullPointerException anywhere in this block skips
                                                            // the rest of them, but registration below still
                                                            // runs.
                                                            coreManager.getConfig().setBool("app", "auto_start", false);

                                                            LinphoneCore core = CoreProvider.getCore();

                                                            // Enables G.729 and disables Speex at 8 kHz and 16
                                                            // kHz, PCMU and PCMA; codecs not named here keep
                                                            // their current state. If g729 is not found,
                                                            // setRecvFmtp below throws NullPointerException and
                                                            // the remaining settings are skipped.
                                                            PayloadType g729 = core.findPayloadType("g729");
                                                            try {
                                                                core.enablePayloadType(g729, true);
                                                            } catch (LinphoneCoreException e) {
                                                                e.printStackTrace();
                                                            }
                                                            PayloadType pt = core.findPayloadType("speex", 8000);
                                                            try {
                                                                core.enablePayloadType(pt, false);
                                                            } catch (LinphoneCoreException e) {
                                                                e.printStackTrace();
                                                            }
                                                            pt = core.findPayloadType("speex", 16000);
                                                            try {
                                                                core.enablePayloadType(pt, false);
                                                            } catch (LinphoneCoreException e) {
                                                                e.printStackTrace();
                                                            }
                                                            pt = core.findPayloadType("pcmu");
                                                            try {
                                                                core.enablePayloadType(pt, false);
                                                            } catch (LinphoneCoreException e) {
                                                                e.printStackTrace();
                                                            }
                                                            pt = core.findPayloadType("pcma");
                                                            try {
                                                                core.enablePayloadType(pt, false);
                                                            } catch (LinphoneCoreException e) {
                                                                e.printStackTrace();
                                                            }
                                                            core.setUserAgent(CoreProvider.getInstance().getUserAgent(), "");

                                                            // Low-performance mode is on when the SDK is below
                                                            // API 16 or the CPU is not reported as fast; for
                                                            // example a fast device on API 15 still gets it.
                                                            if (Version.sdkStrictlyBelow(Version.API16_JELLY_BEAN_41)
                                                                    || !Version.hasFastCpu()) {
                                                                AccountManager.setLowPerformanceMode(true);
                                                            } else {
                                                                AccountManager.setLowPerformanceMode(false);
                                                            }

                                                            // Advertises Annex B support for received G.729 in
                                                            // its format parameters.
                                                            g729.setRecvFmtp("annexb=yes");

                                                            // DTMF tones are sent as RFC 2833 events, and IPv6
                                                            // is turned off for the core.
                                                            AccountManager.getLc().setUseRfc2833ForDtmfs(true);

                                                            AccountManager.getLc().enableIpv6(false);

                                                            LinphoneNatPolicy natPolicy;
                                                            // Reuses the core's NAT policy or creates one,
                                                            // disables UPnP on it and sets it back so the change
                                                            // takes effect.
                                                            if ((natPolicy = AccountManager.getLc().getNatPolicy()) == null) {
                                                                natPolicy = AccountManager.getLc().createNatPolicy();
                                                            }
                                                            natPolicy.enableUpnp(false);
                                                            AccountManager.getLc().setNatPolicy(natPolicy);

                                                            // Calls are allowed on any network, and no STUN or
                                                            // ICE firewall traversal is used.
                                                            coreManager.getConfig().setBool("app", "wifi_only", false);
                                                            core.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);


                                                            // Setting each signalling port to -1 together with
                                                            // random_port asks Linphone to pick a random local
                                                            // port for UDP, TCP and TLS.
                                                            coreManager.getConfig().setBool("app", "random_port", true);
                                                            LinphoneCore.Transports transport = AccountManager.getLc().getSignalingTransportPorts();
                                                            transport.udp = -1;
                                                            transport.tcp = -1;
                                                            transport.tls = -1;
                                                            AccountManager.getLc().setSignalingTransportPorts(transport);

                                                            coreManager.getConfig().setBool("app", "background_mode", true);

                                                            // Maps the server's value in any case to SRTP, ZRTP
                                                            // or DTLS; any other string, such as "none" or an
                                                            // empty one, turns media encryption off.
                                                            if (mediaEncryption.equalsIgnoreCase("SRTP")) {
                                                                AccountManager.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                            } else if (mediaEncryption.equalsIgnoreCase("ZRTP")) {
                                                                AccountManager.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                            } else if (mediaEncryption.equalsIgnoreCase("DTLS")) {
                                                                AccountManager.setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                            } else {
                                                                AccountManager.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                            }
                                                        } catch (NullPointerException ex) {
                                                            ex.printStackTrace();
                                                        }

                                                // Register the SIP account with the received settings.
                                                String username = session.getPhoneNumber();
                                                String password = session.getPassword();
                                                // These locals shadow the fields of the same names,
                                                // so the code below reads the values parsed from
                                                // this response.
                                                String domain = AccountProvisioner.this.domain;
                                                String proxy = AccountProvisioner.this.proxy;
                                                String transportStr = AccountProvisioner.this.transport;
                                                String uriString = "sip:" + username + "@" + AccountProvisioner.this.domain;
                                                try {
                                                    sipAddress = LinphoneCoreFactory.instance()
                                                            .createLinphoneAddress(uriString);
                                                } catch (LinphoneCoreException e) {
                                                    e.printStackTrace();
                                                }
                                                // UDP is the default, so any transport string other
                                                // than udp, tcp or tls also ends up as UDP.
                                                LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                                if (transportStr.equalsIgnoreCase("udp")) {
                                                    transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                                } else if (transportStr.equalsIgnoreCase("tcp")) {
                                                    transport = LinphoneAddress.TransportType.LinphoneTransportTcp;
                                                } else if (transportStr.equalsIgnoreCase("tls")) {
                                                    transport = LinphoneAddress.TransportType.LinphoneTransportTls;
                                                }

                                                // Fills AccountManager.AccountParams by hand and
                                                // then builds the proxy config from it on the core
                                                // returned by CoreProvider.
                                                AccountManager.AccountParams params = new AccountManager.AccountParams(CoreProvider.getCore());
                                                params.username = username;
                                                params.password = password;
                                                params.domain = domain;
                                                // The account is saved only when the server sent a
                                                // non-empty proxy; without one the flow goes
                                                // straight to Home with no account added.
                                                if (!TextUtils.isEmpty(proxy)) {
                                                    params.proxy = proxy;
                                                    params.outboundProxy = true;
                                                    // The proxy config is created with REGISTER and AVPF
                                                    // disabled, and with an AVPF report interval of 5 in
                                                    // case AVPF is later enabled.
                                                    params.registerEnabled = false;
                                                    params.avpfEnabled = false;
                                                    params.avpfRrInterval = 5;
                                                    params.transport = transport;


                                                    try {

                                                        Log.e("Save New Account", "");
                                                        // Both username and domain must be non-empty;
                                                        // otherwise only a warning is logged and no account
                                                        // is added.
                                                        if (params.username != null && params.username.length() > 0 && params.domain != null && params.domain.length() > 0) {

                                                            LinphoneCore lc = params.lc;

                                                            String identity = "sip:" + params.username + "@" + params.domain;

                                                            Log.e("identity", identity);
                                                            String proxyAddress;
                                                            if (params.proxy == null) {
                                                                proxyAddress = "sip:" + params.domain;
                                                            } else if (params.proxy.startsWith("sip:") || params.proxy.startsWith("<sip:")
                                                                    || params.proxy.startsWith("sips:") || params.proxy.startsWith("<sips:")) {
                                                                proxyAddress = params.proxy;
                                                            } else {
                                                                proxyAddress = "sip:" + params.proxy;
                                                            }

                                                            LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress(proxyAddress);
                                                            LinphoneAddress id = LinphoneCoreFactory.instance().createLinphoneAddress(identity);

                                                            if (params.displayName != null) {
                                                                id.setDisplayName(params.displayName);
                                                            }

                                                            // The transport is set on the proxy address, so the
                                                            // proxy URI and the route derived from it carry the
                                                            // chosen transport.
                                                            if (params.transport != null) {
                                                                proxyAddr.setTransport(params.transport);
                                                            }

                                                            String route = null;
                                                            // With outboundProxy on, the route equals the proxy
                                                            // URI, so outgoing requests go through the proxy
                                                            // whatever their destination.
                                                            if (params.outboundProxy) {
                                                                route = proxyAddr.asStringUriOnly();
                                                            }

                                                            LinphoneProxyConfig prxCfg = lc.createProxyConfig(id.asString(), proxyAddr.asStringUriOnly(), route, params.enabled);

                                                            if (params.contactParameters != null) {
                                                                prxCfg.setContactUriParameters(params.contactParameters);
                                                            }

                                                            // A non-numeric expires value is ignored and the
                                                            // config keeps its default expiry.
                                                            if (params.expires != null) {
                                                                try {
                                                                    prxCfg.setExpires(Integer.parseInt(params.expires));
                                                                } catch (NumberFormatException nfe) {
                                                                }
                                                            }

                                                            prxCfg.enableAvpf(params.avpfEnabled);

                                                            prxCfg.enableRegister(params.registerEnabled);

                                                            prxCfg.enableQualityReporting(params.qualityReportingEnabled);
                                                            prxCfg.setQualityReportingCollector(params.qualityReportingCollector);
                                                            prxCfg.setQualityReportingInterval(params.qualityReportingInterval);

                                                            if (params.prefix != null) {
                                                                prxCfg.setDialPrefix(params.prefix);
                                                            }

                                                            if (params.realm != null) {
                                                                prxCfg.setRealm(params.realm);
                                                            }

                                                            // Authentication info is built from the same
                                                            // username, password and domain; the proxy config is
                                                            // added before the auth info.
                                                            LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(params.username, params.userId, params.password, params.ha1, params.realm, params.domain);

                                                            params.lc.addProxyConfig(prxCfg);
                                                            params.lc.addAuthInfo(authInfo);


                                                            // Unless noDefault is set, the new config becomes
                                                            // the default one used for outgoing calls.
                                                            if (!params.noDefault) {
                                                                lc.setDefaultProxyConfig(prxCfg);
                                                            }
                                                        } else {
                                                            Log.w("Skipping account save: username or domain not provided");
                                                        }
                                                    } catch (LinphoneCoreException ex) {
                                                        ex.printStackTrace();
                                                    } catch (NullPointerException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }

                                                // Home is started first and then the calling
                                                // activity is finished; a login mode other than
                                                // "auto" or "otp" leaves the calling activity open.
                                                Intent homeIntent = new Intent(AccountProvisioner.this.context, Home.class);
                                                AccountProvisioner.this.context.startActivity(homeIntent);
                                                if (session.getLoginMode().equalsIgnoreCase("auto")) {
                                                    ((SmsSend) AccountProvisioner.this.context).finish();
                                                } else if (session.getLoginMode().equalsIgnoreCase("otp")) {
                                                    ((VerifyPhoneNumber) AccountProvisioner.this.context).finish();
                                                }
                                                    } else {
                                                        // An account already exists: update it with the stored settings.
                                                        try {
                                                            // Updates the existing account from the values just
                                                            // saved to SessionStore; a failure is printed and
                                                            // the flow still continues to Home.
                                                            AccountManager.setAccountProxy(session.getProxy());
                                                            AccountManager.setAccountDomain(session.getDomain());
                                                            AccountManager.setAccountTransport(session.getTransport());
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                        // On a match only a toast asking for a restart is
                                                        // shown and Home is not opened.
                                                        if (dialCode.equalsIgnoreCase("*999#")) {
                                                            Toast.makeText(AccountProvisioner.this.context, "New Voxlane settings received Please exit Voxlane and re-open to get the new settings activated.Exit", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Intent homeIntent = new Intent(AccountProvisioner.this.context, Home.class);
                                                            AccountProvisioner.this.context.startActivity(homeIntent);
                                                            if (session.getLoginMode().equalsIgnoreCase("auto")) {
                                                                ((SmsSend) AccountProvisioner.this.context).finish();
                                                            } else if (session.getLoginMode().equalsIgnoreCase("otp")) {
                                                                ((VerifyPhoneNumber) AccountProvisioner.this.context).finish();
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (stat.equalsIgnoreCase("false")) {
                                                // A false status shows the server's error text; if
                                                // the error key is missing, the generic connection
                                                // message is shown instead.
                                                try {
                                                    Toast.makeText(AccountProvisioner.this.context, "" + subChildNode.getString("error"), Toast.LENGTH_LONG).show();
                                                } catch (JSONException ex2) {
                                                    Toast.makeText(AccountProvisioner.this.context, "Oops! something went wrong. We couldn't connect to Voxlane network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                // Any status other than true or false also gets the
                                                // generic connection message.
                                                Toast.makeText(AccountProvisioner.this.context, "Oops! something went wrong. We couldn't connect to Voxlane network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e2) {
                                            // Reached when the decrypted text is not valid JSON or
                                            // lacks a required key; nothing is shown to the user.
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }

                    // Network failures such as timeouts or an unreachable host reach this empty
                    // handler, so the user gets no message and nothing is retried.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        } catch (Exception e) {
            // Covers only the setup before enqueue; exceptions thrown later inside the callback
            // run outside this try and are not caught here.
            e.printStackTrace();
        }
    }

}
