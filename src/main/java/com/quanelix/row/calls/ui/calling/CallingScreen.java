/*
 * Runs the in-call screen for a SIP call through the Linphone core. onCreate works out the
 * callee's name, number and picture, either from intent extras or by matching the Home contact
 * list. It then picks the audio route (a Bluetooth headset first, otherwise the core's speaker
 * setting), starts an asynchronous calling-rate lookup over Retrofit, loads a native ad and wires
 * the call buttons. A core listener, added in onResume and removed in onPause, turns call-state
 * changes into status text, button pictures and the call timer, and closes the screen once the
 * core has no calls. onDestroy takes the timer text as the duration, writes a call_log row (the
 * table is capped at 50 rows), prepends the entry to LauncherActivity.recentCalls, and then opens
 * either a call-info screen with sticky cost events or Home.
 */
package com.quanelix.row.calls.ui.calling;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.auth.TokenGenerator;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.events.CallAdsEvent;
import com.quanelix.row.calls.events.CallCostEvent;
import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.BluetoothManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.CallTimeFormatter;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.checkrate.ApiKeyHeaderInterceptor;
import com.quanelix.row.calls.ui.checkrate.BalanceCheckCallback;
import com.quanelix.row.calls.ui.checkrate.RateCheckRequest;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;
import com.quanelix.row.calls.ui.notification.FCMNotificationCallInfo;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.Reason;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

import retrofit2.Retrofit;

/**
 * Is its own sensor, click and ad listener; its own onClick, onAccuracyChanged and
 * onPointerCaptureChanged do nothing, so every button's behaviour comes from the anonymous
 * listeners set in onCreate.
 */
