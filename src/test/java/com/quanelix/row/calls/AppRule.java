/*
 * A JUnit rule around each test. before() resets the app's static fields, starts ApiServer and
 * points AppConfig.BASE_URL at it. after() destroys any hdLibService the test created and shuts
 * the server down. Static helpers let tests start and stop the SIP core through that service, wait
 * for asynchronous results on the main looper, seed a logged-in user, serve fixed phone contacts,
 * and lay out and tap RecyclerView rows. registeredUser needs the server from before(), and
 * stopCore works only after startCore.
 */
package com.quanelix.row.calls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.quanelix.row.calls.dialer.DialerFragment;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.rules.ExternalResource;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each test gets the API stand-in on 127.0.0.1 with the app pointed at it, and the app's shared
 * static state as a fresh start leaves it (Robolectric keeps app statics between tests).
 */
public class AppRule extends ExternalResource {
    public ApiServer server;
    private ServiceController<hdLibService> service;

    @Override
    protected void before() throws Throwable {
        // Every field here is static, so without this block the values one test sets would carry
        // into the next.
        AppConfig.countryCode = 0;
        AppConfig.savedPhoneNumber = "";
        AppConfig.portingCode = null;
        AppConfig.previousSession = null;
        AppConfig.balanceText = null;
        AppConfig.balance = 0;
        AppConfig.rate = 0;
        AppConfig.message = "";
        AppConfig.cursorOffset = 0;
        AppConfig.keyboardShown = false;
        AppConfig.isCalling = false;
        AppConfig.incomingCall = false;
        AppConfig.lookupCallerInContacts = false;
        DialerFragment.lastNumber = "";
        Home.contacts.clear();
        LauncherActivity.recentCalls.clear();
        server = new ApiServer();
        server.start();
        // Assigned only after start(), from the running server, so requests the app builds from
        // BASE_URL reach it.
        AppConfig.BASE_URL = server.url();
    }

    @Override
    protected void after() {
        // Null when the test never called startCore, or when stopCore has already destroyed the
        // service.
        if (service != null) {
            service.destroy();
        }
        // Exceptions from shutdown are dropped so teardown never fails a test that passed.
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Creates hdLibService as Android would after startService, which brings the core up. */
    public LinphoneCore startCore() {
        // create() runs the service's onCreate. The controller is kept so after() or stopCore can
        // destroy the service.
        service = Robolectric.buildService(hdLibService.class).create();
        return CoreProvider.getCore();
    }

    /** Destroys hdLibService as Android does once the app's exit has stopped it; the core goes with it. */
    public void stopCore() {
        // Throws when no service was started, since the field is then null.
        service.destroy();
        service = null;
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on another thread first. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after five real seconds, and the final assert then fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Each round advances the main looper's clock by 50 ms so posted and delayed callbacks
            // run, then sleeps 5 ms so the other thread can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checks once more, so a condition met on the last round still passes.
        assertTrue("condition not reached", condition.call());
    }

    /** A user who registered earlier: the operator's account, the stored session and the SIP account. */
    public ApiServer.Account registeredUser(String phone, double balance) throws Exception {
        // The server account and the stored session share one number and password, so later logins
        // match.
        ApiServer.Account account = server.addAccount(phone, "secret1", balance);
        // Fixed tokens let tests compare what the server expects with what the app sends.
        account.accessToken = "access-" + phone;
        account.refreshToken = "refresh-" + phone;
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        session.setPhoneNumber(account.phone);
        session.setPassword(account.password);
        session.setAccountId(account.accountId);
        session.setAccessToken(account.accessToken);
        session.setRefreshToken(account.refreshToken);
        session.setCountryCode("44");
        // Reuses a core that is already running; otherwise starts one.
        LinphoneCore core = CoreProvider.getCore() != null ? CoreProvider.getCore() : startCore();
        LinphoneProxyConfig config = core.createProxyConfig("sip:" + account.phone + "@sip.example.test",
                "sip:sip.example.test", null, true);
        core.addProxyConfig(config);
        // Made the default so code reading getDefaultProxyConfig finds this account.
        core.setDefaultProxyConfig(config);
        return account;
    }

    /** The phone's contacts as ContactsContract serves them, one {name, number, photo uri or null} per contact. */
    public static void contacts(String[]... rows) {
        // Held in a static field, so the latest call supplies every query until the next call.
        Contacts.rows = Arrays.asList(rows);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        static List<String[]> rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all rows whatever the uri, projection or selection. Each row
            // needs exactly three entries in name, number, photo order, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A row of a list, scrolled to and laid out (a dialog's list isn't by itself). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Falls back to 320 by 470 px when the list has no size yet, so the layout pass can still
        // bind rows.
        int width = list.getWidth() > 0 ? list.getWidth() : 320;
        int height = list.getHeight() > 0 ? list.getHeight() : 470;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        // Only positions bound by this pass have a holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap (down, up) on a row of a list. */
    public static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // getX and getY are relative to the list, so this is the row's centre in the list's own
        // coordinates, which dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // Both events carry time 0, so no time passes between down and up.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
