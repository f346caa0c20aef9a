// Stand-in for the Linphone SIP engine (not served): a SIP address such as
// "Name" <sip:user@host:port;transport=tcp>.
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String scheme;
    private final String userName;
    private String domain;
    private final int port;
    private String displayName;
    private TransportType transport = TransportType.LinphoneTransportUdp;

    LinphoneAddress(String scheme, String userName, String domain, int port, String displayName) {
        this.scheme = scheme;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.displayName = displayName;
    }

    /**
     * Keeps only the transport parameter and drops any other ;parameter, and it refuses a
     * bracketed IPv6 host because of the host pattern, whereas the SDK's address keeps both.
     * Parameters are lowercased first, so ";transport=TCP" still selects TCP. A missing port stays
     * 0 and is then left out of asStringUriOnly.
     */
    static LinphoneAddress parse(String text) throws LinphoneCoreException {
        String s = text == null ? "" : text.trim();
        String display = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) {
                throw new LinphoneCoreException("Cannot parse address " + text);
            }
            display = s.substring(0, lt).trim().replace("\"", "");
            s = s.substring(lt + 1, gt).trim();
        }
        String scheme;
        if (s.startsWith("sip:")) {
            scheme = "sip";
        } else if (s.startsWith("sips:")) {
            scheme = "sips";
        } else {
            throw new LinphoneCoreException("Cannot parse address " + text);
        }
        s = s.substring(scheme.length() + 1);
        String params = "";
        int semi = s.indexOf(';');
        if (semi >= 0) {
            params = s.substring(semi).toLowerCase();
            s = s.substring(0, semi);
        }
        String user = null;
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
            if (!user.matches("[^\\s@<>\"]+")) {
                throw new LinphoneCoreException("Cannot parse address " + text);
            }
        }
        int port = 0;
        int colon = s.indexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(s.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Cannot parse address " + text);
            }
            s = s.substring(0, colon);
        }
        if (!s.matches("[A-Za-z0-9.\\-]+")) {
            throw new LinphoneCoreException("Cannot parse address " + text);
        }
        LinphoneAddress address = new LinphoneAddress(scheme, user, s, port,
                display == null || display.length() == 0 ? null : display);
        if (params.contains(";transport=tcp")) {
            address.transport = TransportType.LinphoneTransportTcp;
        } else if (params.contains(";transport=tls")) {
            address.transport = TransportType.LinphoneTransportTls;
        }
        return address;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asStringUriOnly() {
        StringBuilder uri = new StringBuilder(scheme).append(':');
        if (userName != null) {
            uri.append(userName).append('@');
        }
        uri.append(domain);
        if (port > 0) {
            uri.append(':').append(port);
        }
        if (transport == TransportType.LinphoneTransportTcp) {
            uri.append(";transport=tcp");
        } else if (transport == TransportType.LinphoneTransportTls) {
            uri.append(";transport=tls");
        }
        return uri.toString();
    }

    public String asString() {
        if (displayName == null) {
            return asStringUriOnly();
        }
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
