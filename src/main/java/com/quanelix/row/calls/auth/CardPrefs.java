/*
 * Clears stored account and payment state. A static method removes every account through
 * AccountManager. An instance method overwrites each saved card field in the default
 * SharedPreferences with an empty string and switches card saving off. The constructor keeps a
 * context, the given AccountManager and the core from CoreProvider, but the shown methods read
 * only the context.
 */
package com.quanelix.row.calls.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanelix.row.calls.tinkerLibs.AccountManager;
import com.quanelix.row.calls.tinkerLibs.CoreProvider;

import org.linphone.core.LinphoneCore;

public final class CardPrefs {
   Context context;
   LinphoneCore core;
   AccountManager accountManager;

   public CardPrefs(Context context, AccountManager accountManager) {
      this.core = CoreProvider.getCore();
      this.context = context;
      this.accountManager = accountManager;
   }

   public static void clearAccounts() {
      // The count is read once, before any removal; indices 0 to count-1 are then passed in
      // ascending order.
      int count = AccountManager.getAccountCount();

      for(int index = 0; index < count; ++index) {
         try {
            AccountManager.removeAccount(index);
         } catch (Exception ignored) {
            // a failing entry must not stop the remaining ones
         }
      }

   }

   /**
    * Each call opens its own editor and commits synchronously, so each key is on disk before the
    * next write begins; clearCardDetails therefore makes eleven separate commits.
    */
   private static void putPreference(String key, String value, Context context) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
      editor.putString(key, value);
      editor.commit();
   }

   public final void clearCardDetails() {
      putPreference("CardNumber", "", this.context);
      putPreference("CardYear", "", this.context);
      putPreference("CardMonth", "", this.context);
      putPreference("CardCVC", "", this.context);
      putPreference("CardName", "", this.context);
      putPreference("CardEmail", "", this.context);
      putPreference("CardAddress", "", this.context);
      putPreference("CardCity", "", this.context);
      putPreference("CardZipCode", "", this.context);
      putPreference("CardCountry", "", this.context);
      // Stored as the text "false", not as a boolean, so readers of this key must use getString;
      // getBoolean would fail on a string value.
      putPreference("CardDetailsSaveInApp", "false", this.context);
   }
}
