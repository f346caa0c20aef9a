/*
 * Tests the recent calls tab. Rows written to the call_log table are loaded into
 * LauncherActivity.recentCalls and shown newest first. Tapping a row redials it, and a row is
 * deleted through a confirm dialog. The second test checks that loadRecentCalls keeps only the
 * newest fifty rows. It also checks that deleting an entry reloads from the database, so an older
 * row moves back into the list.
 */
package com.quanelix.row.calls.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Opened on the application context, so rows inserted here are the ones loadRecentCalls and
     * the screen read.
     */
    private final CallLogDatabase db = new CallLogDatabase(RuntimeEnvironment.getApplication());

    // as the call screen writes it when a call closes
    private void logCall(String name, String number) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("phonenumber", number);
        // The time is stored as text holding milliseconds, so each later call gets a later value.
        row.put("datetime", "" + System.currentTimeMillis());
        row.put("duration", "00:42");
        db.getWritableDatabase().insert("call_log", null, row);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.text_recentName)).getText().toString();
    }

    @Test
    public void listsRecentCallsCallsOneBackAndDeletesOne() throws Exception {
        logCall("Ann", "+442079460001");
        logCall("", "+442079460002");
        // Fills the static recent list before Home is built, and the tab shows that list.
        db.loadRecentCalls();
        app.registeredUser("447700900123", 3.5);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.layout_resent).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_recentCalls);
        // The newest row comes first, and an empty name shows the number in its place.
        assertEquals("+442079460002", name(AppRule.row(list, 0)));
        assertEquals("Ann", name(AppRule.row(list, 1)));

        AppRule.row(list, 1).performClick();
        assertEquals("+442079460001", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
        assertEquals("Ann", shadowOf(home).getNextStartedActivity().getStringExtra("NameofCalling"));

        // Delete asks for confirmation first. OK removes the row from both the list and the
        // database.
        AppRule.row(list, 0).findViewById(R.id.image_recentDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ann", name(AppRule.row(list, 0)));
        assertEquals(1, db.getCallCount());
    }

    @Test
    public void deletingAnEntryReloadsTheNewestFiftyFromTheDatabase() {
        // Appending i keeps every number distinct, for 51 rows.
        for (int i = 1; i <= 51; i++) {
            logCall("Caller " + i, "+4420794600" + i);
        }
        db.loadRecentCalls();
        // Only the newest 50 of the 51 rows load, so the last index holds Caller 2 and Caller 1 is
        // left out.
        assertEquals("Caller 2", LauncherActivity.recentCalls.get(49).name);

        // Deleting the newest entry, Caller 51, reloads from the database. Caller 1 then returns
        // at the end and the list stays at 50.
        db.deleteCallLog(LauncherActivity.recentCalls.get(0).id);
        assertEquals(50, LauncherActivity.recentCalls.size());
        assertEquals("Caller 50", LauncherActivity.recentCalls.get(0).name);
        assertEquals("Caller 1", LauncherActivity.recentCalls.get(49).name);
    }
}
