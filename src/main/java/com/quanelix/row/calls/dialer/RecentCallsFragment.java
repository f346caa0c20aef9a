/*
 * Shows the recent-call list that LauncherActivity.recentCalls holds. The adapter reads that
 * static list directly for both the item count and each row, so it keeps no copy of its own and
 * only needs notifyDataSetChanged when the list changes. onResume refreshes it, and the delete
 * dialog removes the entry from CallLogDatabase and then refreshes it. Tapping a row calls the
 * number again through Home's startCall, and the bin icon opens confirmDelete for that entry. The
 * adapter is created in onCreateView, which has to run before onResume or a delete can use it.
 */
package com.quanelix.row.calls.dialer;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.model2.CallLogEntry;
import com.quanelix.row.calls.ui.home.Home;
import com.quanelix.row.calls.ui.launcher.LauncherActivity;

/*
 * Fragment that lists the recent calls. A tap calls the number again, the bin deletes the entry.
 */
public final class RecentCallsFragment extends Fragment {

    /**
     * Package-private and unset until onCreateView runs.
     */
    RecentCallsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // as it is.
        RecyclerView recentList = (RecyclerView) inflater.inflate(R.layout.fragment_recent_calls, container, false);
        adapter = new RecentCallsAdapter();
        recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentList.setAdapter(adapter);
        return recentList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call screen adds entries to the list while this page is away.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a full-screen dialog without a title over the delete layout; only the ok button
     * removes the entry, and cancel just closes it.
     */
    private void confirmDelete(final CallLogEntry entry) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_calllog);
        // Status bar colouring exists only from Lollipop on, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
        // MATCH_PARENT in both directions makes the dialog cover the whole window, with dialog_bg
        // as its backdrop.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView titleText = (TextView) dialog.findViewById(R.id.message_head);
        titleText.setText("clear call log");
        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // deleteCallLog also reloads LauncherActivity.recentCalls from the database.
                CallLogDatabase db = new CallLogDatabase(getActivity());
                // Deletes by the entry's id rather than by its position, so the row removed is the
                // one whose bin was tapped.
                db.deleteCallLog(entry.id);
                db.close();
                // A full refresh is needed because the list's length and positions change after
                // the reload.
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * An inner class so that it can call the fragment's confirmDelete; it holds no data of its
     * own.
     */
    final class RecentCallsAdapter extends RecyclerView.Adapter<RecentCallsAdapter.RecentCallHolder> {

        final class RecentCallHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView numberView;
            TextView timeView;
            TextView durationView;
            ImageView deleteView;

            RecentCallHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.text_recentName);
                numberView = (TextView) v.findViewById(R.id.text_recentNumber);
                timeView = (TextView) v.findViewById(R.id.text_recentTime);
                durationView = (TextView) v.findViewById(R.id.text_recentDuration);
                deleteView = (ImageView) v.findViewById(R.id.image_recentDelete);
            }
        }

        @Override
        public RecentCallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecentCallHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recent_call, parent, false));
        }

        /**
         * Listeners are set again on every bind because holders are reused for other positions;
         * each listener captures the entry shown at this bind.
         */
        @Override
        public void onBindViewHolder(RecentCallHolder holder, int position) {
            final CallLogEntry entry = LauncherActivity.recentCalls.get(position);
            // A name that is null, empty or only whitespace falls back to the number, so such a
            // row shows the number both as its name and below it.
            if (entry.name == null || entry.name.trim().length() == 0) {
                holder.nameView.setText(entry.phoneNumber);
            } else {
                holder.nameView.setText(entry.name);
            }
            holder.numberView.setText(entry.phoneNumber);
            holder.timeView.setText(entry.displayTime);
            holder.durationView.setText(entry.duration);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored name even when it is blank, and an empty string when there
                    // is no image URL.
                    Home.getInstance().startCall(entry.phoneNumber, entry.name,
                            entry.imageUrl != null ? entry.imageUrl : "");
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(entry);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read live from the shared list on every call, like onBindViewHolder's lookups.
            return LauncherActivity.recentCalls.size();
        }
    }
}
