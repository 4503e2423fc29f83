/*
 * Asks the billing service to restore past transactions, sending a freshly generated nonce with
 * the request; if the remote call fails that nonce is removed again, and the response code is
 * handed to PurchaseManager together with this request and its service.
 */
package com.zalbevex.androidlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to RESTORE_TRANSACTIONS.
 */
public class RestoreTransactionsRequest extends BaseRequest {
	final BillingService service;
	long nonce;

	@Override
	protected long execute() throws RemoteException {
		// A new nonce is made on every execution and kept in a field so that handleRemoteException
		// removes exactly the nonce that was sent.
		nonce = Security.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("restoreTransactions", response);
		
		return response.getLong("REQUEST_ID", Constants.unknownRequestId);
	}

	@Override
	protected void handleRemoteException(RemoteException e) {
		// After the base handling, the nonce from the failed call is removed from Security.
		super.handleRemoteException(e);

		// Forget the nonce of the failed request.
		Security.removeNonce(nonce);
	}

	@Override
	protected void handleResponseCode(ResponseCode response) {
		// Rather than handling the code here, it is forwarded with the service and this request so
		// PurchaseManager can act on it.
		PurchaseManager.dispatchSecondResponse(service, this, response);
	}
	
	/**
	 * Creates a request to restore transactions.
	 */
	public RestoreTransactionsRequest(BillingService service) {
		super(service, -1);
		this.service = service;
	}	
}
