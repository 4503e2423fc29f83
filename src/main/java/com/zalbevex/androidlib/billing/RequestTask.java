package com.zalbevex.androidlib.billing;

import android.content.Context;

final class RequestTask implements Runnable {
	final Context context;
	final String itemId;
	final String developerPayload;
	final PurchaseState notification;
	final long requestId;
	final String signature;

	RequestTask(Context context, String itemId, String developerPayload, PurchaseState requestType, long requestId, String signature) {
		this.context = context;
		this.itemId = itemId;
		this.developerPayload = developerPayload;
		this.notification = requestType;
		this.requestId = requestId;
		this.signature = signature;
	}

	/**
	 * Runs in a background thread: stores the purchase in the database and then
	 * hands the result to the current observer, if any.
	 */
	@Override
	public void run() {
		PurchaseDatabase db = new PurchaseDatabase(this.context);
		// The observer receives this database result code, not a code from the store.
		int responseCode = db.updatePurchase(this.itemId, this.developerPayload, this.notification, this.requestId, this.signature);
		db.close();

		/*
		 * Synchronized so the observer cannot be cleared between the null check
		 * and the call.
		 */
		synchronized (PurchaseManager.class) {
			if (PurchaseManager.observer != null) {
				// postResponse only queues work on the handler, so the class lock is held briefly.
				PurchaseManager.observer.postResponse(this.notification, this.developerPayload, responseCode, this.requestId, this.signature);
			}
		}
	}
}
