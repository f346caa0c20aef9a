/*
 * Holds the calling core. hdLibService calls startCore and destroyCore, and everything else
 * reaches the core through the static getters, which give null outside that span. callListener
 * turns the core's call-state changes into the shared AppConfig flags and
 * DialerFragment.lastNumber, and brings Home up when an incoming call connects. makeCall and the
 * audio helpers work on the same core and on the application context stored at start.
 */
package com.quanelix.row.calls.tinkerLibs;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.quanelix.row.calls.dialer.DialerFragment;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.home.Home;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Holds the calling core that hdLibService runs, places calls and routes call audio. Until the
 * service has started the core, linphoneCore is null.
 */
public final class CoreProvider {
    private static CoreProvider instance;

    /**
     * Public and assigned directly by startCore; it is null before start and after destroy.
     */
    public LinphoneCore linphoneCore;
    /**
     * The application context from startCore; it is null until then, which the volume and
     * user-agent code allow for.
     */
    Context context;

    // Feeds the values Home.openCallScreen and CallingScreen read for an incoming call.
    private final LinphoneCoreListenerBase callListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // Marks the call as incoming and asks for a contacts lookup, then saves the caller's
            // user part as the number the call screen shows.
            if (state == LinphoneCall.State.IncomingReceived) {
                AppConfig.incomingCall = true;
                AppConfig.lookupCallerInContacts = true;
                DialerFragment.lastNumber = call.getRemoteAddress().getUserName();
            } else if (state == LinphoneCall.State.Connected && call.getDirection() == CallDirection.Incoming) {
                // Home.onNewIntent opens the call screen for the answered call
                Intent intent = new Intent(context, Home.class);
                intent.putExtra("Notification", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (state == LinphoneCall.State.CallReleased) {
                // Only the released state clears the flag, so it stays set for the whole call.
                AppConfig.incomingCall = false;
            }
        }
    };

    public static synchronized CoreProvider getInstance() {
        if (instance == null) {
            instance = new CoreProvider();
        }
        return instance;
    }

    public static boolean isReady() {
        return getInstance().linphoneCore != null;
    }

    /** The core, or null before hdLibService has started it. */
    public static LinphoneCore getCore() {
        return getInstance().linphoneCore;
    }

    public static LinphoneCore getCoreOrNull() {
        return getInstance().linphoneCore;
    }

    static void startCore(Context context) {
        CoreProvider provider = getInstance();
        // Stored before the core is created, so the listener and the audio helpers have a context
        // once calls begin.
        provider.context = context;
        // The core keeps its accounts and settings in its config file in the app's files folder.
        provider.linphoneCore = LinphoneCoreFactory.instance().createLinphoneCore(provider.callListener,
                context.getFilesDir().getAbsolutePath() + "/.linphonerc", null, null, context);
    }

    static void destroyCore() {
        CoreProvider provider = getInstance();
        if (provider.linphoneCore != null) {
            // Set to null after destroy, so the getters and isReady report that there is no core.
            provider.linphoneCore.destroy();
            provider.linphoneCore = null;
        }
    }

    /** Calls a number at the default account's domain (or a full SIP address). */
    public void makeCall(String number, String displayName) throws LinphoneCoreException {
        if (linphoneCore == null) {
            throw new LinphoneCoreException("The calling core is not running");
        }
        LinphoneAddress address = linphoneCore.interpretUrl(number);
        address.setDisplayName(displayName);
        // The dialer passes its typed text as the name: the call screen then shows
        // DialerFragment.lastNumber and looks the name up among the contacts. Other callers set
        // Home's number, name and image, which the call screen shows as they are.
        AppConfig.incomingCall = displayName.equals(DialerFragment.lastNumber);
        // Both flags follow the same test: when the dialer passes "1234" as the name and
        // lastNumber is "1234", both become true, while any other name makes both false.
        AppConfig.lookupCallerInContacts = AppConfig.incomingCall;
        linphoneCore.invite(address);
    }

    public void terminateCall() {
        // Does nothing without a core or without a current call.
        if (linphoneCore != null && linphoneCore.getCurrentCall() != null) {
            linphoneCore.terminateCall(linphoneCore.getCurrentCall());
        }
    }

    /** Speaker or earpiece; either way audio leaves a Bluetooth headset. */
    public void routeAudioToSpeaker(boolean speakerOn) {
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        // SCO is stopped first, so that the audio can go to the speaker or the earpiece.
        if (bluetoothManager.isUsingBluetoothAudioRoute()) {
            bluetoothManager.stopBluetooth();
        }
        if (linphoneCore != null) {
            linphoneCore.enableSpeaker(speakerOn);
        }
        if (context != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerOn);
        }
    }

    /** Raises (positive) or lowers (negative) the call volume by that many steps. */
    public void adjustVolume(int steps) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int stream = AudioManager.STREAM_VOICE_CALL;
        int volume = audioManager.getStreamVolume(stream) + steps;
        // Clamped to the stream's range: at volume 5 of a maximum of 7, +4 gives 7 and -9 gives 0.
        volume = Math.max(0, Math.min(audioManager.getStreamMaxVolume(stream), volume));
        // Flag 0 changes the volume without showing the system volume panel.
        audioManager.setStreamVolume(stream, volume, 0);
    }

    public String getUserAgent() {
        String version = "1.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no context yet or no package info: keep the default
        }
        // The version is the package's versionName when it can be read and 1.0 otherwise, followed
        // by the Android release.
        return "RowCalls/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
