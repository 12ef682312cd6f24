/*
 * A callback that receives a group of stored payloads to send together as one batch.
 */
package com.sec.aegis.payload;

import com.sec.aegis.beans.PayloadBean;

import java.util.List;

public interface PayloadListener {

    void onPayloadsReady(List<PayloadBean.Payload> payloadBeans);
}
