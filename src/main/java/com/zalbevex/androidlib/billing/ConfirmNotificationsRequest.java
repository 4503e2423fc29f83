/*
 * Sends a CONFIRM_NOTIFICATIONS request carrying the given notification ids to the billing
 * service, logs the response code and returns the request id from the response.
 */
package com.zalbevex.androidlib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to CONFIRM_NOTIFICATIONS. The actual work is done in
 * {@link #execute()}.
 */
class ConfirmNotificationsRequest extends BaseRequest {
	final String[] notificationIds;
	final BillingService service;
	
	public ConfirmNotificationsRequest(BillingService service, int startId, String[] notificationIds) {
		super(service, startId);
		this.service = service;
		this.notificationIds = notificationIds;		
	} 

	@Override
	protected long execute() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		// The array is stored under NOTIFY_IDS as given, with no filtering or check for
		// duplicates.
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("confirmNotifications", response);
		// If the response has no REQUEST_ID entry, the unknown request id is returned.
		return response.getLong("REQUEST_ID", Constants.unknownRequestId);
	}

}
