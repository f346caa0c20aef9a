/*
 * Each row opens its screen with a plain Intent and leaves this menu underneath, so Back from that
 * screen returns here, while the back row finishes the menu. The intents carry no extras and no
 * result is expected.
 */
package com.quanelix.row.calls.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.ui.checkrate.CheckRates;
import com.quanelix.row.calls.ui.messagecenter.MessageCenter;
import com.quanelix.row.calls.ui.myprofile.Account;
import com.quanelix.row.calls.ui.termsservice.TermsService;

/**
 * Settings menu: one row for each screen that is reached only from here.
 */
public class MainSetting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // layout_back only finishes this menu; what shows next depends on which screen started it.
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSetting.this, Account.class));
            }
        });

        findViewById(R.id.layout_check_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSetting.this, CheckRates.class));
            }
        });

        findViewById(R.id.layout_message_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MessageCenter reloads its rows from the database in its own onCreate, so each
                // visit shows the current messages.
                startActivity(new Intent(MainSetting.this, MessageCenter.class));
            }
        });

        findViewById(R.id.layout_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TermsService only shows its layout and closes itself.
                startActivity(new Intent(MainSetting.this, TermsService.class));
            }
        });
    }
}
