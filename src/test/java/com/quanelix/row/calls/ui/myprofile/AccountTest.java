/*
 * Opens the profile screen with a registered user and a stored balance of 3.50. It checks the
 * username, balance and password fields, then presses and releases the reveal icon. The password
 * shows in plain text only between ACTION_DOWN and ACTION_UP and is masked again afterwards.
 */
package com.quanelix.row.calls.ui.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void showsUserPasswordAndBalanceAndRevealsThePasswordWhileHeld() throws Exception {
        app.registeredUser("447700900123", 3.5);
        new SessionStore(RuntimeEnvironment.getApplication()).saveBalance("3.50");
        Activity profile = Robolectric.buildActivity(Account.class).setup().get();

        assertEquals("username 447700900123", ((TextView) profile.findViewById(R.id.text_username)).getText().toString());
        assertEquals("balance 3.50", ((TextView) profile.findViewById(R.id.text_balance)).getText().toString());
        EditText password = profile.findViewById(R.id.edt_password);
        // The password shown is the one the rule's registered account holds.
        assertEquals("secret1", password.getText().toString());
        // The field starts masked through PasswordTransformationMethod.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Raw down and up events model holding the icon. The mask is removed on down and restored
        // on up.
        profile.findViewById(R.id.image_passwordview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        profile.findViewById(R.id.image_passwordview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
