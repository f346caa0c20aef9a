/*
 * Checks the summary opened after a connected call ends. It covers cost charged per started minute
 * at the looked-up rate, the balance left, the dialled number with spaces removed, and the rate
 * message. summaryOfCall drives the whole path from Home through the call screen to the summary
 * and keeps the summary in a field. That lets clearStickyEvents unregister it from EventBus, and
 * it runs both before and after each test.
 */
package com.quanelix.row.calls.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.calling.CallingScreen;
import com.quanelix.row.calls.ui.home.Home;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FCMNotificationCallInfoTest {
    @Rule
    public AppRule app = new AppRule();

    private Home home;
    private FCMNotificationCallInfo summary;

    @Before
    public void setUp() throws Exception {
        // The @After method also runs first, so each test starts with no sticky events and a null
        // timer.
        clearStickyEvents();
        // Each summary's cost is taken from this balance of 2.0.
        app.registeredUser("447700900123", 2.0);
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    @After
    public void clearStickyEvents() {
        // EventBus outlives the test: a summary left registered would take the next test's events
        if (summary != null && EventBus.getDefault().isRegistered(summary)) {
            EventBus.getDefault().unregister(summary);
        }
        EventBus.getDefault().removeAllStickyEvents();
        CallingScreen.callTimer = null;
    }

    /** A call from Home at this rate that ran this long, then the summary it opens. */
    private ActivityController<FCMNotificationCallInfo> summaryOfCall(String number, double rate, int seconds) throws Exception {
        home.startCall(number, "Alice", "");
        ActivityController<CallingScreen> screen = Robolectric.buildActivity(CallingScreen.class,
                shadowOf(home).getNextStartedActivity()).setup();
        LinphoneCore core = CoreProvider.getCore();
        core.remoteAnswer(core.getCurrentCall());
        // Waits for the dialled destination's rate before time passes, so the call is priced at
        // that rate.
        AppRule.waitFor(() -> AppConfig.rate == rate);
        // the call screen's timer does not redraw here: the ended call's duration is what counts
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        screen.get().findViewById(R.id.imgHangUp).performClick();
        screen.pause().stop().destroy();

        // A call that connected is followed by the summary, not by Home.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FCMNotificationCallInfo.class.getName(), next.getComponent().getClassName());
        ActivityController<FCMNotificationCallInfo> controller = Robolectric.buildActivity(FCMNotificationCallInfo.class, next).setup();
        summary = controller.get();
        return controller;
    }

    private static String text(FCMNotificationCallInfo screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsCostOfStartedMinutesAndClosingLeadsHome() throws Exception {
        // 301 seconds is five whole minutes plus one second, so six started minutes at 0.05 cost
        // 0.3, leaving 2.0 - 0.3 = 1.70. The spaced number is shown without spaces.
        ActivityController<FCMNotificationCallInfo> controller = summaryOfCall("+44 20 7946 0001", 0.05, 301);
        FCMNotificationCallInfo screen = controller.get();
        assertEquals("Last Call cost: 0.3\nDuration: 6.0 min", text(screen, R.id.txtCostDuration));
        assertEquals("Balance: 1.70", text(screen, R.id.txtBalance));
        assertEquals("Called: +442079460001", text(screen, R.id.txtCalledNumber));
        assertEquals("Calls to +44 cost 0.05 per minute", text(screen, R.id.txtFlashMessage));
        // the call screen's ad, shown on arrival, is replaced on resume
        View adUnit = ((ViewGroup) screen.findViewById(R.id.native_ad_container)).getChildAt(0);

        // OK leads back to Home once the summary is torn down.
        screen.findViewById(R.id.btnOK).performClick();
        controller.pause().stop().destroy();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertNull("the replaced ad still tracks its view", shadowOf(adUnit).getOnTouchListener());
    }

    @Test
    public void wholeMinutesAreNotRoundedUp() throws Exception {
        // 300 seconds is exactly five minutes, so 5 x 0.05 = 0.25 and 2.0 - 0.25 = 1.75.
        FCMNotificationCallInfo screen = summaryOfCall("+44 20 7946 0001", 0.05, 300).get();
        assertEquals("Last Call cost: 0.25\nDuration: 5.0 min", text(screen, R.id.txtCostDuration));
        assertEquals("Balance: 1.75", text(screen, R.id.txtBalance));
    }

    @Test
    public void aCallWithNoRateAfterAPricedOneCostsNothing() throws Exception {
        // The first call at 0.03 is closed and its started activities cleared, so the next intent
        // read belongs to the second call.
        summaryOfCall("+91 80 4000 1234", 0.03, 75).pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // 75 seconds is two started minutes. With rate 0 the cost is 0 and the message is empty,
        // so neither the earlier call's rate nor its message carries over.
        FCMNotificationCallInfo screen = summaryOfCall("+33 1 23 45 67 89", 0, 75).get();
        assertEquals("Last Call cost: 0\nDuration: 2.0 min", text(screen, R.id.txtCostDuration));
        assertEquals("", text(screen, R.id.txtFlashMessage));
    }
}
