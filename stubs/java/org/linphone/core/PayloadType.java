// Stand-in for the Linphone SIP engine (not served): an audio codec the core offers.
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    private String recvFmtp;
    boolean enabled;

    PayloadType(String mime, int rate, boolean enabled) {
        this.mime = mime;
        this.rate = rate;
        this.enabled = enabled;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Only stored here; Linphone puts it in the SDP it offers.
     */
    public void setRecvFmtp(String fmtp) {
        recvFmtp = fmtp;
    }

    public String getRecvFmtp() {
        return recvFmtp;
    }
}
