/*
 * Holds the run logic that every billing request shares. runRequest tries the bound market service
 * first; otherwise it queues the request and starts a bind. A subclass's execute sends its bundle.
 * A non-negative request id files the request in BillingService.sentRequests, so that
 * onStartCommand can route the later response code back to handleResponseCode.
 */
package com.zalbevex.androidlib.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the market billing service. It runs at once when the service is bound, otherwise it
 * waits in the BillingService's queue until the binding is made. A request id the market returns
 * is kept until the market's response code for it arrives.
 */
public abstract class BaseRequest {
	private final BillingService service;
	private final int startId;

	public BaseRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	/**
	 * Returns false only when the market service can be neither used nor bound.
	 */
	public boolean runRequest() {
		if (runIfConnected()) {
			return true;
		}
		// The bind is asynchronous, so the queued request runs later from onServiceConnected. True
		// here means the request was accepted, not that it was sent.
		if (service.bindToMarketBilling()) {
			service.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	public boolean runIfConnected() {
		if (BillingService.marketService != null) {
			try {
				long requestId = execute();
				// Only a non-negative id is kept. A request that reports none never receives a
				// response code.
				if (requestId >= 0) {
					BillingService.sentRequests.put(requestId, this);
				}
				return true;
			} catch (RemoteException e) {
				// After a remote failure this method returns false, so runRequest then queues the
				// request and tries to bind again.
				handleRemoteException(e);
			}
		}
		return false;
	}

	protected void handleRemoteException(RemoteException e) {
		Log.w("BillingService", "remote billing service crashed", e);
		// Clearing the shared service makes later requests bind anew instead of calling the dead
		// binder.
		BillingService.marketService = null;
	}

	/**
	 * Called with the market's response code for this request's id.
	 */
	protected void handleResponseCode(ResponseCode responseCode) {
	}

	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected void logResponseCode(String method, Bundle response) {
		Log.d("BillingService", method + " received " + ResponseCode.valueOf(response.getInt("RESPONSE_CODE")));
	}

	/**
	 * Sends the request and returns its request id, or unknownRequestId when there is none to keep.
	 */
	protected abstract long execute() throws RemoteException;
}
