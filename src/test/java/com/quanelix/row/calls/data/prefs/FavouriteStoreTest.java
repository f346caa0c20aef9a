package com.quanelix.row.calls.data.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quanelix.row.calls.model2.FavouriteContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteStoreTest {

    @Test
    public void keepsTheFourSlotsApart() {
        FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
        FavouriteContact first = new FavouriteContact();
        first.name = "Ann";
        first.phoneNumber = "+441";
        FavouriteContact third = new FavouriteContact();
        third.name = "Cid";
        third.phoneNumber = "+443";
        store.saveFavourite1(first);
        store.saveFavourite3(third);

        FavouriteStore reopened = new FavouriteStore(RuntimeEnvironment.getApplication());
        assertEquals("+441", reopened.loadFavourite1(FavouriteContact.class).phoneNumber);
        assertNull(reopened.loadFavourite2(FavouriteContact.class));
        assertEquals("Cid", reopened.loadFavourite3(FavouriteContact.class).name);
        assertNull(reopened.loadFavourite4(FavouriteContact.class));
    }
}
