package com.zalbevex.androidlib.billing;

/**
 * A possible state of an item that has been purchased.
 * The state can be PURCHASED, CANCELED, or REFUNDED.
 */
public enum PurchaseState {
    /**
     * Declaration order is the integer mapping used by valueOf(int). Do not reorder.
     */
    PURCHASED,
    CANCELED,
    REFUNDED;

    // Converts from an ordinal value to the PurchaseState
    public static PurchaseState valueOf(int index) {
        PurchaseState[] values = PurchaseState.values();
        if (index < 0 || index >= values.length) {
            return CANCELED;
        }
        return values[index];
    }
}
