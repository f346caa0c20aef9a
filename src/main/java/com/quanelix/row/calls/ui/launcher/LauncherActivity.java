/*
 * Starts hdLibService when it is not running, then polls CoreProvider.isReady() every 50 ms on the
 * main looper. Once the core is ready, onCoreReady restores AppConfig.countryCode from the
 * session, raises the launch flag and routes, finishing the launcher. onDestroy removes any
 * pending poll, so a launcher closed early never routes.
 */
package com.quanelix.row.calls.ui.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerLibs.hdLibService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.sms.SmsSend;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the background service, waits until the core is ready, loads the recent calls and then
 * opens Home for a registered user or SmsSend otherwise.
 */
public class LauncherActivity extends AppCompatActivity {
    public static List<CallLogEntry> recentCalls = new ArrayList<>();

    /**
     * Bound to the main looper, so waitForCore and onCoreReady run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable waitForCore = new Runnable() {
        @Override
        public void run() {
            if (CoreProvider.isReady()) {
                onCoreReady();
            } else {
                // Re-posts itself with no retry limit, so polling lasts until the core is ready or
                // onDestroy runs.
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        if (!hdLibService.isRunning()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        }
        // Posting instead of calling directly lets onCreate return before the first check.
        handler.post(waitForCore);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForCore);
        super.onDestroy();
    }

    private void onCoreReady() {
        CallLogDatabase callLogDatabase = new CallLogDatabase(this);
        callLogDatabase.loadRecentCalls();
        // The database is open only for this load.
        callLogDatabase.close();

        SessionStore session = new SessionStore(this);
        // Only registration sets the country code; later starts take it from the session.
        String countryCode = session.getCountryCode() == null ? "" : session.getCountryCode();
        if (!countryCode.isEmpty()) {
            // A stored "44" gives 44; any non-digit text, such as "+44", makes parseInt throw.
            AppConfig.countryCode = Integer.parseInt(countryCode);
        }
        // Home refreshes the service config once per launch while this is set.
        session.setLaunchStatus(true);

        Intent intent;
        // Phone number and password are stored together once the profile request succeeds.
        if (!TextUtils.isEmpty(session.getPhoneNumber()) && !TextUtils.isEmpty(session.getPassword())) {
            intent = new Intent(this, Home.class);
            // Home forwards its own intent here while the core is not ready; its extras go back.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        } else {
            intent = new Intent(this, SmsSend.class);
            // SmsSend takes the number without its country code and puts the picked code before it;
            // a number stored without its code (profile request never succeeded) can't be split.
            String phoneNumber = session.getPhoneNumber() == null ? "" : session.getPhoneNumber();
            // For example, code "44" with a stored number "44123456" gives "123456", while
            // "123456" alone, or a missing code, gives "".
            intent.putExtra("PhoneNumber", !countryCode.isEmpty() && phoneNumber.startsWith(countryCode)
                    ? phoneNumber.substring(countryCode.length()) : "");
        }
        startActivity(intent);
        // finish() removes the launcher, so Back from the next screen does not return to it.
        finish();
    }
}
