/*
 * Holds a context, title and message and builds a fresh AlertDialog on each show(), so one helper
 * can be shown more than once.
 */
package com.quanelix.row.calls.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.quanelix.row.calls.R;

/**
 * A titled message dialog that OK closes.
 */
public final class AlertDialogHelper {
    Context context;
    String title;
    String message;

    public AlertDialogHelper(Context context, String message) {
        // The form with only a message takes its title from R.string.alert.
        this(context, context.getString(R.string.alert), message);
    }

    public AlertDialogHelper(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
