/*
 * Covers Home's behaviour. It checks the balance fetched from the API, tab switching across the
 * pager and sliding panel, and back handling with an exit dialog that stops hdLibService. It also
 * checks that a push token refreshed while offline is uploaded once the network returns and Home
 * resumes. launch registers a user with a balance of 3.5 before Home is built.
 */
package com.quanelix.row.calls.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.fcm.PushMessagingService;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public AppRule app = new AppRule();

    private Home launch() throws Exception {
        app.registeredUser("447700900123", 3.5);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void opensWithTheBalanceFromTheApi() throws Exception {
        final TextView balance = (TextView) launch().findViewById(R.id.textview_balance);
        // The balance is fetched asynchronously, and 3.5 is shown with two decimals as 3.50.
        AppRule.waitFor(() -> "3.50".equals(balance.getText().toString()));
    }

    @Test
    public void aTokenRefreshedWhileOfflineIsUploadedOnceOnline() throws Exception {
        ApiServer.Account account = app.registeredUser("447700900123", 3.5);
        // The token is received before going offline. Home is then created with no active network,
        // so its first resume cannot upload it.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("push-token-2");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Resuming with the network back triggers the upload, which shows up as the server
        // account's fcmKey.
        home.pause().resume();
        AppRule.waitFor(() -> "push-token-2".equals(account.fcmKey));
        // taken by the server: the next resume does not upload it again
        AppRule.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(home.get()).getBoolean("FCMRefresh", true));
    }

    @Test
    public void tabsSwitchThePages() throws Exception {
        Home home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        home.findViewById(R.id.layout_contact).performClick();
        // The contacts tab selects page 1 and expands the sliding panel. Recents is page 2 and the
        // dialler is page 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(PanelState.EXPANDED, Home.slidingLayout.getPanelState());
        home.findViewById(R.id.layout_resent).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.layout_dialler).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backCollapsesThePanelThenAsksToExitAndExitStopsTheService() throws Exception {
        Home home = launch();
        home.findViewById(R.id.layout_contact).performClick();
        // With the panel expanded, the first back press only collapses it and opens no dialog.
        home.onBackPressed();
        assertEquals(PanelState.COLLAPSED, Home.slidingLayout.getPanelState());
        assertNull(ShadowDialog.getLatestDialog());

        // With the panel collapsed, back shows the exit confirmation. OK stops hdLibService and
        // finishes Home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to exit?", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        dialog.findViewById(R.id.layout_ok).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(hdLibService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
