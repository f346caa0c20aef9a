/*
 * Handles Firebase callbacks. A new token is saved to the default shared preferences together with
 * a refresh flag. Each data message is first stored in CallLogDatabase with a timestamp and then
 * shown by starting a notification activity. Whether the message carries an image decides both the
 * stored type and which activity opens, so the two always agree.
 */
package com.quanelix.row.calls.fcm;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.ui.notification.FCMNotification;
import com.quanelix.row.calls.ui.notification.FCMNotificationImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Receives push tokens and messages. A message's data holds "title" and either "image" (an image
 * URL, stored as type 3) or "message" (text, stored as type 1).
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Home.onResume uploads the token once it sees the refresh flag.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("FCMToken", token)
                .putBoolean("FCMRefresh", true)
                .apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages without a data payload are dropped before anything is stored or shown.
        if (data == null || data.isEmpty()) {
            return;
        }
        String title = data.get("title");
        String message = data.get("message");
        String image = data.get("image");
        // An image value of only whitespace counts as no image, so the message is stored and shown
        // as text.
        boolean hasImage = image != null && image.trim().length() > 0;

        // The time is stored as text: day, month and four-digit year, then the hour on a 24-hour
        // clock and the minutes, in the device's time zone.
        String datetime = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
        CallLogDatabase db = new CallLogDatabase(this);
        db.insertMessage(datetime, hasImage ? 3 : 1, title, message, image);
        db.close();

        Intent intent;
        if (hasImage) {
            intent = new Intent(this, FCMNotificationImage.class);
            intent.putExtra("image", image);
        } else {
            intent = new Intent(this, FCMNotification.class);
            intent.putExtra("message", message);
        }
        intent.putExtra("title", title);
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
