/*
 * Holds one Context in a public field that any holder may read or replace.
 */
package com.quanelix.row.calls.tinkerSupport;

import android.content.Context;

public final class AppContextWrapper {
    public Context context;

    public AppContextWrapper(Context context) {
        this.context = context;
    }
}
