/*
 * Runs AccountProvisioner from the verify and SMS screens against ApiServer's service config and
 * checks what it leaves behind. That covers the session's domain, proxy and transport, the core's
 * tunnel and codec settings, a single SIP account with its password, and the hand-over to Home. A
 * failing or incomplete config must change none of these. Each test first seeds a user through
 * AppRule so server, session and core agree.
 */
package com.quanelix.row.calls.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.sms.SmsSend;
import com.quanelix.row.calls.ui.verifysms.VerifyPhoneNumber;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountProvisionerTest {
    private static final String PHONE = "447700900123";

    @Rule
    public AppRule app = new AppRule();

    private final SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());

    /** A user who has just verified the SMS code: the session as the profile step stores it, no SIP account yet. */
    private LinphoneCore newUser() throws Exception {
        // registeredUser starts the core and adds a SIP account; removing that account leaves
        // none, so provisioning has to create one.
        app.registeredUser(PHONE, 2);
        LinphoneCore core = CoreProvider.getCore();
        core.removeProxyConfig(core.getDefaultProxyConfig());
        session.setLoginMode("otp");
        return core;
    }

    private Activity verifyScreen() {
        // The number is passed as the "phonenumber" extra; the SmsSend screen below takes
        // "PhoneNumber" instead.
        return Robolectric.buildActivity(VerifyPhoneNumber.class,
                new Intent().putExtra("phonenumber", PHONE)).setup().get();
    }

    private static void awaitHome(Activity screen) throws Exception {
        // Success shows as the screen finishing, and the next activity it started must then be
        // Home.
        AppRule.waitFor(() -> screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstProvisioningSetsUpTheCoreAddsTheAccountAndOpensHome() throws Exception {
        LinphoneCore core = newUser();
        // Only the transport is overridden; every other value comes from the server's own config.
        app.server.setServiceConfig("transport", "tcp");
        Activity screen = verifyScreen();

        new AccountProvisioner(screen).provisionAccount();
        awaitHome(screen);

        assertEquals("sip.example.test", session.getDomain());
        // The proxy carries port 5060 although only the transport was set.
        assertEquals("sip.example.test:5060", session.getProxy());
        assertEquals("tcp", session.getTransport());
        assertEquals("disable", core.getConfig().getString("tunnel", "mode", null));
        // Of the codecs checked only g729 stays on; speex, PCMU and PCMA at 8000 Hz and speex at
        // 16000 Hz are off.
        assertTrue(core.isPayloadTypeEnabled(core.findPayloadType("g729")));
        for (String codec : new String[] {"speex", "pcmu", "pcma"}) {
            assertFalse(codec, core.isPayloadTypeEnabled(core.findPayloadType(codec, 8000)));
        }
        assertFalse(core.isPayloadTypeEnabled(core.findPayloadType("speex", 16000)));

        // Exactly one account, and it is the default.
        assertEquals(1, core.getProxyConfigList().length);
        LinphoneProxyConfig account = core.getDefaultProxyConfig();
        assertEquals("sip:" + PHONE + "@sip.example.test", account.getIdentity());
        assertEquals("sip:sip.example.test:5060;transport=tcp", account.getProxy());
        // The route is the proxy, transport parameter included.
        assertEquals(account.getProxy(), account.getRoute());
        // Looked up by user name and domain, with no realm.
        LinphoneAuthInfo auth = core.findAuthInfo(PHONE, null, "sip.example.test");
        assertEquals("secret1", auth.getPassword());
    }

    @Test
    public void anExistingAccountIsUpdatedInPlace() throws Exception {
        // Unlike newUser, this keeps the SIP account from registeredUser, so provisioning must
        // change it rather than add another.
        app.registeredUser(PHONE, 2);
        session.setLoginMode("auto");
        app.server.setServiceConfig("domain", "sip2.example.test");
        app.server.setServiceConfig("proxy", "edge.example.test:5070");
        app.server.setServiceConfig("transport", "tls");
        Activity screen = Robolectric.buildActivity(SmsSend.class,
                new Intent().putExtra("PhoneNumber", PHONE)).setup().get();

        new AccountProvisioner(screen).provisionAccount();
        awaitHome(screen);

        LinphoneCore core = CoreProvider.getCore();
        // Still one proxy config, now carrying the new domain, proxy host, port and transport.
        assertEquals(1, core.getProxyConfigList().length);
        LinphoneProxyConfig account = core.getDefaultProxyConfig();
        assertEquals("sip:" + PHONE + "@sip2.example.test", account.getIdentity());
        assertEquals("sip:edge.example.test:5070;transport=tls", account.getProxy());
    }

    @Test
    public void tunnelEnabledSetsHostAndPortAndDisabledClearsThem() throws Exception {
        LinphoneCore core = newUser();
        // The same config object is read after both runs, so the second run must clear what the
        // first wrote.
        LpConfig config = core.getConfig();
        app.server.setServiceConfig("tunnelMode", "Enabled");
        Activity screen = verifyScreen();
        new AccountProvisioner(screen).provisionAccount();
        awaitHome(screen);
        assertEquals("enable", config.getString("tunnel", "mode", null));
        assertEquals("tunnel.example.test", config.getString("tunnel", "host", null));
        assertEquals(443, config.getInt("tunnel", "port", 0));

        app.server.setServiceConfig("tunnelMode", "Disabled");
        screen = verifyScreen();
        new AccountProvisioner(screen).provisionAccount();
        awaitHome(screen);
        assertEquals("disable", config.getString("tunnel", "mode", null));
        // Disabling removes the host entry instead of keeping the old one.
        assertNull(config.getString("tunnel", "host", null));
    }

    @Test
    public void anIncompleteOrRefusedConfigLeavesTheStoredSettings() throws Exception {
        LinphoneCore core = newUser();
        session.setDomain("old.example.test");
        session.setProxy("old.example.test:5060");
        // Edits the server's copy of this account's config directly.
        ApiServer.Account account = app.server.account(PHONE);
        account.config.put("domain", "new.example.test");
        // the last key read: every other one arrives
        account.config.remove("mediaEncryption");
        Activity screen = verifyScreen();
        new AccountProvisioner(screen).provisionAccount();
        // Nothing visible should change, so the test waits for the server to receive the request
        // instead.
        AppRule.waitFor(() -> app.server.lastRequest("service_code_row") != null);

        account.config.put("mediaEncryption", "None");
        // A complete config that reports failure; its error text must reach the user as a toast.
        account.config.put("status", "false");
        account.config.put("error", "No service for this number");
        new AccountProvisioner(screen).provisionAccount();
        AppRule.waitFor(() -> "No service for this number".equals(ShadowToast.getTextOfLatestToast()));

        // Neither run touched the stored settings, added an account or left the screen.
        assertEquals("old.example.test", session.getDomain());
        assertEquals("old.example.test:5060", session.getProxy());
        assertEquals(0, core.getProxyConfigList().length);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
