/*
 * Activity screen where the user picks a country, types a number and taps to look up the
 * per-minute rate for it. The views are kept in static fields so that RateCheckCallback can fill
 * in the rate, the minutes left and the chosen country, and lock the input, once the reply
 * arrives. Those fields point at the views of the most recently created instance. The tap builds a
 * RateCheckRequest from the session's API domain and account id, and that request shows a loader
 * and sends the call in the background.
 */
package com.quanelix.row.calls.ui.checkrate;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.utils.AlertDialogHelper;

public class CheckRates extends Activity {
    static CountryCodePicker countryCodePicker;
    static EditText phoneInput;
    /**
     * The picker's country code followed directly by the trimmed input; if the picker returns "44"
     * and the input is " 7700 ", this gives "447700".
     */
    String fullNumber = "";
    SessionStore session;
    static LinearLayout rateValueLayout;
    static TextView ratePerMinuteText;
    static TextView minutesLeftText;
    static TextView countryCodeText;

    static LinearLayout rechargeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rate);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // This flag is required for the status bar colour below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }


        session = new SessionStore(CheckRates.this);

        countryCodePicker = findViewById(R.id.countryCode);
        phoneInput = findViewById(R.id.edittext_phonenumber);
        LinearLayout cancelLayout = findViewById(R.id.layout_cancel);
        rechargeLayout = findViewById(R.id.layout_recharge);
        rateValueLayout = findViewById(R.id.linear_rate_value);

        ratePerMinuteText = findViewById(R.id.rate_per_minute);
        minutesLeftText = findViewById(R.id.minutes_left);


        countryCodeText = findViewById(R.id.edittext_Countrycode);


        // The result panel starts hidden, and RateCheckCallback expands it after a successful
        // reply.
        rateValueLayout.setVisibility(View.GONE);


        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result panel left from an earlier lookup is collapsed before the new request
                // is made.
                if (rateValueLayout.getVisibility() == View.VISIBLE) {
                    collapse(rateValueLayout);
                }
                // A NullPointerException from any view or picker call is swallowed, and the tap
                // then does nothing.
                try {
                    fullNumber = (countryCodePicker.getSelectedCountryCode() + phoneInput.getText().toString().trim());

                    countryCodeText.setText(countryCodePicker.getSelectedCountryNameCode() + " (" + countryCodePicker.getSelectedCountryCodeWithPlus() + ")");
                    // Only emptiness is checked, so any non-blank text is sent as the number.
                    if (phoneInput.getText().toString().trim().length() > 0) {
                        NetworkChecker networkChecker = new NetworkChecker(CheckRates.this);
                        // Without a connection a dialog is shown and no request is made.
                        if (networkChecker.isConnected()) {

                            RateCheckRequest rateCheckRequest = new RateCheckRequest(CheckRates.this, AppConfig.BASE_URL + session.getApiDomain(), fullNumber, session.getAccountId(), session);
                            rateCheckRequest.make();

                        } else {
                            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(CheckRates.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                            alertDialogHelper.show();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Enter a valid card number", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                }
            }
        });

    }


    /**
     * Shrinks the view from its current measured height to zero and hides it on the final frame.
     * The duration equals the height in dp, so 300 px at density 2.0 lasts 150 ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets the view to GONE instead of setting its height to 0.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // With initialHeight 300 and interpolatedTime 0.25, the height becomes 300 -
                    // 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
