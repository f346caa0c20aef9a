// Stand-in for the Linphone SIP engine (not served): one SIP account (identity, proxy, route,
// registration settings).
package org.linphone.core;

public class LinphoneProxyConfig {
    private String identity;
    private String proxy;
    private String route;
    private boolean registerEnabled;
    private boolean registered;
    private String contactUriParameters;
    private int expires = 3600;
    private boolean avpf;
    private boolean qualityReporting;
    private String qualityReportingCollector;
    private int qualityReportingInterval;
    private String dialPrefix;
    private String realm;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) throws LinphoneCoreException {
        LinphoneAddress.parse(identity);
        this.identity = identity;
        registered = false;
    }

    /** The domain of the identity. */
    public String getDomain() {
        return LinphoneAddress.parse(identity).getDomain();
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) throws LinphoneCoreException {
        LinphoneAddress.parse(proxy);
        this.proxy = proxy;
        registered = false;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
        if (!enable) {
            registered = false;
        }
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public boolean isRegistered() {
        return registered;
    }

    void refreshRegister() {
        registered = registerEnabled;
    }

    public void setContactUriParameters(String parameters) {
        contactUriParameters = parameters;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public int getExpires() {
        return expires;
    }

    public void enableAvpf(boolean enable) {
        avpf = enable;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReporting = enable;
    }

    public void setQualityReportingCollector(String collector) {
        qualityReportingCollector = collector;
    }

    public void setQualityReportingInterval(int seconds) {
        qualityReportingInterval = seconds;
    }

    public void setDialPrefix(String prefix) {
        dialPrefix = prefix;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }
}
