/*
 * Exercises Home's dial pad: key presses, long-pressing zero for a plus sign, backspace, clipboard
 * paste and insertion at a touched cursor position. It also covers recalling the last call into an
 * empty field, and placing a call that opens CallingScreen. Each test starts Home for a registered
 * user through launch. It then drives keys with press, which returns the field text so each step
 * can be asserted inline. touchBefore sets AppConfig.cursorOffset and the selection together, as
 * the field's touch listener would. recentCall fills LauncherActivity.recentCalls, the static list
 * that the empty-field recall reads.
 */
package com.quanelix.row.calls.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.calling.CallingScreen;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Kept so a test can pause and resume Home and check that the touched position survives.
     */
    private ActivityController<Home> controller;
    private Home home;
    private EditText field;

    private void launch() throws Exception {
        app.registeredUser("447700900123", 3.5);
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        field = (EditText) home.findViewById(R.id.edt_dailNumber);
    }

    /**
     * Clicks each key view in order and returns the field text after the last one. For example,
     * pressing one, two, three and four on an empty field returns "1234".
     */
    private String press(int... keys) {
        for (int key : keys) {
            home.findViewById(key).performClick();
        }
        return field.getText().toString();
    }

    // What a touch before a character leaves: the field's touch listener keeps the touched offset
    // in AppConfig.cursorOffset and puts the cursor one before it
    private void touchBefore(int character) {
        AppConfig.cursorOffset = character;
        // The selection is clamped at zero because setSelection rejects a negative offset. A touch
        // before character 0 therefore leaves the cursor at the start.
        field.setSelection(Math.max(character - 1, 0));
    }

    private void recentCall(String number) {
        CallLogEntry entry = new CallLogEntry();
        entry.phoneNumber = number;
        // Appends to the shared static list. The recall test shows that the entry added first,
        // index 0, is the one recalled.
        LauncherActivity.recentCalls.add(entry);
    }

    @Test
    public void dialsWithTheKeysBackspaceAndPasteThenTheCallStarts() throws Exception {
        launch();
        // A long press on zero types a plus sign. With 44775 after it the field reads +44775, and
        // backspace then 0 gives +44770.
        home.findViewById(R.id.layout_digitZero).performLongClick();
        press(R.id.layout_digitFour, R.id.layout_digitFour, R.id.layout_digitSeven, R.id.layout_digitSeven, R.id.layout_digitFive);
        assertEquals("+44770", press(R.id.img_dailerBackSpace, R.id.layout_digitZero));

        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "0900123"));
        // The long press opens the text selection popup. Its PASTE button inserts the clipboard's
        // 0900123 at the end of the field.
        field.performLongClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        // The popup is the newest window, so its PASTE button is searched for by text from the
        // last view the window manager holds.
        find(windows.get(windows.size() - 1), "PASTE").performClick();
        assertEquals("+447700900123", field.getText().toString());
        assertEquals("+4477009001234", press(R.id.layout_digitFour));
        assertEquals("+447700900123", press(R.id.img_dailerBackSpace));

        press(R.id.img_call_button);
        assertEquals("+447700900123", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(CallingScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("+447700900123", screen.getStringExtra("PhoneNumberofCalling"));

        // the call screen empties the field; the next number types from its start
        ActivityController<CallingScreen> calling = Robolectric.buildActivity(CallingScreen.class, screen).setup();
        // Hanging up and then running the call screen through pause, stop and destroy lets it
        // complete its lifecycle before the dial pad is used again.
        calling.get().findViewById(R.id.imgHangUp).performClick();
        calling.pause().stop().destroy();
        assertEquals("4477", press(R.id.layout_digitFour, R.id.layout_digitFour, R.id.layout_digitSeven, R.id.layout_digitSeven));
    }

    @Test
    public void anEmptyFieldRecallsTheLastCall() throws Exception {
        launch();
        // With no recent calls, pressing call on an empty field leaves it empty.
        assertEquals("", press(R.id.img_call_button));
        recentCall("+447700900999");
        recentCall("+447700900888");
        // The first press on an empty field only fills it with entry 0 of recentCalls and places
        // no call, as getCallsNb of 0 shows. The second press dials the recalled number.
        assertEquals("+447700900999", press(R.id.img_call_button));
        assertEquals(0, CoreProvider.getCore().getCallsNb());
        press(R.id.img_call_button);
        assertEquals("+447700900999", CoreProvider.getCore().getCurrentCall().getRemoteAddress().getUserName());
    }

    @Test
    public void digitsGoWhereTheFieldWasTouched() throws Exception {
        launch();
        press(R.id.layout_digitOne, R.id.layout_digitTwo, R.id.layout_digitThree, R.id.layout_digitFour);
        // The cursor sits between 2 and 3, so 9 and 8 go in at offsets 2 and 3, turning 1234 into
        // 129834.
        touchBefore(2);
        assertEquals("129834", press(R.id.layout_digitNine, R.id.layout_digitEight));
        // Offset 0 puts 7 and 6 ahead of 129834. Backspace then removes the character before the
        // cursor, the 6, leaving 7129834.
        touchBefore(0);
        assertEquals("76129834", press(R.id.layout_digitSeven, R.id.layout_digitSix));
        assertEquals("7129834", press(R.id.img_dailerBackSpace));
    }

    @Test
    public void atTheStartBackspaceHasNothingToDelete() throws Exception {
        launch();
        press(R.id.layout_digitOne, R.id.layout_digitTwo);
        // At offset 0 there is no character before the cursor, so backspace changes nothing. The
        // next digit still goes in first, giving 912.
        touchBefore(0);
        assertEquals("12", press(R.id.img_dailerBackSpace));
        assertEquals("912", press(R.id.layout_digitNine));
    }

    @Test
    public void digitsGoWhereTheFieldWasTouchedAfterTheAppCameBack() throws Exception {
        launch();
        press(R.id.layout_digitOne, R.id.layout_digitTwo, R.id.layout_digitThree, R.id.layout_digitFour);
        touchBefore(2);
        // Two pause and resume cycles must keep both the touched offset in AppConfig.cursorOffset
        // and the selection.
        controller.pause().resume().pause().resume();
        assertEquals("129834", press(R.id.layout_digitNine, R.id.layout_digitEight));
    }

    @Test
    public void aRecalledNumberTakesMoreDigitsAndBackspace() throws Exception {
        launch();
        recentCall("+447700900999");
        // The press on an empty field recalls +447700900999. Backspace and new digits then edit it
        // at its end, like typed text.
        press(R.id.img_call_button);
        assertEquals("+44770090099", press(R.id.img_dailerBackSpace));
        assertEquals("+447700900997", press(R.id.layout_digitSeven));
        assertEquals("+4477009009", press(R.id.img_dailerBackSpace, R.id.img_dailerBackSpace));
    }

    /**
     * Searches depth-first from the given view for the first TextView whose text equals the given
     * string, and returns null when none matches. The loop condition tests instanceof first, so a
     * view that is not a ViewGroup skips the children.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
