// Stand-in for Firebase App Indexing's Indexable (firebase-appindexing is not served): an entry of
// the on-device index, holding the properties its builder set.
package com.google.firebase.appindexing;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * build checks nothing, so an entry without a url is indexed under null, while Firebase's build
 * requires the name and url.
 */
public class Indexable {
    private final Map<String, String> properties;

    private Indexable(Map<String, String> properties) {
        this.properties = Collections.unmodifiableMap(properties);
    }

    public String getUrl() {
        return properties.get("url");
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder setName(String name) {
            properties.put("name", name);
            return this;
        }

        public Builder setDescription(String description) {
            properties.put("description", description);
            return this;
        }

        public Builder setKeywords(String... keywords) {
            properties.put("keywords", TextUtils.join(",", keywords));
            return this;
        }

        public Builder setImage(String url) {
            properties.put("image", url);
            return this;
        }

        public Builder setUrl(String url) {
            properties.put("url", url);
            return this;
        }

        public Indexable build() {
            return new Indexable(new LinkedHashMap<>(properties));
        }
    }
}
