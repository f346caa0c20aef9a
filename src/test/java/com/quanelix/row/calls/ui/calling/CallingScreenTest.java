/*
 * Drives the in-call screen end to end under Robolectric. Each test places a call with
 * Home.startCall and builds CallingScreen from the intent Home started. It then moves the call
 * with the core's remoteAnswer, remoteDecline or remoteBusy and checks views, audio routing, the
 * proximity wake lock, the call log and the activity that follows. CallingScreen.callTimer and
 * EventBus sticky events are static, so setUp and tearDown clear them to keep one test's call out
 * of the next. The headset proxy is installed before Home is built, so only a test that adds a
 * device to it sees a connected headset.
 */
package com.quanelix.row.calls.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallingScreenTest {
    /**
     * Every test dials this number, and the name field, the recent-call entries and the log rows
     * are compared against it.
     */
    private static final String NUMBER = "+442079460001";

    @Rule
    public AppRule app = new AppRule();
    /**
     * setUp hands this headset to the adapter as the HEADSET proxy. Only
     * bluetoothHeadsetTakesTheAudioUntilTapped adds a connected device to it, so every other test
     * runs with Bluetooth on but no headset.
     */
    private final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    private Home home;
    private LinphoneCore core;

    @Before
    public void setUp() throws Exception {
        // Sticky events live in the process-wide bus across tests, so they are cleared before the
        // new account and screen exist to receive them.
        EventBus.getDefault().removeAllStickyEvents();
        // The timer is static and outlives the activity, so it is reset to make each test's screen
        // start its own timer instead of reusing an earlier call's.
        CallingScreen.callTimer = null;
        // Bluetooth is on, no headset connected yet
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Creates the account with a balance of 2.0 before Home is built, so Home starts already
        // registered.
        app.registeredUser("447700900123", 2.0);
        // Captured once, so tests answer, decline and inspect calls through this instance.
        core = CoreProvider.getCore();
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Places a call from Home and opens the call screen Home asks for. */
    private ActivityController<CallingScreen> call() {
        // Home starts the call screen, and getNextStartedActivity pops that intent. Each call()
        // therefore consumes exactly one started activity, and the screen gets the same extras a
        // real launch would.
        home.startCall(NUMBER, "Alice", "");
        return Robolectric.buildActivity(CallingScreen.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Returns the resource id the view's background was inflated from, which is how the on and
     * normal states of each toggle are told apart.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Same idea as background, but for the ImageView's foreground drawable.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(CallingScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredCallShowsCallerRateAndRunningTimer() throws Exception {
        ActivityController<CallingScreen> controller = call();
        CallingScreen screen = controller.get();
        // The name and number shown come straight from the startCall arguments.
        assertEquals("Alice", text(screen, R.id.txtName));
        assertEquals(NUMBER, text(screen, R.id.txtPhone));
        // The rate arrives asynchronously, so the test polls AppConfig until it reads 0.05 before
        // checking the message stored with it.
        AppRule.waitFor(() -> AppConfig.rate == 0.05);
        assertEquals("Calls to +44 cost 0.05 per minute", AppConfig.message);

        // Answering moves the label to Connected before any time passes.
        core.remoteAnswer(core.getCurrentCall());
        assertEquals("Connected", text(screen, R.id.txtCallType));
        // 65 seconds on the fake clock is one minute and five seconds, so the resynced timer must
        // read 01:05.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        // the Chronometer does not tick here; coming back to the screen re-syncs it with the core
        controller.pause().resume();
        assertEquals("01:05", text(screen, R.id.callTimer));
    }

    @Test
    public void controlsShowTheirStateAndReachTheCore() {
        CallingScreen screen = call().get();
        LinphoneCall call = core.getCurrentCall();
        // The call is answered first so every control acts on a connected call.
        core.remoteAnswer(call);

        View mute = screen.findViewById(R.id.imgMute);
        // Each click flips both the icon and the core's state. The second click proves the toggle
        // turns back off rather than only setting.
        mute.performClick();
        assertEquals(R.drawable.mute_on, background(mute));
        assertTrue(core.isMicMuted());
        mute.performClick();
        assertEquals(R.drawable.mute_normal, background(mute));

        View speaker = screen.findViewById(R.id.imgSpeaker);
        speaker.performClick();
        assertEquals(R.drawable.speaker_on, background(speaker));
        assertTrue(core.isSpeakerEnabled());

        View pause = screen.findViewById(R.id.imgPause);
        pause.performClick();
        assertEquals(R.drawable.pause_on, background(pause));
        assertEquals("Paused", text(screen, R.id.txtCallType));
        // The label and the core's call state are checked together, so a label that changes while
        // the call keeps streaming fails here.
        assertEquals(LinphoneCall.State.Paused, call.getState());
        pause.performClick();
        assertEquals(R.drawable.pause_normal, background(pause));
        assertEquals("Connected", text(screen, R.id.txtCallType));

        View dial = screen.findViewById(R.id.imgDial);
        View numpad = screen.findViewById(R.id.numpad);
        // The numpad opens from the dial button and closes from its own close image, and the dial
        // icon must follow both.
        dial.performClick();
        assertEquals(View.VISIBLE, numpad.getVisibility());
        assertEquals(R.drawable.dial_on, background(dial));
        screen.findViewById(R.id.image_numpad_close).performClick();
        assertEquals(View.GONE, numpad.getVisibility());
        assertEquals(R.drawable.dial_normal, background(dial));

        // No headset device is connected in this test, so tapping Bluetooth only shows a toast.
        screen.findViewById(R.id.imgBluetooth).performClick();
        assertEquals("No bluetooth device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAnimationsTheDialButtonSlidesTheNumpadInAndOut() {
        // Animations are switched on before the screen is built, so showing and hiding the numpad
        // goes through an animation rather than setting visibility at once.
        AccountManager.getInstance().getConfig().setBool("app", "animations", true);
        CallingScreen screen = call().get();
        core.remoteAnswer(core.getCurrentCall());
        View numpad = screen.findViewById(R.id.numpad);
        // The first click slides the numpad in and the second slides it out. Idling the main
        // looper for a second after each click lets the animation finish before the end visibility
        // is checked.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            screen.findViewById(R.id.imgDial).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(visibility, numpad.getVisibility());
        }
    }

    @Test
    public void theScreenIsOffOnlyWhileNearTheEarAndNotAfterTheCall() {
        // A proximity sensor with a maximum range of 5 is registered before the call, so the
        // screen can find it when it starts.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<CallingScreen> controller = call();
        core.remoteAnswer(core.getCurrentCall());
        // The newest wake lock after answering is the one watched for the display-off state.
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        // A reading of 5 equals the maximum range and counts as far, so the lock must not be held.
        // A reading of 0 counts as near, so the lock must be held. The repeated 0 checks that a
        // second near reading does not release it.
        for (float distance : new float[]{5, 0, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
            assertEquals(distance == 0, screenOff.isHeld());
        }
        // After hang-up and full teardown the lock must be released, even though the last reading
        // was near.
        controller.get().findViewById(R.id.imgHangUp).performClick();
        controller.pause().stop().destroy();
        assertFalse(screenOff.isHeld());
    }

    @Test
    public void bluetoothHeadsetTakesTheAudioUntilTapped() {
        // The device is added before the call, so a headset is already connected when the screen
        // starts and audio goes to Bluetooth from the start.
        shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        CallingScreen screen = call().get();
        core.remoteAnswer(core.getCurrentCall());
        View bluetooth = screen.findViewById(R.id.imgBluetooth);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(R.drawable.bluetooth_on, image(bluetooth));
        assertTrue(audio.isBluetoothScoOn());

        // The first tap moves audio off Bluetooth onto the speaker, and both icons change to show
        // it.
        bluetooth.performClick();
        assertEquals("Bluetooth disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bluetooth, image(bluetooth));
        assertEquals(R.drawable.speaker_on, image(screen.findViewById(R.id.imgSpeaker)));
        assertFalse(audio.isBluetoothScoOn());

        // The second tap hands the audio back to the headset.
        bluetooth.performClick();
        assertEquals("Bluetooth connected", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bluetooth_on, image(bluetooth));
        assertTrue(audio.isBluetoothScoOn());
        // the headset takes the audio from the speaker
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(core.isSpeakerEnabled());
    }

    @Test
    public void aCallAfterAMutedOneStartsWithTheMicrophoneOn() {
        // The first call is muted, hung up and fully destroyed before the second is placed. Any
        // mute state kept beyond the screen would then show on the new call.
        ActivityController<CallingScreen> first = call();
        core.remoteAnswer(core.getCurrentCall());
        first.get().findViewById(R.id.imgMute).performClick();
        first.get().findViewById(R.id.imgHangUp).performClick();
        first.pause().stop().destroy();

        // Both the new screen's icon and the core must start unmuted.
        assertEquals(R.drawable.mute_normal, background(call().get().findViewById(R.id.imgMute)));
        assertFalse(core.isMicMuted());
    }

    @Test
    public void hangUpWritesCallLogAndRecentEntry() {
        ActivityController<CallingScreen> controller = call();
        // Hung up without remoteAnswer, so the call never connects and its logged duration is
        // 00:00.
        controller.get().findViewById(R.id.imgHangUp).performClick();
        // The core holds no calls right after the click, even before the activity is torn down.
        assertEquals(0, core.getCallsNb());
        // The log and recent-list checks below come only after the full teardown.
        controller.pause().stop().destroy();

        // Exactly one log row and one recent entry, carrying the number and name passed to
        // startCall.
        assertEquals(1, new CallLogDatabase(home).getCallCount());
        assertEquals(1, LauncherActivity.recentCalls.size());
        assertEquals(NUMBER, LauncherActivity.recentCalls.get(0).phoneNumber);
        assertEquals("Alice", LauncherActivity.recentCalls.get(0).name);
        assertEquals("00:00", LauncherActivity.recentCalls.get(0).duration);
        // a call that never connected has nothing to bill: no summary, back to Home
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callLogKeepsTheNewestFiftyRows() {
        // Fills the table with fifty rows by SQL, old0 first and old49 last. loadRecentCalls then
        // reloads the recent list so it starts at fifty as well.
        CallLogDatabase db = new CallLogDatabase(home);
        for (int i = 0; i < 50; i++) {
            db.getWritableDatabase().execSQL("INSERT INTO call_log (name, phonenumber, datetime, duration)"
                    + " VALUES ('old" + i + "', '+4420000', '0', '00:00')");
        }
        db.loadRecentCalls();

        ActivityController<CallingScreen> controller = call();
        controller.get().findViewById(R.id.imgHangUp).performClick();
        controller.pause().stop().destroy();

        // After a fifty-first call the count is still 50. The new call sits at index 0, and the
        // oldest row, old0, is gone, which leaves old1 at index 49.
        assertEquals(50, db.getCallCount());
        assertEquals(50, LauncherActivity.recentCalls.size());
        assertEquals(NUMBER, LauncherActivity.recentCalls.get(0).phoneNumber);
        assertEquals("old1", LauncherActivity.recentCalls.get(49).name);
    }

    @Test
    public void declinedAndBusyCallsShowTheirMessage() {
        ActivityController<CallingScreen> declined = call();
        // A decline shows its toast and finishes the screen.
        core.remoteDecline(core.getCurrentCall());
        assertEquals("Call declined", ShadowToast.getTextOfLatestToast());
        assertTrue(declined.get().isFinishing());
        // The declined screen is torn down before the second call, so only one screen is alive for
        // the busy case.
        declined.pause().stop().destroy();

        call();
        core.remoteBusy(core.getCurrentCall());
        assertEquals("User busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesToTheDeviceHomeWhileTheCallGoesOn() {
        CallingScreen screen = call().get();
        core.remoteAnswer(core.getCurrentCall());
        // Back on a connected call launches the device home screen (ACTION_MAIN with
        // CATEGORY_HOME) instead of finishing. The call keeps streaming.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
        assertEquals(LinphoneCall.State.StreamsRunning, core.getCurrentCall().getState());
    }
}
