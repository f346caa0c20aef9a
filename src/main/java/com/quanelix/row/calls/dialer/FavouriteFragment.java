/*
 * Shows four favourite-contact slots: tapping one calls the saved contact, or opens a picker when
 * the slot is empty, and long-pressing opens an edit dialog. Each slot is stored through
 * FavouriteStore and mirrored in the fields contact1 to contact4, which onCreateView fills before
 * wiring the click handlers. The picker copies Home.contacts into a searchable list, checks the
 * chosen number against all four stored slots, then saves it and redraws only that slot through
 * refreshFavourite and loadContact. The edit dialog either reopens the picker for the same slot or
 * clears it through resetFavourite. Calls go through Home.getInstance().startCall, and only after
 * a connectivity check.
 */
package com.quanelix.row.calls.dialer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.model.CallInfo;
import com.quanelix.row.calls.model2.FavouriteContact;
import com.quanelix.row.calls.adapters.FavouriteContactAdapter;
import com.quanelix.row.calls.data.prefs.FavouriteStore;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.NetworkChecker;
import com.quanelix.row.calls.ui.favourite.RecyclerItemClickListener;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.utils.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/*
 * Fragment that shows favourite fragment. Favourite is save locally.
 * It contains 4 favourite columns
 */
public final class FavouriteFragment extends Fragment  {


    /*
     * variable for storing random avatar item
     */
    private static List<Integer> avatarResIds = Arrays.asList(
            R.drawable.home_image_avatar1,
            R.drawable.home_image_avatar2,
            R.drawable.home_image_avatar3,
            R.drawable.home_image_avatar4,
            R.drawable.home_image_avatar5,
            R.drawable.home_image_avatar6,
            R.drawable.home_image_avatar7,
            R.drawable.home_image_avatar8,
            R.drawable.home_image_avatar9
    );


    /*
     * instances of main favourite widgets in this view
     */
     ImageView avatarView1;
     ImageView avatarView2;
     ImageView avatarView3;
     ImageView avatarView4;
    /**
     * Name labels under each avatar; loadContact writes the contact name here, or the
     * add-favourite prompt after a reset.
     */
    TextView nameView1;
    TextView nameView2;
    TextView nameView3;
    TextView nameView4;
 LinearLayout layoutTop1;
 LinearLayout layoutTop2;
 LinearLayout layoutTop3;
 LinearLayout layoutTop4;

     /**
      * In-memory copies of the four stored slots, read by the click handlers. A null value is
      * treated as an empty slot. Every code path that saves or removes a slot reloads the matching
      * field from FavouriteStore, so a field can go stale only if the store is changed somewhere
      * else.
      */
     FavouriteContact contact1;
     FavouriteContact contact2;
     FavouriteContact contact3;
     FavouriteContact contact4;

