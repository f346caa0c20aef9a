/*
 * Robolectric test of the Recharge screen against the server held by AppRule. A user starting at a
 * balance of 3.5 redeems a voucher worth 10, and the screen, SessionStore and the server must all
 * agree on 13.50. An unknown voucher then brings up an alert with the message "Invalid voucher"
 * and leaves the server balance untouched.
 */
package com.quanelix.row.calls.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void voucherRaisesTheBalanceAndAnUnknownOneShowsTheServersError() throws Exception {
        app.registeredUser("447700900123", 3.5);
        app.server.addVoucher("VOUCHER10", 10);
        Activity screen = Robolectric.buildActivity(Recharge.class).setup().get();
        EditText voucher = screen.findViewById(R.id.edittext_voucher);
        final TextView balance = screen.findViewById(R.id.text_balance);

        voucher.setText("VOUCHER10");
        screen.findViewById(R.id.button_recharge).performClick();
        // The click only starts the recharge, so the test polls until the balance text ends in the
        // new total: 3.5 + 10 = 13.5, shown with two decimals as 13.50.
        AppRule.waitFor(() -> balance.getText().toString().endsWith("balance 13.50"));
        assertEquals("13.50", new SessionStore(RuntimeEnvironment.getApplication()).getBalance());
        assertEquals(13.5, app.server.balance("447700900123"), 0);

        voucher.setText("NOSUCHVOUCHER");
        screen.findViewById(R.id.button_recharge).performClick();
        // While the request runs, the latest alert is the ProgressDialog. Once the latest alert is
        // anything else, the error alert has replaced it and can be read.
        AppRule.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid voucher", shadowOf(alert).getMessage().toString());
        // A refused voucher must not touch the balance, which is still the 13.5 from the first
        // redeem.
        assertEquals(13.5, app.server.balance("447700900123"), 0);
    }
}
