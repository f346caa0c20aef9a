/*
 * Clicks each settings row of MainSetting in turn and checks that the Intent it starts names the
 * matching screen. Then it builds that screen from the same Intent to show it starts without
 * failing. rows and screens are parallel arrays, so an entry added to one must go at the same
 * index in the other.
 */
package com.quanelix.row.calls.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.ui.checkrate.CheckRates;
import com.quanelix.row.calls.ui.messagecenter.MessageCenter;
import com.quanelix.row.calls.ui.myprofile.Account;
import com.quanelix.row.calls.ui.termsservice.TermsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {
    @Test
    public void eachRowOpensItsScreen() {
        Activity settings = Robolectric.buildActivity(MainSetting.class).setup().get();
        int[] rows = {R.id.layout_profile, R.id.layout_check_rate, R.id.layout_message_center, R.id.layout_terms};
        Class<?>[] screens = {Account.class, CheckRates.class, MessageCenter.class, TermsService.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the Intent from the queue, so each pass reads only
            // the Intent started by its own click.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building the target from the very Intent that MainSetting sent checks that it can
            // start with whatever that Intent carries, not only that the right class was named.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }
}
