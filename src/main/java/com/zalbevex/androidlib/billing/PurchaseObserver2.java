package com.zalbevex.androidlib.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for purchase observers. Only onPurchaseResponse is posted to the handler; the other
 * callbacks run on whichever thread PurchaseManager dispatches them from.
 */
public abstract class PurchaseObserver2 {
	/**
	 * Exact signature startIntentSender(IntentSender, Intent, int, int, int); the reflective
	 * lookup matches only this.
	 */
	private static final Class[] intentSenderParamTypes = {IntentSender.class, Intent.class, int.class, int.class, int.class};

	private final Handler handler;
	private final Context context;
	private Method startIntentSenderMethod;
	/**
	 * Refilled on every startPendingIntent call, so calls must not overlap.
	 */
	private Object[] startIntentSenderArgs = new Object[5];

	public PurchaseObserver2(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		cacheStartIntentSender();
	}

	/**
	 * Looks up {@code startIntentSender} on the context through reflection and
	 * leaves the cached method null if it is not available.
	 */
	private void cacheStartIntentSender() {
		try {
			this.startIntentSenderMethod = this.context.getClass().getMethod(
			    "startIntentSender", intentSenderParamTypes);
		} catch (SecurityException e) {
			this.startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			this.startIntentSenderMethod = null;
		}
	}

	/**
	 * Starts a pending intent. Uses {@code startIntentSender} through reflection
	 * when it is available, otherwise {@code PendingIntent.send}.
	 * 
	 * @param pendingIntent the pending intent to start
	 * @param intent the fill-in intent
	 */
	void startPendingIntent(PendingIntent pendingIntent, Intent intent) {
		if (this.startIntentSenderMethod != null) {
			try {
				this.startIntentSenderArgs[0] = pendingIntent.getIntentSender();
				this.startIntentSenderArgs[1] = intent;
				// flagsMask, flagsValues and extraFlags are all zero, so no intent flags are
				// changed.
				this.startIntentSenderArgs[2] = Integer.valueOf(0);
				this.startIntentSenderArgs[3] = Integer.valueOf(0);
				this.startIntentSenderArgs[4] = Integer.valueOf(0);
				// Any failure, including an exception thrown inside the target method, is only
				// logged; the caller gets no signal.
				this.startIntentSenderMethod.invoke(this.context, this.startIntentSenderArgs);
			} catch (Exception e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		} else {
			try {
				// Used when startIntentSender is absent; 0 is the result code sent with the
				// intent.
				pendingIntent.send(this.context, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		}
	}

	void postResponse(PurchaseState notification, String developerPayload, int responseCode, long requestId, String signature) {
		/*
		 * Hands the callback to the handler so it runs on the handler's thread
		 * instead of the caller's.
		 */
		this.handler.post(new ObserverNotifier(this, notification, developerPayload, responseCode, requestId, signature));
	}

	public abstract void onBillingSupported(boolean supported, String type);

	/** Called on the handler's thread after a purchase has been stored. */
	public abstract void onPurchaseResponse(PurchaseState notification, String developerPayload, int responseCode, long requestId, String signature);

	public abstract void onFirstResponse(PurchaseInfoRequest request, ResponseCode responseCode);

	public abstract void onSecondResponse(RestoreTransactionsRequest request, ResponseCode responseCode);
}
