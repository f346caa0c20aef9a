// Stand-in for the Linphone SIP engine (not served): a call's media parameters (audio only here).
package org.linphone.core;

/**
 * Fixed false in this stub; Linphone reports whether these params enable video.
 */
public class LinphoneCallParams {

    public boolean getVideoEnabled() {
        return false;
    }
}
