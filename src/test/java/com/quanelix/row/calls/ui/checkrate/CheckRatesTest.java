/*
 * Checks the rate screen. Entering a number and tapping the button queries the rates endpoint on
 * the rule's server, then shows minutes left and the per-minute rate. An empty number or no
 * network stops before any request is made. The last test calls BalanceCheckCallback.onResponse
 * directly, showing that AppConfig's balance, rate and message change only when a response carries
 * all three.
 */
package com.quanelix.row.calls.ui.checkrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import okhttp3.ResponseBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CheckRatesTest {
    @Rule
    public AppRule app = new AppRule();

    private Activity open() {
        return Robolectric.buildActivity(CheckRates.class).setup().get();
    }

    @Test
    public void showsMinutesLeftAndRateForANumber() throws Exception {
        app.registeredUser("447700900123", 3.5);
        // With a stored balance of 3.50 and a rate of 0.25, 3.50 / 0.25 gives the 14 minutes
        // asserted below.
        new SessionStore(RuntimeEnvironment.getApplication()).saveBalance("3.50");
        // The rate is registered for the 1202 prefix, which matches 2025550100 once the +1 country
        // code is put in front.
        app.server.addRate("1202", 0.25);
        Activity screen = open();

        ((EditText) screen.findViewById(R.id.edittext_phonenumber)).setText("2025550100");
        screen.findViewById(R.id.layout_recharge).performClick();
        final TextView minutes = screen.findViewById(R.id.minutes_left);
        // The server's answer arrives asynchronously, so the test waits until the minutes field
        // has text.
        AppRule.waitFor(() -> minutes.getText().length() > 0);

        // The picker starts on the device's country, the United States (+1).
        assertEquals("12025550100", app.server.lastRequest("rates").getRequestUrl().queryParameter("mobile"));
        // The double space before the colon is part of the expected text.
        assertEquals("You have  : 14 minutes left.", minutes.getText().toString());
        assertEquals("0.25 credits per minute", ((TextView) screen.findViewById(R.id.rate_per_minute)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_rate_value).getVisibility());
    }

    @Test
    public void emptyNumberGivesAToastAndNoNetworkAnAlert() {
        Activity screen = open();
        screen.findViewById(R.id.layout_recharge).performClick();
        // An empty number only gives a toast, and the null lastRequest confirms no rates call was
        // made.
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.lastRequest("rates"));

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same tap shows the connection-error alert instead of
        // querying.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.edittext_phonenumber)).setText("2025550100");
        screen.findViewById(R.id.layout_recharge).performClick();
        assertEquals(screen.getString(R.string.network_connection_error_mgs),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void balanceRateAndMessageAreStoredTogetherOrNotAtAll() {
        // Null stands in for the constructor argument and for the call, so the callback runs
        // without any screen.
        BalanceCheckCallback callback = new BalanceCheckCallback(null);
        callback.onResponse(null, Response.success(ResponseBody.create(null,
                "{\"status\":\"true\",\"rate\":\"0.12\",\"balance\":\"3.50\",\"message\":\"Calls to +447\"}")));
        assertEquals(3.5, AppConfig.balance, 0);
        assertEquals(0.12, AppConfig.rate, 0);
        assertEquals("Calls to +447", AppConfig.message);

        // This body has no message, so none of the three values change and the earlier 3.5, 0.12
        // and message remain.
        callback.onResponse(null, Response.success(ResponseBody.create(null,
                "{\"status\":\"true\",\"rate\":\"0.05\",\"balance\":\"9.00\"}")));
        assertEquals(3.5, AppConfig.balance, 0);
        assertEquals(0.12, AppConfig.rate, 0);
        assertEquals("Calls to +447", AppConfig.message);
    }
}
