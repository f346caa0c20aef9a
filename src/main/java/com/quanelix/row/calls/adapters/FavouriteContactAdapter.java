/*
 * Shows a list of CallInfo contacts with a name, a number and a picture, and narrows the list by
 * title through filter. The caller's list is kept as contacts and is never changed.
 * filteredContacts is a separate ArrayList that filter clears and refills, and it is what
 * getItemCount, onBindViewHolder and the getName, getImageUri and getNumber accessors all read.
 * Positions passed to those accessors therefore refer to the currently filtered rows.
 */
package com.quanelix.row.calls.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.model.CallInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public final class FavouriteContactAdapter extends RecyclerView.Adapter {
    /**
     * Fallback pictures for contacts without an icon. One is picked by position modulo the list
     * size, so the pattern repeats every six rows.
     */
    private static List<Integer> avatarResIds;

    static {
        avatarResIds = Arrays.asList(R.drawable.contact_avatar, R.drawable.contact_avatar_1,
                R.drawable.contact_avatar_2, R.drawable.contact_avatar_3, R.drawable.contact_avatar, R.drawable.contact_avatar_2);
    }

    private List<CallInfo> contacts;
    private ArrayList<CallInfo> filteredContacts;
    private Context context;

    static final class ContactHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private ImageView picView;
        private RelativeLayout rowLayout;

        private ContactHolder(View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.name);
            this.numberView = (TextView) v.findViewById(R.id.no);
            this.picView = (ImageView) v.findViewById(R.id.pic);
            this.rowLayout = (RelativeLayout) v.findViewById(R.id.realtiveLayout_Mainid);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_favourite_adapter_contact, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContactHolder contactHolder = (ContactHolder) holder;
        // Binds from the filtered list, the same list that getItemCount counts.
        CallInfo callInfo = this.filteredContacts.get(position);
        if (callInfo.title.equals(callInfo.description)) {
            contactHolder.nameView.setText(callInfo.description);
        } else {
            contactHolder.nameView.setText(callInfo.title);
        }
        // The number line shows description; the accessors below also treat description as the
        // number and title as the name.
        contactHolder.numberView.setText(callInfo.description);
        contactHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            }
        });
        try {
            if (callInfo.iconUri != null) {
                Picasso.with(this.context).load(callInfo.iconUri).into(contactHolder.picView, null);
            } else {
                // Example: position 7 gives 7 % 6 = 1, so contact_avatar_1 is loaded.
                Picasso.with(this.context).load(avatarResIds.get(position % avatarResIds.size()).intValue()).into(contactHolder.picView, null);
            }
        } catch (OutOfMemoryError e) {
            // If loading throws OutOfMemoryError, the row falls back to the default avatar and the
            // stack trace is printed.
            Picasso.with(this.context).load(R.drawable.contact_avatar).into(contactHolder.picView, null);
            e.printStackTrace();
        }
    }

    public FavouriteContactAdapter(List<CallInfo> callInfos, Context context) {
        this.contacts = callInfos;
        this.context = context;
        // A new list, so filter can clear it without touching the caller's list. It holds the same
        // CallInfo objects.
        this.filteredContacts = new ArrayList();
        this.filteredContacts.addAll(this.contacts);
    }

    @Override
    public final int getItemCount() {
        return this.filteredContacts.size();
    }

    /**
     * Returns title, not the text chosen in onBindViewHolder. The position must lie within the
     * filtered list, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public final String getName(int position) {
        return this.filteredContacts.get(position).title;
    }

    public final Uri getImageUri(int position) {
        return this.filteredContacts.get(position).iconUri;
    }

    public final String getNumber(int position) {
        return this.filteredContacts.get(position).description;
    }

    /**
     * query must not be null. It is lower-cased with the default locale and matched as a substring
     * of title only. A whitespace-only query counts as empty and restores every contact. A
     * non-empty query is not trimmed, so "ann " needs the trailing space.
     */
    public final void filter(String query) {
        query = query.toLowerCase(Locale.getDefault());
        // Cleared first so that each call rebuilds from the full contacts list instead of
        // narrowing the previous result. Example: "An" becomes "an" and matches the title
        // "Hannah".
        this.filteredContacts.clear();
        if (query.trim().length() <= 0) {
            this.filteredContacts.addAll(this.contacts);
        } else {
            Iterator<CallInfo> it = this.contacts.iterator();
            while (it.hasNext()) {
                CallInfo contact = it.next();
                if (contact.title.toLowerCase(Locale.getDefault()).contains(query)) {
                    this.filteredContacts.add(contact);
                }
            }
        }
        // Refreshes every row, since the list was rebuilt in place.
        this.notifyDataSetChanged();
    }
}
