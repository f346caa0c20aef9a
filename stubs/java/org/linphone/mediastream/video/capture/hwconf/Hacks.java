// Stand-in for the Linphone SIP engine's device quirks table (not served); it lists no device.
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {

    private Hacks() {
    }

    /**
     * Always false here; Linphone's returns true on some device models.
     */
    public static boolean needSoftvolume() {
        return false;
    }
}
