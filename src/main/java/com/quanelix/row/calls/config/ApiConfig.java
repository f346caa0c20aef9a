/*
 * Holds an API domain as a mutable public field, with no behaviour.
 */
package com.quanelix.row.calls.config;

public final class ApiConfig {

    public String apiDomain;
}
