/*
 * Seeds two messages in CallLogDatabase and opens MessageCenter. It then deletes from the top of
 * the list through the confirm dialog until nothing is left. title lays the list out by hand each
 * time, so child 0 is always the current top row. After the last delete, the empty view replaces
 * the list and the table count is 0.
 */
package com.quanelix.row.calls.ui.messagecenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void listsMessagesNewestFirstAndShowsTheEmptyViewAfterTheLastDelete() {
        CallLogDatabase db = new CallLogDatabase(RuntimeEnvironment.getApplication());
        // The second message carries the later date, so newest-first ordering puts Offer on top.
        db.insertMessage("01/02/2026 10:00", 1, "Welcome", "Thanks for joining", null);
        db.insertMessage("02/02/2026 10:00", 1, "Offer", "Calls to +44 for less", null);
        Activity screen = Robolectric.buildActivity(MessageCenter.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_message);

        assertEquals("Offer", title(list));
        delete(list);
        assertEquals("Welcome", title(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        delete(list);

        // After the last delete the empty layout is shown, the list is hidden and no messages
        // remain.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, db.getMessageCount());
    }

    private static String title(RecyclerView list) {
        // Measuring and laying out at 480 by 800 creates the visible rows, so getChildAt(0)
        // reflects the list after each change.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(R.id.txtMessageTop)).getText().toString();
    }

    private static void delete(RecyclerView list) {
        // Delete only asks for confirmation, and the row goes once OK is clicked in the dialog.
        list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
    }
}
