/*
 * Lets the user pick a contact for a favourite slot and reports the choice back to the launching
 * activity. onCreate builds the list from a copy of Home.contacts through FavouriteContactAdapter
 * and wires three controls: the back arrow finishes, the search icon shows or hides the search
 * bar, and each edit of the search field goes to the adapter's filter. Taps arrive from
 * RecyclerItemClickListener as adapter positions. The handler reads that contact through the
 * adapter and asks isAlreadySaved to compare its number with the four stored slots. It then writes
 * to FavouriteStore and finishes with a result whose code is the slot number.
 */
package com.quanelix.row.calls.ui.favourite;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.adapters.FavouriteContactAdapter;
import com.quanelix.row.calls.data.prefs.FavouriteStore;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.utils.AlertDialogHelper;

import java.util.ArrayList;

/**
 * Lists a copy of the contacts from Home.contacts. Tapping a contact stores it as one of four
 * favourites, picked by the "contact" intent extra. If the number is already stored under any of
 * the four, an alert is shown instead.
 */
public class FavouriteContact extends Activity{
    LinearLayout backArrow;
    RelativeLayout searchLayout;
    ImageView searchIcon;
    /**
     * Backing list for the adapter. It is public, and onCreate fills it from Home.contacts before
     * the adapter is built.
     */
    public ArrayList<CallInfo> contacts = new ArrayList<>();
    /**
     * Every value the tap handler reads (name, number, image URI) comes from here, and the search
     * text is filtered here too.
     */
    FavouriteContactAdapter contactAdapter;
    /**
     * Slot number from the "contact" extra. It picks both the FavouriteStore save method and the
     * result code. Any value other than 1 to 4 matches no switch case, so taps then do nothing.
     */
    int contactType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for the window to paint the status bar in that colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.add_favourite_contacts_list);
        // Keeps the soft keyboard closed when the screen opens, because the search field is in the
        // layout even while its bar is hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        RecyclerView contactList = (RecyclerView)findViewById(R.id.tcContactListRV);
        EditText searchInput = (EditText) findViewById(R.id.edt_searchContact);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        searchLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutSearch);
        // The adapter gets this new list, not Home.contacts itself. Later additions to or
        // removals from Home.contacts do not show here.
        contacts.addAll(Home.contacts);
        searchIcon = (ImageView) findViewById(R.id.country_search_icon);
        // A missing extra falls back to 1, so the choice goes into the first slot.
        contactType = getIntent().getIntExtra("contact", 1);

        // Built after the copy above, so the adapter starts with the full contact list.
        contactAdapter = new FavouriteContactAdapter(contacts,this);
        contactList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contactList.setAdapter(contactAdapter);

        // The search bar starts hidden. Only the search icon listener below makes it visible.
        searchLayout.setVisibility(View.GONE);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the result at RESULT_CANCELED, so the caller
                // sees no choice.
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change and passes the whole current text, not just the edited
                // part, to the adapter's filter.
                contactAdapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between GONE and VISIBLE. Hiding the bar does not call filter, so
                // whatever filter was applied stays in effect.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });


        // RecyclerItemClickListener turns single taps into adapter positions. The adapter getters
        // below take that same position.
        contactList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),contactList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The four cases differ only in which saveFavourite method is called and in the
                // result code passed to setResult.
                switch (contactType) {
                    case 1:
                        // The duplicate check covers all four slots, including the one being
                        // filled. So re-picking the contact already in this slot also shows the
                        // alert.
                        if (!isAlreadySaved(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(FavouriteContact.this);
                            com.quanelix.row.calls.model2.FavouriteContact favouriteContact = new com.quanelix.row.calls.model2.FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            // A contact with no image URI is stored with an empty imageUrl rather
                            // than null.
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                            }

                            favouriteStore.saveFavourite1(favouriteContact);
                            final Intent result = new Intent();
                            result.putExtra("MESSAGE", "true");

                            // The result code is the slot number (1 here), not RESULT_OK, so the
                            // caller must read resultCode to learn which slot changed. "MESSAGE"
                            // is "true" on every saving path.
                            setResult(1, result);
                            // Finishing right after setResult delivers this result to the caller.
                            finish();
                        } else {
                            // The activity stays open after the alert, so the user can pick a
                            // different contact.
                            new AlertDialogHelper(FavouriteContact.this, getResources().getString(R.string.alert),
                                    getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;

                    case 2:
                        if (!isAlreadySaved(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(FavouriteContact.this);
                            com.quanelix.row.calls.model2.FavouriteContact favouriteContact = new com.quanelix.row.calls.model2.FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                            }

                            // Same flow as case 1, writing slot 2 and returning result code 2.
                            favouriteStore.saveFavourite2(favouriteContact);
                            final Intent result = new Intent();
                            result.putExtra("MESSAGE", "true");

                            setResult(2, result);
                            finish();
                        } else {
                            new AlertDialogHelper(FavouriteContact.this, getResources().getString(R.string.alert),
                                    getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;

                    case 3:
                        if (!isAlreadySaved(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(FavouriteContact.this);
                            com.quanelix.row.calls.model2.FavouriteContact favouriteContact = new com.quanelix.row.calls.model2.FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                            }

                            // Same flow, writing slot 3 and returning result code 3.
                            favouriteStore.saveFavourite3(favouriteContact);
                            final Intent result = new Intent();
                            result.putExtra("MESSAGE", "true");

                            setResult(3, result);
                            finish();
                        } else {
                            new AlertDialogHelper(FavouriteContact.this, getResources().getString(R.string.alert),
                                    getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;

                    case 4:
                        if (!isAlreadySaved(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(FavouriteContact.this);
                            com.quanelix.row.calls.model2.FavouriteContact favouriteContact = new com.quanelix.row.calls.model2.FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                            }

                            // Same flow, writing slot 4 and returning result code 4.
                            favouriteStore.saveFavourite4(favouriteContact);
                            final Intent result = new Intent();
                            result.putExtra("MESSAGE", "true");

                            setResult(4, result);
                            finish();
                        } else {
                            new AlertDialogHelper(FavouriteContact.this, getResources().getString(R.string.alert),
                                    getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;
                }
            }
        }));
    }

    /**
     * Returns true when currentPhone equals the number in any of the four FavouriteStore slots
     * after both are normalised. Each number is trimmed and stripped of every character except
     * digits and '+'. So "(012) 345-678" and "012 345 678" both become "012345678" and match,
     * while "+12345" and "12345" stay different. Slots are checked in order 1 to 4, returning at
     * the first match.
     */
    private boolean isAlreadySaved(String currentPhone) {
        boolean showAlert = false;
        // All four slots are loaded up front, even when an early slot already matches.
        FavouriteStore favouriteStore = new FavouriteStore(FavouriteContact.this);
        com.quanelix.row.calls.model2.FavouriteContact alreadyExistContact1 = favouriteStore.loadFavourite1(com.quanelix.row.calls.model2.FavouriteContact.class);
        com.quanelix.row.calls.model2.FavouriteContact alreadyExistContact2 = favouriteStore.loadFavourite2(com.quanelix.row.calls.model2.FavouriteContact.class);
        com.quanelix.row.calls.model2.FavouriteContact alreadyExistContact3 = favouriteStore.loadFavourite3(com.quanelix.row.calls.model2.FavouriteContact.class);
        com.quanelix.row.calls.model2.FavouriteContact alreadyExistContact4 = favouriteStore.loadFavourite4(com.quanelix.row.calls.model2.FavouriteContact.class);
        // A slot that is missing or holds only blanks is skipped, so an empty slot never counts as
        // a match.
        if (alreadyExistContact1 != null && alreadyExistContact1.phoneNumber.trim().length() > 0) {
            String storedNumber = alreadyExistContact1.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String currentNumber = currentPhone.trim().replaceAll("[^0-9+]", "");
            // After stripping, only digits and '+' remain, so ignoring case changes nothing here.
            if (storedNumber.equalsIgnoreCase(currentNumber)) {
                showAlert = true;
                return showAlert;
            }
        }

        if (alreadyExistContact2 != null && alreadyExistContact2.phoneNumber.trim().length() > 0) {
            String storedNumber = alreadyExistContact2.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String currentNumber = currentPhone.trim().replaceAll("[^0-9+]", "");
            if (storedNumber.equalsIgnoreCase(currentNumber)) {
                showAlert = true;
                return showAlert;
            }
        }

        if (alreadyExistContact3 != null && alreadyExistContact3.phoneNumber.trim().length() > 0) {
            String storedNumber = alreadyExistContact3.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String currentNumber = currentPhone.trim().replaceAll("[^0-9+]", "");
            if (storedNumber.equalsIgnoreCase(currentNumber)) {
                showAlert = true;
                return showAlert;
            }
        }

        if (alreadyExistContact4 != null && alreadyExistContact4.phoneNumber.trim().length() > 0) {
            String storedNumber = alreadyExistContact4.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String currentNumber = currentPhone.trim().replaceAll("[^0-9+]", "");
            if (storedNumber.equalsIgnoreCase(currentNumber)) {
                showAlert = true;
                return showAlert;
            }
        }
        // False when no filled slot matches, including when all four slots are empty.
        return showAlert;
    }
}
