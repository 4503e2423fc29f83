package com.zalbevex.androidlib.billing;

/**
 * Response codes returned from the Android Market billing service.
 */
public enum ResponseCode {
    /**
     * Ordinal order is the numeric code sent by the service. Reordering breaks valueOf(int) and
     * every ordinal comparison against RESULT_OK.
     */
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    // Converts from an ordinal value to the ResponseCode
    public static ResponseCode valueOf(int index) {
        ResponseCode[] values = ResponseCode.values();
        if (index < 0 || index >= values.length) {
            return RESULT_ERROR;
        }
        return values[index];
    }
}
