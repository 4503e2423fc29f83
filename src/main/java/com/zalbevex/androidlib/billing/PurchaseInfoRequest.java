/*
 * Sends REQUEST_PURCHASE with the item, its type and its payload, then launches the market's
 * checkout PendingIntent through PurchaseManager. The request id that comes back routes the later
 * response code to PurchaseManager.dispatchFirstResponse.
 */
package com.zalbevex.androidlib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to REQUEST_PURCHASE an item. The market answers with the intent of its checkout, which
 * is started here; the outcome comes later as the response code for the request id.
 */
public class PurchaseInfoRequest extends BaseRequest {
	/**
	 * Kept for handleResponseCode, since BaseRequest's own reference to the service is private.
	 */
	final BillingService service;
	final String productId;
	final String itemType;
	final String developerPayload;

	public PurchaseInfoRequest(BillingService service, String productId, String itemType, String developerPayload) {
		// Start id -1, because this request does not come from a started intent;
		// onServiceConnected therefore never stops the service on its account.
		super(service, -1);
		this.service = service;
		this.productId = productId;
		this.itemType = itemType;
		this.developerPayload = developerPayload;
	}

	@Override
	protected long execute() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		request.putString("ITEM_TYPE", itemType);
		request.putString("DEVELOPER_PAYLOAD", developerPayload);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("requestPurchase", response);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// Without a checkout intent the purchase cannot go ahead, and returning unknownRequestId
		// keeps the request out of sentRequests.
		if (pendingIntent == null) {
			Log.e("BillingService", "no purchase intent for " + productId);
			return Constants.unknownRequestId;
		}
		// The checkout starts before the id is returned, so the id is filed only after the
		// checkout has been launched.
		PurchaseManager.startPendingIntent(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", Constants.unknownRequestId);
	}

	@Override
	protected void handleResponseCode(ResponseCode response) {
		PurchaseManager.dispatchFirstResponse(service, this, response);
	}
}
