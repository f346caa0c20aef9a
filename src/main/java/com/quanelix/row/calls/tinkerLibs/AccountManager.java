/*
 * Wraps the calling core's account and config calls in helpers that look up the core through
 * CoreProvider on every call. Several of them return early or give nothing while there is no core.
 * Account edits act on the default proxy config: changes to the proxy, domain or transport parse
 * the current address, alter one part and write it back, and setProxyAndRoute keeps any outbound
 * route in step with the proxy. Tunnel settings are stored as plain strings and ints in the core's
 * config.
 */
package com.quanelix.row.calls.tinkerLibs;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.linphone.mediastream.Log;

/**
 * The app's SIP settings over the calling core: its accounts, media settings and, in the core's
 * config, the tunnel ("tunnel" section: host, port, mode).
 */
public class AccountManager {
    /**
     * Created lazily by getInstance, which holds the class lock while doing so.
     */
    private static AccountManager instance;

    /** What AccountProvisioner fills in to add an account. */
    public static class AccountParams {
        public LinphoneCore lc;
        public String username;
        public String userId;
        public String password;
        public String ha1;
        public String domain;
        public String displayName;
        public String proxy;
        public boolean outboundProxy;
        /**
         * Both this and enabled start as true, so they stay on unless the provisioner clears them.
         */
        public boolean registerEnabled = true;
        public boolean avpfEnabled;
        public int avpfRrInterval;
        public LinphoneAddress.TransportType transport;
        public boolean enabled = true;
        public String contactParameters;
        public String expires;
        public boolean qualityReportingEnabled;
        public String qualityReportingCollector;
        public int qualityReportingInterval;
        public String prefix;
        public String realm;
        public boolean noDefault;

        public AccountParams(LinphoneCore lc) {
            this.lc = lc;
        }
    }

    public AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public static LinphoneCore getLc() {
        return CoreProvider.getCore();
    }

    /** The core's config, or null before the core runs. */
    public LpConfig getConfig() {
        LinphoneCore lc = getLc();
        return lc == null ? null : lc.getConfig();
    }

    public static int getAccountCount() {
        LinphoneCore lc = getLc();
        // The number of proxy configs, or 0 while there is no core.
        return lc == null ? 0 : lc.getProxyConfigList().length;
    }

    /** Removes the account at that index together with its credentials. */
    public static void removeAccount(int index) {
        LinphoneCore lc = getLc();
        // The index follows the order of getProxyConfigList, so it must lie between 0 and
        // getAccountCount minus one.
        LinphoneProxyConfig proxyConfig = lc.getProxyConfigList()[index];
        LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(proxyConfig.getIdentity());
        // The credentials are matched by the identity's user name and domain, with null as the
        // middle argument.
        LinphoneAuthInfo authInfo = lc.findAuthInfo(identity.getUserName(), null, identity.getDomain());
        // An account without stored credentials is still removed.
        if (authInfo != null) {
            lc.removeAuthInfo(authInfo);
        }
        lc.removeProxyConfig(proxyConfig);
    }

    /** Points the default account at another proxy, keeping its transport and outbound route. */
    public static void setAccountProxy(String proxy) {
        LinphoneProxyConfig proxyConfig = getDefaultAccount();
        if (proxyConfig == null) {
            return;
        }
        try {
            LinphoneAddress current = LinphoneCoreFactory.instance().createLinphoneAddress(proxyConfig.getProxy());
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(
                    proxy.startsWith("sip:") || proxy.startsWith("sips:") ? proxy : "sip:" + proxy);
            // Copies the old transport, so changing the proxy never switches between udp, tcp and
            // tls.
            address.setTransport(current.getTransport());
            setProxyAndRoute(proxyConfig, address.asStringUriOnly());
        } catch (LinphoneCoreException e) {
            Log.e("Cannot set proxy", proxy, e);
        }
    }

    /** Moves the default account and its credentials to another domain. */
    public static void setAccountDomain(String domain) {
        LinphoneProxyConfig proxyConfig = getDefaultAccount();
        if (proxyConfig == null) {
            return;
        }
        try {
            LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(proxyConfig.getIdentity());
            // Looked up before the identity changes, because the search uses the old domain.
            LinphoneAuthInfo authInfo = getLc().findAuthInfo(identity.getUserName(), null, identity.getDomain());
            identity.setDomain(domain);
            // The identity and any stored credentials both move to the new domain, so they still
            // match each other afterwards.
            proxyConfig.setIdentity(identity.asString());
            if (authInfo != null) {
                authInfo.setDomain(domain);
            }
        } catch (LinphoneCoreException e) {
            Log.e("Cannot set domain", domain, e);
        }
    }

    /** "udp", "tcp" or "tls" for the default account; anything else means udp. */
    public static void setAccountTransport(String transport) {
        LinphoneProxyConfig proxyConfig = getDefaultAccount();
        if (proxyConfig == null) {
            return;
        }
        // Starts as udp and changes only on an exact tcp or tls match, ignoring case: "TLS" gives
        // tls, while "sctp" or null gives udp.
        LinphoneAddress.TransportType type = LinphoneAddress.TransportType.LinphoneTransportUdp;
        if ("tcp".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if ("tls".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTls;
        }
        try {
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(proxyConfig.getProxy());
            address.setTransport(type);
            setProxyAndRoute(proxyConfig, address.asStringUriOnly());
        } catch (LinphoneCoreException e) {
            Log.e("Cannot set transport", transport, e);
        }
    }

    public static void setLowPerformanceMode(boolean enabled) {
        LinphoneCore lc = getLc();
        if (lc != null) {
            // Stored as a boolean under the app section of the core's config; without a core
            // nothing is written.
            lc.getConfig().setBool("app", "low_performance", enabled);
        }
    }

    public static void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        LinphoneCore lc = getLc();
        if (lc != null) {
            lc.setMediaEncryption(encryption);
        }
    }

    public void clearTunnel() {
        LpConfig config = getConfig();
        // Clears host and port but leaves the tunnel mode key as it was.
        config.setString("tunnel", "host", null);
        config.setString("tunnel", "port", null);
    }

    public void setTunnelHost(String host) {
        getConfig().setString("tunnel", "host", host);
    }

    public void setTunnelPort(int port) {
        // Stored as an int, while the host and mode are strings.
        getConfig().setInt("tunnel", "port", port);
    }

    /** "enable" or "disable", as the service config sends it. */
    public void setTunnelMode(String mode) {
        getConfig().setString("tunnel", "mode", mode);
    }

    private static LinphoneProxyConfig getDefaultAccount() {
        LinphoneCore lc = getLc();
        return lc == null ? null : lc.getDefaultProxyConfig();
    }

    // An outbound route follows the proxy.
    private static void setProxyAndRoute(LinphoneProxyConfig proxyConfig, String proxy) {
        proxyConfig.setProxy(proxy);
        // Only an account that already has a route gets it rewritten, so an account without a
        // route stays without one.
        if (proxyConfig.getRoute() != null) {
            proxyConfig.setRoute(proxy);
        }
    }
}
