/*
 * Robolectric tests of SmsSend, the screen where a number is entered for verification. They cover
 * how the number field groups digits and drops leading zeros, and the errors for unaccepted terms,
 * an empty number, a lone zero, a server refusal and no network. They also cover a saved number
 * going straight to Home, and the link to TermsService. launch starts every test from the same
 * country, and type feeds the field one key at a time so its formatting reacts to each key.
 */
package com.quanelix.row.calls.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.Country;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.termsservice.TermsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {
    @Rule
    public AppRule app = new AppRule();

    private SmsSend launch(String savedNumber) {
        Intent intent = new Intent().putExtra("PhoneNumber", savedNumber);
        SmsSend sms = Robolectric.buildActivity(SmsSend.class, intent).setup().get();
        // The country is set after setup, so whatever the screen picked while starting is
        // overwritten with +44.
        sms.countryCodePicker.setSelectedCountry(new Country("gb", "44", "United Kingdom"));
        return sms;
    }

    /**
     * Appending each character separately imitates typing. A single setText formats the whole text
     * at once, which the zero-stripping check below relies on.
     */
    private static void type(SmsSend sms, String keys) {
        for (char c : keys.toCharArray()) {
            sms.phoneNumberField.append(String.valueOf(c));
        }
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void numberIsGroupedAsTypedAndLeadingZerosAreDropped() {
        // A ten-digit saved number is shown grouped 3-3-4.
        assertEquals("555 123 4567", launch("5551234567").phoneNumberField.getText().toString());

        SmsSend sms = launch("");
        type(sms, "5551");
        assertEquals("555 1", sms.phoneNumberField.getText().toString());
        // In "555 1" the 1 sits at index 4 after the space, so deleting it leaves "555 ", and the
        // formatter drops the trailing space.
        sms.phoneNumberField.getText().delete(4, 5);
        assertEquals("555", sms.phoneNumberField.getText().toString());
        type(sms, "1234567");
        assertEquals("555 123 4567", sms.phoneNumberField.getText().toString());

        // Setting the whole text at once strips both leading zeros, leaving the ten digits
        // ungrouped.
        sms.phoneNumberField.setText("007700900123");
        assertEquals("7700900123", sms.phoneNumberField.getText().toString());
    }

    @Test
    public void missingTermsEmptyNumberLoneZeroApiErrorAndOfflineAreShown() throws Exception {
        SmsSend sms = launch("");
        // A 0 as the first key is refused: the field stays empty and carries an error instead.
        type(sms, "0");
        assertEquals("", sms.phoneNumberField.getText().toString());
        assertEquals("0 is not allowed", sms.phoneNumberField.getError().toString());

        // The field is still empty here, yet the terms alert appears, so the terms are checked
        // before the number.
        sms.okButton.performClick();
        assertEquals("Please accept the terms and conditions", alertMessage());

        sms.termsCheckBox.setChecked(true);
        // The zero's error is cleared so that the next assertion can only see an error set by the
        // OK click.
        sms.phoneNumberField.setError(null);
        sms.okButton.performClick();
        assertEquals("Enter valid number", sms.phoneNumberField.getError().toString());

        type(sms, "123");
        sms.okButton.performClick();
        // OK first opens a confirmation dialog, and only its confirm row sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        // The progress bar going away marks that the reply was handled. The server refuses "123"
        // and its message is shown in an alert.
        AppRule.waitFor(() -> sms.progressBar.getVisibility() == View.GONE);
        assertEquals("Invalid mobile number", alertMessage());

        // With no active network, confirming must give the connection-error alert and start no
        // other screen.
        shadowOf((ConnectivityManager) sms.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sms.okButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        assertEquals(sms.getString(R.string.network_connection_error_mgs), alertMessage());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void savedNumberIsVerifiedWithoutACode() throws Exception {
        app.server.addAccount("447700900123", "secret1", 1);
        app.startCore();
        // Together with the saved number 7700900123 and the picker's 44, this setting is expected
        // to skip the code screen. The verify request carries otp "AutoMobile" and the screen goes
        // straight to Home.
        AppConfig.countryCode = 44;
        SmsSend sms = launch("7700900123");
        sms.termsCheckBox.setChecked(true);
        sms.okButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        // The screen finishing marks that the verify reply has been handled and the next screen
        // started.
        AppRule.waitFor(sms::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertEquals("AutoMobile", app.server.lastRequest("verify").getRequestUrl().queryParameter("otp"));
    }

    @Test
    public void termsOpenFromTheTermsText() {
        SmsSend sms = launch("");
        sms.termsTextView.performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        assertEquals(TermsService.class.getName(), intent.getComponent().getClassName());

        TermsService terms = Robolectric.buildActivity(TermsService.class, intent).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // The terms text must appear exactly once anywhere in the TermsService window.
        terms.getWindow().getDecorView().findViewsWithText(shown, terms.getString(R.string.terms_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // The back row must finish TermsService.
        terms.findViewById(R.id.layout_back).performClick();
        assertTrue(terms.isFinishing());
    }
}
