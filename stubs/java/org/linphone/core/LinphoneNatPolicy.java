// Stand-in for the Linphone SIP engine (not served): NAT traversal settings.
package org.linphone.core;

/**
 * Only UPnP here; Linphone's policy also sets STUN, ICE and TURN.
 */
public class LinphoneNatPolicy {
    private boolean upnp;

    LinphoneNatPolicy() {
    }

    public void enableUpnp(boolean enable) {
        upnp = enable;
    }

    public boolean upnpEnabled() {
        return upnp;
    }
}
