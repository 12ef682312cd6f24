/*
 * Holds one queued log entry: four positional strings and an attribute map, both kept as the same
 * objects passed in.
 */
package com.sec.aegis.payload;

import java.util.HashMap;

public class PayloadRecord {

    HashMap<String, String> attributes;

    /**
     * The entry point and then the three caller params, read by position in PayloadBuilder.
     */
    String []values;

    PayloadRecord(String[] values, HashMap<String, String> attributes) {
        this.values = values;
        this.attributes = attributes;
    }

    String[] getValues() {
        return values;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }
}
