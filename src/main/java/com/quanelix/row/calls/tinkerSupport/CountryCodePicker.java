/*
 * A TextView that loads the country list once, when it is constructed. It preselects the entry
 * whose nameCode equals the device locale's country, or else the first entry, and shows that
 * entry's code. Each tap builds a new full-screen dialog whose CountryListAdapter receives the
 * whole list, this picker, the search box, the empty-result view and the dialog.
 * setSelectedCountry updates the shown text. The getters return empty strings while nothing is
 * selected, which happens only when the list is empty.
 */
package com.quanelix.row.calls.tinkerSupport;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.adapters.CountryListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the selected country's code ("+44"); a tap opens a searchable list of countries from
 * res/raw/countries.txt (lines of nameCode,phoneCode,name).
 */
public class CountryCodePicker extends TextView {
    public boolean showKeyboardOnSearch;
    public List<Country> preferredCountries = new ArrayList<Country>();

    private final List<Country> countries = new ArrayList<Country>();
    private Country selectedCountry;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCountries();
        // Lowercased with Locale.US so the result does not depend on the device language; an empty
        // locale country matches no entry.
        String localeCountry = Locale.getDefault().getCountry().toLowerCase(Locale.US);
        for (Country country : countries) {
            if (country.nameCode.equals(localeCountry)) {
                selectedCountry = country;
                break;
            }
        }
        // Reached when no nameCode equals the locale country; an empty list leaves selectedCountry
        // null.
        if (selectedCountry == null && !countries.isEmpty()) {
            selectedCountry = countries.get(0);
        }
        showSelected();
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void loadCountries() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.countries), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 3 keeps commas inside the name, so "xx,1,Foo, Bar" gives the name
                // "Foo, Bar"; lines with fewer than three fields, such as blank ones, are skipped.
                String[] parts = line.trim().split(",", 3);
                if (parts.length == 3) {
                    countries.add(new Country(parts[0], parts[1], parts[2]));
                }
            }
        } catch (IOException e) {
            // A read failure keeps the countries parsed so far; if none were parsed, nothing is
            // selected.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void showPicker() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_country_picker);
        EditText searchBox = (EditText) dialog.findViewById(R.id.editText_countrySearch);
        TextView emptyView = (TextView) dialog.findViewById(R.id.textView_noResult);
        RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.recycler_countries);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(new CountryListAdapter(getContext(), countries, this, searchBox, emptyView, dialog));
        dialog.show();
        // The window is sized after show(), so the shown dialog fills the screen in both
        // directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void showSelected() {
        setText(selectedCountry == null ? "" : "+" + selectedCountry.phoneCode);
    }

    public void setSelectedCountry(Country country) {
        // A null argument leaves the current selection and the shown text unchanged.
        if (country == null) {
            return;
        }
        selectedCountry = country;
        showSelected();
    }

    public String getSelectedCountryCode() {
        return selectedCountry == null ? "" : selectedCountry.phoneCode;
    }

    public String getSelectedCountryNameCode() {
        return selectedCountry == null ? "" : selectedCountry.nameCode.toUpperCase(Locale.US);
    }

    public String getSelectedCountryCodeWithPlus() {
        // With no selection this returns just "+".
        return "+" + getSelectedCountryCode();
    }
}
