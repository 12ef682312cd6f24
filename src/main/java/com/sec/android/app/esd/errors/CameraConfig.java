/*
 * Groups constants used across the app; the enums carry no logic beyond the number each error code
 * holds.
 */
package com.sec.android.app.esd.errors;

import com.sec.android.app.esd.camera.AspectRatio;

/**
 * Shared constants: the camera's default aspect ratio, the filter modes and name styles that the
 * server sends as strings, the store source ids, and the server error codes the app reacts to.
 * The server's numbers for the error codes are not in the tree: the values below are this app's
 * own numbering (in the 4001xx/4002xx series of the one known code, 400124 = redirect home), which
 * the API server the app talks to has to use.
 */
public class CameraConfig {

    /**
     * Built through of, so it is already reduced: getRatio gives 4/3, about 1.333, and it matches
     * sizes such as 1440x1080.
     */
    public static final AspectRatio defaultAspectRatio = AspectRatio.of(4, 3);

    public enum FilterMode {SORT, RANGE, SINGLE, MULTI}

    public enum NameStyle {CAMELCASE}

    public enum SourceType {AMAZON}

    /** Errors that make the app reconnect the Samsung account. */
    public enum AuthErrorCode {
        AUTHINVALID(400101), AUTHTOKENEXPIRED(400102), AUTHTOKENMISSING(400103);

        /**
         * The server number for this constant; callers compare a response code with getCode.
         */
        private final int code;

        AuthErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Order, cart, OTP and product errors that are shown in an error dialog. */
    public enum OrderErrorCode {
        /**
         * Order codes run without gaps from 400201 to 400219, one per constant in declaration
         * order.
         */
        ORDEDERNOTFOUND(400201), ORDEDERNOTPROCESS(400202), ORDEDESTORESUPPORT(400203),
        CARTQUNITITY(400204), CARTNOUPDATE(400205), ORDEDERQUNTITY(400206), ORDEDERAVILABLE(400207),
        ORDEDERSTOCK(400208), OFFERID(400209), OTPLENGTH(400210), OTPINCORRECT(400211),
        PRODUCTNOTAVAIL(400212), PRODUCTDISCONTINUE(400213), PRODUCTOFFERNOTAVAIL(400214),
        PRODUCTOUTSTOCK(400215), PRODUCTNOTFOUND(400216), PCP_VARIANT(400217),
        PCP_COMPARISONNOTFOUND(400218), PDP_VARIANT(400219);

        private final int code;

        OrderErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
