/*
 * Robolectric tests of VerifyPhoneNumber, the code-entry screen. They cover an empty code, a wrong
 * code, a resend, and two kinds of refused resend. open drives SmsSend through a real code request
 * for NUMBER and builds VerifyPhoneNumber from the Intent that SmsSend started. The last two tests
 * instead pass the number in the "phonenumber" extra themselves, so no code was ever requested for
 * it. codeInput is a static field of VerifyPhoneNumber, so verify reaches it through the class and
 * not through the screen.
 */
package com.quanelix.row.calls.ui.verifysms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.Country;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.sms.SmsSend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberTest {
    /**
     * International form without a plus sign: the country code 44 followed by the ten-digit
     * national number.
     */
    private static final String NUMBER = "447700900123";

    @Rule
    public AppRule app = new AppRule();

    /** Asks for a code on SmsSend and opens the screen it hands over to. */
    private VerifyPhoneNumber open() throws Exception {
        SmsSend sms = Robolectric.buildActivity(SmsSend.class).setup().get();
        ((CountryCodePicker) sms.findViewById(R.id.countryCode)).setSelectedCountry(new Country("gb", "44", "United Kingdom"));
        ((EditText) sms.findViewById(R.id.edt_phonenumber)).setText(NUMBER.substring(2));
        ((CheckBox) sms.findViewById(R.id.checkbox_terms)).setChecked(true);
        sms.findViewById(R.id.button_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        // Waiting for SmsSend to finish makes sure it has started VerifyPhoneNumber before that
        // Intent is read.
        AppRule.waitFor(sms::isFinishing);
        Intent intent = shadowOf(sms).getNextStartedActivity();
        return Robolectric.buildActivity(VerifyPhoneNumber.class, intent).setup().get();
    }

    /**
     * Only sets the code and presses verify. Any request it sends is answered later, so callers
     * wait for its effects.
     */
    private static void verify(VerifyPhoneNumber screen, String code) {
        VerifyPhoneNumber.codeInput.setText(code);
        screen.findViewById(R.id.button_verify).performClick();
    }

    @Test
    public void wrongCodeShowsTheFailureDialogAndClearsTheField() throws Exception {
        VerifyPhoneNumber screen = open();
        // An empty code is caught on the screen: the field gets an error and no verify request
        // reaches the server.
        verify(screen, "");
        assertEquals("Enter the code", VerifyPhoneNumber.codeInput.getError().toString());
        assertNull(app.server.lastRequest("verify"));

        verify(screen, "12345");
        // The field being emptied marks that the refusal of the wrong code has been handled.
        AppRule.waitFor(() -> VerifyPhoneNumber.codeInput.getText().length() == 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.verification_failed),
                ((TextView) dialog.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // OK on the failure dialog must dismiss it.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resendAsksForANewCodeForTheNumber() throws Exception {
        open().findViewById(R.id.txt_resend).performClick();
        AppRule.waitFor(() -> app.server.lastRequest("resend") != null);
        // The resend must carry the full NUMBER, country code included, as the mobile query
        // parameter.
        assertEquals(NUMBER, app.server.lastRequest("resend").getRequestUrl().queryParameter("mobile"));
    }

    @Test
    public void aRefusedResendShowsTheServersReason() throws Exception {
        // The screen is built straight from the extra, with no earlier code request, and the
        // server refuses the resend with its own reason text.
        VerifyPhoneNumber screen = Robolectric.buildActivity(VerifyPhoneNumber.class,
                new Intent().putExtra("phonenumber", NUMBER)).setup().get();
        screen.findViewById(R.id.txt_resend).performClick();
        AppRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No code was sent to this number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aResendAnsweredWithAnErrorCodeShowsTheConnectionError() throws Exception {
        VerifyPhoneNumber screen = Robolectric.buildActivity(VerifyPhoneNumber.class,
                new Intent().putExtra("phonenumber", NUMBER)).setup().get();
        // With the stored stage set to "v9", the resend is expected to be answered with an error
        // code. That reply is shown as the generic connection error rather than as server text.
        new SessionStore(screen).setStage("v9");
        screen.findViewById(R.id.txt_resend).performClick();
        AppRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.network_connection_error_mgs),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
