// Stand-in for Firebase Cloud Messaging (push service, not served): the base of the app's push
// receiver. Nothing arrives by itself; whoever drives the run creates the receiver and calls
// onNewToken / onMessageReceived on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
