// Stands in for the operator's HTTP API (not available here): a MockWebServer on 127.0.0.1 that
// serves every APIService endpoint the app calls, plus the update check, from in-memory accounts,
// SMS codes, tokens, balances, rates and vouchers. Point AppConfig.BASE_URL at url().
package com.quanelix.row.calls.server;

import com.quanelix.row.calls.auth.AesCrypto;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    /** The otp the app sends when it verifies the number saved on the device without a code. */
    public static final String AUTO_OTP = "AutoMobile";
    private static final Set<String> AUTH_ENDPOINTS = new HashSet<>(Arrays.asList("profile", "balance",
            "rates", "call_duration_rates", "service_code_row", "voucher_recharge"));

    public static final class Account {
        public final String phone, accountId;
        public String password, accessToken, refreshToken, deviceId, fcmKey, country;
        public boolean accessExpired;
        public BigDecimal balance;
        /** This account's service config, sent encrypted by service_code_row. */
        public final Map<String, String> config;

        Account(String phone, String accountId, String password, BigDecimal balance, Map<String, String> config) {
            this.phone = phone;
            this.accountId = accountId;
            this.password = password;
            this.balance = balance;
            this.config = new LinkedHashMap<>(config);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(), sentCodes = new HashMap<>();
    private final Map<String, BigDecimal> rates = new HashMap<>(), vouchers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final Map<String, String> defaultConfig = new LinkedHashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();
    private String updateDomain = "", updateStage = "v1";
    private int nextAccountId = 100001;

    public ApiServer() {
        String[] config = {"domain", "sip.example.test", "proxy", "sip.example.test:5060", "transport", "udp",
                "api_domain", "", "tunnelPort", "443", "tunnelhost", "tunnel.example.test", "tunnelSip", "false",
                "tunnelMode", "Disabled", "mediaEncryption", "None", "stage", "v1"};
        for (int i = 0; i < config.length; i += 2) {
            defaultConfig.put(config[i], config[i + 1]);
        }
        addRate("1", 0.02);
        addRate("44", 0.05);
        addRate("447", 0.12);
        addRate("91", 0.03);
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The API root for AppConfig.BASE_URL, e.g. "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public synchronized Account addAccount(String phone, String password, double balance) {
        Account a = new Account(digits(phone), "" + nextAccountId++, password, BigDecimal.valueOf(balance), defaultConfig);
        accounts.put(a.phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accounts.get(digits(phone));
    }

    public synchronized double balance(String phone) {
        return accounts.get(digits(phone)).balance.doubleValue();
    }

    /** The SMS code last sent to a number, as the user would read it off the message. */
    public synchronized String issuedCode(String phone) {
        return sentCodes.get(digits(phone));
    }

    public synchronized void addRate(String prefix, double ratePerMinute) {
        rates.put(digits(prefix), BigDecimal.valueOf(ratePerMinute));
    }

    public synchronized void addVoucher(String code, double amount) {
        vouchers.put(code, BigDecimal.valueOf(amount));
        usedVouchers.remove(code);
    }

    /** Every later request with a current access token gets 401 until the app refreshes. */
    public synchronized void expireAccessTokens() {
        for (Account a : accounts.values()) {
            a.accessExpired = true;
        }
    }

    /** Sets a service config key for every account, and for accounts made later. */
    public synchronized void setServiceConfig(String key, String value) {
        defaultConfig.put(key, value);
        for (Account a : accounts.values()) {
            a.config.put(key, value);
        }
    }

    /** What the update check answers; apiDomain must be "" or end in "/". */
    public synchronized void setUpdate(String apiDomain, String stage) {
        updateDomain = apiDomain;
        updateStage = stage;
    }

    /** Charges a finished call: the rate for the dialed number times the started minutes. */
    public synchronized double chargeCall(String phone, String dialed, int seconds) {
        Account a = accounts.get(digits(phone));
        String prefix = prefixFor(dialed);
        if (prefix == null || seconds <= 0) {
            return 0;
        }
        BigDecimal cost = rates.get(prefix).multiply(BigDecimal.valueOf((seconds + 59) / 60));
        a.balance = a.balance.subtract(cost);
        return cost.doubleValue();
    }

    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to an endpoint ("balance", "send", ...), or null. */
    public synchronized RecordedRequest lastRequest(String endpoint) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            List<String> path = path(requests.get(i));
            if (!path.isEmpty() && path.get(path.size() - 1).equals(endpoint)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        requests.add(request);
        // The endpoint is the last path segment and the stage the one before it, whatever comes
        // ahead of them (an api domain, or a path sent as one encoded segment).
        List<String> path = path(request);
        if (path.size() < 2) {
            return answer(404, "status", "false", "error", "Unknown path");
        }
        String stage = path.get(path.size() - 2), endpoint = path.get(path.size() - 1);
        HttpUrl url = request.getRequestUrl();
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        if (endpoint.equals("update")) {
            return answer(200, "apiDomain", updateDomain, "stage", updateStage);
        }
        if (!knownStage(stage)) {
            return answer(404, "status", "false", "error", "Unknown stage");
        }
        switch (endpoint) {
            case "send": return send(p);
            case "verify": return verify(p);
            case "resend": return resend(p);
            case "refresh": return refresh(p);
        }
        if (!AUTH_ENDPOINTS.contains(endpoint)) {
            return answer(404, "status", "false", "error", "Unknown path");
        }
        Account a = bearer(request.getHeader("Authorization"));
        if (a == null) {
            return answer(401, "status", "false", "error", "Unauthorized");
        }
        // A parameter that names the caller must name the token's owner when it is sent.
        String mobile = p.get(endpoint.equals("service_code_row") ? "mobileNumber" : "mobile");
        boolean ratesCall = endpoint.equals("rates") || endpoint.equals("call_duration_rates");
        if (!ratesCall && mobile != null && !digits(mobile).equals(a.phone)) {
            return fail("Number does not match the signed-in account");
        }
        if (p.get("account_id") != null && !p.get("account_id").equals(a.accountId)) {
            return fail("Unknown account");
        }
        switch (endpoint) {
            case "profile": return profile(a, p);
            case "balance": return ok("balance", money(a.balance));
            case "service_code_row": return serviceConfig(a);
            case "voucher_recharge": return recharge(a, p.get("voucher"));
        }
        String prefix = prefixFor(mobile);
        if (prefix == null) {
            return fail("No rate for this number");
        }
        String rate = rates.get(prefix).toPlainString();
        if (endpoint.equals("rates")) {
            return ok("rate", rate);
        }
        return ok("rate", rate, "balance", money(a.balance),
                "message", "Calls to +" + prefix + " cost " + rate + " per minute");
    }

    private MockResponse send(Map<String, String> p) {
        String phone = digits(p.get("mobile"));
        if (phone.length() < 6 || phone.length() > 15) {
            return fail("Invalid mobile number");
        }
        Account a = accounts.get(phone);
        // A number already set up from this device logs straight in.
        if (a != null && a.deviceId != null && a.deviceId.equals(p.get("deviceID"))) {
            issueTokens(a);
            return ok("imei", "pass", "account_id", a.accountId, "password", a.password,
                    "access_token", a.accessToken, "refresh_token", a.refreshToken);
        }
        sendCode(phone);
        return ok("imei", "sms");
    }

    private MockResponse verify(Map<String, String> p) {
        String phone = digits(p.get("mobile")), otp = p.get("otp");
        Account a = accounts.get(phone);
        boolean byCode = otp != null && otp.equals(pendingCodes.get(phone));
        boolean auto = a != null && (otp == null || otp.equals(AUTO_OTP));
        if (!byCode && !auto) {
            return fail("Invalid verification code");
        }
        pendingCodes.remove(phone);
        if (a == null) {
            a = addAccount(phone, randomText(8, "abcdefghijkmnpqrstuvwxyz23456789"), 0);
        }
        issueTokens(a);
        return ok("account_id", a.accountId, "password", a.password,
                "access_token", a.accessToken, "refresh_token", a.refreshToken);
    }

    private MockResponse resend(Map<String, String> p) {
        String phone = digits(p.get("mobile"));
        if (!pendingCodes.containsKey(phone)) {
            return fail("No code was sent to this number");
        }
        sendCode(phone);
        return ok();
    }

    private MockResponse refresh(Map<String, String> p) {
        Account a = accounts.get(digits(p.get("mobile")));
        if (a == null || a.refreshToken == null || !a.password.equals(p.get("password"))
                || !a.refreshToken.equals(p.get("refresh")) || !a.accessToken.equals(p.get("token"))) {
            return fail("Invalid refresh token");
        }
        issueTokens(a);
        return ok("access_token", a.accessToken, "refresh_token", a.refreshToken);
    }

    private MockResponse profile(Account a, Map<String, String> p) {
        if (!a.password.equals(p.get("password"))) {
            return fail("Wrong password");
        }
        if (p.get("device_id") != null) {
            a.deviceId = p.get("device_id");
        }
        a.fcmKey = p.get("fcm_key");
        a.country = p.get("country");
        return ok();
    }

    private MockResponse serviceConfig(Account a) {
        JSONObject config = new JSONObject();
        try {
            config.put("status", "true");
            for (Map.Entry<String, String> e : a.config.entrySet()) {
                config.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ok("data", AesCrypto.encrypt(config.toString()));
    }

    private MockResponse recharge(Account a, String voucher) {
        String code = voucher == null ? "" : voucher.trim();
        if (usedVouchers.contains(code)) {
            return fail("This voucher has already been used");
        }
        BigDecimal amount = vouchers.remove(code);
        if (amount == null) {
            return fail("Invalid voucher");
        }
        usedVouchers.add(code);
        a.balance = a.balance.add(amount);
        return ok("balance", money(a.balance), "message", "Recharged " + money(amount));
    }

    private Account bearer(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring(7);
        for (Account a : accounts.values()) {
            if (!a.accessExpired && token.equals(a.accessToken)) {
                return a;
            }
        }
        return null;
    }

    private boolean knownStage(String stage) {
        if (stage.equals(updateStage) || stage.equals(defaultConfig.get("stage"))) {
            return true;
        }
        for (Account a : accounts.values()) {
            if (stage.equals(a.config.get("stage"))) {
                return true;
            }
        }
        return false;
    }

    /** The longest rate prefix of a dialed number ("+", spaces and a leading 00 ignored). */
    private String prefixFor(String number) {
        String n = digits(number).replaceFirst("^00", "");
        for (int i = n.length(); i > 0; i--) {
            if (rates.containsKey(n.substring(0, i))) {
                return n.substring(0, i);
            }
        }
        return null;
    }

    private void sendCode(String phone) {
        String code = randomText(6, "0123456789");
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
    }

    private void issueTokens(Account a) {
        a.accessToken = randomText(32, "0123456789abcdef");
        a.refreshToken = randomText(32, "0123456789abcdef");
        a.accessExpired = false;
    }

    private String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static List<String> path(RecordedRequest request) {
        List<String> path = new ArrayList<>();
        for (String segment : request.getRequestUrl().pathSegments()) {
            for (String part : segment.split("/")) {
                if (!part.isEmpty()) {
                    path.add(part);
                }
            }
        }
        return path;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static MockResponse ok(String... keysAndValues) {
        String[] all = new String[keysAndValues.length + 2];
        all[0] = "status";
        all[1] = "true";
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        return answer(200, all);
    }

    private static MockResponse fail(String error) {
        return answer(200, "status", "false", "error", error);
    }

    private static MockResponse answer(int code, String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(json.toString());
    }
}
