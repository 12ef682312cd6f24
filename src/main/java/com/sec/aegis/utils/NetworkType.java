/*
 * Network categories, each paired with the upper-case label that is reported as a string.
 */
package com.sec.aegis.utils;

public enum NetworkType {
    NETWORK_MOBILE("MOBILE"),
    NETWORK_WIFI("WIFI"),
    NETWORK_ALWAYS("ALWAYS"),
    NETWORK_NONE("NONE");

    private String value;

    NetworkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
