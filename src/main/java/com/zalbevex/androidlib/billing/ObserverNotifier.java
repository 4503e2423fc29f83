/*
 * Runnable that carries one purchase result and, when run, hands it unchanged to its owner's
 * onPurchaseResponse. PurchaseObserver2.postResponse posts it to a Handler, so the callback runs
 * on that handler's thread.
 */
package com.zalbevex.androidlib.billing;

class ObserverNotifier implements Runnable {
	final PurchaseObserver2 owner;
	final PurchaseState notification;
	final String signedData;
	final int responseCode;
	final long requestId;
	final String signature;

	ObserverNotifier(PurchaseObserver2 owner, PurchaseState notification, String signedData, int responseCode, long requestId, String signature) {
		this.owner = owner;
		this.notification = notification;
		this.signedData = signedData;
		this.responseCode = responseCode;
		this.requestId = requestId;
		this.signature = signature;
	}

	@Override
	public void run() {
		this.owner.onPurchaseResponse(this.notification, this.signedData, this.responseCode, this.requestId, this.signature);
	}
}
