package com.quanelix.row.calls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanelix.row.calls.dialer.DialerFragment;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.rules.ExternalResource;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Each test gets the API stand-in on 127.0.0.1 with the app pointed at it, and the app's shared
 * static state as a fresh start leaves it (Robolectric keeps app statics between tests).
 */
public class AppRule extends ExternalResource {
    public ApiServer server;
    private ServiceController<hdLibService> service;

    @Override
    protected void before() throws Throwable {
        AppConfig.countryCode = 0;
        AppConfig.savedPhoneNumber = "";
        AppConfig.portingCode = null;
        AppConfig.previousSession = null;
        AppConfig.balanceText = null;
        AppConfig.balance = 0;
        AppConfig.rate = 0;
        AppConfig.message = "";
        AppConfig.cursorOffset = 0;
        AppConfig.keyboardShown = false;
        AppConfig.isCalling = false;
        AppConfig.incomingCall = false;
        AppConfig.lookupCallerInContacts = false;
        DialerFragment.lastNumber = "";
        Home.contacts.clear();
        LauncherActivity.recentCalls.clear();
        server = new ApiServer();
        server.start();
        AppConfig.BASE_URL = server.url();
    }

    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Creates hdLibService as Android would after startService, which brings the core up. */
    public LinphoneCore startCore() {
        service = Robolectric.buildService(hdLibService.class).create();
        return CoreProvider.getCore();
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on another thread first. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** A user who registered earlier: the operator's account, the stored session and the SIP account. */
    public ApiServer.Account registeredUser(String phone, double balance) throws Exception {
        ApiServer.Account account = server.addAccount(phone, "secret1", balance);
        account.accessToken = "access-" + phone;
        account.refreshToken = "refresh-" + phone;
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        session.setPhoneNumber(account.phone);
        session.setPassword(account.password);
        session.setAccountId(account.accountId);
        session.setAccessToken(account.accessToken);
        session.setRefreshToken(account.refreshToken);
        session.setCountryCode("44");
        LinphoneCore core = CoreProvider.getCore() != null ? CoreProvider.getCore() : startCore();
        LinphoneProxyConfig config = core.createProxyConfig("sip:" + account.phone + "@sip.example.test",
                "sip:sip.example.test", null, true);
        core.addProxyConfig(config);
        core.setDefaultProxyConfig(config);
        return account;
    }
}
