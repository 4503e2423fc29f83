/*
 * Static hub that routes billing events to one registered PurchaseObserver2. Each dispatch method
 * forwards to that observer when one is set and otherwise drops the event. runRequestInBackground
 * starts a new thread per request, and that thread's RequestTask stores the purchase and then
 * posts the result through the same observer.
 */
package com.zalbevex.androidlib.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PurchaseManager {
	/**
	 * Guarded by the PurchaseManager.class lock, which the static synchronized setters take and
	 * which RequestTask synchronizes on around its null check and call.
	 */
	static PurchaseObserver2 observer;

	public static synchronized void setObserver(PurchaseObserver2 observer) {
		PurchaseManager.observer = observer;
	}

	public static synchronized void clearObserver(PurchaseObserver2 observer) {
		PurchaseManager.observer = null;
	}

	public static void dispatchBillingSupported(boolean supported, String type) {
		if (observer != null) {
			observer.onBillingSupported(supported, type);
		}
	}

	public static void startPendingIntent(PendingIntent pendingIntent, Intent intent) {
		if (observer != null) {
			observer.startPendingIntent(pendingIntent, intent);
		}
	}

	public static void runRequestInBackground(Context context, PurchaseState requestType, String payload, String userId, long requestId, String notificationId) {
		// Following RequestTask's parameter order, userId becomes the task's item id and
		// notificationId becomes its signature.
		new Thread(new RequestTask(context, userId, payload, requestType, requestId, notificationId)).start();
	}

	public static void dispatchFirstResponse(Context context, PurchaseInfoRequest request, ResponseCode responseCode) {
		if (observer != null) {
			observer.onFirstResponse(request, responseCode);
		}
	}

	public static void dispatchSecondResponse(Context context, RestoreTransactionsRequest request, ResponseCode responseCode) {
		if (observer != null) {
			observer.onSecondResponse(request, responseCode);
		}
	}
}
