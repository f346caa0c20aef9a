/*
 * Walks startup through LauncherActivity. The launcher starts hdLibService, waits for the core,
 * then sends a new user to SmsSend and a registered one to Home. The registration test goes on
 * through country pick, terms, confirmation and code verification into Home. It then checks the
 * saved password, the proxy identity and the country sent to the server. nextActivity polls for
 * the next started activity because these steps complete asynchronously.
 */
package com.quanelix.row.calls.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.Country;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.sms.SmsSend;
import com.quanelix.row.calls.ui.verifysms.VerifyPhoneNumber;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void newUserRegistersByCodeAndLandsInHome() throws Exception {
        // An earlier try stored its number but stopped before the profile (no country code).
        new SessionStore(RuntimeEnvironment.getApplication()).setPhoneNumber("447700900123");
        // The service is started first, and nothing moves on until app.startCore makes the core
        // available.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(hdLibService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        app.startCore();
        Intent toSms = nextActivity(SmsSend.class);
        // The stored number is not offered to the SMS screen, which gets an empty PhoneNumber
        // extra.
        assertEquals("", toSms.getStringExtra("PhoneNumber"));

        SmsSend sms = Robolectric.buildActivity(SmsSend.class, toSms).setup().get();
        ((CountryCodePicker) sms.findViewById(R.id.countryCode)).setSelectedCountry(new Country("gb", "44", "United Kingdom"));
        ((EditText) sms.findViewById(R.id.edt_phonenumber)).setText("7700900123");
        ((CheckBox) sms.findViewById(R.id.checkbox_terms)).setChecked(true);
        // With terms checked, OK opens a confirm dialog, and only confirming it moves on to
        // verification.
        sms.findViewById(R.id.button_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        Intent toVerify = nextActivity(VerifyPhoneNumber.class);
        // Country code 44 and the local digits are joined into one number with no plus sign.
        assertEquals("447700900123", toVerify.getStringExtra("phonenumber"));
        assertTrue(sms.isFinishing());

        VerifyPhoneNumber verify = Robolectric.buildActivity(VerifyPhoneNumber.class, toVerify).setup().get();
        // codeInput is static, so the code the server issued for this number is typed straight
        // into it.
        VerifyPhoneNumber.codeInput.setText(app.server.issuedCode("447700900123"));
        verify.findViewById(R.id.button_verify).performClick();
        nextActivity(Home.class);
        assertTrue(verify.isFinishing());
        assertEquals(app.server.account("447700900123").password,
                new SessionStore(RuntimeEnvironment.getApplication()).getPassword());
        // After verification, the core's default proxy identity names the registered number.
        assertTrue(CoreProvider.getCore().getDefaultProxyConfig().getIdentity().contains("447700900123@"));
        // The picked country reaches the profile and the service config request.
        assertEquals("44", app.server.account("447700900123").country);
        assertEquals("44", app.server.lastRequest("service_code_row").getRequestUrl().queryParameter("countryCode"));
    }

    @Test
    public void registeredUserStartsIntoHomeOnceTheCoreIsReady() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Half a second of idling with no registered user starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Registering afterwards is enough for the launcher to move on to Home.
        app.registeredUser("447700900123", 2);
        nextActivity(Home.class);
    }

    private static Intent nextActivity(Class<?> expected) throws Exception {
        // The one-element array lets the lambda keep the intent it found. Once it is set, polling
        // stops, so a second started intent is never popped.
        Intent[] next = new Intent[1];
        AppRule.waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
