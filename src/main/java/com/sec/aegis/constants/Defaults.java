/*
 * Shared defaults: apiKey and DEFAULT_SOURCE are mutable statics that trackers copy into event key
 * lists.
 */
package com.sec.aegis.constants;

public class Defaults {
    public static final Integer DEFAULT_ACTIVITY_TIMEOUT = 90;
    public static final Integer DEFAULT_FRAGMENT_TIMEOUT = 90;
    public static String apiKey = "";
    public static String DEFAULT_SOURCE = "ORGANIC";
}
