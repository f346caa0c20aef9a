/*
 * Each addActionItem appends a padded black text row to a white vertical list inside a focusable
 * PopupWindow, and show() drops that list below an anchor view. A tap dismisses the window first
 * and then calls the listener. The listener is read at click time, so it may be set after the
 * items are added.
 */
package com.quanelix.row.calls.utils.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup listing action titles. A tap dismisses it and reports the item's position counting
 * from 1.
 */
public class ActionPopup {

    public interface ActionListener {
        void onActionSelected(int actionId);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout list;
    private ActionListener listener;

    public ActionPopup(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        // The background drawable, together with setOutsideTouchable, lets a tap outside dismiss
        // the popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addActionItem(ActionItem item) {
        // Items are never removed, so the child count before adding gives each item a fixed id:
        // the third item added gets 3.
        final int actionId = list.getChildCount() + 1;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0, 20 dp gives 40 px and 12 dp gives 24 px.
        int padH = (int) (20 * density);
        int padV = (int) (12 * density);
        TextView text = new TextView(context);
        text.setText(item.title);
        text.setTextColor(Color.BLACK);
        // setTextSize(16) is measured in sp.
        text.setTextSize(16);
        text.setPadding(padH, padV, padH, padV);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onActionSelected(actionId);
                }
            }
        });
        list.addView(text);
    }

    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
