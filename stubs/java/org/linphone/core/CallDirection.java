// Stand-in for the Linphone SIP engine (not served): who placed a call.
package org.linphone.core;

public enum CallDirection {
    Outgoing, Incoming
}
