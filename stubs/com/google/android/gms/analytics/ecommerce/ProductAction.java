// Stand-in for Play services' analytics ecommerce ProductAction (play-services-analytics is not
// served).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    /**
     * Only the click action is named here, while the library's class also defines others such as
     * ACTION_PURCHASE.
     */
    public static final String ACTION_CLICK = "click";
    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", Double.toString(revenue));
        return this;
    }

    public ProductAction setProductActionList(String productActionList) {
        params.put("&pal", productActionList);
        return this;
    }

    public Map<String, String> toHitParams() {
        return new HashMap<>(params);
    }
}
