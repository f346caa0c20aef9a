/*
 * A row of the recent-call list built by CallLogDatabase.loadRecentCalls. Two entries count as the
 * same when their phone numbers match ignoring case, so collections collapse duplicates by number
 * alone.
 */
package com.quanelix.row.calls.model2;

public final class CallLogEntry {

    /** Display name */
    public String name = "";

    /** Number as stored in the call log */
    public String phoneNumber = "";


    /** Raw call duration as stored */
    public String duration = "";

    /** Human-readable time/age — "18:42", "Yesterday", "4 Days Ago" */
    public String displayTime = "";

    /** Epoch millis as string */
    public String dateTime = "";

    /** Image reference from the call log */
    public String imageUrl;

    /** DB row id (maps to calllog_id in local DB) */
    public int id;

    // Equality by phone number, ignoring case
    @Override
    public final boolean equals(Object obj) {
        // name, id and time are ignored, and a null phoneNumber on this object throws
        // NullPointerException.
        return obj != null && obj instanceof CallLogEntry
                && this.phoneNumber.equalsIgnoreCase(((CallLogEntry) obj).phoneNumber);
    }

    // Folds each character as equalsIgnoreCase compares it, so equal entries hash alike.
    @Override
    public final int hashCode() {
        int hash = 0;
        for (char c : phoneNumber.toCharArray()) {
            // Folding each character matches equalsIgnoreCase. "1A" and "1a" both give 31*49+97 =
            // 1616.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }
}
