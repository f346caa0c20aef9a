/*
 * Every setter goes through put, which opens a fresh editor and commits synchronously, so the
 * value is on disk when the setter returns. Getters read straight from the preferences. Unset keys
 * give null, except apiDomain and loginMode, which give an empty string, and stage, which gives
 * "v1". clearSession removes every key, so those defaults come back too. The boolean flags are
 * stored under the keys launchStatus, callingscreen and loggedOut, and readers must use those
 * names.
 */
package com.quanelix.row.calls.tinkerSupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences, one key per value.
 */
public final class SessionStore {
    public SharedPreferences preferences;
    /**
     * Replaced on every write, so it holds the editor of the latest change.
     */
    public SharedPreferences.Editor editor;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("SessionStore", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private void put(String key, String value) {
        // A new editor for each write means each commit carries only this one key.
        editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    private void put(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /** Clears the login data. */
    public void clearSession() {
        editor = preferences.edit();
        // Proxy, transport, tunnel and other settings go with the login data, because all of them
        // share this one file.
        editor.clear();
        editor.commit();
    }

    public void setPhoneNumber(String phoneNumber) { put("phoneNumber", phoneNumber); }
    public String getPhoneNumber() { return preferences.getString("phoneNumber", null); }

    public void setPassword(String password) { put("password", password); }
    public String getPassword() { return preferences.getString("password", null); }

    public void setAccountId(String accountId) { put("accountId", accountId); }
    public String getAccountId() { return preferences.getString("accountId", null); }

    public void setCountryCode(String countryCode) { put("countryCode", countryCode); }
    /**
     * LauncherActivity passes a non-empty value to Integer.parseInt, which throws unless the value
     * holds only digits with an optional sign.
     */
    public String getCountryCode() { return preferences.getString("countryCode", null); }

    public void setAccessToken(String accessToken) { put("accessToken", accessToken); }
    public String getAccessToken() { return preferences.getString("accessToken", null); }

    public void setRefreshToken(String refreshToken) { put("refreshToken", refreshToken); }
    public String getRefreshToken() { return preferences.getString("refreshToken", null); }

    public void setSecurityToken(String securityToken) { put("securityToken", securityToken); }
    public String getSecurityToken() { return preferences.getString("securityToken", null); }

    /** The path after AppConfig.BASE_URL; empty or ending in "/". */
    public void setApiDomain(String apiDomain) { put("apiDomain", apiDomain); }
    /**
     * The empty default makes BASE_URL plus apiDomain equal BASE_URL when nothing is set.
     */
    public String getApiDomain() { return preferences.getString("apiDomain", ""); }

    /** The first path segment of every API call. */
    public void setStage(String stage) { put("stage", stage); }
    /**
     * When unset or cleared, calls use the stage "v1".
     */
    public String getStage() { return preferences.getString("stage", "v1"); }

    public void setLoginMode(String loginMode) { put("loginMode", loginMode); }
    public String getLoginMode() { return preferences.getString("loginMode", ""); }

    public void saveBalance(String balance) { put("balance", balance); }
    /**
     * Stored as the string Recharge receives in the balance field; no number parsing happens here.
     */
    public String getBalance() { return preferences.getString("balance", null); }

    public void setDomain(String domain) { put("domain", domain); }
    public String getDomain() { return preferences.getString("domain", null); }

    public void setProxy(String proxy) { put("proxy", proxy); }
    public String getProxy() { return preferences.getString("proxy", null); }

    public void setTransport(String transport) { put("transport", transport); }
    public String getTransport() { return preferences.getString("transport", null); }

    public void setTunnelHost(String tunnelHost) { put("tunnelHost", tunnelHost); }
    public String getTunnelHost() { return preferences.getString("tunnelHost", null); }

    public void setTunnelPort(String tunnelPort) { put("tunnelPort", tunnelPort); }
    public String getTunnelPort() { return preferences.getString("tunnelPort", null); }

    public void setTunnelMode(String tunnelMode) { put("tunnelMode", tunnelMode); }
    public String getTunnelMode() { return preferences.getString("tunnelMode", null); }

    public void setMediaEncryption(String mediaEncryption) { put("mediaEncryption", mediaEncryption); }
    public String getMediaEncryption() { return preferences.getString("mediaEncryption", null); }

    public void setLaunchStatus(boolean launchStatus) { put("launchStatus", launchStatus); }

    /**
     * Stored under the key "callingscreen", not under the method's name.
     */
    public void setCallConnected(boolean connected) { put("callingscreen", connected); }

    public void setLoggedOut(boolean loggedOut) { put("loggedOut", loggedOut); }
}
