/*
 * Lists CallRecord entries in a message center, binding name, number and date text and choosing a
 * background and an optional image for each record. Each row's delete area opens a full-window
 * confirmation dialog. Confirming removes the record from the messages list, refreshes the adapter
 * held in MessageCenter's static field, and swaps MessageCenter's list for its empty layout once
 * nothing is left. It then deletes the stored record through CallLogDatabase. The messages list is
 * public and used directly, so outside code and this adapter act on the same list object.
 */
package com.quanelix.row.calls.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quanelix.row.calls.R;
import com.quanelix.row.calls.model2.CallRecord;
import com.quanelix.row.calls.data.db.CallLogDatabase;
import com.quanelix.row.calls.ui.messagecenter.MessageCenter;

import java.util.List;

@SuppressWarnings("ALL")
public final class MessageAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * The list passed to the constructor, not a copy, so removals made here show up in the
     * caller's list.
     */
    public List<CallRecord> messages;

    public final class MessageHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        LinearLayout deleteLayout;
        TextView topText;
        TextView bottomText;
        TextView dateText;
        ImageView iconView;
        ImageView addIcon;
        RelativeLayout colorLayout;

        public MessageHolder(View v) {
            super(v);
            this.iconView = (ImageView) v.findViewById(R.id.imgForMessage);
            this.addIcon = (ImageView) v.findViewById(R.id.image_adds);
            this.colorLayout = (RelativeLayout) v.findViewById(R.id.RelLayColorForMessage);
            this.topText = (TextView) v.findViewById(R.id.txtMessageTop);
            this.bottomText = (TextView) v.findViewById(R.id.txtMessageBottom);
            this.dateText = (TextView) v.findViewById(R.id.txtMessageDate);
            this.deleteLayout = (LinearLayout) v.findViewById(R.id.layout_delete);
            this.cardView = (LinearLayout) v.findViewById(R.id.card_view);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_center, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder messageHolder, final int position) {
        MessageHolder holder = (MessageHolder) messageHolder;
        final CallRecord callRecord = this.messages.get(position);
        holder.topText.setText(callRecord.name);
        holder.bottomText.setText(callRecord.phoneNumber);
        holder.dateText.setText(callRecord.dateTime);
        // A duration of exactly 1 picks the red background; any other value uses the normal one.
        if (!(callRecord.duration == 1)) {
            holder.colorLayout.setBackgroundResource(R.drawable.message_normal);
        } else {
            holder.colorLayout.setBackgroundResource(R.drawable.message_red);
        }
        // The image shows only when id is 3 and imageUrl has non-whitespace text. Every other case
        // sets it to GONE, so a reused row does not keep an earlier row's image visible.
        if (!(callRecord.id == 3)) {
            holder.addIcon.setVisibility(View.GONE);
        } else if (!(callRecord.imageUrl == null || callRecord.imageUrl.trim().length() <= 0)) {
            Picasso.with(this.context).load(callRecord.imageUrl).into(holder.addIcon, null);
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.GONE);
        }
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A new dialog is built on every tap, so nothing carries over between taps.
                final Dialog dialog = new Dialog(MessageAdapter.this.context);
                // It has to be requested before setContentView, or Android throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_calllog);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, setStatusBarColor has no effect.
                    // Both calls need API 21.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(MessageAdapter.this.context, R.color.colorStatus));
                }
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MessageAdapter.this.context, R.drawable.dialog_bg));
                // MATCH_PARENT in both directions, so the dialog fills the window.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                TextView titleText = (TextView) dialog.findViewById(R.id.message_head);
                // The heading is set in code and replaces whatever text the layout holds.
                titleText.setText("clear message");
                LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                okLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // The dialog is dismissed before the list and the database are changed.
                        dialog.dismiss();
                        // Removes by the position captured when this row was bound, while the
                        // database delete below uses the captured callRecord's type.
                        MessageAdapter.this.messages.remove(position);
                        MessageCenter.messageAdapter.notifyDataSetChanged();
                        // When the last record is removed, the empty layout replaces the list.
                        if (MessageAdapter.this.messages.size() <= 0) {
                            MessageCenter.emptyLayout.setVisibility(View.VISIBLE);
                            MessageCenter.messageList.setVisibility(View.GONE);
                        }
                        // A database helper is opened for each delete and closed right after the
                        // single deleteMessage call.
                        CallLogDatabase db = new CallLogDatabase(MessageAdapter.this.context);
                        db.deleteMessage(callRecord.type);
                        db.close();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Stores the given list and context without copying or checking them.
     */
    public MessageAdapter(Context context, List<CallRecord> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }
}