public class CallingScreen extends FragmentActivity implements SensorEventListener,
        View.OnClickListener, AdListener {

    /**
     * Static, so the value outlives this screen; updateCallState sets it once a call has a
     * duration or running streams, and onDestroy reads its text as the duration and then clears it
     * after logging. A null here at onDestroy means the duration is recorded as 00:00.
     */
    public static Chronometer callTimer = null;
    /**
     * Set in onCreate and again in onResume, and cleared in onDestroy, so getInstance and
     * isInstanciated report whether a calling screen currently exists.
     */
    private static CallingScreen currentInstance;
    CallLogDatabase callLogDb;
    /**
     * onPause and onDestroy remove hideNumpadRunnable from this handler; onDestroy then drops the
     * handler itself.
     */
    public Handler handler = new Handler();
    /**
     * Whether audio goes to the loudspeaker. It is seeded from the core in onCreate, forced false
     * whenever a Bluetooth headset takes the route, and flipped by the speaker and Bluetooth
     * buttons; refreshInCallActions draws both buttons from it.
     */
    public boolean speakerOn = false;
    public Runnable hideNumpadRunnable;

    RelativeLayout numpadLayout;
    ImageView numpadCloseButton;
    ImageView hangUpButton;
    ImageView muteButton;
    ImageView pauseButton;
    ImageView dialButton;
    ImageView speakerButton;
    ImageView bluetoothButton;

    ImageView avatarView;

    TextView callTypeView;
    TextView nameView;
    TextView phoneView;

    /**
     * Captured once in onCreate; its millis become the log's datetime value and its hour and
     * minute the recent-list time label in onDestroy.
     */
    Calendar startTime;
    String imgurl;

    /**
     * Local copy of the mute state; the core is muted to match it in onCreate and on every mute
     * click, and refreshInCallActions picks the mute picture from it.
     */
    private boolean isMicMuted = false;
    private Animation slideInAnimation;
    Animation slideOutAnimation;
    /**
     * When true the slide animations are never loaded, so both animation fields stay null and the
     * numpad is shown or hidden by visibility alone.
     */
    boolean isAnimationDisabled;
    /**
     * Set when the user pauses a video call and cleared on resume; onSaveInstanceState stores it
     * as VideoCallPaused.
     */
    private boolean isPausedByUser = false;

    // Proximity Sensor
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private PowerManager powerManager;
    /**
     * Held only while the proximity sensor reports something near; onPause releases it so the
     * screen is never left off behind a paused activity.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Built at the end of onCreate; attached to the core only between onResume and onPause.
     */
    private LinphoneCoreListenerBase mListener;
    private NativeAd nativeAd;

    /**
     * True after this screen routed audio to a headset; the hang-up button stops Bluetooth and
     * shows its toast only when this is set.
     */
    boolean bluetoothConnected = false;

    /**
     * These empty defaults are what later code sees when the extras block in onCreate stops before
     * assigning them.
     */
    String contactname = "";
    String NumberofCalling = "";
    String displayname = "";
    /**
     * The name written to the call log: the contact name, cut to 24 characters plus "..." when it
     * is longer than 25.
     */
    String shortendisplayname = "";
    /**
     * The shown number reduced to digits and '+'; when it is empty, onDestroy writes no log row
     * and adds no recent entry.
     */
    String calledNumber = "";
    /**
     * Timer text such as "03:20", or "00:00" when no timer ran; it decides both the logged
     * duration and whether the cost screen opens.
     */
    String durationCalculated = "";
    String callStartTime = "";
    private int wakeLockTypeProximityScreenOff = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    /**
     * Returns the live calling screen, or null before onCreate and after onDestroy.
     */
    public static CallingScreen getInstance() {
        return currentInstance;
    }

    public static boolean isInstanciated() {
        return currentInstance != null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the rest of onCreate runs, so isInstanciated already reports true while
        // the screen is still being set up.
        currentInstance = this;
        // Lets the call screen appear over the lock screen and keeps the display on for the whole
        // call; only the proximity wake lock turns it off, near the ear.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling_screen);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        callTypeView = (TextView) findViewById(R.id.txtCallType);
        nameView = (TextView) findViewById(R.id.txtName);
        phoneView = (TextView) findViewById(R.id.txtPhone);
        avatarView = (ImageView) findViewById(R.id.imgProfile);
        hangUpButton = (ImageView) findViewById(R.id.imgHangUp);
        speakerButton = (ImageView) findViewById(R.id.imgSpeaker);
        dialButton = (ImageView) findViewById(R.id.imgDial);
        // The numpad button stays disabled until showConnected enables it, so digits cannot be
        // opened before the call connects.
        dialButton.setEnabled(false);
        muteButton = (ImageView) findViewById(R.id.imgMute);
        bluetoothButton = (ImageView) findViewById(R.id.imgBluetooth);
        pauseButton = (ImageView) findViewById(R.id.imgPause);
        numpadLayout = (RelativeLayout) findViewById(R.id.numpad);
        numpadCloseButton = (ImageView) findViewById(R.id.image_numpad_close);
        try {
            // If the lookup fails, the preset PROXIMITY_SCREEN_OFF_WAKE_LOCK stays as the wake lock type.
            wakeLockTypeProximityScreenOff = PowerManager.class.getClass()
                    .getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        // Closing from the numpad's own button hides it at once, without the slide-out used by
        // hideNumpad, and resets the dial button picture.
        numpadCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                numpadLayout.setVisibility(View.GONE);
                dialButton.setBackgroundResource(R.drawable.dial_normal);
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once here with the local class name as tag; onSensorChanged acquires and
        // releases it, and onPause releases it.
        proximityWakeLock = powerManager.newWakeLock(
                wakeLockTypeProximityScreenOff, getLocalClassName());

        // Animations are off when the resource flag says so, or when the config's app/animations
        // entry is false or absent (its default here is false).
        isAnimationDisabled = getApplicationContext().getResources()
                .getBoolean(R.bool.disable_animations)
                || !AccountManager
                .getInstance().getConfig()
                .getBool("app", "animations", false);

        if (!isAnimationDisabled) {
            slideInAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_in_bottom_to_top);
            slideOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_down);
        }
        // When a dialer text field left the soft keyboard open, it is closed through that view's
        // window token so it does not cover the call controls.
        if(AppConfig.keyboardShown)
        {
            IBinder binder = AppConfig.inputView.getWindowToken();
            Log.e("TAG ","KeyBoard hiding");
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder,0);
        }

        startTime = Calendar.getInstance();
        // Kept as a string because it is stored as text in the datetime column and in the recent
        // entry.
        callStartTime = "" + startTime.getTimeInMillis(); // Get time in
        // Milliseconds

        try {
            // With no extras, the first getString call throws NullPointerException, which the
            // catch below swallows; name, number and audio routing then keep their defaults.
            Bundle extras = getIntent().getExtras();

            // One-shot flag: it is cleared at once, so only this screen matches the number against
            // contacts and later screens read the name from extras.
            if (AppConfig.lookupCallerInContacts) {
                AppConfig.lookupCallerInContacts = false;
                NumberofCalling = extras.getString("PhoneNumberofCalling");
                Log.e("phonenumberofCalling",""+ NumberofCalling);
                // Whitespace is removed and a leading '+' is added, so "44 20 7946" and "+442079
                // 46" both become "+44207946" and compare equal to a contact stored either way.
                String normalizedNumber = NumberofCalling.replaceAll("\\s","");
                // An empty number makes charAt(0) throw; the catch leaves it empty, and the loop
                // below then matches no contact.
                try {
                    if (normalizedNumber.charAt(0) != '+') {
                        normalizedNumber = "+" + normalizedNumber;
                    }
                } catch(StringIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }

                // Each contact's description is normalised the same way and compared ignoring
                // case; the loop does not stop at a match, so with duplicate numbers the last
                // matching contact wins.
                for(int i = 0; i <Home.contacts.size(); i++)
                {
                    String s=Home.contacts.get(i).description;
                    String contactNumber = s.replaceAll("\\s", "");
                    if (contactNumber.length() > 0)
                    {
                        if(contactNumber.charAt(0) != '+')
                        {
                            contactNumber = "+"+contactNumber;
                        }
                        if(contactNumber.equalsIgnoreCase(normalizedNumber))
                        {
                            contactname = Home.contacts.get(i).title;
                            // On a match the shown number becomes the contact's own stored form,
                            // with its spacing, which the number line shows further down.
                            NumberofCalling = Home.contacts.get(i).description;
                            try{
                                // A contact without a picture fails here and gets an empty url,
                                // which later selects the default avatar.
                                imgurl = Home.contacts.get(i).iconUri.toString();
                            }catch(Exception e)
                            {
                                imgurl = "";
                            }
                        }
                    }
                }
            }
            else {
                contactname = extras.getString("NameofCalling");
                NumberofCalling = extras.getString("PhoneNumberofCalling");
                imgurl = extras.getString("imageurl");
                // When the caller passed the number as the name, the name is blanked so the same
                // text is not shown twice.
                if (contactname.equals(NumberofCalling)) {
                    contactname = "";
                }
            }
            // If no core exists this throws NullPointerException, and the catch skips the whole
            // audio setup.
            speakerOn = CoreProvider.getCoreOrNull().isSpeakerEnabled();
            // A new call starts with the microphone on, as the mute button shows.
            CoreProvider.getCoreOrNull().muteMic(isMicMuted);

            // A connected headset takes priority: audio goes to it and the speaker flag is
            // cleared; otherwise the route follows the core's current speaker setting, either
            // earpiece or loudspeaker.
            if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                BluetoothManager.getInstance().routeAudioToBluetooth();
                bluetoothConnected = true;
                speakerOn = false;
                bluetoothButton.setImageResource(R.drawable.bluetooth_on);
                speakerButton.setImageResource(R.drawable.speaker_normal);
            } else {
                if (!speakerOn) {
                    CoreProvider.getInstance().routeAudioToSpeaker(false);
                    bluetoothConnected = false;
                    speakerOn = false;
                    bluetoothButton.setImageResource(R.drawable.bluetooth);
                    speakerButton.setImageResource(R.drawable.speaker_normal);

                } else {
                    CoreProvider.getInstance().routeAudioToSpeaker(true);
                    bluetoothConnected = false;
                    speakerOn = true;
                    bluetoothButton.setImageResource(R.drawable.bluetooth);
                    speakerButton.setImageResource(R.drawable.speaker_on);
                }
            }

        }catch(NullPointerException e)
        {}
        // The trimmed number is what the rate lookup sends after it is stripped to digits below.
        String trimmedNumber = NumberofCalling.trim();
        SessionStore session=new SessionStore(this);
        NetworkChecker connectionChecker = new NetworkChecker(this);
        boolean isConnected = connectionChecker.isConnected();
        // The lookup runs only with a network connection; its answer arrives later through
        // BalanceCheckCallback, not within onCreate.
        if(isConnected) {
            String baseUrl = AppConfig.BASE_URL + session.getApiDomain();
            RateCheckRequest request = new RateCheckRequest(this,baseUrl,trimmedNumber,session.getAccountId(),session);
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // With level NONE the interceptor logs nothing, so request and response contents
                // stay out of the log.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                // A fresh token is made before it is read, so the credentials handed to
                // ApiKeyHeaderInterceptor carry the current one; NO_WRAP keeps a newline out of
                // the encoded text.
                new TokenGenerator(request.session).createToken();
                String credentials = Base64.encodeToString(request.session.getSecurityToken().getBytes(), Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new ApiKeyHeaderInterceptor(request, credentials)).addInterceptor(logging).build();
                // Retrofit rejects a base URL that does not end in '/', and the catch below would
                // then swallow that error and skip the lookup.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(request.url).client(client).build();
                // Only digits reach the API: "+44 20 7946" is sent as "44207946".
                request.number = request.number.replaceAll("[^0-9]", "");
                retrofit.create(APIService.class)
                        .getCallingRate(request.session.getStage(), request.number, request.accountId)
                        .enqueue(new BalanceCheckCallback(request));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The ad loads in the background and reports to this screen; onDestroy passes the same
        // object on in a CallAdsEvent whether or not it finished loading.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

        // Picasso fills the avatar asynchronously; a null or blank url shows the bundled calling
        // avatar instead.
        if(imgurl != null && imgurl.trim().length() > 0)
            Picasso.with(getApplicationContext()).load(imgurl).into(avatarView, null);
        else {
            avatarView.setImageResource(R.drawable.calling_avatar_new);
        }


        // A missing, empty or literal "null" name hides the name line, leaving only the number.
        if(contactname == null || contactname.equals("") || contactname.equals("null"))
        {
            nameView.setVisibility(View.GONE);
        }
        else {
            nameView.setText(contactname);
        }

        if(NumberofCalling == null || NumberofCalling.equals("null") || NumberofCalling.equals("")) {
            phoneView.setVisibility(View.GONE);
        }
        else {
            // For "sip:12345@host" the screen shows "12345", and calledNumber keeps only its
            // digits and '+'.
            if (NumberofCalling.contains("sip:")) {
                String number = NumberofCalling.split("@")[0].split(":")[1]; // user part of the sip: address
                phoneView.setText(number);
                calledNumber = phoneView.getText().toString();
                try {
                    calledNumber = calledNumber.trim().replaceAll("[^0-9+]", "");
                }catch (Exception e){}
            } else {
                phoneView.setText(NumberofCalling);
                calledNumber = phoneView.getText().toString();
                try {
                    // For "+44 (20) 7946" calledNumber becomes "+44207946".
                    calledNumber = calledNumber.trim().replaceAll("[^0-9+]", "");
                }catch (Exception e){}
            }
        }
        displayname = contactname;
        // A name of 30 characters becomes its first 24 plus "..." (27 characters in all); a null
        // name throws here and leaves shortendisplayname empty.
        try{
            if(contactname.length() > 25)
                shortendisplayname = displayname.substring(0,24) + "...";
            else
                shortendisplayname = displayname;
        }catch(NullPointerException e)
        {}

        try {
            // Clears any dialer input and drops the Bluetooth route if this screen set it, then
            // ends the current call, else the conference, else every call; the screen itself
            // closes later, when the listener sees no calls left.
            hangUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.dialerVisible) {
                        AppConfig.numberInput.setText("");
                    }
                    if (bluetoothConnected) {
                        bluetoothConnected = false;
                        BluetoothManager.getInstance().stopBluetooth();
                        Toast.makeText(CallingScreen.this, "Bluetooth Disconnected", Toast.LENGTH_LONG).show();
                    }
                    LinphoneCore lc = CoreProvider.getCore();

                    LinphoneCall currentCall = lc.getCurrentCall();
                    if (currentCall != null) {
                        lc.terminateCall(currentCall);
                    } else if (lc.isInConference()) {
                        lc.terminateConference();
                    } else
                        lc.terminateAllCalls();
                }
            });

            // Each tap flips the local flag first and then mutes or unmutes the core to match it,
            // so the two stay in step.
            muteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LinphoneCore lc = CoreProvider.getCore();
                    isMicMuted = !isMicMuted;
                    lc.muteMic(isMicMuted);
                    if (isMicMuted) {
                        muteButton.setBackgroundResource(R.drawable.mute_on);
                    } else {
                        muteButton.setBackgroundResource(R.drawable.mute_normal);
                    }
                }
            });

            // Toggles the numpad. The shared slide-in animation gets a new listener on each
            // opening, and the numpad becomes visible as the slide starts so it is seen moving in.
            dialButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (numpadLayout != null) {
                        if (numpadLayout.getVisibility() == View.VISIBLE) {
                            hideNumpad();
                        } else {
                            dialButton.setBackgroundResource(R.drawable.dial_on);
                            if (isAnimationDisabled) {
                                numpadLayout.setVisibility(View.VISIBLE);
                            } else {
                                Animation animation = slideInAnimation;
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        numpadLayout.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                                numpadLayout.startAnimation(animation);
                            }
                        }

                    }
                }
            });

            // Only switching the speaker on also calls enableSpeaker on the core; switching it off
            // just routes back to the earpiece, and the Bluetooth picture is left as it was.
            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    speakerOn = !speakerOn;
                    if (speakerOn) {
                        CoreProvider.getInstance().routeAudioToSpeaker(true);
                        speakerButton.setBackgroundResource(R.drawable.speaker_on);
                        CoreProvider.getCore().enableSpeaker(speakerOn);
                    } else {
                        Log.d("Toggle speaker off, routing back to earpiece");
                        CoreProvider.getInstance().routeAudioToSpeaker(false);
                        speakerButton
                                .setBackgroundResource(R.drawable.speaker_normal);
                    }
                }
            });

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first call in the core's list is paused or resumed; with no core or
                    // no calls the tap does nothing.
                    LinphoneCore lc = CoreProvider.getCoreOrNull();
                    if (lc == null || lc.getCallsNb() <= 0)
                        return;
                    LinphoneCall call = lc.getCalls()[0];
                    LinphoneCore activecore = CoreProvider.getCore();
                    if (call != null) {
                        LinphoneCall.State state = call.getState();
                        // Calls in these states are live: a conference member is taken out of the
                        // conference instead of being paused, and the conference is left once one
                        // or no members remain.
                        boolean isActiveCall = state == LinphoneCall.State.Connected
                                || state == LinphoneCall.State.CallUpdating
                                || state == LinphoneCall.State.CallUpdatedByRemote
                                || state == LinphoneCall.State.StreamsRunning
                                || state == LinphoneCall.State.Resuming;
                        if (isActiveCall) {
                            if (call.isInConference()) {
                                activecore
                                        .removeFromConference(call);
                                if (activecore
                                        .getConferenceSize() <= 1) {
                                    activecore
                                            .leaveConference();
                                }
                                return;
                            }

                            activecore.pauseCall(call);
                            if
                                    (isVideoCall(CoreProvider.getCore().getCurrentCall())) {
                                // Pausing a video call is remembered so the flag can be saved with
                                // the instance state.
                                isPausedByUser = true; // Note that
                                // we pause the
                                // call video
                            }
                            pauseButton
                                    .setBackgroundResource(R.drawable.pause_on);
                            return;
                        }
                    }

                    // A call already paused is resumed and the button returns to its normal
                    // picture; calls in other states, such as ringing or pausing, are left alone.
                    if (call != null && call.getState() == LinphoneCall.State.Paused) {
                        activecore.resumeCall(call);
                        if (isPausedByUser) {
                            isPausedByUser = false;
                        }
                        pauseButton.setBackgroundResource(R.drawable.pause_normal);
                    }
                }
            });

            // Flips between headset and loudspeaker (never the earpiece); without an available
            // headset it only shows a toast.
            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                        if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            BluetoothManager.getInstance().routeAudioToBluetooth();
                            bluetoothConnected = true;
                            speakerOn = false;
                            bluetoothButton.setImageResource(R.drawable.bluetooth_on);
                            speakerButton.setImageResource(R.drawable.speaker_normal);
                            Toast.makeText(CallingScreen.this, "Bluetooth connected", Toast.LENGTH_SHORT).show();
                        } else {
                            CoreProvider.getInstance().routeAudioToSpeaker(true);
                            bluetoothConnected = false;
                            speakerOn = true;
                            bluetoothButton.setImageResource(R.drawable.bluetooth);
                            speakerButton.setImageResource(R.drawable.speaker_on);
                            Toast.makeText(CallingScreen.this, "Bluetooth disconnected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CallingScreen.this, "No bluetooth device", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Runs on each call-state change while the screen is in front; the order matters
            // because refreshInCallActions and updateCallState read what the earlier steps set.
            mListener = new LinphoneCoreListenerBase() {
                @Override
                public void callState(LinphoneCore linphoneCore,
                                      final LinphoneCall call, LinphoneCall.State state,
                                      String message) {

                    if (state == LinphoneCall.State.CallEnd && call.getErrorInfo().getReason() == Reason.Declined)
                        Toast.makeText(CallingScreen.this, "Call declined", Toast.LENGTH_SHORT).show();

                    // The timer only redraws while it is shown, so it is set to the ended call's
                    // duration before onDestroy reads its text.
                    if (state == LinphoneCall.State.CallEnd && callTimer != null) {
                        callTimer.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000);
                    }

                    // During early media the status reads "Dialing..", and the pause button is
                    // dimmed although it stays clickable.
                    if (state == LinphoneCall.State.OutgoingEarlyMedia) {
                        callTypeView.setText("Dialing..");
                        pauseButton.setAlpha(0.3f);
                    }

                    // Every state except IncomingReceived refreshes the buttons and the timer and
                    // may close the screen.
                    if (state != LinphoneCall.State.IncomingReceived) {
                        if (state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote
                                || state == LinphoneCall.State.Pausing) {
                            callTypeView.setText("Paused");
                        }

                        if(state == LinphoneCall.State.OutgoingRinging)
                        {
                            callTypeView.setText("Ringing");
                        }

                        if(state == LinphoneCall.State.Resuming) {
                            callTypeView.setText("Resuming");
                        }

                        // StreamsRunning shows as connected through updateCallState below.
                        if(state == LinphoneCall.State.Error) {
                            if(call.getErrorInfo().getReason() == Reason.Declined)
                                Toast.makeText(CallingScreen.this,"Call declined",Toast.LENGTH_SHORT).show();
                            else if (call.getErrorInfo().getReason() == Reason.NotFound)
                                Toast.makeText(CallingScreen.this, "User not found", Toast.LENGTH_SHORT).show();
                            else if (call.getErrorInfo().getReason() == Reason.Media)
                                Toast.makeText(CallingScreen.this, "Incompatible media", Toast.LENGTH_SHORT).show();
                            else if (call.getErrorInfo().getReason() == Reason.Busy)
                                Toast.makeText(CallingScreen.this, "User busy", Toast.LENGTH_SHORT).show();
                        }

                        refreshInCallActions();
                        updateCallState();

                        // updateCallState has already finished the screen with RESULT_FIRST_USER
                        // when no calls remain; this check repeats the same finish.
                        if (CoreProvider.getCore().getCallsNb() == 0) {
                            finish();
                        }
                    }
                }

                @Override
                public void callEncryptionChanged(LinphoneCore lc,
                                                  LinphoneCall call, boolean encrypted,
                                                  String authenticationToken) {
                }
            };
        }catch(NullPointerException e)
        {e.printStackTrace();}catch(Exception e)
        {e.printStackTrace();}
    }

    /**
     * A null call counts as not video, so callers may pass getCurrentCall() directly.
     */
    public static boolean isVideoCall(LinphoneCall call) {
        return call != null ? call.getCurrentParamsCopy().getVideoEnabled()
                : false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Speaker and mute are read from the core rather than from the local fields, so the saved
        // values match what the core is actually doing.
        outState.putBoolean("Speaker", CoreProvider.getCore().isSpeakerEnabled());
        outState.putBoolean("Mic", CoreProvider.getCore().isMicMuted());

        outState.putBoolean("VideoCallPaused", isPausedByUser);

        super.onSaveInstanceState(outState);
    }

    /**
     * The session records that the call connected, and stores the number as shown on screen, not
     * the cleaned calledNumber.
     */
    void showConnected() {
        callTypeView.setText("Connected");
        SessionStore sessionStore = new SessionStore(CallingScreen.this);
        sessionStore.setCallConnected(true);
        String callednumber = phoneView.getText().toString();
        // commit writes the number synchronously, so it is stored before the screen can close.
        sessionStore.editor = sessionStore.preferences.edit();
        sessionStore.editor.putString("callednumber", callednumber);
        sessionStore.editor.commit();
        // Mute, pause and the numpad button become usable only once the call is connected.
        muteButton.setEnabled(true);
        pauseButton.setEnabled(true);
        dialButton.setEnabled(true);
        refreshInCallActions();
    }

    /**
     * Redraws the speaker, Bluetooth, mute and pause pictures from speakerOn, the Bluetooth route,
     * isMicMuted and the core's paused calls; it is called after every call-state change and from
     * showConnected.
     */
    public final void refreshInCallActions() {
        try {
            if(speakerOn) {
                speakerButton.setBackgroundResource(R.drawable.speaker_on);
                bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
            }else {
                speakerButton.setBackgroundResource(R.drawable.speaker_normal);
                if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                    bluetoothButton.setBackgroundResource(R.drawable.bluetooth_on);
                    Log.e("refreshInCallActions CallAvtivity if inside else ","bluetooth on");
                }else{
                    Log.e("refreshInCallActions CallAvtivity else of if inside else ","bluetooth off");
                    bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                }
            }
        } catch (NullPointerException npe) {
            // If BluetoothManager is unavailable, the speaker and Bluetooth pictures keep whatever
            // they last showed.
            Log.e("Bluetooth: Audio routes menu disabled on tablets for now (4)");
        }

        if (isMicMuted) {
            muteButton.setBackgroundResource(R.drawable.mute_on);
        } else {
            muteButton.setBackgroundResource(R.drawable.mute_normal);
        }

        // With at most one call, the pause button shows pause_on exactly when that call is Paused;
        // with two or more calls it keeps its current picture.
        if (CoreProvider.getCore().getCallsNb() <= 1) {
            LinphoneCore lc = CoreProvider.getCore();
            List<LinphoneCall.State> states = Arrays.asList(LinphoneCall.State.Paused);
            List<LinphoneCall> filteredcalls = new ArrayList<>();
            List<LinphoneCall> linphonecalls = new ArrayList<LinphoneCall>(
                    Arrays.asList(lc.getCalls()));
            for (LinphoneCall c : linphonecalls) {
                if (states.contains(c.getState())) {
                    filteredcalls.add(c);
                }
            }
            if (filteredcalls.size() == 1) {
                pauseButton.setBackgroundResource(R.drawable.pause_on);
            } else {
                pauseButton
                        .setBackgroundResource(R.drawable.pause_normal);
            }
        }
    }

    /**
     * The dial picture resets at once, but the numpad stays visible until the slide-out ends; the
     * listener then removes itself so the shared animation carries no leftover callback.
     */
    void hideNumpad()
    {
        if(numpadLayout != null) {
            if(numpadLayout.getVisibility() == View.VISIBLE) {
                dialButton.setBackgroundResource(R.drawable.dial_normal);

                if(isAnimationDisabled)
                    numpadLayout.setVisibility(View.GONE);
                else {
                    Animation animation = slideOutAnimation;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            numpadLayout.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }
                    });
                    numpadLayout.startAnimation(animation);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Set again because onDestroy of an earlier screen may have cleared the shared field while
        // this one was paused.
        currentInstance = this;
        super.onResume();
        // The first reading after registering decides whether the screen goes off.
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        try {
            LinphoneCore core = CoreProvider.getCoreOrNull();
            if (core != null) {
                // The listener is attached only while the screen is in front, and the state is
                // redrawn at once because changes made while it was paused were not seen.
                core.addListener(mListener);
                updateCallState();
            }
        }catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        try {

            LinphoneCore core = CoreProvider.getCoreOrNull();
            if (core != null) {
                // Removing the listener here keeps a background screen from redrawing or finishing
                // on call-state changes.
                core.removeListener(mListener);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }

        // The proximity listener is dropped whenever the screen pauses, and the screen is let on.
        // onResume registers it again, and its first reading turns the screen off if still near.
        sensorManager.unregisterListener(this);
        if (proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        // A pending hide of the numpad is dropped so it cannot run against a paused screen.
        if(handler != null && hideNumpadRunnable != null)
            handler.removeCallbacks(hideNumpadRunnable);
        hideNumpadRunnable = null;
    }


    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        // Clears the dialer's number field so it is empty when the user returns to it.
        if(AppConfig.dialerVisible) {
            AppConfig.numberInput.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("On Destroy Calling","");
        // Cleanup runs first; the logging and cost work after super.onDestroy still uses this
        // activity as a context to open databases and start activities.
        if(handler != null && hideNumpadRunnable != null)
            handler.removeCallbacks(hideNumpadRunnable);
        hideNumpadRunnable = null;
        handler = null;
        currentInstance = null;
        super.onDestroy();

        System.gc();

        // A null timer means the call never had a duration or running streams, so it is logged as
        // 00:00.
        if (callTimer == null) {
            durationCalculated = "00:00";
        } else {
            durationCalculated = callTimer.getText().toString();
        }
        // For the number "111" the logged name and picture are replaced by a fixed label and a
        // bundled resource image.
        if (calledNumber.equals("111"))
        {
            shortendisplayname = "Talkfield Support";
            try {
                imgurl = Uri.parse("android.resource://" + getPackageName()
                        + "/2130837604").toString();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Only calls with a usable number are logged and added to the recent list.
        if (calledNumber.trim().length() > 0) {
            callLogDb = new CallLogDatabase(this);
            ContentValues values = new ContentValues();
            values.put("name", shortendisplayname);
            values.put("phonenumber", calledNumber);
            values.put("datetime", callStartTime);
            values.put("image", imgurl);
            values.put("duration", durationCalculated);
            callLogDb.getWritableDatabase().insert("call_log", null, values);
            // After the insert, more than 50 rows means the row with the lowest calllog_id is
            // removed: with 50 rows stored, the 51st insert drops the oldest, so at most 50
            // remain.
            if (callLogDb.getCallCount() > 50) {      // Max number of record
                String deletequery = "select calllog_id from call_log order by calllog_id ASC limit 1";
                SQLiteDatabase db2 = callLogDb.getReadableDatabase();
                Cursor cursor1 = db2.rawQuery(deletequery, null);
                if (cursor1 != null) {
                    if ((cursor1.getCount() > 0)
                            && (cursor1.moveToFirst())) {
                        // Read columns data
                        int delrowid = (cursor1.getInt(cursor1
                                .getColumnIndex("calllog_id")));
                        // deleteCallLog would reload the recent list with the new row, which is
                        // added to it below, and the list's trim would then drop a second row
                        callLogDb.getWritableDatabase().delete("call_log", "calllog_id = ?", new String[]{"" + delrowid});
                    }
                    cursor1.close();
                }
            }
            // Cleared so the next calling screen records 00:00 if its own call never starts the
            // timer.
            callTimer = null;
            callLogDb.close();

            if (calledNumber.trim().length() > 0) {

                // The label is based on how many days the start time lies from today: 0 gives a
                // time such as "09:05", 1 gives "Yesterday", and 3 gives "3 days ago".
                int daysAgo = Math.abs(CallTimeFormatter.daysFromToday(startTime));
                String displayTime = "";
                if (daysAgo == 0) {
                    displayTime = CallTimeFormatter.formatNumber("00", startTime.get(Calendar.HOUR_OF_DAY))
                            + ":"
                            + CallTimeFormatter.formatNumber("00",
                            startTime.get(Calendar.MINUTE));
                } else if (daysAgo == 1) {
                    displayTime = "Yesterday";
                } else {
                    displayTime = daysAgo + " days ago";
                }
                CallLogEntry data = new CallLogEntry();
                data.name = shortendisplayname;
                data.phoneNumber = calledNumber;
                data.displayTime = displayTime;
                data.duration = durationCalculated;
                data.imageUrl = imgurl;
                data.dateTime = callStartTime;
                CallLogDatabase cld = new CallLogDatabase(this);
                int maxID = 0;
                SQLiteDatabase db = cld.getWritableDatabase();
                // The entry's id is the largest calllog_id, read after the insert above, so the
                // in-memory entry points at the new row.
                Cursor cursor = db.rawQuery("SELECT MAX(calllog_id) FROM call_log", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    maxID = cursor.getInt(0);
                }
                cursor.close();
                db.close();
                cld.close();
                data.id = maxID;
                // The newest call goes first. Once the list holds more than 50 entries, the entry
                // at index 50 is deleted from the table by its id.
                LauncherActivity.recentCalls.add(0, data);
                if (LauncherActivity.recentCalls.size() > 50) {
                    data = LauncherActivity.recentCalls.get(50);
                    callLogDb = new CallLogDatabase(getApplicationContext());
                    callLogDb.deleteCallLog(data.id);
                    callLogDb.close();
                }
            }
        }

        // Any non-zero duration opens the call-info screen and posts sticky cost and ad events; a
        // call of 00:00 goes straight back to Home.
        if (!durationCalculated.equals("00:00")) {
            Log.e("showBalanceDialogFromCallingScreen"," true");

            Intent showbalanceDialog = new Intent(this, FCMNotificationCallInfo.class);
            startActivity(showbalanceDialog);
            Double callduration = 0.0;
            if (durationCalculated != null) {
                // For "03:20" the seconds are not "00", so the call is billed as 3 + 1 = 4
                // minutes, while "03:00" stays 3; text in h:mm:ss form has three parts and leaves
                // the duration at 0.
                String[] split = durationCalculated.split(":");
                if (split.length == 2) {
                    // a started minute counts as a full minute
                    if (!"00".equals(split[1])) {
                        callduration = Double.parseDouble(split[0]) + 1;
                    } else
                        callduration = Double.parseDouble(split[0]);
                }
            }
            // With a rate of 0.5 and 4 minutes the cost is 2.0, and a balance of 10 leaves "8.00";
            // the format always keeps two decimals.
            Double cost = AppConfig.rate * callduration ;
            Double remainingbalance = AppConfig.balance - cost;
            DecimalFormat newFormat = new DecimalFormat("0.00");
            String finalremainingbalance = newFormat.format(remainingbalance);

            // The events are sticky, so the call-info screen started above still receives them
            // even if it subscribes after they are posted.
            EventBus.getDefault().postSticky(new CallCostEvent(cost,callduration,finalremainingbalance,calledNumber,AppConfig.message));
            if(nativeAd != null)
                EventBus.getDefault().postSticky(new CallAdsEvent(nativeAd));
        }else {
            Intent homeIntent = new Intent(this, Home.class);
            startActivity(homeIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        boolean backHandled = false;
        // Volume keys are always taken over on API 15 and later, and on older devices only when
        // Hacks asks for soft volume.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) &&
                (Hacks.needSoftvolume() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            // The key is consumed even when the service is not ready, so in that case pressing it
            // changes no volume at all.
            if (hdLibService.isReady())
            {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    CoreProvider.getInstance().adjustVolume(1);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    CoreProvider.getInstance().adjustVolume(-1);
                }
            }
            handled = true;
        }

        if (!handled) {
            // Only the first press of back is handled; held-key repeats fall through to the
            // default handling.
            if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backHandled = true;
                // back sends the user to the home screen while the call goes on
                Intent i = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                handled = true;
            }
            if (!backHandled) {
                // Keys other than volume and back keep the activity's default behaviour.
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    public final void updateCallState() {
        // When no calls remain, the screen finishes with RESULT_FIRST_USER and Transfer=false for
        // whoever started it; otherwise each call can start the timer.
        LinphoneCore lc = CoreProvider.getCore();

        if (lc.getCallsNb() == 0) {
            Intent i = new Intent();
            i.putExtra("Transfer", false);
            setResult(Activity.RESULT_FIRST_USER, i);
            finish();
        } else {
            for (LinphoneCall call : lc.getCalls()) {
                String displayName = call.getRemoteAddress().asStringUriOnly();
                try {

                    LinphoneCoreFactory.instance()
                            .createLinphoneAddress(displayName);

                } catch (LinphoneCoreException e) {
                    // A remote address that cannot be parsed is only logged, and the loop goes on
                    // to the timer.
                    Log.e("Incall activity cannot parse remote address", e);
                    LinphoneCoreFactory.instance()
                            .createLinphoneAddress("uknown", "unknown",
                                    "unkonown");
                }

                // The timer starts once a call has a duration or running streams; the base is now
                // minus its seconds times 1000, so a call that is 65 s old shows 01:05.
                int callTime = call.getDuration();
                if (callTime != 0 || call.getState() == LinphoneCall.State.StreamsRunning) {
                    callTimer = (Chronometer) findViewById(R.id.callTimer);
                    if (callTimer != null) {
                        callTimer.setBase(SystemClock.elapsedRealtime()
                                - callTime * 1000);
                        callTimer.start();
                        // On StreamsRunning, and when the screen opens on a call whose streams
                        // already run (e.g. an answered one), the call shows as connected.
                        if (call.getState() == LinphoneCall.State.StreamsRunning) {
                            showConnected();
                        }
                    } else {
                        // A layout without the callTimer view makes this throw instead of silently
                        // losing the duration.
                        throw new IllegalArgumentException(
                                "no callee_duration view found");

                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the measured distance in centimetres, compared against the sensor's own
        // maximum range.
        float[] values = event.values;
        Log.e("onSensorChanged","");
        // The wake lock turns the screen off while something is nearer than the sensor's full
        // range (the ear), and lets it on again when the reading is back at that range.
        boolean near = values[0] < proximitySensor.getMaximumRange();
        if (near && !proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        } else if (!near && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A failed ad load is only logged; nativeAd stays non-null, so onDestroy still posts it.
     */
    @Override
    public final void onError(Ad ad, AdError adError) {
        Log.e("error","error");
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        if(nativeAd != null && nativeAd != ad)
        {
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
