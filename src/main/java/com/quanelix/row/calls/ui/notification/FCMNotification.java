/*
 * Displays a notification's title and message, taken from the launching intent's "title" and
 * "message" extras, and closes when OK is pressed.
 */
package com.quanelix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanelix.row.calls.R;

public class FCMNotification extends Activity {

    TextView headingText, messageText;
    Button okButton;

    String message, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification);

        headingText= (TextView) findViewById(R.id.txtHeading);
        messageText= (TextView) findViewById(R.id.txtMessage);
        okButton= (Button) findViewById(R.id.btnOK);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this screen relies on its
        // launcher always supplying the bundle.
        Bundle bundle = intent.getExtras();

        message = bundle.getString("message");
        title = bundle.getString("title");

        headingText.setText(title);
        messageText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
