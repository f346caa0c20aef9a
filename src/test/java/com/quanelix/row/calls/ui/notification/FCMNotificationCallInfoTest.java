package com.quanelix.row.calls.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    @Before
    @After
    public void clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
        CallingScreen.callTimer = null;
    }

    /** A call from Home to a +44 number (0.05 a minute) that ran this long, then the summary it opens. */
    private ActivityController<FCMNotificationCallInfo> summaryOfCall(int seconds) throws Exception {
        app.registeredUser("447700900123", 2.0);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.startCall("+44 20 7946 0001", "Alice", "");
        ActivityController<CallingScreen> screen = Robolectric.buildActivity(CallingScreen.class,
                shadowOf(home).getNextStartedActivity()).setup();
        LinphoneCore core = CoreProvider.getCore();
        core.remoteAnswer(core.getCurrentCall());
        AppRule.waitFor(() -> AppConfig.rate == 0.05);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        screen.pause().resume();
        screen.get().findViewById(R.id.imgHangUp).performClick();
        screen.pause().stop().destroy();

        Intent summary = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FCMNotificationCallInfo.class.getName(), summary.getComponent().getClassName());
        return Robolectric.buildActivity(FCMNotificationCallInfo.class, summary).setup();
    }

    private static String text(FCMNotificationCallInfo screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsCostOfStartedMinutesAndClosingLeadsHome() throws Exception {
        ActivityController<FCMNotificationCallInfo> controller = summaryOfCall(301);
        FCMNotificationCallInfo screen = controller.get();
        assertEquals("Last Call cost: 0.3\nDuration: 6.0 min", text(screen, R.id.txtCostDuration));
        assertEquals("Balance: 1.70", text(screen, R.id.txtBalance));
        assertEquals("Called: +442079460001", text(screen, R.id.txtCalledNumber));
        assertEquals("Calls to +44 cost 0.05 per minute", text(screen, R.id.txtFlashMessage));

        screen.findViewById(R.id.btnOK).performClick();
        controller.pause().stop().destroy();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wholeMinutesAreNotRoundedUp() throws Exception {
        FCMNotificationCallInfo screen = summaryOfCall(300).get();
        assertEquals("Last Call cost: 0.25\nDuration: 5.0 min", text(screen, R.id.txtCostDuration));
        assertEquals("Balance: 1.75", text(screen, R.id.txtBalance));
    }
}