    /*
     * method to show favourite contact dialog when user intend to set favourite
     */
    private void showFavouriteContactsDialog(final int slot) {
        // Builds and shows a full-screen picker for the given slot (1 to 4). A tap on a row saves
        // that contact into the slot, but only if its number is not already stored in any slot.
        final ArrayList<CallInfo> callInfos = new ArrayList<>();

        // The MyDialog style is used here, while the edit dialog uses the default dialog theme
        // with its title removed.
        final Dialog dialog =  new Dialog(getActivity(),R.style.MyDialog);

        dialog.setContentView(R.layout.add_favourite_contacts_list);
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Keeps the soft keyboard closed when the dialog opens; the search field is hidden at this
        // point anyway.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final RecyclerView contactList = (RecyclerView) dialog.findViewById(R.id.tcContactListRV);
        final EditText edtSearch = (EditText) dialog.findViewById(R.id.edt_searchContact);
        LinearLayout backArrow = (LinearLayout) dialog.findViewById(R.id.LayImgBackArrow);
        final RelativeLayout searchLayout = (RelativeLayout) dialog.findViewById(R.id.realtiveLayoutSearch);

        // This is a copy of Home.contacts taken when the picker opens. Entries added to the log
        // afterwards appear only after the picker is opened again.
        callInfos.addAll(Home.contacts);

        ImageView searchIcon= (ImageView)dialog.findViewById(R.id.country_search_icon);

        // The adapter works on the local copy, so filtering it never changes Home.contacts. Row
        // positions passed to getName, getNumber and getImageUri are read back through this same
        // adapter, so they follow the filtered list.
        final FavouriteContactAdapter contactAdapter = new FavouriteContactAdapter(callInfos,getActivity());

        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(contactAdapter);
        // The search bar starts hidden. The search icon below toggles it between GONE and VISIBLE,
        // and the filter text already typed stays applied while it is hidden.
        searchLayout.setVisibility(View.GONE);
        dialog.show();

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start,
                    int before, int count) {

                // Re-filters on every keystroke with the full current text, so deleting characters
                // widens the list again.
                contactAdapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);

                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });


        // Handles a row tap for the slot chosen when the dialog opened. The slot number fixes
        // which store key is written and which slot is redrawn.
        contactList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), contactList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each case differs only in the saveFavouriteN call and the slot passed to
                // refreshFavourite. A slot value outside 1 to 4 matches no case, so the tap does
                // nothing and the dialog stays open.
                switch (slot) {
                    /*
                     * save to favourite 1
                     */
                    case 1: {
                        // The duplicate check covers all four slots, including the one being
                        // replaced. Picking the contact that already fills this slot therefore
                        // shows the alert instead of saving it again.
                        if (!isAlreadyFavourite(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                            FavouriteContact favouriteContact = new FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            // A contact with a photo URI stores it as a string and is drawn from
                            // that URI. Without one, imageUrl is left empty and type gets an
                            // avatar index from 0 to 8, which loadContact later uses to look up
                            // avatarResIds.
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                                favouriteContact.type = pickRandomAvatarResId();
                            }

                            // Saves first, then refreshFavourite reads the slot back from the
                            // store, so the view and contact1 show exactly what was written before
                            // the picker closes.
                            favouriteStore.saveFavourite1(favouriteContact);
                            refreshFavourite(1);
                            dialog.dismiss();
                        } else {
                            // A duplicate leaves the picker open, so another contact can be picked
                            // for the same slot.
                            new AlertDialogHelper(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;
                    }
                    /*
                     * save to favourite 2
                     */
                    case 2: {
                        // Same steps as slot 1, writing through saveFavourite2 and redrawing slot
                        // 2.
                        if (!isAlreadyFavourite(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                            FavouriteContact favouriteContact = new FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                                favouriteContact.type = pickRandomAvatarResId();
                            }

                            favouriteStore.saveFavourite2(favouriteContact);
                            refreshFavourite(2);
                            dialog.dismiss();
                        } else {
                            new AlertDialogHelper(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;
                    }

                    /*
                     * save to favourite 3
                     */
                    case 3: {
                        // Same steps as slot 1, writing through saveFavourite3 and redrawing slot
                        // 3.
                        if (!isAlreadyFavourite(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                            FavouriteContact favouriteContact = new FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                                favouriteContact.type = pickRandomAvatarResId();
                            }

                            favouriteStore.saveFavourite3(favouriteContact);
                            refreshFavourite(3);
                            dialog.dismiss();
                        } else {
                            new AlertDialogHelper(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;
                    }

                    /*
                     * save to favourite 4
                     */
                    case 4: {
                        // Same steps as slot 1, writing through saveFavourite4 and redrawing slot
                        // 4.
                        if (!isAlreadyFavourite(contactAdapter.getNumber(position))) {
                            FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                            FavouriteContact favouriteContact = new FavouriteContact();
                            favouriteContact.name = contactAdapter.getName(position);
                            favouriteContact.phoneNumber = contactAdapter.getNumber(position);
                            if (contactAdapter.getImageUri(position) != null) {
                                favouriteContact.imageUrl = contactAdapter.getImageUri(position).toString();
                            } else {
                                favouriteContact.imageUrl = "";
                                favouriteContact.type = pickRandomAvatarResId();
                            }


                            favouriteStore.saveFavourite4(favouriteContact);
                            refreshFavourite(4);
                            dialog.dismiss();
                        } else {
                            new AlertDialogHelper(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).show();
                        }
                        break;
                    }
                }


            }
        }));

    }







    /*
     * Method to show favourite edit dialog when user long clicked on favourite column
     */
    private void showEditFavouriteDialog(final FavouriteContact contact, final int slot) {
        // Full-screen dialog for a filled slot. Its window background is replaced with dialog_bg
        // after the layout is set.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_favourite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.image_avatar);
        TextView textView = (TextView)dialog.findViewById(R.id.text_name);
        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout okButton = (LinearLayout)dialog.findViewById(R.id.layout_Ok);
        LinearLayout changeLayout = (LinearLayout)dialog.findViewById(R.id.linear_change);

        // Only a non-blank imageUrl is loaded through Picasso. Contacts saved with a random avatar
        // show the generic contact_avatar here, not their stored avatar index.
        if (contact.imageUrl != null && contact.imageUrl.trim().length() > 0) {
            Picasso.with(getContext()).load(contact.imageUrl).into(imageView, null);
        } else {
            imageView.setImageResource(R.drawable.contact_avatar);
        }

        textView.setText(contact.name);
        // Tapping the image, the name or the change area all do the same thing: close this dialog
        // and open the picker for the same slot. The old favourite stays stored until a new one is
        // saved.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showFavouriteContactsDialog(slot);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFavouriteContactsDialog(slot);
            }
        });

        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFavouriteContactsDialog(slot);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK clears the slot, after dismissing the dialog, through resetFavourite. Cancel
                // only dismisses it.
                dialog.dismiss();
                resetFavourite(slot);
            }
        });

        dialog.show();
    }


    /*
     * Method to check if number is already saved/favourite
     * @Param phoneNumber
     * return true or false
     */
    private boolean isAlreadyFavourite(String phoneNumber) {
        // Reads all four slots fresh from the store, not from the contact fields, so the check
        // sees exactly what is saved.
        FavouriteStore store = new FavouriteStore(getActivity());
        FavouriteContact fav1 = store.loadFavourite1(FavouriteContact.class);
        FavouriteContact fav2 = store.loadFavourite2(FavouriteContact.class);
        FavouriteContact fav3 = store.loadFavourite3(FavouriteContact.class);
        FavouriteContact fav4 = store.loadFavourite4(FavouriteContact.class);


        if (fav1 != null && fav1.phoneNumber.trim().length() > 0) {
            // Both numbers are reduced to digits and plus signs before comparing, so formatting
            // does not matter. For example, "+1 (555) 010-2000" and "+15550102000" both become
            // "+15550102000" and count as the same number.
            String fav1PhoneNumberTrim = fav1.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String pPhoneNumberTrim = phoneNumber.trim().replaceAll("[^0-9+]", "");
            if (fav1PhoneNumberTrim.equalsIgnoreCase(pPhoneNumberTrim))
                return true;
        }
        if (fav2 != null && fav2.phoneNumber.trim().length() > 0) {
            String fav2PhoneNumberTrim = fav2.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String pPhoneNumberTrim = phoneNumber.trim().replaceAll("[^0-9+]", "");
            if (fav2PhoneNumberTrim.equalsIgnoreCase(pPhoneNumberTrim))
                return true;

        }
        if (fav3 != null && fav3.phoneNumber.trim().length() > 0) {
            String fav3PhoneNumberTrim = fav3.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String pPhoneNumberTrim = phoneNumber.trim().replaceAll("[^0-9+]", "");
            if (fav3PhoneNumberTrim.equalsIgnoreCase(pPhoneNumberTrim))
                return true;

        }
        if (fav4 != null && fav4.phoneNumber.trim().length() > 0) {
            String fav4PhoneNumberTrim = fav4.phoneNumber.trim().replaceAll("[^0-9+]", "");
            String pPhoneNumberTrim = phoneNumber.trim().replaceAll("[^0-9+]", "");
            if (fav4PhoneNumberTrim.equalsIgnoreCase(pPhoneNumberTrim))
                return true;

        }

        // Reached when no stored slot has a non-blank number that matches after normalisation,
        // which includes the case where all four slots are empty.
        return false;
    }

	
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the four avatar and name views, loads the four slots from the store into the
        // contact fields, draws them, then attaches tap and long-press handlers to each avatar.
        View rootView = layoutInflater.inflate(R.layout.fragment_favourite, container, false);

        avatarView1 = (ImageView) rootView.findViewById(R.id.image_Contact1);
        avatarView2 = (ImageView) rootView.findViewById(R.id.image_Contact2);
        avatarView3 = (ImageView) rootView.findViewById(R.id.image_Contact3);
        avatarView4 = (ImageView) rootView.findViewById(R.id.image_Contact4);
        nameView1 =  (TextView) rootView.findViewById(R.id.textView_Contact1);
        nameView2 = (TextView)rootView.findViewById(R.id.textview_Contact2);
        nameView3 = (TextView)rootView.findViewById(R.id.textview_Contact3);
        nameView4 = (TextView)rootView.findViewById(R.id.textView_Contact4);
        layoutTop1 =(LinearLayout)rootView.findViewById(R.id.linear_contactTop1);
        layoutTop2 = (LinearLayout)rootView.findViewById(R.id.linear_contactTop2);
        layoutTop3 = (LinearLayout)rootView.findViewById(R.id.linear_contactTop3);
        layoutTop4 = (LinearLayout)rootView.findViewById(R.id.linear_contactTop4);



        FavouriteStore favouriteStore = new FavouriteStore(getActivity());
        // The click handlers below read these fields when they run, so later updates from
        // refreshFavourite or resetFavourite are seen without re-registering the listeners.
        contact1 = favouriteStore.loadFavourite1(FavouriteContact.class);
        contact2 = favouriteStore.loadFavourite2(FavouriteContact.class);
        contact3 = favouriteStore.loadFavourite3(FavouriteContact.class);
        contact4 = favouriteStore.loadFavourite4(FavouriteContact.class);

        avatarView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatarView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatarView3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatarView4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Passing isReset false means an empty slot leaves the layout's own image and text
        // untouched, so the drawable argument has no effect here.
        loadContact(contact1, avatarView1, nameView1, R.drawable.home_image_avatar1,false);
        loadContact(contact2, avatarView2, nameView2, R.drawable.home_image_avatar2,false);
        loadContact(contact3, avatarView3, nameView3, R.drawable.home_image_avatar3,false);
        loadContact(contact4, avatarView4, nameView4, R.drawable.home_image_avatar4,false);


        // A filled slot with a number starts a call. A filled slot whose number is null does
        // nothing. An empty slot opens the picker for slot 1. The other three handlers follow the
        // same rule for their own slots.
        avatarView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact1!=null) {
                    if (contact1.phoneNumber != null) {
                      startCall( contact1.name, contact1.phoneNumber, contact1.imageUrl);
                    }
                }else{
                    showFavouriteContactsDialog(1);
                }
            }
        });


        avatarView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact2!=null) {
                    if (contact2.phoneNumber != null) {
                        startCall( contact2.name, contact2.phoneNumber, contact2.imageUrl);
                    }
                }else{
                    showFavouriteContactsDialog(2);
                }
            }
        });

        avatarView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact3!=null) {
                    if (contact3.phoneNumber != null) {
                        startCall( contact3.name, contact3.phoneNumber, contact3.imageUrl);
                    }
                }else{
                    showFavouriteContactsDialog(3);
                }
            }
        });

        avatarView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact4!=null) {
                    if (contact4.phoneNumber != null) {
                        startCall( contact4.name, contact4.phoneNumber, contact4.imageUrl);
                    }
                }else{
                    showFavouriteContactsDialog(4);
                }
            }
        });


        // Plays the shake animation on every long press, then opens the edit dialog if the slot
        // has a number, or the picker if it does not. Returning true consumes the event, so a
        // normal click does not also fire.
        avatarView1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_shake_view);
                avatarView1.startAnimation(shake);
                if(contact1!=null && contact1.phoneNumber!=null) {
                    showEditFavouriteDialog(contact1, 1);
                }else{
                    showFavouriteContactsDialog(1);
                }
                        return true;
            }
        });

        avatarView2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_shake_view);
                avatarView2.startAnimation(shake);
                if(contact2!=null && contact2.phoneNumber!=null) {
                    showEditFavouriteDialog(contact2,2);
                }else{
                    showFavouriteContactsDialog(2);
                }
                return true;
            }
        });

        avatarView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_shake_view);
                avatarView3.startAnimation(shake);
                if(contact3!=null && contact3.phoneNumber!=null) {
                    showEditFavouriteDialog(contact3,3);
                }else{
                    showFavouriteContactsDialog(3);
                }
                return true;
            }
        });

        avatarView4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_shake_view);
                avatarView4.startAnimation(shake);
                if(contact4!=null && contact4.phoneNumber!=null) {
                    showEditFavouriteDialog(contact4,4);
                }else {
                    showFavouriteContactsDialog(4);
                }
                return true;
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1 to 4, a result whose MESSAGE extra equals "true" (case ignored)
        // makes the matching slot reload from the store and redraw. Any other request code is
        // ignored.
        switch (requestCode) {
            case 1:{
                try {
                // If data is null or has no MESSAGE extra, the NullPointerException is caught, so
                // the slot keeps its current field and view.
                if (data.getStringExtra("MESSAGE").equalsIgnoreCase("true")) {

                        FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                        contact1 = favouriteStore.loadFavourite1(FavouriteContact.class);
                        loadContact(contact1, avatarView1, nameView1,R.drawable.contact_avatar,false);

                }
                }catch (NullPointerException e){}
                break;
            }
            case 2: {
                try {
                if (data.getStringExtra("MESSAGE").equalsIgnoreCase("true")) {

                        FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                        contact2 = favouriteStore.loadFavourite2(FavouriteContact.class);
                        loadContact(contact2, avatarView2, nameView2,R.drawable.home_image_avatar1,false);
                }
                }catch (NullPointerException e){}
                break;
            }
            case 3:{
                try {
                if (data.getStringExtra("MESSAGE").equalsIgnoreCase("true")) {

                        FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                        contact3 = favouriteStore.loadFavourite3(FavouriteContact.class);
                        loadContact(contact3, avatarView3, nameView3,R.drawable.home_image_avatar2,false);

                }
                }catch (NullPointerException e){}
                break;
            }
            case 4: {
                try {
                if (data.getStringExtra("MESSAGE").equalsIgnoreCase("true")) {

                        FavouriteStore favouriteStore = new FavouriteStore(getActivity());
                        contact4 = favouriteStore.loadFavourite4(FavouriteContact.class);
                        loadContact(contact4, avatarView4, nameView4,R.drawable.home_image_avatar3,false);
                }
                }catch (NullPointerException e){}
                break;
            }

        }
    }

    /*
     * Method to load favourite.
     */
     void loadContact(FavouriteContact contact, ImageView imageView, TextView textView,int drawable,boolean isReset) {

        // Draws one slot. A stored contact shows its photo URL, or else the bundled avatar at
        // index contact.type, cropped to fit, with its name. A null contact redraws the
        // placeholder only when isReset is true; otherwise the views are left as they were.
        if (contact != null) {
            if (contact.imageUrl != null && contact.imageUrl.trim().length() > 0) {
                Picasso.with(getActivity()).load(contact.imageUrl).fit().centerCrop().into(imageView, null);
            } else {

                // type is used as an index into the nine-entry avatarResIds list, so it must be 0
                // to 8. pickRandomAvatarResId produces values only in that range. For example,
                // type 3 loads home_image_avatar4.
                Picasso.with(getActivity()).load(avatarResIds.get(contact.type).intValue()).fit().centerCrop().into(imageView, null);
            }
            textView.setText(contact.name);
        }else if(isReset){

            // Only reached after a reset: shows the slot's placeholder drawable and the
            // add-favourite prompt in place of the removed contact.
            Picasso.with(getActivity()).load(drawable).fit().centerCrop().into(imageView,null);
            textView.setText(""+getResources().getString(R.string.add_favourite));

        }
    }

    /*
     * Method to start call for favourite
     * @Param fullname, phoneNumber and imageUri
     */
    private void startCall(String fullName,String phoneNumber,String imageUri){

        // Without connectivity, no call is attempted and an alert is shown instead.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if(networkChecker.isConnected()) {


            // Both call flags are set to false before the call is handed to Home.
            Home.callInProgress = false;
            AppConfig.isCalling = false;

            // A null image URI is replaced with an empty string before it is passed to
            // Home.startCall.
            if (imageUri == null) {
                imageUri = "";
            }

            // start a call
            Home.getInstance().startCall( phoneNumber, fullName, imageUri);

        }
        else {

            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getContext(), getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
            alertDialogHelper.show();
        }

    }

    /*
     * Method to reset favourite column from shared preference
     *
     */
    private void resetFavourite(int slot){
        // Removes the slot's stored entry under its preference key, reloads the slot so the field
        // matches the store, and redraws it with isReset true so the placeholder appears if
        // nothing is loaded.
        FavouriteStore store = new FavouriteStore(getActivity());
        switch(slot){
            case 1:{
                // The entry is removed by key name directly on the store's preferences, and
                // apply() writes it in the background. The load that follows reads the
                // already-updated in-memory preferences.
                store.prefs.edit().remove("PREF_KEY_FAVOURITE_1").apply();
                contact1 = store.loadFavourite1(FavouriteContact.class);
                loadContact(contact1, avatarView1, nameView1, R.drawable.top_contact_1,true);
                break;
            }
            case 2:{
                store.prefs.edit().remove("PREF_KEY_FAVOURITE_2").apply();
                contact2 = store.loadFavourite2(FavouriteContact.class);
                loadContact(contact2, avatarView2, nameView2,R.drawable.top_contact_2,true);
                break;
            }
            case 3:{
                store.prefs.edit().remove("PREF_KEY_FAVOURITE_3").apply();
                contact3 = store.loadFavourite3(FavouriteContact.class);
                loadContact(contact3, avatarView3, nameView3,R.drawable.top_contact_3,true);
                break;
            }
            case 4:{
                store.prefs.edit().remove("PREF_KEY_FAVOURITE_4").apply();
                contact4 = store.loadFavourite4(FavouriteContact.class);
                loadContact(contact4, avatarView4, nameView4, R.drawable.top_contact_4,true);
                break;
            }
        }

    }

    /*
     * Method to select random from avatar list.
     * check if there is copy for the random use.
     */
    private int pickRandomAvatarResId() {
        // Indices 0 to 8 match the nine entries in avatarResIds. The returned value is an index
        // stored in FavouriteContact.type, not a drawable id.
        List<Integer> indexList = Arrays.asList(0,1,2,3,4,5,6,7,8);
        List<Integer> listIndexDup = new ArrayList<>();
        List<Integer> listIndexStore = new ArrayList<>();

        FavouriteStore store = new FavouriteStore(getActivity());
        FavouriteContact fav1 = store.loadFavourite1(FavouriteContact.class);
        FavouriteContact fav2 = store.loadFavourite2(FavouriteContact.class);
        FavouriteContact fav3 = store.loadFavourite3(FavouriteContact.class);
        FavouriteContact fav4 = store.loadFavourite4(FavouriteContact.class);

        // Only slots that show a bundled avatar, meaning their imageUrl is null or blank, count as
        // using an index. Photo contacts do not block any avatar.
        if(fav1!=null && (fav1.imageUrl==null||fav1.imageUrl.trim().length()==0)){
            listIndexDup.add(fav1.type);
        }

        if(fav2!=null && (fav2.imageUrl==null||fav2.imageUrl.trim().length()==0)){
            listIndexDup.add(fav2.type);
        }

        if(fav3!=null && (fav3.imageUrl==null||fav3.imageUrl.trim().length()==0)){
            listIndexDup.add(fav3.type);
        }

        if(fav4!=null && (fav4.imageUrl==null||fav4.imageUrl.trim().length()==0)){
            listIndexDup.add(fav4.type);
        }

        int val;
        // Indices already used by other avatar-only slots are removed from the candidates. At most
        // four indices can be excluded, so at least five of the nine remain.
        if(listIndexDup.size()>0){
            for(Integer i : indexList){
                if(!listIndexDup.contains(i)){
                    listIndexStore.add(i);
                }
            }
            if(listIndexStore.size()>0) {

                // For example, if slots 1 and 3 hold avatar-only contacts with types 2 and 5, the
                // candidates are 0, 1, 3, 4, 6, 7 and 8, and one of these seven is picked at
                // random. The slot being replaced still counts, so its old index is not reused.
                val = listIndexStore.get(new Random().nextInt(listIndexStore.size()));
            }else{
                val = indexList.get(new Random().nextInt(indexList.size()));
            }
        }else{
            val = indexList.get(new Random().nextInt(indexList.size()));
        }




        return val;
    }

    /*
     * Method to refresh the favourite from shared preference
     *
     */
    private void refreshFavourite(int slot){
        // Reloads one slot from the store into its field and redraws it. isReset is false, so a
        // slot that loads as null keeps its current view.
        FavouriteStore store = new FavouriteStore(getActivity());
        switch(slot){
            case 1:{
                contact1 = store.loadFavourite1(FavouriteContact.class);
                loadContact(contact1, avatarView1, nameView1,R.drawable.home_image_avatar1,false);
                break;
            }
            case 2:{
                contact2 = store.loadFavourite2(FavouriteContact.class);
                loadContact(contact2, avatarView2, nameView2,R.drawable.home_image_avatar2,false);
                break;
            }
            case 3:{
                contact3 = store.loadFavourite3(FavouriteContact.class);
                loadContact(contact3, avatarView3, nameView3,R.drawable.home_image_avatar3,false);
                break;
            }
            case 4:{
                contact4 = store.loadFavourite4(FavouriteContact.class);
                loadContact(contact4, avatarView4, nameView4,R.drawable.home_image_avatar4,false);

                break;
            }
        }

    }
}
