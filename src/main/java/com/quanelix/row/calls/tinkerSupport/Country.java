/*
 * A country entry with its name, nameCode and phoneCode; matches() is the search filter over those
 * three fields.
 */
package com.quanelix.row.calls.tinkerSupport;

public class Country {
    public String name;
    public String nameCode;
    public String phoneCode;

    public Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public boolean matches(String query) {
        // The query is lowercased but nameCode and phoneCode are not, so a nameCode stored as "GB"
        // never matches, while one stored as "gb" matches "GB" or "gb"; a null query throws.
        String q = query.toLowerCase();
        return name.toLowerCase().contains(q) || nameCode.contains(q) || phoneCode.contains(q);
    }
}
