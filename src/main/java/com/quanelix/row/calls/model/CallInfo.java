/*
 * Plain data holder for one call entry: icon, three texts and a selection flag.
 */
package com.quanelix.row.calls.model;

import android.net.Uri;

public final class CallInfo {
   public Uri iconUri;
   public String title;
   public String subtitle;
   public String description;
   /**
    * Starts as false rather than null.
    */
   public Boolean selected = Boolean.valueOf(false);
}
