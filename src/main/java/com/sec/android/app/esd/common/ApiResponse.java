/*
 * Holds a successful response's body text and chosen response headers as a React Native map,
 * filled by GenericApiClient.
 */
package com.sec.android.app.esd.common;

import com.facebook.react.bridge.WritableMap;

public class ApiResponse {
    String body;
    WritableMap headerMap;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public WritableMap getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(WritableMap responseMap) {
        this.headerMap = responseMap;
    }
}
