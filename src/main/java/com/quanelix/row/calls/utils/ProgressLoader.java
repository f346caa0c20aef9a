/*
 * Wraps one ProgressDialog with the please_wait text that the user cannot cancel; callers show it
 * before work and dismiss it on every outcome.
 */
package com.quanelix.row.calls.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.quanelix.row.calls.R;

public final class ProgressLoader {
    ProgressDialog dialog;

    public ProgressLoader(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        // Back cannot close it, so only dismiss() hides it.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Dismissing only while it is showing makes repeated calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
