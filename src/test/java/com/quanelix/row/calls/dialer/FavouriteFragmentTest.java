/*
 * Tests the four favourite slots on Home: picking a contact into an empty slot, calling a filled
 * slot, and changing or clearing a slot through its long-press menu. It also covers refusing a
 * number already saved in any slot, giving photo-less contacts an avatar, and keeping a long press
 * from also calling. launch fakes six phone contacts, of which the last two can be replaced, and
 * opens Home. pick taps a row in the contact picker, change walks the long-press menu into the
 * picker, and refusal reads the latest alert's message. Slot contents are checked directly through
 * FavouriteStore, which also prefills slots before launch.
 */
package com.quanelix.row.calls.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.prefs.FavouriteStore;
import com.quanelix.row.calls.model2.FavouriteContact;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.ui.home.Home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Built on the application context, so it sees the favourites Home saves, and slots it fills
     * before launch are the ones Home shows.
     */
    private final FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
    private Home home;

    /**
     * The optional arrays replace the fifth and sixth contacts. The tests address these as picker
     * rows 4 and 5.
     */
    private void launch(String[]... more) throws Exception {
        AppRule.contacts(new String[]{"Ann", "+44 20 7946 0001", null}, new String[]{"Bob", "+442079460002", "content://photos/2"},
                new String[]{"Cid", "+442079460003", null}, new String[]{"Dee", "+442079460004", null},
                more.length > 0 ? more[0] : new String[]{"Eve", "+442079460005", null},
                more.length > 1 ? more[1] : new String[]{"Fay", "+442079460006", null});
        app.registeredUser("447700900123", 3.5);
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    private Dialog pick(int row) {
        return pick(ShadowDialog.getLatestDialog(), row);
    }

    /**
     * Taps a row in the given picker and returns the picker, so callers can check whether it
     * stayed open. It closes after an accepted pick and stays showing after a refusal.
     */
    private Dialog pick(Dialog picker, int row) {
        AppRule.tap((RecyclerView) picker.findViewById(R.id.tcContactListRV), row);
        return picker;
    }

    /**
     * Long-presses a filled slot, chooses change in its menu, and picks a row in the picker that
     * opens.
     */
    private Dialog change(int slot, int row) {
        home.findViewById(slot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_change).performClick();
        return pick(row);
    }

    private String refusal() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pickCallChangeAndClearAFavouriteButNotTwice() throws Exception {
        launch();
        home.findViewById(R.id.image_Contact1).performClick();
        // An accepted pick dismisses the picker and fills the slot's label.
        assertFalse(pick(0).isShowing());
        TextView name = (TextView) home.findViewById(R.id.textView_Contact1);
        assertEquals("Ann", name.getText().toString());

        home.findViewById(R.id.image_Contact1).performClick();
        assertEquals("+442079460001", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
        assertEquals("Ann", shadowOf(home).getNextStartedActivity().getStringExtra("NameofCalling"));

        home.findViewById(R.id.image_Contact2).performClick();
        // Ann is already in slot 1, so the pick is refused: the picker stays open, an alert
        // explains why, and slot 2 stays empty.
        assertTrue(pick(0).isShowing());
        assertEquals(home.getString(R.string.alert_allready_save), refusal());
        assertNull(store.loadFavourite2(FavouriteContact.class));

        change(R.id.image_Contact1, 1);
        assertEquals("Bob", name.getText().toString());
        // The OK entry in the long-press menu clears the slot. Its label returns to the add text
        // and the stored favourite is removed.
        home.findViewById(R.id.image_Contact1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_Ok).performClick();
        assertEquals(home.getString(R.string.add_favourite), name.getText().toString());
        assertNull(store.loadFavourite1(FavouriteContact.class));
    }

    @Test
    public void aNumberIsADuplicateWhateverItsFormatAndInAnySlot() throws Exception {
        // The fifth contact is Ann's number written with spaces and a dash. The sixth is the same
        // digits in national form with a leading 0.
        launch(new String[]{"Ann at work", "+4420 7946-0001", null}, new String[]{"Ann at home", "02079460001", null});
        home.findViewById(R.id.image_Contact3).performClick();
        pick(0);
        home.findViewById(R.id.image_Contact2).performClick();
        // Row 4 has the same digits as slot 3's number once spaces and the dash are ignored, so it
        // is refused.
        Dialog picker = pick(4);
        assertTrue(picker.isShowing());
        assertEquals(home.getString(R.string.alert_allready_save), refusal());
        // The national form is not matched against the +44 form, so it is accepted and saved as
        // written.
        assertFalse(pick(picker, 5).isShowing());
        assertEquals("02079460001", store.loadFavourite2(FavouriteContact.class).phoneNumber);
        // its own slot too
        assertTrue(change(R.id.image_Contact3, 0).isShowing());
    }

    @Test
    public void aContactWithoutAPhotoGetsAnAvatarNoOtherFavouriteShows() throws Exception {
        // Slots 1 to 3 are prefilled with avatar types 0, 1 and 2, so the fourth slot's avatar
        // must be some other type.
        store.saveFavourite1(favourite("Ann", "+442079460001", 0));
        store.saveFavourite2(favourite("Cid", "+442079460003", 1));
        store.saveFavourite3(favourite("Dee", "+442079460004", 2));
        launch();
        home.findViewById(R.id.image_Contact4).performClick();
        pick(1);
        // Bob has a photo URI, so slot 4 stores that URI instead of relying on an avatar.
        assertEquals("content://photos/2", store.loadFavourite4(FavouriteContact.class).imageUrl);
        // the pick is random: repeated changes between Eve and Fay must never land on a shown avatar
        List<Integer> shown = Arrays.asList(0, 1, 2, -1);
        for (int i = 0; i < 8; i++) {
            // Alternates rows 4 and 5, the two photo-less contacts, so every round replaces the
            // slot's contact.
            change(R.id.image_Contact4, 4 + i % 2);
            FavouriteContact fourth = store.loadFavourite4(FavouriteContact.class);
            // A photo-less pick is stored with an empty imageUrl, and its look comes from the
            // avatar type.
            assertEquals("", fourth.imageUrl);
            assertFalse(fourth.type + " is shown already", shown.contains(fourth.type));
            shown.set(3, fourth.type);
        }
    }

    @Test
    public void aLongPressNeitherCallsNorOpensThePickerTwice() throws Exception {
        store.saveFavourite1(favourite("Ann", "+442079460001", 0));
        launch();
        // A long press on a filled slot must open only its menu and place no call.
        longPress(home.findViewById(R.id.image_Contact1));
        assertEquals(0, CoreProvider.getCore().getCallsNb());
        // The dialog count is taken before the second long press. The long press on the empty slot
        // must then add exactly one dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        longPress(home.findViewById(R.id.image_Contact2));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Sends real touch events rather than performLongClick. It sends a down event, advances the
     * main looper one second so the long-press timeout fires, sends an up event, then runs any
     * queued work such as a click the up event posts.
     */
    private static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a favourite with an empty photo URL and the given avatar type, for prefilling slots
     * through the store.
     */
    private static FavouriteContact favourite(String name, String number, int avatar) {
        FavouriteContact favourite = new FavouriteContact();
        favourite.name = name;
        favourite.phoneNumber = number;
        favourite.imageUrl = "";
        favourite.type = avatar;
        return favourite;
    }
}
