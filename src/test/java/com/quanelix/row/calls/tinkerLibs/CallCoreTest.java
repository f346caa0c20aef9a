/*
 * Tests calls made through the core from CoreProvider. An outgoing call opens CallingScreen, and a
 * remote decline returns to Home. An incoming call is answered with the dialer's call button. A
 * call still goes out after the core is stopped and started again around a relaunch. openHome
 * registers a user and builds Home, and pressCall types into AppConfig.numberInput and presses
 * call. launchNext turns the last started intent into a running activity after checking it is the
 * expected screen.
 */
package com.quanelix.row.calls.tinkerLibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.calling.CallingScreen;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallCoreTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Kept so a test can send Home a new intent, or replace Home after a relaunch.
     */
    private ActivityController<Home> home;

    private LinphoneCore openHome() throws Exception {
        app.registeredUser("447700900123", 5);
        home = Robolectric.buildActivity(Home.class).setup();
        return CoreProvider.getCore();
    }

    private void pressCall(String number) {
        // AppConfig.numberInput is the dial field Home set up. An empty string leaves the call
        // button free to act on a ringing call.
        AppConfig.numberInput.setText(number);
        home.get().findViewById(R.id.img_call_button).performClick();
    }

    /** Launches the screen the last startActivity asked for, as Android would. */
    private static <T extends Activity> ActivityController<T> launchNext(Class<T> screen) {
        // Reading the intent consumes it, so the next launchNext sees the one started after it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anOutgoingCallOpensTheCallScreenAndADeclinedOneReturnsHome() throws Exception {
        LinphoneCore core = openHome();
        // The spaces are dropped from the dialed address but kept in the number the call screen
        // shows.
        pressCall("+44 7700 900456");
        ActivityController<CallingScreen> screen = launchNext(CallingScreen.class);

        LinphoneCall call = core.getCurrentCall();
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
        assertEquals("sip:+447700900456@sip.example.test", call.getRemoteAddress().asStringUriOnly());
        assertEquals("+44 7700 900456", text(screen.get(), R.id.txtPhone));

        // A remote decline shows a toast and finishes the call screen. Once the screen is
        // destroyed, the next started activity is Home.
        core.remoteDecline(call);
        assertEquals("Call declined", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        launchNext(Home.class);
    }

    @Test
    public void anIncomingCallIsAnsweredWithTheDialersCallButton() throws Exception {
        LinphoneCore core = openHome();
        CallInfo bob = new CallInfo();
        bob.title = "Bob";
        bob.description = "+44 7700 900789";
        // Adding a contact to the static Home.contacts lets the call screen show a name for the
        // caller. The ring's address has no plus sign, while the contact's number has a plus and
        // spaces.
        Home.contacts.add(bob);
        LinphoneCall call = core.ringIn("sip:447700900789@sip.example.test");

        // With a call ringing in, pressing call on an empty field answers the call instead of
        // dialing or recalling.
        pressCall("");
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        // the core hands the answered call to Home, which opens the call screen
        Intent notification = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(notification.getBooleanExtra("Notification", false));
        // Delivering the notification intent to the running Home is what starts the call screen.
        home.newIntent(notification);
        CallingScreen screen = launchNext(CallingScreen.class).get();

        assertEquals("Bob", text(screen, R.id.txtName));
        assertEquals("+44 7700 900789", text(screen, R.id.txtPhone));
        assertEquals("Connected", text(screen, R.id.txtCallType));
        assertTrue(screen.findViewById(R.id.imgDial).isEnabled());
    }

    @Test
    public void afterAnExitAndARelaunchACallGoesOutOnTheSavedAccount() throws Exception {
        openHome();
        // The core is stopped before the launcher runs and started after it, as after an app exit.
        // Home must then place calls on the saved account.
        app.stopCore();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        app.startCore();
        // The launcher starts Home later, so the test waits for that intent before launching it.
        AppRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        home = launchNext(Home.class);
        pressCall("+447700900999");
        assertEquals("sip:+447700900999@sip.example.test", CoreProvider.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
    }
}
