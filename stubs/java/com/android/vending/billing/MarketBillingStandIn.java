// Stand-in for the Android Market's billing service (part of the market app, a host that is not
// rebuilt here). It answers as for a user who has not paid: billing is supported, a purchase
// request is never completed at checkout, and there is nothing to restore. Only markPaid, a test's
// own call, records a paid order; the stand-in then reports it as the market does: IN_APP_NOTIFY
// with a notification id to the app's billing service, and the order data in PURCHASE_STATE_CHANGED
// once the app asks for it with GET_PURCHASE_INFORMATION. It has no key, so it signs nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketBillingStandIn extends IMarketBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final List<JSONObject> paidOrders = new ArrayList<JSONObject>();
	private long nextId = 1;

	public MarketBillingStandIn(Context context) {
		this.context = context;
	}

	/** Records the item as paid by the package's user, as a completed checkout would. */
	public synchronized void markPaid(String packageName, String itemId) throws JSONException {
		String notificationId = String.valueOf(nextId++);
		paidOrders.add(new JSONObject().put("notificationId", notificationId).put("orderId", "order" + notificationId)
				.put("packageName", packageName).put("productId", itemId)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0));
		send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId), packageName);
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		long requestId = nextId++;
		Bundle response = new Bundle();
		response.putLong("REQUEST_ID", requestId);
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("REQUEST_PURCHASE".equals(method)) {
			// The checkout this opens is never completed.
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
			sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			sendPurchaseState(packageName, request.getLong("NONCE"), Arrays.asList(request.getStringArray("NOTIFY_IDS")));
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			sendPurchaseState(packageName, request.getLong("NONCE"), null);
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/** Sends the package's paid orders, those of the given notifications or (restoring) all of them. */
	private void sendPurchaseState(String packageName, long nonce, List<String> notifyIds) {
		JSONArray orders = new JSONArray();
		try {
			for (JSONObject paid : paidOrders) {
				if (!paid.getString("packageName").equals(packageName)) {
					continue;
				}
				if (notifyIds == null) {
					JSONObject order = new JSONObject(paid.toString());
					order.remove("notificationId");
					orders.put(order);
				} else if (notifyIds.contains(paid.getString("notificationId"))) {
					orders.put(paid);
				}
			}
			if (orders.length() > 0) {
				String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
				send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", signedData), packageName);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		send(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
				.putExtra("response_code", responseCode), packageName);
	}

	private void send(Intent intent, String packageName) {
		context.startService(intent.setPackage(packageName));
	}
}
