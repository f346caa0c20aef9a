/*
 * Ties the core's lifetime to the service. onCreate starts CoreProvider's core and then
 * BluetoothManager, and sets instance only afterwards, so isRunning turns true once both have
 * started. onDestroy clears instance first and then stops the two in reverse order.
 */
package com.quanelix.row.calls.tinkerLibs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the calling core while the app is in use: the core and the Bluetooth audio route start
 * when the service is created and go away when it stops.
 */
public class hdLibService extends Service {
    private static hdLibService instance;

    /** The service is alive. */
    public static boolean isRunning() {
        return instance != null;
    }

    /** The service is alive and its core is up. */
    public static boolean isReady() {
        return instance != null && CoreProvider.isReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreProvider.startCore(getApplicationContext());
        BluetoothManager.getInstance().start(getApplicationContext());
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it, and onCreate then starts
        // the core again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        BluetoothManager.getInstance().stop();
        CoreProvider.destroyCore();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
