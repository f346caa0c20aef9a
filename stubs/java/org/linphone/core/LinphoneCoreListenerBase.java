// Stand-in for the Linphone SIP engine (not served): the core's listener; override what you need.
package org.linphone.core;

/**
 * Linphone's base listener also has registrationState and many other callbacks.
 */
public class LinphoneCoreListenerBase {

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted,
                                      String authenticationToken) {
    }
}
