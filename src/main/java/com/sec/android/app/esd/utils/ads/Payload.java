/*
 * Plain mutable holder for one payload: a label, an optional key/value/label triple in LabelValue,
 * an optional Android Bundle wrapped in BundleHolder, and a position index. Nothing is validated,
 * and every field starts null except the index.
 */
package com.sec.android.app.esd.utils.ads;

import android.os.Bundle;

public class Payload {
    private String label;
    private LabelValue details;
    private BundleHolder extras;
    /**
     * Starts at -1 instead of the int default 0, so a Payload whose setIndex was never called
     * reads as -1 rather than as position 0.
     */
    private int index = -1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public LabelValue getDetails() {
        return details;
    }

    public void setDetails(LabelValue details) {
        this.details = details;
    }

    public BundleHolder getExtras() {
        return extras;
    }

    public void setExtras(BundleHolder extras) {
        this.extras = extras;
    }

    public static class LabelValue {
        private String key;
        private String value;
        private String label;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Holds a single Bundle reference; the getter returns that same object, so changes made
     * through it show up in the holder.
     */
    public static class BundleHolder {
        private Bundle bundle;

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }
}
