/*
 * Collects and confirms the phone number used for sign-in, then hands it to SmsVerifier. onCreate
 * prefills the field from the "PhoneNumber" extra or the static AppConfig.savedPhoneNumber,
 * grouped as "123 456 789", and a TextWatcher keeps that grouping and removes leading zeros while
 * the user types. Pressing Enter or the DPAD centre key, or tapping OK, requires the terms
 * checkbox and a non-empty number, then shows a full-screen confirmation dialog. Confirming
 * compares the stripped number and picked country code with AppConfig.savedPhoneNumber and
 * AppConfig.countryCode: a match calls verifySms, otherwise generateOtp runs, and the matching
 * login mode is stored in SessionStore.
 */
package com.quanelix.row.calls.ui.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.termsservice.TermsService;
import com.quanelix.row.calls.utils.AlertDialogHelper;

public class SmsSend extends AppCompatActivity {
    CountryCodePicker countryCodePicker;
    Button okButton;
    EditText phoneNumberField;
    /**
     * Set from the country code picker only when the user confirms the dialog, and put in front of
     * the stripped number passed to SmsVerifier.
     */
    String selectedCountryCode;
    SessionStore sessionStore;
    AccountManager accountManager;
    CheckBox termsCheckBox;
    TextView termsTextView;
    /**
     * Set just before the TextWatcher calls setText to drop leading zeros; that setText runs
     * afterTextChanged again synchronously, and the flag makes the nested call skip the zero
     * stripping before both calls reset it to false.
     */
    boolean isUpdatingText = false;
    LinearLayout termsLayout;
    /**
     * Shown when a verification request starts; only the "generate" SmsVerifier receives it, and
     * generateOtp hides it on its failure paths.
     */
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws, so the no-title
        // request sits before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the screen opens, even if the phone field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sendsms);


