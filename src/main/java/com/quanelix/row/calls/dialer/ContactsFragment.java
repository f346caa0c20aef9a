/*
 * Builds the contacts page. onCreateView first refills the shared Home.contacts list from the
 * phone's contacts provider through loadContacts, then hands that list to a
 * FavouriteContactAdapter kept in the static contactsAdapter field. The search box is published
 * through AppConfig.searchText, and every change sends its whole current text to the adapter's
 * filter. A tap on a row reads the number, name and photo at that position from the adapter and
 * passes them to Home's startCall. loadContacts must run before the adapter is built, because the
 * adapter is given the list that loadContacts fills.
 */
package com.quanelix.row.calls.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.adapters.FavouriteContactAdapter;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.ui.favourite.RecyclerItemClickListener;
import com.quanelix.row.calls.ui.home.Home;

/*
 * Fragment that lists the phone's contacts, with a search box. A tap calls the contact.
 */
public final class ContactsFragment extends Fragment {

    /**
     * Static, so code outside the fragment can reach the adapter; each onCreateView replaces it
     * with a new one.
     */
    public static FavouriteContactAdapter contactsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Stored in AppConfig so other screens can reach the search box; a newly created view
        // overwrites the one stored before.
        AppConfig.searchText = (EditText) view.findViewById(R.id.edt_searchContacts);
        final RecyclerView contactList = (RecyclerView) view.findViewById(R.id.recycler_contacts);

        // Runs before the adapter is made, so the adapter starts with the freshly read list.
        loadContacts();
        contactsAdapter = new FavouriteContactAdapter(Home.contacts, getActivity());
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(contactsAdapter);

        AppConfig.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every change, including deletions, with the full text; clearing the
                // box passes an empty string.
                contactsAdapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), contactList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Uri imageUri = contactsAdapter.getImageUri(position);
                // A contact without a photo passes an empty string instead of null as the image.
                Home.getInstance().startCall(contactsAdapter.getNumber(position), contactsAdapter.getName(position),
                        imageUri != null ? imageUri.toString() : "");
            }
        }));
        return view;
    }

    /*
     * Reads every phone number of the phone's contacts into Home.contacts, sorted by name.
     */
    private void loadContacts() {
        // Cleared first so that reopening the page does not add every contact a second time; an
        // early return below leaves the list empty.
        Home.contacts.clear();
        Cursor cursor;
        try {
            // Phone rows come one per phone number, so a contact with two numbers appears twice,
            // ordered by display name ascending.
            cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            // Without the contacts permission the list stays empty.
            return;
        }
        if (cursor == null) {
            return;
        }
        int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        // getColumnIndex gives -1 when the photo column is absent; the check below then gives
        // every entry a null icon.
        int photoColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        while (cursor.moveToNext()) {
            CallInfo callInfo = new CallInfo();
            callInfo.title = cursor.getString(nameColumn);
            callInfo.description = cursor.getString(numberColumn);
            String photoUri = photoColumn >= 0 ? cursor.getString(photoColumn) : null;
            // A missing photo leaves iconUri null, which the tap handler turns into an empty
            // string.
            callInfo.iconUri = photoUri != null ? Uri.parse(photoUri) : null;
            // The adapter reads title as the name, so a contact without a name goes by its number.
            if (callInfo.title == null) {
                callInfo.title = callInfo.description;
            }
            Home.contacts.add(callInfo);
        }
        // Closed only after the loop has read every row.
        cursor.close();
    }
}
