/*
 * Tracks a Bluetooth headset and the SCO audio link. start fetches the audio manager and adapter
 * and asks for the headset profile proxy, which headsetListener stores when it arrives.
 * routeAudioToBluetooth turns the speaker off and starts SCO, but the real link state arrives
 * later through onReceive, which sets scoConnected from the broadcast. stop ends SCO and releases
 * the proxy. start must run first, since the audio manager and adapter are null until then.
 */
package com.quanelix.row.calls.tinkerLibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Routes call audio to a Bluetooth headset over the SCO link. hdLibService starts it with the
 * app's context; Home registers it for the SCO and headset connection broadcasts.
 */
public class BluetoothManager extends BroadcastReceiver {
    private static BluetoothManager instance;

    public Context context;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Set only from SCO broadcasts and cleared by stopBluetooth or by the loss of the headset
     * service; starting SCO does not set it.
     */
    private boolean scoConnected;

    /**
     * The proxy arrives asynchronously, so bluetoothHeadset stays null for a while after start.
     */
    private final BluetoothProfile.ServiceListener headsetListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = null;
                scoConnected = false;
            }
        }
    };

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    void start(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connectHeadsetProxy();
    }

    void stop() {
        stopBluetooth();
        // Closes the proxy only if one has arrived; the field is cleared afterwards either way.
        if (bluetoothAdapter != null && bluetoothHeadset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }
        bluetoothHeadset = null;
    }

    private void connectHeadsetProxy() {
        // Skips the request while a proxy is held or while Bluetooth is off, so the calls from
        // onReceive do not ask again once a proxy is there.
        if (bluetoothHeadset == null && isAvailable()) {
            bluetoothAdapter.getProfileProxy(context, headsetListener, BluetoothProfile.HEADSET);
        }
    }

    /** Bluetooth is on. */
    public boolean isAvailable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** The SCO audio link to the headset is up. */
    public boolean isConnected() {
        return scoConnected;
    }

    public boolean isBluetoothHeadsetAvailable() {
        // Needs Bluetooth to be on, the proxy to be held and at least one connected headset
        // device.
        return isAvailable() && bluetoothHeadset != null && !bluetoothHeadset.getConnectedDevices().isEmpty();
    }

    public boolean isUsingBluetoothAudioRoute() {
        return isBluetoothHeadsetAvailable() && audioManager.isBluetoothScoOn();
    }

    public void routeAudioToBluetooth() {
        if (isBluetoothHeadsetAvailable()) {
            // the speaker goes off, in the core and on the phone
            CoreProvider.getInstance().routeAudioToSpeaker(false);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }
    }

    public void stopBluetooth() {
        if (audioManager != null) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        scoConnected = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // A missing extra reads as the error state, which counts as not connected.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            scoConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            // Only an actual disconnect clears the SCO flag; the connecting and error states leave
            // it as it is.
            if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                audioManager.setBluetoothScoOn(false);
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // a headset came or went
            connectHeadsetProxy();
            if (!isBluetoothHeadsetAvailable()) {
                stopBluetooth();
            }
        }
    }
}
