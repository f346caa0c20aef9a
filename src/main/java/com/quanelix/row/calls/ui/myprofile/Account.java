/*
 * Shows the stored account details (phone number as username, the saved password and the balance)
 * read from a SessionStore, in a screen that the OK area closes. The password is shown in plain
 * text only while the eye icon is held down, and is masked again when the finger lifts or the
 * gesture is cancelled. On Lollipop and later the status bar is tinted with the app's status
 * color.
 */
package com.quanelix.row.calls.ui.myprofile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

public class Account extends Activity {
    TextView usernameText;
    TextView passwordLabel;
    TextView balanceText;
    EditText passwordField;
    ImageView passwordToggle;
    SessionStore accountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Android Version is lollipop or greater
            Window window = Account.this.getWindow();

            // Without this flag the window does not draw the status bar background, and the color
            // set below would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(Account.this, R.color.colorStatus));
        }

        // Created before the views are filled, because the username, password and balance shown
        // below all come from it.
        accountData = new SessionStore(Account.this);


        usernameText= (TextView) findViewById(R.id.text_username);
        passwordLabel= (TextView) findViewById(R.id.text_password);
        balanceText= (TextView) findViewById(R.id.text_balance);
        passwordField = (EditText) findViewById(R.id.edt_password);
        passwordToggle = (ImageView) findViewById(R.id.image_passwordview);


        usernameText.setText("username "+accountData.getPhoneNumber());
        passwordLabel.setText("password ");
        passwordField.setText(accountData.getPassword());
        balanceText.setText("balance "+accountData.getBalance());

        // Press-and-hold reveal: ACTION_DOWN shows the password, and ACTION_UP or ACTION_CANCEL
        // masks it again. CANCEL is handled too, so the password is not left visible when the
        // gesture is taken away before the finger lifts.
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the text.
                        passwordField.setSelection(passwordField.length());
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // The masked type combines the text class with the password variation to
                        // hide the characters again.
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        break;
                    }
                }
                // Returning true consumes the gesture from ACTION_DOWN on, which is what lets the
                // later UP and CANCEL actions reach this listener.
                return true;
            }
        });

        ((LinearLayout) findViewById(R.id.layout_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
