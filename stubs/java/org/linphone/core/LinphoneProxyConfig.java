// Stand-in for the Linphone SIP engine (not served): one SIP account (identity, proxy, route,
// registration settings).
package org.linphone.core;

/**
 * Linphone wraps changes to an added account between edit() and done(); this stub has neither, and
 * each setter takes effect at once.
 */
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

    /** The account as saved in a section of the core's config file. */
    static LinphoneProxyConfig load(LpConfig config, String section) {
        LinphoneProxyConfig proxyConfig = new LinphoneProxyConfig(config.getString(section, "reg_identity", null),
                config.getString(section, "reg_proxy", null), config.getString(section, "reg_route", null),
                config.getBool(section, "reg_sendregister", false));
        proxyConfig.contactUriParameters = config.getString(section, "contact_parameters", null);
        proxyConfig.expires = config.getInt(section, "reg_expires", 3600);
        proxyConfig.avpf = config.getBool(section, "avpf", false);
        proxyConfig.qualityReporting = config.getBool(section, "quality_reporting_enabled", false);
        proxyConfig.qualityReportingCollector = config.getString(section, "quality_reporting_collector", null);
        proxyConfig.qualityReportingInterval = config.getInt(section, "quality_reporting_interval", 0);
        proxyConfig.dialPrefix = config.getString(section, "dial_prefix", null);
        proxyConfig.realm = config.getString(section, "realm", null);
        return proxyConfig;
    }

    void save(LpConfig config, String section) {
        config.setString(section, "reg_identity", identity);
        config.setString(section, "reg_proxy", proxy);
        config.setString(section, "reg_route", route);
        config.setBool(section, "reg_sendregister", registerEnabled);
        config.setString(section, "contact_parameters", contactUriParameters);
        config.setInt(section, "reg_expires", expires);
        config.setBool(section, "avpf", avpf);
        config.setBool(section, "quality_reporting_enabled", qualityReporting);
        config.setString(section, "quality_reporting_collector", qualityReportingCollector);
        config.setInt(section, "quality_reporting_interval", qualityReportingInterval);
        config.setString(section, "dial_prefix", dialPrefix);
        config.setString(section, "realm", realm);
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

    /**
     * Turning registration off only clears the flags here; Linphone unregisters from the server.
     */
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

    /**
     * Stored and saved only, and no registration is ever refreshed; Linphone sends it as the
     * REGISTER expiry.
     */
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

    /**
     * Stored and saved only; Linphone uses it when normalizing dialled phone numbers, which
     * interpretUrl here never does.
     */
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
