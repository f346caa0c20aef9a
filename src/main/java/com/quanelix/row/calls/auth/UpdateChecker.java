package com.quanelix.row.calls.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.quanelix.row.calls.tinkerSupport.SessionStore;

public final class UpdateChecker {
   String networkType;
   public ProgressDialog progressDialog;
   SessionStore session;
   public Context context;

   public UpdateChecker(Context context, SessionStore session) {
      this.context = context;
      this.session = session;
   }
}
