/*
 * Drives the contacts tab of Home against three fake phone contacts. It checks that the list shows
 * all three and that a contact without a name is listed by its number. It checks that a mixed-case
 * search narrows the list. It checks that tapping a result starts a call and opens the call screen
 * with that contact's name and photo.
 */
package com.quanelix.row.calls.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.adapters.FavouriteContactAdapter;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.ui.home.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsThePhonesContactsSearchesAndCallsOne() throws Exception {
        // Each array is a name, a number and a photo URI. The third contact has no name, which is
        // the case asserted at index 2.
        AppRule.contacts(new String[]{"Ann", "+44 20 7946 0001", null}, new String[]{"Bob", "+442079460002", "content://photos/2"},
                new String[]{null, "+442079460003", null});
        app.registeredUser("447700900123", 3.5);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.layout_contact).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_contacts);
        FavouriteContactAdapter shown = (FavouriteContactAdapter) list.getAdapter();
        assertEquals(3, shown.getItemCount());
        assertEquals("Ann", shown.getName(0));
        // a contact without a name goes by its number
        assertEquals("+442079460003", shown.getName(2));

        ((EditText) home.findViewById(R.id.edt_searchContacts)).setText("bO");
        // The query "bO" matched only Bob, so the search ignores case. The filter runs on the text
        // change, before this count is read.
        assertEquals(1, shown.getItemCount());
        AppRule.tap(list, 0);
        assertEquals("+442079460002", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
        // The started intent carries the tapped contact's name and photo URI as extras for the
        // call screen.
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals("Bob", screen.getStringExtra("NameofCalling"));
        assertEquals("content://photos/2", screen.getStringExtra("imageurl"));
    }
}
