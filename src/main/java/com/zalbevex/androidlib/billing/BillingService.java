/*
 * Receives the market's billing intents in onStartCommand and turns each one into work. A
 * notification id becomes a purchase-information request. Signed purchase data is checked against
 * a known nonce and then stored order by order. A response code is routed to the request that owns
 * its id. Outgoing requests share the static marketService; any made before the binding exists
 * wait in pendingRequests until onServiceConnected runs them and stops the service up to the
 * highest start id.
 */
package com.zalbevex.androidlib.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's side of in-app billing. It binds the market's billing service to send requests, and the
 * market's answers arrive as intents started on this service.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String logTag = "BillingService";

	/**
	 * The bound market service, shared by every instance; null while none is bound.
	 */
	static IMarketBillingService marketService;

	/**
	 * Sent requests by their request id, until the market's response code for them arrives.
	 */
	static final HashMap<Long, BaseRequest> sentRequests = new HashMap<Long, BaseRequest>();

	/**
	 * Requests waiting for this instance's binding to the market service.
	 */
	final LinkedList<BaseRequest> pendingRequests = new LinkedList<BaseRequest>();

	/**
	 * Lets app code create this service as a plain object with the given context as its base;
	 * bindService and getPackageName then work through that context.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it is only started with intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY below means the system does not recreate the service after killing it
		// unless intents are still pending.
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// The request carries this startId so that onServiceConnected can stop the service
			// once the request has run.
			new GetPurchaseInformationRequest(this, startId, new String[] { intent.getStringExtra("notification_id") }).runRequest();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// remove lets each response code reach its request at most once. An id of -1 from a
			// missing extra, or an unknown id, finds nothing, because only non-negative ids are
			// ever stored.
			BaseRequest request = sentRequests.remove(intent.getLongExtra("request_id", -1));
			if (request != null) {
				// A missing response_code extra counts as RESULT_ERROR, because that constant's
				// ordinal is the default.
				request.handleResponseCode(ResponseCode.valueOf(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Stores each order of the market's purchase data, then confirms the notifications it answers.
	 */
	private void purchaseStateChanged(int startId, String signedData) {
		// Notification ids are collected across all orders and confirmed in a single request once
		// every order has been handled.
		ArrayList<String> notifyIds = new ArrayList<String>();
		try {
			JSONObject data = new JSONObject(signedData);
			// removeNonce both checks the nonce and consumes it, so the same data is ignored the
			// second time it arrives. A missing nonce reads as 0 through optLong and passes only
			// if generateNonce issued 0.
			if (!Security.removeNonce(data.optLong("nonce"))) {
				Log.w(logTag, "purchase data with an unknown nonce ignored");
				return;
			}
			JSONArray orders = data.optJSONArray("orders");
			// A missing orders array gives no iterations, so nothing is stored or confirmed.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.has("notificationId")) {
					notifyIds.add(order.getString("notificationId"));
				}
				// productId, purchaseState and purchaseTime are required, because the get methods
				// throw JSONException and that ends the loop. A missing orderId becomes an empty
				// string, and a missing developerPayload becomes null.
				PurchaseManager.runRequestInBackground(this, PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			Log.e(logTag, "bad purchase data", e);
			// Returning here leaves every notification unconfirmed, including those of orders that
			// were already handed to PurchaseManager.
			return;
		}
		if (!notifyIds.isEmpty()) {
			// The confirmation reuses the startId of the intent that delivered the data.
			new ConfirmNotificationsRequest(this, startId, notifyIds.toArray(new String[notifyIds.size()])).runRequest();
		}
	}

	boolean bindToMarketBilling() {
		// setPackage limits the bind to the market app's own service.
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		// True means the bind has started; the connection arrives later in onServiceConnected.
		return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public boolean checkBillingSupported(String itemType) {
		return new CheckBillingSupportedRequest(this, itemType).runRequest();
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		// PurchaseInfoRequest is built with start id -1, so running it from the queue never raises
		// the id passed to stopSelf.
		return new PurchaseInfoRequest(this, productId, itemType, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactionsRequest(this).runRequest();
	}

	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// this instance never bound the service
		}
		// The shared reference is cleared even when the unbind failed, so the next request binds
		// again.
		marketService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Stored in the static field so that requests made from any instance can use it.
		marketService = IMarketBillingService.Stub.asInterface(service);
		int maxStartId = -1;
		BaseRequest request;
		// Queued requests run in insertion order. poll empties the queue, so each request runs
		// once even if its send fails, and it is not queued again.
		while ((request = pendingRequests.poll()) != null) {
			request.runIfConnected();
			// For example, queued start ids 3, -1 and 5 give maxStartId 5. stopSelf(5) stops the
			// service only if 5 is the latest start id, so the service keeps running when newer
			// intents have arrived.
			maxStartId = Math.max(maxStartId, request.getStartId());
		}
		// Started by the market's intents, the service stops once their requests are done.
		if (maxStartId >= 0) {
			stopSelf(maxStartId);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Requests made after a disconnect take runRequest's bind path again.
		marketService = null;
	}

	/**
	 * A request to GET_PURCHASE_INFORMATION for the market's notifications; the market answers
	 * with PURCHASE_STATE_CHANGED.
	 */
	static class GetPurchaseInformationRequest extends BaseRequest {
		final String[] notifyIds;
		/**
		 * Kept so that a failed send can withdraw its nonce.
		 */
		long nonce;

		GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds) {
			super(service, startId);
			this.notifyIds = notifyIds;
		}

		@Override
		protected long execute() throws RemoteException {
			// A fresh nonce is made on every execute and registered before the send, so the
			// purchase data that comes back can be matched to it.
			nonce = Security.generateNonce();
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", nonce);
			request.putStringArray("NOTIFY_IDS", notifyIds);
			Bundle response = marketService.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			// Returning the request id lets sentRequests route the response code back to this
			// request.
			return response.getLong("REQUEST_ID", Constants.unknownRequestId);
		}

		@Override
		protected void handleRemoteException(RemoteException e) {
			super.handleRemoteException(e);
			// A send that crashed never gets purchase data, so its nonce is dropped.
			Security.removeNonce(nonce);
		}
	}
}
