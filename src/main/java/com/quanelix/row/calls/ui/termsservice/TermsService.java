/*
 * Displays the activity_terms layout and loads no data; its only behaviour is that the back view
 * finishes the activity.
 */
package com.quanelix.row.calls.ui.termsservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quanelix.row.calls.R;

/**
 * Shows the terms and conditions; the title bar leads back.
 */
public class TermsService extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // layout_back must be a TextView in activity_terms, or this cast throws
        // ClassCastException.
        TextView backButton = (TextView) findViewById(R.id.layout_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
