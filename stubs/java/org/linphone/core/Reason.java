// Stand-in for the Linphone SIP engine (not served): why a call ended.
package org.linphone.core;

/**
 * Linphone's Reason has more values.
 */
public enum Reason {
    None, Declined, NotFound, Busy, Media
}
