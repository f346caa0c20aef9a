/*
 * Tests PushMessagingService. A data message with a title and message is saved to the message
 * center and opens FCMNotification. One with a non-blank image opens FCMNotificationImage instead.
 * A refreshed push token reaches the server once the launcher and Home run. receive builds a
 * RemoteMessage from alternating key and value arguments and hands it to the service. It returns
 * the activity intent the service started, so each test asserts on the screen the user would see.
 */
package com.quanelix.row.calls.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;
import com.quanelix.row.calls.ui.messagecenter.MessageCenter;
import com.quanelix.row.calls.ui.notification.FCMNotification;
import com.quanelix.row.calls.ui.notification.FCMNotificationImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * JUnit makes a new instance of the class for each test, so every test gets a freshly created
     * service.
     */
    private final PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

    private Intent receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are paired as key then value, so "title", "Offer" becomes title=Offer.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        // The service starts its screen through the application, so the intent is read from the
        // application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void textMessageLandsInTheMessageCenterAndShowsItsScreen() {
        Intent shown = receive("title", "Offer", "message", "Calls to +44 for less");
        assertEquals(FCMNotification.class.getName(), shown.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FCMNotification.class, shown).setup().get();
        assertEquals("Offer", ((TextView) screen.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals("Calls to +44 for less", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());

        // Opening the message center fills the static messageAdapter from the database. The stored
        // row's name holds the title and its phoneNumber holds the message text.
        Robolectric.buildActivity(MessageCenter.class).setup();
        assertEquals(1, MessageCenter.messageAdapter.getItemCount());
        assertEquals("Offer", MessageCenter.messageAdapter.messages.get(0).name);
        assertEquals("Calls to +44 for less", MessageCenter.messageAdapter.messages.get(0).phoneNumber);
    }

    @Test
    public void aNonBlankImageMakesAnImageMessage() {
        Intent shown = receive("title", "Promo", "image", "http://127.0.0.1:1/promo.png");
        assertEquals(FCMNotificationImage.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/promo.png", shown.getStringExtra("image"));
        // The image screen is set up with the intent the service sent, to show that it accepts
        // those extras.
        Robolectric.buildActivity(FCMNotificationImage.class, shown).setup();
        // An image made only of a space counts as blank, so this message opens the text screen.
        shown = receive("title", "News", "message", "Hello", "image", " ");
        assertEquals(FCMNotification.class.getName(), shown.getComponent().getClassName());

        // The stored types come back in insertion order: 3 for the image message, then 1 for the
        // text message with the blank image.
        Cursor types = new CallLogDatabase(service).getReadableDatabase()
                .rawQuery("SELECT type FROM message_center ORDER BY message_id", null);
        assertTrue(types.moveToFirst());
        assertEquals(3, types.getInt(0));
        assertTrue(types.moveToNext());
        assertEquals(1, types.getInt(0));
        types.close();
    }

    @Test
    public void aRelaunchedHomeUploadsARefreshedTokenWithTheStoredCountry() throws Exception {
        ApiServer.Account account = app.registeredUser("447700900123", 3.5);
        // The token is only recorded here. It reaches the server when LauncherActivity and Home
        // run.
        service.onNewToken("push-token-1");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // LauncherActivity starts Home later, so the test waits for the started intent and builds
        // Home from it.
        AppRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Robolectric.buildActivity(Home.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The upload happens in the background, so the test polls the fake server's account until
        // the key arrives.
        AppRule.waitFor(() -> "push-token-1".equals(account.fcmKey));
        assertEquals("push-token-1", app.server.lastRequest("profile").getRequestUrl().queryParameter("fcm_key"));
        // The country sent with the profile is the stored 44. The subscribed topic is Android-
        // followed by that country.
        assertEquals("44", account.country);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Android-44"));
    }
}
