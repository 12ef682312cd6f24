/*
 * Holds the integer resource identifier for a raw certificate resource.
 */
package com.sec.aegis;

public final class ResourceIds {
    public static final class RawIds {


        public static final int aegis_ssl_cert = 0x7f0e0002;

    }


}
