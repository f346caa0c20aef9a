// Stand-in for the Linphone SIP engine (not served): creates the core, addresses and credentials.
package org.linphone.core;

import android.content.Context;

import java.io.File;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    /** userConfig is the core's config file, made if missing; the other arguments are not used here. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListenerBase listener, String userConfig, String factoryConfig,
                                           Object userdata, Context context) {
        LinphoneCore core = new LinphoneCore(userConfig == null ? null : new File(userConfig));
        core.addListener(listener);
        return core;
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName) {
        return new LinphoneAddress("sip", username, domain, 0, displayName);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1,
                                           String realm, String domain) {
        return new LinphoneAuthInfo(username, userid, passwd, ha1, realm, domain);
    }
}
