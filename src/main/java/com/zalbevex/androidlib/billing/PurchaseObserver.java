/*
 * Reacts to billing events on behalf of a PurchaseHandler. An answer that billing is supported
 * starts initializeDatabase. Each PURCHASED report adds its item. A RESULT_OK restore sets
 * db_initialized in the billing preferences. Responses to purchase requests are only logged.
 */
package com.zalbevex.androidlib.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * The PurchaseHandler's observer: restores the purchases once billing is known to be supported,
 * marks the database initialized when the market has restored them, and hands each purchased item
 * to the handler.
 */
class PurchaseObserver extends PurchaseObserver2 {
	private static final String logTag = "PurchaseObserver";
	private final PurchaseHandler purchaseHandler;

	PurchaseObserver(PurchaseHandler purchaseHandler, Handler handler) {
		super(purchaseHandler.context, handler);
		this.purchaseHandler = purchaseHandler;
	}

	@Override
	public void onBillingSupported(boolean supported, String type) {
		Log.d(logTag, "billing supported for " + type + ": " + supported);
		if (supported) {
			// When billing is unsupported, the event is only logged and initializeDatabase is not
			// called.
			purchaseHandler.initializeDatabase();
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
		Log.d(logTag, itemId + ": " + purchaseState + ", quantity " + quantity);
		if (purchaseState == PurchaseState.PURCHASED) {
			// Other states are only logged; no item is removed here.
			purchaseHandler.addPurchasedItem(itemId);
		}
	}

	@Override
	public void onFirstResponse(PurchaseInfoRequest request, ResponseCode responseCode) {
		Log.d(logTag, "purchase of " + request.productId + ": " + responseCode);
	}

	@Override
	public void onSecondResponse(RestoreTransactionsRequest request, ResponseCode responseCode) {
		Log.d(logTag, "restore transactions: " + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			// commit writes synchronously, so the flag is stored before this callback returns.
			// Other response codes leave the flag unset.
			purchaseHandler.context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit()
					.putBoolean("db_initialized", true).commit();
		}
	}
}
