/*
 * Asks the billing service whether in-app billing works, optionally for one item type, and reports
 * the answer at once through PurchaseManager instead of waiting for a later response.
 */
package com.zalbevex.androidlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to check whether in-app billing is supported or not.
 */
class CheckBillingSupportedRequest extends BaseRequest {
	public String itemType = null;
	final BillingService service;

	public CheckBillingSupportedRequest(BillingService service, String itemType) {
		super(service, -1);
		this.service = service;
		this.itemType = itemType;
	}

	@Override
	protected long execute() throws RemoteException {
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		// This is an optional field.
		if (itemType != null) 
		{
			request.putString("ITEM_TYPE", itemType);
		}
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		// Support means the code equals RESULT_OK's ordinal, which is 0 since it is declared
		// first; a code of 3 maps to RESULT_BILLING_UNAVAILABLE and gives false.
		boolean userSuccessful = response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal();
		PurchaseManager.dispatchBillingSupported(userSuccessful, itemType);
		// The answer was already dispatched above and no request id is read from the response, so
		// the unknown id is returned.
		return Constants.unknownRequestId;
	}
}
