// Stand-in for the Linphone SIP engine's platform checks (not served).
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    public static final int API16_JELLY_BEAN_41 = 16;

    private Version() {
    }

    public static boolean sdkStrictlyBelow(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }

    /** A CPU with more than one core counts as fast. */
    public static boolean hasFastCpu() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
