/*
 * Both actions build a new ResendSmsTask from the "phonenumber" extra, AppConfig.countryCode as
 * text and the progress bar. Verify checks that a code was typed, shows the progress bar and calls
 * verifySms. Resend calls resendSms at once and does not show the bar. The static codeInput always
 * refers to the newest instance's field.
 */
package com.quanelix.row.calls.ui.verifysms;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.AppConfig;

/**
 * Takes the SMS code for the number in the "phonenumber" extra and sends it for verification;
 * VerificationCallback handles the answer. The code can also be sent again.
 */
public class VerifyPhoneNumber extends AppCompatActivity {
    /** VerificationCallback clears and re-enables it after a wrong code. */
    public static EditText codeInput;
    ProgressBar progressBar;
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        // Null when the extra is missing; it then shows as empty text and is passed on as null.
        phoneNumber = getIntent().getStringExtra("phonenumber");

        codeInput = (EditText) findViewById(R.id.edt_code);
        progressBar = (ProgressBar) findViewById(R.id.progress_verify);
        TextView phoneText = (TextView) findViewById(R.id.txt_phonenumber);
        Button verifyButton = (Button) findViewById(R.id.button_verify);
        TextView resendText = (TextView) findViewById(R.id.txt_resend);

        phoneText.setText(phoneNumber);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace alone counts as empty.
                String code = codeInput.getText().toString().trim();
                if (code.length() == 0) {
                    // With an empty code nothing is sent, and the error appears on the field.
                    codeInput.setError("Enter the code");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The int country code is concatenated as text, so 44 becomes "44".
                    new ResendSmsTask(VerifyPhoneNumber.this, phoneNumber, "" + AppConfig.countryCode, progressBar).verifySms(code);
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResendSmsTask(VerifyPhoneNumber.this, phoneNumber, "" + AppConfig.countryCode, progressBar).resendSms();
            }
        });
    }
}
