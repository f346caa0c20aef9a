/*
 * Checks the country picker's search list. openPicker opens the dialog with one preferred country
 * and the query "+44". rows reads the bound rows back as text, including the divider between
 * preferred matches and the full list. The tests cover filtering, the empty-result message and
 * what tapping a row changes.
 */
package com.quanelix.row.calls.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.Country;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryListAdapterTest {
    private CountryCodePicker picker;
    private Dialog dialog;
    private RecyclerView list;

    /** The rows the list shows: "Name (CODE) +code", or "-" for the divider. */
    private static List<String> rows(RecyclerView list) {
        // Idles the main looper first so a filter applied by setText has reached the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Reads only the list's current children, so rows beyond the laid-out area are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.textView_countryName);
            TextView code = row.findViewById(R.id.textView_code);
            rows.add(name.getVisibility() == View.VISIBLE ? name.getText() + " " + code.getText() : "-");
        }
        return rows;
    }

    @Before
    public void openPicker() {
        picker = new CountryCodePicker(Robolectric.buildActivity(Activity.class).setup().get());
        // Added before the click that opens the dialog, so the list shows it in the preferred
        // section.
        picker.preferredCountries.add(new Country("gb", "44", "United Kingdom"));
        picker.performClick();
        dialog = ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.recycler_countries);
        ((EditText) dialog.findViewById(R.id.editText_countrySearch)).setText("+44");
    }

    @Test
    public void searchListsPreferredMatchesThenADividerAndIgnoresALeadingPlus() {
        EditText search = dialog.findViewById(R.id.editText_countrySearch);
        // Angola appears because its code 244 contains 44. The United Kingdom shows twice, once as
        // preferred and once in the full list.
        assertEquals(Arrays.asList("United Kingdom (GB) +44", "-", "Angola (AO) +244", "Guernsey (GG) +44",
                "Isle of Man (IM) +44", "Jersey (JE) +44", "United Kingdom (GB) +44"), rows(list));

        search.setText("ISLE");
        // Matching ignores case. A query no preferred country matches shows neither a preferred
        // section nor a divider.
        assertEquals(Arrays.asList("Isle of Man (IM) +44"), rows(list));

        search.setText("xyz");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView_noResult).getVisibility());
    }

    @Test
    public void tappingACountrySelectsItAndClosesTheList() {
        String before = picker.getText().toString();
        // Binds and lays out the rows so getChildAt returns them.
        rows(list);
        // Child 1 is the divider; tapping it leaves the dialog open and the picker unchanged.
        list.getChildAt(1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(before, picker.getText().toString());

        // Child 3 is Guernsey, so the picker shows +44 with GG rather than GB.
        list.getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("+44", picker.getText().toString());
        assertEquals("GG", picker.getSelectedCountryNameCode());
    }
}
