// Stand-in for the Linphone SIP engine (not served): the engine's error.
// Unchecked, so Home.startCall can call CoreProvider.makeCall unguarded while DialerFragment catches it.
package org.linphone.core;

/**
 * Linphone's own exception of this name is checked.
 */
public class LinphoneCoreException extends RuntimeException {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
