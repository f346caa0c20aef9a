/*
 * Opens the favourite picker over Home's static contact list, with the slot to fill passed as the
 * contact extra. It taps a row and checks that the choice is saved in FavouriteStore for that slot
 * and returned as the activity result. Opening the picker for another slot and picking the same
 * contact must be refused with an alert, and the picker stays open.
 */
package com.quanelix.row.calls.ui.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.prefs.FavouriteStore;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.ui.home.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouriteContactTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Adds to Home's static contact list, which the picker shows. title holds the name and
     * description holds the number.
     */
    private static void contact(String name, String number) {
        CallInfo contact = new CallInfo();
        contact.title = name;
        contact.description = number;
        Home.contacts.add(contact);
    }

    @Test
    public void savesTheTappedContactAsTheFavouriteItWasOpenedFor() {
        contact("Ann", "+442079460001");
        contact("Bob", "+442079460002");
        FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
        // Slot 3 is requested, so the pick is stored as favourite 3 and the result code equals 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavouriteContact.class).putExtra("contact", 3);
        Activity picker = Robolectric.buildActivity(FavouriteContact.class, intent).setup().get();
        // Position 1 is the second contact added, Bob.
        AppRule.tap((RecyclerView) picker.findViewById(R.id.tcContactListRV), 1);
        assertEquals("Bob", store.loadFavourite3(com.quanelix.row.calls.model2.FavouriteContact.class).name);
        assertEquals(3, shadowOf(picker).getResultCode());
        assertEquals("true", shadowOf(picker).getResultIntent().getStringExtra("MESSAGE"));
        assertTrue(picker.isFinishing());

        // Reopens for slot 1 and picks Bob again. He is already favourite 3, so the already-saved
        // alert is shown instead of finishing.
        picker = Robolectric.buildActivity(FavouriteContact.class, intent.putExtra("contact", 1)).setup().get();
        AppRule.tap((RecyclerView) picker.findViewById(R.id.tcContactListRV), 1);
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.alert_allready_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
