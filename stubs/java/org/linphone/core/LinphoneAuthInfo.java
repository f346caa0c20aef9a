// Stand-in for the Linphone SIP engine (not served): credentials for an account.
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username;
    private final String userId;
    private final String password;
    private final String ha1;
    private final String realm;
    /**
     * Only the domain can change after creation, where the SDK's auth info also has setters for
     * the user name, user ID, password, ha1 and realm.
     */
    private String domain;

    LinphoneAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    /** The credentials as saved in a section of the core's config file. */
    static LinphoneAuthInfo load(LpConfig config, String section) {
        return new LinphoneAuthInfo(config.getString(section, "username", null), config.getString(section, "userid", null),
                config.getString(section, "passwd", null), config.getString(section, "ha1", null),
                config.getString(section, "realm", null), config.getString(section, "domain", null));
    }

    void save(LpConfig config, String section) {
        config.setString(section, "username", username);
        config.setString(section, "userid", userId);
        config.setString(section, "passwd", password);
        config.setString(section, "ha1", ha1);
        config.setString(section, "realm", realm);
        config.setString(section, "domain", domain);
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getHa1() {
        return ha1;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
