/*
 * Checks that dialing star, nine, nine, nine, hash and pressing call on Home shows the update
 * dialog instead of placing a call. The user is a registered user on a device without Wi-Fi.
 * AppRule sets up the account and the fake server's update answer before Home is built. The test
 * then clicks the dial pad keys and waits for the dialog, which may appear later.
 */
package com.quanelix.row.calls.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void starNineNineNineHashInTheDialerShowsTheUpdateDialog() throws Exception {
        app.registeredUser("447700900123", 2);
        // The server's update answer is set before Home starts, so the check that the code
        // triggers finds it. The stage it carries is read back through SessionStore at the end.
        app.server.setUpdate("", "v2");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // A device without Wi-Fi has no network info of that type.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The keys are pressed only once the call button exists, after Home finishes its startup.
        AppRule.waitFor(() -> home.findViewById(R.id.img_call_button) != null);
        for (int key : new int[] {R.id.layout_digitStar, R.id.layout_digitNine, R.id.layout_digitNine,
                R.id.layout_digitNine, R.id.layout_digitHash}) {
            home.findViewById(key).performClick();
        }
        home.findViewById(R.id.img_call_button).performClick();

        // The dialog may not show at once after the click, so the test polls until a dialog exists
        // and its OK button has been inflated.
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.new_update), ((TextView) dialog.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(home.getString(R.string.new_update_message),
                ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // The code runs the check instead of dialing; the answer's stage is kept.
        assertEquals("v2", new SessionStore(home).getStage());
        // No current call on the core proves the code was taken as a command rather than dialed as
        // a number.
        assertNull(CoreProvider.getCore().getCurrentCall());
    }
}