        // Receives the login mode chosen at confirmation time, "auto" or "otp".
        sessionStore=new SessionStore(SmsSend.this);
        // The shared AccountManager instance is passed to SmsVerifier.
        accountManager = AccountManager.getInstance();
        // A "PhoneNumber" extra overrides the static AppConfig.savedPhoneNumber; with no extras
        // the value already held in AppConfig is used, and with extras but no such key the value
        // becomes null.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            AppConfig.savedPhoneNumber = bundle.getString("PhoneNumber");
        }

        countryCodePicker = (CountryCodePicker)findViewById(R.id.countryCode);
        phoneNumberField = (EditText)findViewById(R.id.edt_phonenumber);
        okButton = (Button)findViewById(R.id.button_ok);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
        termsTextView=(TextView)findViewById(R.id.txt_term_condition);
        termsLayout=(LinearLayout)findViewById(R.id.layout_terms);
        progressBar = (ProgressBar)findViewById(R.id.progress_login);

        String phoneNumber = AppConfig.savedPhoneNumber;

        // Spaces are removed and the result written back to AppConfig, so the later comparison
        // against the field text, which also has its spaces stripped, compares digits with digits.
        phoneNumber=phoneNumber.replace(" ","");
        AppConfig.savedPhoneNumber = phoneNumber;
        StringBuilder stringBuilder=new StringBuilder();
        // Adds a space after the third and sixth characters: "123456789" becomes "123 456 789" and
        // "12345" becomes "123 45"; characters past the sixth are appended without further spaces.
        for(int i=0; i<phoneNumber.length();i++){
            stringBuilder.append(phoneNumber.charAt(i));
            if(i==2){
                stringBuilder.append(" ");
            }
            else if (i==5){
                stringBuilder.append(" ");
            }
        }
        // The text is set before the TextWatcher is attached below, so this prefill is not
        // reshaped by the watcher's grouping or zero checks.
        phoneNumberField.setText(stringBuilder);
        // Puts the cursor after the last prefilled character.
        phoneNumberField.setSelection(phoneNumberField.getText().length());

        // Error icon for the "0 is not allowed" message; setError with a Drawable needs the
        // drawable's bounds already set, which is why they are set to its intrinsic size here.
        final Drawable icon = getResources().getDrawable(
                R.drawable.tosterroricon);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight());
        }

        // Any toggle of the terms box closes the soft keyboard through hideKeyboard.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
            }
        });





        phoneNumberField.addTextChangedListener(new TextWatcher() {

            // The text as it stood just before each change, captured in beforeTextChanged, so
            // onTextChanged can roll a change back.
            String previous = "";


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only when the whole text becomes exactly "0" is the previous text restored and a
                // white-text error with the icon shown: typing "0" into an empty field restores ""
                // and puts the cursor at 0, since the selection is max(length - 1, 0). Text such
                // as "05" does not match here and is handled by the leading-zero strip in
                // afterTextChanged.
                if (s.toString().trim().length() > 0) {
                    if (s.toString().equals("0")) {
                        phoneNumberField.setText(previous);
                        phoneNumberField.setSelection(Math.max(phoneNumberField.length() - 1, 0));

                        phoneNumberField.setError(
                                Html.fromHtml("<font color='white'>0 is not allowed</font>"), icon);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable e) {

                // Group the digits with spaces
                if (e.length() > 0 && e.length() < 9) {
                    // A length that is a multiple of 4 and ends in a space loses that space:
                    // backspacing "123 4" leaves "123 ", which becomes "123". Only lengths 1 to 8
                    // are reshaped, so at most two separators are managed.
                    if (e.length() > 0 && e.length() % 4 == 0) {
                        char c = e.charAt(e.length() - 1);
                        if (c == ' ') {
                            e.delete(e.length() - 1, e.length());
                        }
                    }
                    // A multiple-of-4 length ending in a digit gets a space inserted before that
                    // digit while the text has at most three space-separated groups: typing "1234"
                    // gives "123 4", and typing onto "123 456" to get "123 4567" gives "123 456
                    // 7". Editing the Editable re-enters afterTextChanged, and the new lengths 5
                    // and 9 fall outside both checks.
                    if (e.length() > 0 && e.length() % 4 == 0) {
                        char c = e.charAt(e.length() - 1);
                        if (Character.isDigit(c)
                                && TextUtils.split(e.toString(), " ").length <= 3) {
                            e.insert(e.length() - 1, " ");
                        }
                    }
                }

                // Leading zeros are removed with the regex ^0+, so "0012" becomes "12"; this runs
                // after the grouping step above.
                if (!isUpdatingText) {

                    if (phoneNumberField.getText().toString().startsWith("0")) {
                        isUpdatingText = true;
                        phoneNumberField.setText(phoneNumberField.getText().toString()
                                .replaceFirst("^0+", ""));
                    }
                } else {

                }

                // Reset on every call, including the nested one triggered by setText.
                isUpdatingText = false;

            }
        });


        // Opens TermsService with an "id" extra of 0.
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTermServices=new Intent(getApplicationContext(), TermsService.class);
                intentTermServices.putExtra("id", 0);
                startActivity(intentTermServices);
            }
        });
        // Only key-down events for Enter or the DPAD centre are handled and consumed; other keys
        // and all key-up events return false, so ordinary typing still reaches the field.
        phoneNumberField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {

                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            // The Dpad center button acts like Enter
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:

                                // Same checks as the OK button, without closing the keyboard
                                // first.
                                if(termsCheckBox.isChecked()) {
                                    String numToValidate = phoneNumberField.getText().toString().trim();
                                    // The character class strips '-', '+', '.', '^', ':', ',' and
                                    // spaces, so "123 456 789" is checked as "123456789"; a field
                                    // holding only these characters counts as empty and gets
                                    // "Enter valid number".
                                    numToValidate = numToValidate.replaceAll("[-+.^:, ]", "");
                                    if(numToValidate.trim().length()>0) {
                                        final Dialog dialog = new Dialog(SmsSend.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.sms_number_dialog);
                                        // setStatusBarColor exists only from API 21 (Lollipop), so
                                        // older devices keep the default status bar colour.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            dialog.getWindow().addFlags(
                                                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog.getWindow().setStatusBarColor(
                                                    ContextCompat.getColor(SmsSend.this,
                                                            R.color.colorStatus));
                                        }
                                        dialog.getWindow().setBackgroundDrawable(
                                                ContextCompat.getDrawable(SmsSend.this,
                                                        R.drawable.dialog_bg));
                                        // The dialog fills the whole screen over the dialog_bg
                                        // background.
                                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        txtHeading.setText("number confirmation");
                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        TextView txtPhone = (TextView) dialog.findViewById(R.id.txtPhone);

                                        txtMessage.setText("is your phone number above correct?");


                                        // Shows the picked code, a space and the stripped number:
                                        // code "1" with field "123 456 789" displays "1
                                        // 123456789".
                                        txtPhone.setText((countryCodePicker.getSelectedCountryCode()) + " " + numToValidate);


                                        LinearLayout confirm=(LinearLayout)dialog.findViewById(R.id.layout_confirm);
                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog closes before any request starts,
                                                // whichever branch follows.
                                                dialog.dismiss();
                                                if (termsCheckBox.isChecked()) {
                                                    // Recomputed from the live field text instead of
                                                    // reusing numToValidate; the regex removes the
                                                    // spaces, so no trim is needed.
                                                    String number = phoneNumberField.getText().toString().replaceAll("[-+.^:, ]", "");


                                                    // This empty check looks at the unstripped field
                                                    // text.
                                                    if (phoneNumberField.getText().toString().equalsIgnoreCase("")) {
                                                        phoneNumberField.setError("Enter valid number");
                                                    }
                                                    // Check if number and country code match the detected ones
                                                    else if (AppConfig.savedPhoneNumber.equalsIgnoreCase(number)
                                                            && AppConfig.countryCode == Integer.parseInt(countryCodePicker
                                                            .getSelectedCountryCode())) {

                                                        // In the matching branch verifySms runs with the
                                                        // code followed by the number, e.g. "1" and
                                                        // "123456789" give "1123456789", and the login mode
                                                        // is "auto".
                                                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                                                        AppConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                                                        progressBar.setVisibility(View.VISIBLE);

                                                        SmsVerifier smsVerifier;
                                                        // With AppConfig.portingCode set, the request type
                                                        // is "portingVerify" and the code goes to the
                                                        // five-argument constructor; otherwise "verify" uses
                                                        // the four-argument one. Neither receives the
                                                        // progress bar, which verifySms never reads.
                                                        if(AppConfig.portingCode==null) {
                                                            smsVerifier =
                                                                    new SmsVerifier(SmsSend.this,
                                                                            selectedCountryCode
                                                                                    + number, "verify",
                                                                            accountManager);
                                                            sessionStore.setLoginMode("auto");
                                                            smsVerifier.verifySms();
                                                        }
                                                        else{
                                                            smsVerifier =
                                                                    new SmsVerifier(
                                                                            SmsSend.this,
                                                                            selectedCountryCode
                                                                                    + number,
                                                                            "portingVerify",
                                                                            accountManager, AppConfig.portingCode);
                                                            sessionStore.setLoginMode("auto");

                                                                smsVerifier.verifySms();
                                                        }
                                                    } else {

                                                        // A different number or country code takes the OTP
                                                        // path; AppConfig.countryCode is updated to the
                                                        // picked code before generateOtp runs, since
                                                        // SmsVerifier builds its token from that static
                                                        // value.
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        AppConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                                                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();


                                                            // Only this constructor passes progressBar, which
                                                            // generateOtp hides on its failure paths.
                                                            SmsVerifier smsVerifier =
                                                                    new SmsVerifier(
                                                                            SmsSend.this,
                                                                            selectedCountryCode + number,
                                                                            "generate",
                                                                            progressBar);
                                                            // generateOtp overwrites this with "auto" when the
                                                            // server reply has imei "pass".
                                                            sessionStore.setLoginMode("otp");

                                                            smsVerifier.generateOtp();
                                                    }
                                                }
                                                else {
                                                    // Reached only if the terms box was unchecked
                                                    // between opening and confirming the dialog.
                                                    new AlertDialogHelper(SmsSend.this, "Please accept the terms and conditions").show();
                                                }
                                            }
                                        });
                                        // Cancel only closes the dialog; the number stays in the
                                        // field for editing.
                                        LinearLayout cancel=(LinearLayout)dialog.findViewById(R.id.layout_cancel);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                    else{
                                        phoneNumberField.setError("Enter valid number");
                                    }


                                }
                                else {
                                    // With the terms box unchecked, Enter shows this alert and is
                                    // still consumed.
                                    new AlertDialogHelper(SmsSend.this, "Please accept the terms and conditions").show();
                                }
                                // The key is consumed even when validation failed, so Enter never
                                // reaches the field itself.
                                return true;
                        }
                        break;
                }

                return false;
            }
        });

        // Runs the same flow as the Enter-key handler, after closing the keyboard.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(termsCheckBox.isChecked()) {
                    String numToValidate = phoneNumberField.getText().toString().trim();
                    // A field holding only spaces or separators strips to an empty string and gets
                    // the error below.
                    numToValidate = numToValidate.replaceAll("[-+.^:, ]", "");
                    if(numToValidate.trim().length()>0) {
                        final Dialog dialog = new Dialog(SmsSend.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.sms_number_dialog);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            dialog.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            dialog.getWindow().setStatusBarColor(
                                    ContextCompat.getColor(SmsSend.this,
                                            R.color.colorStatus));
                        }
                        dialog.getWindow().setBackgroundDrawable(
                                ContextCompat.getDrawable(SmsSend.this,
                                        R.drawable.dialog_bg));
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                        txtHeading.setText("number confirmation");
                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                        TextView txtPhone = (TextView) dialog.findViewById(R.id.txtPhone);

                        txtMessage.setText("is your phone number above correct?");


                        // The picked code and the stripped number, separated by one space.
                        txtPhone.setText((countryCodePicker.getSelectedCountryCode()) + " " + numToValidate);


                        LinearLayout confirm=(LinearLayout)dialog.findViewById(R.id.layout_confirm);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The terms box is checked again at confirmation time, not only
                                // when the dialog opened.
                                if (termsCheckBox.isChecked()) {
                                    String number = phoneNumberField.getText().toString().replaceAll("[-+.^:, ]", "");


                                    // Only a completely empty field is rejected here; the stripped
                                    // number was already checked as non-empty before the dialog
                                    // opened.
                                    if (phoneNumberField.getText().toString().equalsIgnoreCase("")) {
                                        phoneNumberField.setError("Enter valid number");
                                    }
                                    // Check if number and country code match the detected ones
                                    else if (AppConfig.savedPhoneNumber.equalsIgnoreCase(number)
                                            && AppConfig.countryCode == Integer.parseInt(countryCodePicker
                                            .getSelectedCountryCode())) {

                                        // The picked code is kept as a string for the phone prefix
                                        // and as an int in AppConfig.countryCode, which
                                        // SmsVerifier reads when it creates the token.
                                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                                        AppConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                                        progressBar.setVisibility(View.VISIBLE);

                                        SmsVerifier smsVerifier;
                                        // Both verify variants store login mode "auto" before the
                                        // request is sent.
                                        if(AppConfig.portingCode==null) {
                                            smsVerifier =
                                                    new SmsVerifier(SmsSend.this,
                                                            selectedCountryCode
                                                                    + number, "verify",
                                                            accountManager);
                                            sessionStore.setLoginMode("auto");
                                            smsVerifier.verifySms();
                                        }
                                        else{
                                            smsVerifier =
                                                    new SmsVerifier(
                                                            SmsSend.this,
                                                            selectedCountryCode
                                                                    + number,
                                                            "portingVerify",
                                                            accountManager, AppConfig.portingCode);
                                            sessionStore.setLoginMode("auto");
                                            smsVerifier.verifySms();
                                        }
                                    } else {

                                        // The progress bar shows before generateOtp, which hides
                                        // it on network failure, server error or an unreadable
                                        // reply.
                                        progressBar.setVisibility(View.VISIBLE);
                                        AppConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();


                                        // The number reaches the server as code plus digits, e.g.
                                        // "1123456789" for code "1".
                                        SmsVerifier smsVerifier =
                                                new SmsVerifier(
                                                        SmsSend.this,
                                                        selectedCountryCode + number,
                                                        "generate",
                                                        progressBar);
                                        // Stored before the request, so "otp" stays unless the
                                        // reply switches it to "auto".
                                        sessionStore.setLoginMode("otp");

                                        smsVerifier.generateOtp();
                                    }
                                }
                                else {
                                    new AlertDialogHelper(SmsSend.this, "Please accept the terms and conditions").show();
                                }
                            }
                        });
                        LinearLayout cancel=(LinearLayout)dialog.findViewById(R.id.layout_cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else{
                        // Reached when the field is empty or holds only separator characters.
                        phoneNumberField.setError("Enter valid number");
                    }


                }
                else {
                    // OK with the terms box unchecked shows the terms alert and opens no dialog.
                    new AlertDialogHelper(SmsSend.this, "Please accept the terms and conditions").show();
                }


            }
        });





    }
    public final void hideKeyboard() {
        // Only hide when a view has focus
        View view = getCurrentFocus();
        if (view != null) {
            // The focused view's window token selects which window's input method to close; flags
            // 0 asks for the keyboard to be hidden whether it was shown explicitly or implicitly.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
