/*
 * Backs the country list in a picker dialog. It builds a filtered list of Country entries, binds
 * each one to a row showing the name, the upper-cased code and a "+" phone code, and hands a
 * tapped country to the CountryCodePicker before dismissing the dialog. The constructor attaches a
 * TextWatcher to the optional search box; on every text change it rebuilds filteredCountries
 * through search and toggles emptyView. search puts matching preferred countries first, then a
 * null entry that the bind step draws as a divider, then matching countries from the full list.
 * filteredCountries is the only list the RecyclerView reads, and each search replaces it rather
 * than editing it.
 */
package com.quanelix.row.calls.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.tinkerSupport.Country;
import com.quanelix.row.calls.tinkerSupport.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class CountryListAdapter extends RecyclerView.Adapter {
    Context context;
    Dialog dialog;
    /**
     * Holds the rows currently shown, possibly including one null divider. The constructor sets it
     * and each search replaces it, so getItemCount and onBindViewHolder read the latest result.
     */
    List<Country> filteredCountries;
    CountryCodePicker countryPicker;
    private LayoutInflater inflater;
    /**
     * The full list passed in. search iterates it and never modifies it.
     */
    private List<Country> allCountries;
    private EditText searchBox;
    TextView emptyView;

    /**
     * Caches the row's child views. The inflated row root must be a RelativeLayout, or the cast
     * throws ClassCastException.
     */
    final class CountryHolder extends RecyclerView.ViewHolder {
        View divider;
        RelativeLayout rowLayout;
        TextView codeText;
        TextView nameText;

        CountryHolder(View v) {
            super(v);
            this.rowLayout = (RelativeLayout) v;
            this.nameText = (TextView) this.rowLayout.findViewById(R.id.textView_countryName);
            this.codeText = (TextView) this.rowLayout.findViewById(R.id.textView_code);
            this.divider = this.rowLayout.findViewById(R.id.preferenceDivider);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryHolder(this.inflater.inflate(R.layout.layout_recycler_country_tile, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CountryHolder holder = (CountryHolder) viewHolder;
        Country country = this.filteredCountries.get(holder.getAdapterPosition());
        if (country != null) {
            // Every visibility is set in both branches because holders are reused between country
            // rows and divider rows.
            holder.divider.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.codeText.setVisibility(View.VISIBLE);
            // Example: name "India", nameCode "in" and phoneCode 91 give the texts "India (IN)"
            // and "+91".
            holder.nameText.setText(country.name + " (" + country.nameCode.toUpperCase() + ")");
            holder.codeText.setText("+" + country.phoneCode);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.codeText.setVisibility(View.GONE);
        }
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The selection is set before the null check, so tapping a divider row also passes
                // null to the picker. Only a non-null country goes on to hide the keyboard and
                // dismiss the dialog.
                CountryListAdapter.this.countryPicker.setSelectedCountry(CountryListAdapter.this.filteredCountries.get(position));
                if (view == null || CountryListAdapter.this.filteredCountries.get(position) == null) {
                    return;
                }
                ((InputMethodManager) CountryListAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                CountryListAdapter.this.dialog.dismiss();
            }
        });
    }

    public CountryListAdapter(Context context, List<Country> allCountries, CountryCodePicker countryCodePicker, EditText searchBox, TextView emptyView, Dialog dialog) {
        this.context = context;
        this.allCountries = allCountries;
        this.countryPicker = countryCodePicker;
        this.dialog = dialog;
        this.emptyView = emptyView;
        this.searchBox = searchBox;
        this.inflater = LayoutInflater.from(context);
        // Without a search box, no watcher is attached and the list stays at the result of
        // search("").
        if (this.searchBox != null) {
            this.searchBox.addTextChangedListener(new TextWatcher() {
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Lower-cased with the default locale before search sees it. The work happens
                    // in onTextChanged, so every keystroke runs the full search again.
                    String query = s.toString().toLowerCase();
                    // Hidden first so that it reappears only when this search returns no rows.
                    // Example: "+zz" is searched as "zz", and if that gives an empty list,
                    // emptyView is shown.
                    CountryListAdapter.this.emptyView.setVisibility(View.GONE);
                    // A leading '+' is ignored so codes match with or without it
                    CountryListAdapter.this.filteredCountries = CountryListAdapter.this.search(query.length() > 0 && query.charAt(0) == '+' ? query.substring(1) : query);
                    if (CountryListAdapter.this.filteredCountries.size() == 0) {
                        CountryListAdapter.this.emptyView.setVisibility(View.VISIBLE);
                    }
                    // A whole-list refresh, because the new list is a different object with no
                    // per-item changes to report.
                    CountryListAdapter.this.notifyDataSetChanged();
                }

                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void afterTextChanged(Editable s) {
                }
            });
            // Forces the soft keyboard open when the picker asks for it. This only happens when a
            // search box exists.
            if (this.countryPicker.showKeyboardOnSearch) {
                InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
        // Runs last so that filteredCountries is non-null before the RecyclerView first calls
        // getItemCount. The empty query is passed to every Country.matches call.
        this.filteredCountries = search("");
    }

    /**
     * Builds a new list on each call. Example: preferred [A, B] with only A matching, and
     * allCountries matching A and C, gives [A, null, A, C]. Entries are not de-duplicated, and no
     * divider is added when no preferred country matches.
     */
    final List<Country> search(String str) {
        List<Country> countries = new ArrayList();
        if (this.countryPicker.preferredCountries != null && this.countryPicker.preferredCountries.size() > 0) {
            for (Country country : this.countryPicker.preferredCountries) {
                if (country.matches(str)) {
                    countries.add(country);
                }
            }
            // A null entry is shown as a divider between preferred and other countries
            if (countries.size() > 0) {
                countries.add(null);
            }
        }
        for (Country country : this.allCountries) {
            if (country.matches(str)) {
                countries.add(country);
            }
        }
        return countries;
    }

    @Override
    public final int getItemCount() {
        return this.filteredCountries.size();
    }
}
