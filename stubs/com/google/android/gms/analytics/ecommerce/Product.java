// Stand-in for Play services' analytics ecommerce Product (play-services-analytics is not served).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> params = new HashMap<>();

    public Product setId(String id) {
        params.put("id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("nm", name);
        return this;
    }

    public Product setPrice(double price) {
        params.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("qt", Integer.toString(quantity));
        return this;
    }

    public Product setPosition(int position) {
        params.put("ps", Integer.toString(position));
        return this;
    }

    public Product setCustomDimension(int index, String value) {
        params.put("cd" + index, value);
        return this;
    }

    /** The hit parameters of this product, each name after the given prefix (e.g. "&pr1"). */
    public Map<String, String> toHitParams(String prefix) {
        Map<String, String> hit = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            hit.put(prefix + e.getKey(), e.getValue());
        }
        return hit;
    }
}
